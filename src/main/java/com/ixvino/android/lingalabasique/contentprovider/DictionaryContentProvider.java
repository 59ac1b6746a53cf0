/*
 * Serves the app's dictionary database under its own authority. The shared base provider does the
 * work; this class supplies the authority and the database helper.
 */
package com.ixvino.android.lingalabasique.contentprovider;

import com.ixvino.android.lingalabasique.db.DictionarySQLiteHelper;
import com.ixvino.android.lingualib.contentprovider.BasicDictionaryContentProvider;

public class DictionaryContentProvider extends BasicDictionaryContentProvider {

    public static final String AUTHORITY = "com.ixvino.android.lingalabasique.contentprovider";

    public DictionaryContentProvider() {
        super(AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        // The helper is set here so that base-class queries open this app's database file and its
        // initial data. Returning true tells the system the provider loaded.
        database = new DictionarySQLiteHelper(getContext());
        return true;
    }
}
