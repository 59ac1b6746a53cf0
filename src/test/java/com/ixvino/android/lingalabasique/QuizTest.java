/*
 * Robolectric tests of the quiz. One runs all ten questions through to the result screen. Others
 * check that questions come from dictionary 1, that any wrong check fails, that swap asks meanings
 * and offers words, and the result screen's rating, pie chart and restart. Helpers build the start
 * intent, read a TextView, read the static correctAnswerIdx by reflection to learn the right box,
 * and collect one column over all entries. Native graphics mode lets the pie be drawn into a real
 * bitmap whose pixels are then read.
 */
package com.ixvino.android.lingalabasique;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixvino.android.lingalabasique.contentprovider.DictionaryContentProvider;
import com.ixvino.android.ui.PieChartView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuizTest {

    @Before
    public void startProcess() {
        TestHost.startProcess();
    }

    /**
     * KEY + "current.parent.dict.id" equals EntryDetailsFragment.KEY_DICT_ID.
     */
    static final String KEY = "com.ixvino.android.lingalabasique/key.";
    /**
     * Checkboxes and answer texts share indexes: slot i uses CHECKS[i] and ANSWERS[i].
     */
    static final int[] CHECKS = {R.id.question_checkBox_1, R.id.question_checkBox_2, R.id.question_checkBox_3, R.id.question_checkBox_4};
    static final int[] ANSWERS = {R.id.question_answerText_1, R.id.question_answerText_2, R.id.question_answerText_3, R.id.question_answerText_4};

    /** The extras that the result screen's restart and the launcher pass. */
    static Intent newQuiz() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuizQuestionActivity.class);
        intent.putExtra("vnd.android.cursor.item/entry", Uri.parse(DictionaryContentProvider.CONTENT_URI_ENTRIES + "/"));
        intent.putExtra(KEY + "current.parent.dict.id", 1L);
        intent.putExtra(KEY + "quiz.current.question.idx", -1);
        return intent;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int correctSlot() throws Exception {
        Field field = QuizQuestionActivity.class.getDeclaredField("correctAnswerIdx");
        field.setAccessible(true);
        // getInt(null) reads a static field; the tests read it right after building each question.
        return field.getInt(null);
    }

    private static Set<String> column(String column) {
        Set<String> values = new HashSet<>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                DictionaryContentProvider.CONTENT_URI_ENTRIES, new String[] {column}, null, null, null)) {
            while (c.moveToNext()) {
                values.add(c.getString(0));
            }
        }
        return values;
    }

    @Test
    public void tenQuestionsRunToTheResultScreen() throws Exception {
        ActivityController<QuizQuestionActivity> controller = Robolectric.buildActivity(QuizQuestionActivity.class, newQuiz()).setup();
        Activity quiz = controller.get();
        // Entering with no box checked shows the error toast and keeps next disabled.
        quiz.findViewById(R.id.question_enter).performClick();
        assertEquals(quiz.getString(R.string.err_select_at_least_one_choice), ShadowToast.getTextOfLatestToast());
        assertFalse(quiz.findViewById(R.id.question_next).isEnabled());

        Set<String> meanings = column("meaning");
        String questions = null;
        int right = 0;
        for (int q = 1; q <= 10; q++) {
            String title = text(quiz, R.id.question_view_question);
            // The title must read Question q/10: How do you say "word" in Francais?
            assertTrue(title, title.startsWith("Question " + q + "/10: How do you say \"") && title.endsWith("\" in Francais?"));
            int slot = correctSlot();
            // The right slot's text must be one of the entries' meanings.
            assertTrue(meanings.contains(text(quiz, ANSWERS[slot])));
            if (q == 10) {
                // Back on the last question, before it is answered, ends the quiz. The toast gets
                // "9", the 6 right answers so far and 6 * 100.0 / 9 = 66.67 for the percentage.
                quiz.findViewById(R.id.question_back).performClick();
                assertEquals(String.format(quiz.getString(R.string.your_score), "9", right, right * 100.0 / 9) + "%",
                        ShadowToast.getTextOfLatestToast());
                assertTrue(quiz.isFinishing());
            }
            // Every third question is answered wrong, so 3, 6 and 9 fail and 7 of the 10 are
            // right.
            boolean answerRight = q % 3 != 0;
            // (slot + 1) % 4 picks the neighbouring box, wrapping 3 to 0, so it is never the right
            // one.
            int chosen = answerRight ? slot : (slot + 1) % 4;
            ((CheckBox) quiz.findViewById(CHECKS[chosen])).setChecked(true);
            quiz.findViewById(R.id.question_enter).performClick();
            // The chosen answer turns green when right and red when wrong.
            assertEquals(answerRight ? Color.GREEN : Color.RED, ((TextView) quiz.findViewById(ANSWERS[chosen])).getCurrentTextColor());
            if (answerRight) {
                right++;
            }
            if (q < 10) {
                assertTrue(quiz.findViewById(R.id.question_next).isEnabled());
                // The first move is a right-to-left swipe on the container and the rest use the
                // next button; both must start the next question.
                if (q == 1) {
                    TestHost.swipe(quiz.findViewById(R.id.main_container), 250, 50);
                } else {
                    quiz.findViewById(R.id.question_next).performClick();
                }
                Intent next = shadowOf(quiz).getNextStartedActivity();
                assertTrue(quiz.isFinishing());
                // The index extra counts the questions answered so far, 1 after the first.
                assertEquals(q, next.getIntExtra(KEY + "quiz.current.question.idx", -1));
                if (questions != null) {
                    // The questions string is first read after question 1 and must stay the same
                    // afterwards, so the ten questions are picked once.
                    assertEquals(questions, next.getStringExtra(KEY + "quiz.current.questions"));
                }
                questions = next.getStringExtra(KEY + "quiz.current.questions");
                // The old question is paused before the next is built, then stopped and destroyed,
                // in the order Android uses when one activity replaces another.
                ActivityController<QuizQuestionActivity> finished = controller.pause();
                controller = Robolectric.buildActivity(QuizQuestionActivity.class, next).setup();
                quiz = controller.get();
                finished.stop().destroy();
                // the finished question's countdown opens nothing more
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
                assertNull(shadowOf(finished.get()).getNextStartedActivity());
            }
        }
        // After the tenth answer the result screen starts with 7 right and 3 wrong.
        Intent result = shadowOf(quiz).getNextStartedActivity();
        assertEquals(QuizResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(7, right);
        assertEquals(right, result.getIntExtra(KEY + "quiz.number.correct.answers", -1));
        assertEquals(10 - right, result.getIntExtra(KEY + "quiz.number.wrong.answers", -1));
    }

    @Test
    public void questionsComeFromTheDictionaryAndAnyWrongCheckFails() throws Exception {
        // Without the dictionary id extra, all four answers are still filled with known meanings.
        Intent noDictionary = newQuiz();
        noDictionary.removeExtra(KEY + "current.parent.dict.id");
        Activity quiz = Robolectric.buildActivity(QuizQuestionActivity.class, noDictionary).setup().get();
        Set<String> meanings = column("meaning");
        for (int answer : ANSWERS) {
            assertTrue(meanings.contains(text(quiz, answer)));
        }

        // Rebuild until the right answer is not in slot 0, so checking slot 0 along with the right
        // box always includes a wrong box.
        while (correctSlot() == 0) {
            quiz = Robolectric.buildActivity(QuizQuestionActivity.class, newQuiz()).setup().get();
        }
        ((CheckBox) quiz.findViewById(CHECKS[0])).setChecked(true);
        ((CheckBox) quiz.findViewById(CHECKS[correctSlot()])).setChecked(true);
        quiz.findViewById(R.id.question_enter).performClick();
        // One wrong box fails the question even when the right one is checked too.
        assertEquals(quiz.getString(R.string.sorry_wrong_answer), ShadowToast.getTextOfLatestToast());

        // a dictionary of fewer than ten entries: only those are asked
        RuntimeEnvironment.getApplication().getContentResolver().delete(DictionaryContentProvider.CONTENT_URI_ENTRIES, "_id > 3", null);
        quiz = Robolectric.buildActivity(QuizQuestionActivity.class, newQuiz()).setup().get();
        ((CheckBox) quiz.findViewById(CHECKS[correctSlot()])).setChecked(true);
        quiz.findViewById(R.id.question_enter).performClick();
        quiz.findViewById(R.id.question_next).performClick();
        // The questions extra is a comma-separated list of entry ids; sorted, it must be exactly
        // the three that are left.
        String[] asked = shadowOf(quiz).getNextStartedActivity().getStringExtra(KEY + "quiz.current.questions").split(",");
        Arrays.sort(asked);
        assertArrayEquals(new String[] {"1", "2", "3"}, asked);
    }

    @Test
    public void swapAsksTheFrenchMeaningAndOffersLingalaWords() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(KEY + "pref.swap_toggle", true).commit();
        Activity quiz = Robolectric.buildActivity(QuizQuestionActivity.class, newQuiz()).setup().get();
        String title = text(quiz, R.id.question_view_question);
        // The asked text lies between the first and last double quote of the title.
        String asked = title.substring(title.indexOf('"') + 1, title.lastIndexOf('"'));
        // With swap on, the asked text is a meaning and the title ends in " in Lingala?".
        assertTrue(title, column("meaning").contains(asked) && title.endsWith(" in Lingala?"));
        Set<String> words = column("source_word");
        for (int answer : ANSWERS) {
            assertTrue(words.contains(text(quiz, answer)));
        }
    }

    private Activity result(int right, int wrong) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuizResultActivity.class);
        intent.putExtra(KEY + "quiz.number.correct.answers", right);
        intent.putExtra(KEY + "quiz.number.wrong.answers", wrong);
        intent.putExtra(KEY + "current.parent.dict.id", 1L);
        return Robolectric.buildActivity(QuizResultActivity.class, intent).setup().get();
    }

    @Test
    public void resultRatesTheScoreDrawsThePieAndRestarts() {
        // Each pair gives a right count out of 10 and the title it must produce.
        int[][] ratings = {{10, R.string.excellent_job}, {7, R.string.great_job},
                {4, R.string.not_too_bad}, {3, R.string.poor}};
        for (int[] rating : ratings) {
            Activity screen = result(rating[0], 10 - rating[0]);
            assertEquals(screen.getString(rating[1]), text(screen, R.id.txt_result_title));
        }

        Activity screen = result(7, 3);
        // 7 right of 10 is 7 * 100.0 / 10 = 70.0%.
        assertEquals("Your score: 7 right of 10 answers, 70.0%", text(screen, R.id.txt_result_summary));
        PieChartView pie = screen.findViewById(R.id.pie_chart_view);
        Bitmap bitmap = Bitmap.createBitmap(pie.getWidth(), pie.getHeight(), Bitmap.Config.ARGB_8888);
        pie.draw(new Canvas(bitmap));
        int cx = pie.getWidth() / 2, cy = pie.getHeight() / 2, r = Math.min(cx, cy);
        // right: 252 degrees clockwise from twelve o'clock; false: the rest, up to twelve
        assertEquals(screen.getColor(R.color.green), bitmap.getPixel(cx + r * 8 / 10, cy));
        assertEquals(screen.getColor(R.color.green), bitmap.getPixel(cx, cy + r * 8 / 10));
        // The point up and to the left, near 220 degrees, lies in the red span from 162 to 270
        // degrees.
        assertEquals(screen.getColor(R.color.red), bitmap.getPixel(cx - r * 6 / 10, cy - r * 5 / 10));

        screen.findViewById(R.id.result_restart).performClick();
        // Restart finishes the result screen, and its intent must open a new quiz at question 1.
        Intent restart = shadowOf(screen).getNextStartedActivity();
        assertTrue(screen.isFinishing());
        Activity quiz = Robolectric.buildActivity(QuizQuestionActivity.class, restart).setup().get();
        assertTrue(text(quiz, R.id.question_view_question).startsWith("Question 1/10: "));

        screen = result(7, 3);
        screen.findViewById(R.id.result_back).performClick();
        assertTrue(screen.isFinishing());
        // Back finishes the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
