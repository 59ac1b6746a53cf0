/*
 * Binds the shared details fragment to this app's provider URIs, audio folder and swap preference.
 * The current dictionary and entry ids travel under two keys, written both into the host intent
 * and into the fragment arguments. Moving to the next or previous entry builds a fresh fragment
 * holding the new ids and swaps it in with a fade.
 */
package com.ixvino.android.lingalabasique;

import android.content.Intent;
import android.os.Bundle;

import com.ixvino.android.lingalabasique.contentprovider.DictionaryContentProvider;
import com.ixvino.android.lingualib.BaseEntryDetailsFragment;

public class EntryDetailsFragment extends BaseEntryDetailsFragment {

    /**
     * QuizTest and the quiz intents spell these strings out literally, so their text must not
     * change.
     */
    static final String KEY_DICT_ID = "com.ixvino.android.lingalabasique/key.current.parent.dict.id";
    static final String KEY_ENTRY_ID = "com.ixvino.android.lingalabasique/key.current.entry.id";

    public EntryDetailsFragment() {
        super(DictionaryContentProvider.CONTENT_URI_ENTRIES_DISTINCT,
                DictionaryContentProvider.CONTENT_URI_ENTRIES, DictionaryContentProvider.AUTHORITY,
                true, true, "lingalabasique_audio",
                "com.ixvino.android.lingalabasique/key.pref.swap_toggle", KEY_DICT_ID, KEY_ENTRY_ID);
    }

    @Override
    protected void addCurrentParams(Intent intent, long dict_id, long entry_id) {
        intent.putExtra(KEY_DICT_ID, dict_id);
        intent.putExtra(KEY_ENTRY_ID, entry_id);
    }

    @Override
    protected Bundle updateFragmentArguments(Bundle bundle, long dict_id, long entry_id) {
        bundle.putLong(KEY_DICT_ID, dict_id);
        bundle.putLong(KEY_ENTRY_ID, entry_id);
        return bundle;
    }

    @Override
    public void openNextItem() {
        openItem(nextItemId);
    }

    @Override
    public void openPreviousItem() {
        openItem(previousItemId);
    }

    /**
     * Shows the entry in a new fragment; -1 means there is none and nothing opens.
     */
    private void openItem(long itemId) {
        if (itemId == -1) {
            return;
        }
        // The ids go into the host intent and into the new fragment's arguments, which keeps both
        // in step with the entry now shown.
        addCurrentParams(hostActivity.getIntent(), parentDict_id, itemId);
        EntryDetailsFragment fragment = new EntryDetailsFragment();
        fragment.setArguments(updateFragmentArguments(new Bundle(), parentDict_id, itemId));
        refreshFragmentView(fragment, android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
