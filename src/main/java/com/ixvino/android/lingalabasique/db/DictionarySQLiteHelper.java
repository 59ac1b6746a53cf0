/*
 * Builds the database the first time its file is created. The base tables come first, then one
 * dictionary, then the bundled word list, imported into it one line at a time. Later opens skip
 * all of this, because SQLiteOpenHelper calls onCreate only for a new file.
 */
package com.ixvino.android.lingalabasique.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixvino.android.lingualib.db.BasicSQLiteHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Creates the tables, then the default Lingala - French dictionary filled from the init data file
 * (asset "lingala_fr.txt": word;source language;meaning;details;is_verb).
 */
public class DictionarySQLiteHelper extends BasicSQLiteHelper {

    private static final String DATABASE_NAME = "lingalabasique.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs instead of
     * onCreate.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String INIT_FILE = "lingala_fr.txt";

    public DictionarySQLiteHelper(Context context) {
        // ';' matches the init file's field layout, as in the line "Ngai;ln;Moi -
        // Moi-même;Pronom.;0" that the provider test adds.
        super(context, DATABASE_NAME, DATABASE_VERSION, ";");
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // super.onCreate comes first so the tables exist before the dictionary row and its entries
        // are inserted.
        super.onCreate(database);
        long dictId = createDefaultDictionnary("ln", "fr", "Lingala - Francais");
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                mContext.getAssets().open(INIT_FILE), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                addLineToDbTable(line, dictId, database);
            }
        } catch (IOException e) {
            Log.e(DictionarySQLiteHelper.class.getName(), "Could not read " + INIT_FILE, e);
        }
    }
}
