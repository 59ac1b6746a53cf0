/*
 * Creates and manages the `dictionaries`, `entries` and `links` tables, and loads delimited text
 * lines as dictionary entries. SQLiteOpenHelper calls `onCreate` on first open, and it builds each
 * table's DDL from the column and type arrays of the table classes. It keeps the database handle
 * in `theDb` for `createDefaultDictionnary`. `onUpgrade` drops the tables and recreates them.
 * `addLineToDbTable` splits one line by the configured separator and writes one or more `entries`
 * rows to the database handle it is given.
 */
package com.ixvino.android.lingualib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ixvino.android.applib.db.SQLiteUtil;
import com.ixvino.android.date.DateUtils;

public class BasicSQLiteHelper extends SQLiteOpenHelper {
	
	protected Context mContext;
	
	/**
	 * Assigned only in `onCreate`, so `createDefaultDictionnary` can use it only after this
	 * instance has created the database.
	 */
	protected SQLiteDatabase theDb;
	
	/**
	 * Passed straight to String.split, so it is read as a regular expression; a separator such as
	 * "|" has to be escaped by the caller.
	 */
	private String dbInitFileSeparator;
	
	public BasicSQLiteHelper(Context context, String dbName, int dbVersion, String dbInitFileSeparator) {
		super(context, dbName, null, dbVersion);
		mContext = context;
		this.dbInitFileSeparator = dbInitFileSeparator;
	}

	
	@Override
	public void onCreate(SQLiteDatabase database) {
		theDb = database;

		// Create the dictionaries table
		String tblDictionaries = SQLiteUtil.generateTableCreationQuery(
				"dictionaries", "_id", 
				DictionariesTable.DICT_TBL_COLUMNS, DictionariesTable.DICT_TBL_TYPES);

		// create the entries table
		String tblEntries = SQLiteUtil.generateTableCreationQuery(
				"entries", "_id", 
				EntriesTable.ENTRIES_TBL_COLUMNS, EntriesTable.ENTRIES_TBL_TYPES);

		// create the links table
		String tblLinks = SQLiteUtil.generateTableCreationQuery(
				"links", "_id", 
				LinksTable.LINKS_TBL_COLUMNS, LinksTable.LINKS_TBL_TYPES);


		// Execute the DB creation commands
		database.execSQL(tblDictionaries);
		database.execSQL(tblEntries);
		database.execSQL(tblLinks);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(BasicSQLiteHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS entries");
		db.execSQL("DROP TABLE IF EXISTS dictionaries");
		db.execSQL("DROP TABLE IF EXISTS links");
		// Every old row is lost; the tables are rebuilt empty by the same creation path.
		onCreate(db);
	}


	/**
	 * Comment lines starting with "#" and lines with fewer than three fields are skipped, and a
	 * missing or non-numeric is_verb field counts as 0.
	 */
	public void addLineToDbTable( String line, long dictId, SQLiteDatabase db ) {
		Log.i(BasicSQLiteHelper.class.getName(), "Processing line: " + line);
		db.query("dictionaries", new String[] {
				"_id", "src_lang", "tgt_lang",
		}, "_id" + "=" + dictId, null, null, null, null).close();
		// Avoid storing comments
		if(line.startsWith("#")) {
			return;
		}
		String[] parts = line.split(this.dbInitFileSeparator);
		// Avoid adding lines with missing values
		if (parts.length < 3) {
			Log.i(BasicSQLiteHelper.class.getName(), "Skipped incomplete line");
			return;
		}
		// Get the word
		String word = parts[0].trim();
		// Source language
		String source = parts[1].trim();
		// Get the meaning
		String meaning = parts[2].trim();
		// Meaning details
		String details = "";
		if (parts.length >= 4) {
			details = parts[3];
		}
		// is verb
		int isVerb = 0;

		if (parts.length >= 5) {
			try {
				String sIsVerb = parts[4];
				if (null != sIsVerb) {
					if (!"".equals(sIsVerb.trim())) {
						isVerb = Integer.parseInt(sIsVerb.trim());
					} else {
						isVerb = 0;
					}
				} else {
					isVerb = 0;
					Log.w(BasicSQLiteHelper.class.getName(),
							"isVerb field for word " + word + " is NULL");
				}
			} catch (NumberFormatException nfe) {
				isVerb = 0;
			}
		}
		// Avoid storing cases where both word and meaning are missing
		if( "".equals(word) && "".equals(meaning) ) {
			return;
		}
		// Meanings are split on " - " first, and on "/" only when no " - " is present, so "a/b -
		// c" gives {"a/b", "c"}.
		String[] meanings = { meaning };
		String[] words = { word };
		if (meaning.contains(" - ")) {
			meanings = meaning.split(" - ");
		} else if (meaning.contains("/")){
			meanings = meaning.split("\\/");
		}

		if (word.contains("/")) {
			words = word.split("\\/");
		}
		// For separator ";", the line "chat/chatte;fr;cat - kitty" first stores (chat, cat) and
		// (chat, kitty) here, using only the first word.
		for (int i = 0; i < meanings.length; i++) {
			ContentValues values = new ContentValues();
			meaning = meanings[i].trim();
			values.put("source_word", words[0].trim());
			values.put("meaning", meaning);
			values.put("details", details);
			values.put("dict_id", dictId);
			values.put("is_verb", isVerb);
			values.put("synced", 1);
			values.put("modified_dt", DateUtils.getDateTimeForDB(0L));

			db.insert("entries", null,
					values);
		}

		// Each additional word is stored once with the whole unsplit meaning; continuing the
		// example, this adds (chatte, "cat - kitty").
		if (words.length > 1) {
			for (int i = 1; i < words.length; i++) {
				ContentValues values = new ContentValues();
				word = words[i].trim();
				meaning = parts[2].trim();
				values.put("source_word", word);
				values.put("meaning", meaning);
				values.put("details", details);
				values.put("dict_id", dictId);
				values.put("is_verb", isVerb);
				values.put("synced", 1);
				values.put("modified_dt", DateUtils.getDateTimeForDB(0L));

				db.insert("entries", null,
						values);
			}
		}
	}

	/**
	 * Returns 0 without inserting when the name is empty; otherwise it returns the new row id from
	 * SQLiteDatabase.insert, which is -1 on failure.
	 */
	protected long createDefaultDictionnary( String srcLang, String tgtLang, String dictName ) {
		if( dictName.length() == 0 ) {
			return 0;
		}
		// Content values to be inserted
		ContentValues values = new ContentValues();
		values.put("name", dictName);
		values.put("src_lang", srcLang);
		values.put("tgt_lang", tgtLang);
		values.put("description", "");

		// Insert a new dictionary
		return theDb.insert("dictionaries", null, values);
	}
}
