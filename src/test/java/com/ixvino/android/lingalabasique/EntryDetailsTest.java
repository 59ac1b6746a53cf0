/*
 * Robolectric tests of the entry details screen. They cover showing an entry with its other
 * meanings, moving between words by swipe, the back button, the swap preference that exchanges
 * word and meaning, and recording then playing the pronunciation file on external storage.
 * readWordList records words and ids in the order the screen moves through them, and details opens
 * the screen for one entry of dictionary 1.
 */
package com.ixvino.android.lingalabasique;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageButton;

import com.ixvino.android.lingalabasique.contentprovider.DictionaryContentProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EntryDetailsTest {

    @Before
    public void startProcess() {
        TestHost.startProcess();
    }

    private final List<String> words = new ArrayList<>();
    private final List<Long> ids = new ArrayList<>();

    /** The words in the order the details screen swipes through them. */
    private void readWordList() {
        // The distinct-entries URI gives one row per word, so indexOf finds each word's single
        // position.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                DictionaryContentProvider.CONTENT_URI_ENTRIES_DISTINCT, new String[] {"source_word", "_id"},
                null, null, "source_word")) {
            while (c.moveToNext()) {
                words.add(c.getString(0));
                ids.add(c.getLong(1));
            }
        }
    }

    static Activity details(long entryId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EntryDetailsActivity.class);
        intent.putExtra(EntryDetailsFragment.KEY_DICT_ID, 1L);
        intent.putExtra(EntryDetailsFragment.KEY_ENTRY_ID, entryId);
        // setup takes the activity through create, start and resume, so the fragment's views exist
        // when it returns.
        return Robolectric.buildActivity(EntryDetailsActivity.class, intent).setup().get();
    }

    private static void swipe(Activity screen, float fromX, float toX) {
        TestHost.swipe(screen.findViewById(R.id.entry_view_details_container), fromX, toX);
        // Idling the main looper lets the fragment replacement started by the swipe finish before
        // any text is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheEntryAndSwipesThroughTheWords() {
        readWordList();
        int moto = words.indexOf("Moto");
        Activity screen = details(ids.get(moto));
        assertEquals("Moto", QuizTest.text(screen, R.id.entry_view_word));
        String meaning = QuizTest.text(screen, R.id.entry_view_meaning);
        // Moto has two meanings and either may be shown, so the details are expected to list
        // whichever one is not.
        String other = meaning.equals("Personne") ? "Tête" : "Personne";
        assertEquals("Nom.\nOther meanings:\n" + other + "\n", QuizTest.text(screen, R.id.entry_view_details));

        // 250 to 50 is a right-to-left swipe and opens the next word, Mwana; 50 to 250 goes back
        // to Moto.
        swipe(screen, 250, 50);
        assertEquals("Mwana", QuizTest.text(screen, R.id.entry_view_word));
        swipe(screen, 50, 250);
        assertEquals("Moto", QuizTest.text(screen, R.id.entry_view_word));

        // The test fixes where the ends lead: a backward swipe from the first word opens Basi, and
        // a forward swipe from the last opens Ndako.
        screen = details(ids.get(0));
        swipe(screen, 50, 250);
        assertEquals("Basi", QuizTest.text(screen, R.id.entry_view_word));
        screen = details(ids.get(words.size() - 1));
        swipe(screen, 250, 50);
        assertEquals("Ndako", QuizTest.text(screen, R.id.entry_view_word));

        screen.findViewById(R.id.entry_back).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // commit writes synchronously, so the next screen reads the new value.
        PreferenceManager.getDefaultSharedPreferences(screen).edit()
                .putBoolean("com.ixvino.android.lingalabasique/key.pref.swap_toggle", true).commit();
        screen = details(ids.get(words.indexOf("Mbote")));
        // With swap on, the French meaning shows as the word and the Lingala word as the meaning.
        assertEquals("Bonjour", QuizTest.text(screen, R.id.entry_view_word));
        assertEquals("Mbote", QuizTest.text(screen, R.id.entry_view_meaning));
    }

    @Test
    public void playsAndRecordsThePronunciationOnTheSdCard() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every source the shadow player gets has a 1000 ms duration and no preparation delay, so
        // prepare succeeds and start leaves the player playing.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Each MediaPlayer created from here on is collected, so the last one is the one the play
        // button made.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        readWordList();
        long id = ids.get(words.indexOf("Mbote"));

        Activity screen = details(id);
        ImageButton play = screen.findViewById(R.id.entry_play);
        ImageButton record = screen.findViewById(R.id.entry_record);
        // No recording exists yet for Mbote, so play starts disabled.
        assertFalse(play.isEnabled());
        // The first click starts recording and shows the busy icon. The second stops it, restores
        // the speak icon and enables play.
        record.performClick();
        assertEquals(android.R.drawable.presence_audio_busy, shadowOf(record.getDrawable()).getCreatedFromResId());
        record.performClick();
        assertTrue(play.isEnabled());
        assertEquals(android.R.drawable.ic_btn_speak_now, shadowOf(record.getDrawable()).getCreatedFromResId());

        // The expected file sits in the folder passed to the fragment and is named item_, the
        // entry id and the lower-cased word, with the .mp4 extension.
        File recording = new File(Environment.getExternalStorageDirectory(), "lingalabasique_audio/item_" + id + "_mbote.mp4");
        assertTrue(recording.getParentFile().isDirectory());
        assertTrue(recording.createNewFile()); // what the device's recorder writes there
        // A fresh screen finds the file and enables play, and clicking it leaves the newest player
        // playing.
        screen = details(id);
        play = screen.findViewById(R.id.entry_play);
        assertTrue(play.isEnabled());
        play.performClick();
        assertTrue(players.get(players.size() - 1).isPlaying());
    }
}
