/*
 * Robolectric tests that reach the app's provider through a ContentResolver. The first checks what
 * a fresh database holds after the word list import. The second covers lookup by id, the
 * distinct-entries URI, insert, update and delete for entries and dictionaries, and rejection of
 * an unknown path or column. Results are compared as "first=second" strings built by rows.
 */
package com.ixvino.android.lingalabasique;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.ixvino.android.lingalabasique.db.DictionarySQLiteHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DictionaryProviderTest {

    /**
     * These URIs are written out rather than taken from the provider's constants, so they also
     * check the authority and path segments the provider accepts.
     */
    static final String BASE = "content://com.ixvino.android.lingalabasique.contentprovider/";
    static final Uri DICTS = Uri.parse(BASE + "dictionaries");
    static final Uri ENTRIES = Uri.parse(BASE + "entries");

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /** "column0=column1" for each row. */
    private List<String> rows(Uri uri, String first, String second, String selection) {
        List<String> rows = new ArrayList<>();
        // Rows are sorted by the first column, and the expected lists follow that order.
        try (Cursor c = resolver.query(uri, new String[] {first, second}, selection, null, first)) {
            while (c.moveToNext()) {
                rows.add(c.getString(0) + "=" + c.getString(1));
            }
        }
        return rows;
    }

    @Test
    public void freshInstallImportsTheWordListIntoTheDefaultDictionary() {
        assertEquals(List.of("1=Lingala - Francais"), rows(DICTS, "_id", "name", null));
        List<String> entries = rows(ENTRIES, "source_word", "meaning", "dict_id=1");
        // 16 rows, because some words come in several times with different meanings, such as
        // Malamu and Moto.
        assertEquals(16, entries.size());
        assertTrue(entries.containsAll(List.of("Malamu=Bon", "Malamu=Bien", "Mwasi=Femme", "Basi=Femme",
                "Moto=Personne", "Moto=Tête", "Kolya=Manger")));
        for (String row : entries) {
            // The import must produce no entry starting with '#' or 'Sango'.
            assertFalse(row, row.startsWith("#") || row.startsWith("Sango"));
        }
        // Kolya is stored with is_verb 1 and modified_dt at time zero in UTC text, the same string
        // DateUtils.getDateTimeForDB(0) returns.
        assertEquals(List.of("1=1970-01-01 00:00:00"), rows(ENTRIES, "is_verb", "modified_dt", "source_word='Kolya'"));

        // A second helper on the same application opens the existing database file, so onCreate
        // does not run again and the line is added to dictionary 1.
        DictionarySQLiteHelper helper = new DictionarySQLiteHelper(RuntimeEnvironment.getApplication());
        // A meaning field "Moi - Moi-même" is expected to become two entries, one for each
        // meaning, without the surrounding spaces.
        helper.addLineToDbTable("Ngai;ln;Moi - Moi-même;Pronom.;0", 1, helper.getWritableDatabase());
        assertEquals(List.of("Ngai=Moi", "Ngai=Moi-même"), rows(ENTRIES, "source_word", "meaning", "source_word='Ngai'"));
    }

    @Test
    public void providerAnswersQueriesAndChanges() {
        // The test counts on id 3 being Malamu meaning Bien after import; QuizTest also counts on
        // ids 1 to 3.
        assertEquals(List.of("Malamu=Bien"), rows(Uri.withAppendedPath(ENTRIES, "3"), "source_word", "meaning", null));
        // 14 rows against 16 entries: Malamu and Moto each appear twice but count once here.
        assertEquals(14, rows(Uri.parse(BASE + "entries_dist"), "source_word", "_id", null).size());

        ContentValues values = new ContentValues();
        values.put("dict_id", 1);
        values.put("source_word", "lobi");
        values.put("meaning", "demain");
        // insert returns the new row's URI, which the next line queries directly.
        Uri entry = resolver.insert(ENTRIES, values);
        assertEquals(List.of("lobi=demain"), rows(entry, "source_word", "meaning", null));
        values.put("meaning", "hier");
        assertEquals(1, resolver.update(entry, values, null, null));
        assertEquals(List.of("lobi=hier"), rows(ENTRIES, "source_word", "meaning", "source_word='lobi'"));
        assertEquals(1, resolver.delete(ENTRIES, "source_word=?", new String[] {"lobi"}));
        // Once the row is deleted, its URI returns no rows rather than an error.
        assertEquals(List.of(), rows(entry, "source_word", "meaning", null));

        ContentValues dict = new ContentValues();
        dict.put("name", "Francais - Lingala");
        dict.put("src_lang", "fr");
        dict.put("tgt_lang", "ln");
        Uri dictUri = resolver.insert(DICTS, dict);
        dict.put("description", "inverse");
        assertEquals(1, resolver.update(dictUri, dict, null, null));
        assertEquals(List.of("Francais - Lingala=inverse"), rows(dictUri, "name", "description", null));
        assertEquals(1, resolver.delete(dictUri, null, null));
        // Only the imported dictionary is left after the inserted one is deleted.
        assertEquals(1, rows(DICTS, "_id", "name", null).size());

        // Both the links path and "name", a column the entries table lacks, must throw
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> resolver.query(Uri.parse(BASE + "links"), null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> rows(ENTRIES, "source_word", "name", null));
    }
}
