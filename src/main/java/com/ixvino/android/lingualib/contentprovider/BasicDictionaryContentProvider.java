/*
 * Exposes a SQLite dictionary database through Android content URIs. A subclass passes its
 * authority to the constructor, which builds the public URIs and registers five routes in the
 * UriMatcher. The subclass must also assign `database`, because every query, insert, update and
 * delete calls it to get a readable or writable SQLiteDatabase. Each CRUD method matches the URI
 * to a route code, picks the `dictionaries` or `entries` table, and narrows single-row routes with
 * `_id` taken from the last path segment. Queries check the requested columns first, and writes
 * then notify the ContentResolver about the URI.
 */
package com.ixvino.android.lingualib.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.ixvino.android.lingualib.db.BasicSQLiteHelper;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Subclasses decide the authority and must set `database` before any CRUD call reaches it.
 */
public abstract class BasicDictionaryContentProvider extends ContentProvider {

	// database
	protected BasicSQLiteHelper database;

	// used for the UriMatcher
	private static final int DICTIONARIES 	= 10;
	/**
	 * Route codes returned by `sURIMatcher.match`: a table route, its `/#` single-row form, and
	 * `ENTRIES_DISTINCT`, which reads the `entries` table with grouping.
	 */
	private static final int DICT_ID 		= 20;
	private static final int ENTRIES 		= 30;
	private static final int ENTRIES_DISTINCT 		= 35;
	private static final int ENTRY_ID 		= 40;

	private static final String DEFAULT_AUTORITY = "com.ixvino.android.lingualib";
	
	/**
	 * Static, so every instance shares it, and each constructor call overwrites it; `insert`
	 * builds its returned URI from this value.
	 */
	protected static String authority = "com.ixvino.android.lingualib.contentprovider";

	private static final String BASE_PATH_DICTS = "dictionaries";
	private static final String BASE_PATH_ENTRIES = "entries";
	private static final String BASE_PATH_ENTRIES_DISTINCT = "entries_dist";
	// Set by the constructor from the authority it receives
	public static Uri CONTENT_URI_DICTS;
	/**
	 * These static URIs are also reassigned by each constructor, so they reflect the authority of
	 * the most recently built provider.
	 */
	public static Uri CONTENT_URI_ENTRIES;
	public static Uri CONTENT_URI_ENTRIES_DISTINCT;

	public static final String CONTENT_TYPE_DICTS 		= "vnd.android.cursor.dir/dictionaries";
	public static final String CONTENT_ITEM_TYPE_DICT 	= "vnd.android.cursor.item/dictionary";

	public static final String CONTENT_TYPE_ENTRIES 	= "vnd.android.cursor.dir/entries";
	public static final String CONTENT_TYPE_ENTRIES_DISTINCT 	= "vnd.android.cursor.dir/entries_dist";
	public static final String CONTENT_ITEM_TYPE_ENTRY 	= "vnd.android.cursor.item/entry";

	/**
	 * Starts with NO_MATCH, so an unregistered URI matches to -1, and every CRUD switch sends that
	 * to its default branch, which throws IllegalArgumentException.
	 */
	protected UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	public BasicDictionaryContentProvider(String authority) {
		BasicDictionaryContentProvider.authority = authority;
		
		CONTENT_URI_DICTS = Uri.parse("content://" + authority
				+ "/" + BASE_PATH_DICTS);
		CONTENT_URI_ENTRIES = Uri.parse("content://" + authority
				+ "/" + BASE_PATH_ENTRIES);
		CONTENT_URI_ENTRIES_DISTINCT = Uri.parse("content://" + authority
				+ "/" + BASE_PATH_ENTRIES_DISTINCT);
		
		
		// The `#` wildcard matches only numeric segments, so `dictionaries/7` maps to DICT_ID
		// while `dictionaries/abc` does not match any route.
		sURIMatcher.addURI( authority, BASE_PATH_DICTS, DICTIONARIES);
		sURIMatcher.addURI( authority, BASE_PATH_DICTS + "/#", DICT_ID );

		sURIMatcher.addURI( authority, BASE_PATH_ENTRIES, ENTRIES);
		sURIMatcher.addURI( authority, BASE_PATH_ENTRIES + "/#", ENTRY_ID );
		sURIMatcher.addURI( authority, BASE_PATH_ENTRIES_DISTINCT, ENTRIES_DISTINCT );
	}

	/**
	 * Validation runs before matching, so a bad column is rejected even for an unknown URI; the
	 * match then picks the table and optional `_id` filter, and the resulting cursor is registered
	 * for change notifications on the same URI.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		// Using SQLiteQueryBuilder instead of query() method
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

		// check if the caller has requested a column which does not exists
		checkColumns(uri, projection);

		// Set the table
		// Adding the ID to the original query
		int uriType = sURIMatcher.match(uri);

		// Stays null for most routes, which means no GROUP BY clause.
		String groupByFields = null;
		switch(uriType) {
		case DICTIONARIES:
			queryBuilder.setTables("dictionaries");
			break;
		case DICT_ID:
			queryBuilder.setTables("dictionaries");
			// adding the ID to the original query
			queryBuilder.appendWhere("_id" + "="
					+ uri.getLastPathSegment());
			break;
		case ENTRIES:
			queryBuilder.setTables("entries");
			break;
		case ENTRY_ID:
			queryBuilder.setTables("entries");
			// adding the ID to the original query
			queryBuilder.appendWhere("_id" + "="
					+ uri.getLastPathSegment());
			break;
		// Groups by the first projected column and sets DISTINCT, so a projection of
		// {"source_word"} returns each word once.
		case ENTRIES_DISTINCT:
			queryBuilder.setTables("entries");
			groupByFields = projection[0];
			queryBuilder.setDistinct(true);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		// `database` is set by the subclass, and the call opens or creates the database on first
		// use.
		SQLiteDatabase db = database.getReadableDatabase();
		
		Cursor cursor = queryBuilder.query(db, projection, selection,
				selectionArgs, groupByFields, null, sortOrder);
		
		// make sure that potential listeners are getting notified
		cursor.setNotificationUri(getContext().getContentResolver(), uri);

		return cursor;
	}

	@Override
	public String getType( Uri uri ) {
		return null;
	}

	@Override
	public Uri insert( Uri uri, ContentValues values ) {
		int uriType = sURIMatcher.match(uri);
		SQLiteDatabase sqlDB = database.getWritableDatabase();
		long id = 0;
		String path = "";
		switch( uriType ) {
		case DICTIONARIES:
			path = BASE_PATH_DICTS;
			id = sqlDB.insert("dictionaries", null, values);
			break;
		case ENTRIES:
			path = BASE_PATH_ENTRIES;
			id = sqlDB.insert("entries", null, values);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		// Notifies on the collection URI that was passed in, so observers registered on that URI
		// refresh.
		getContext().getContentResolver().notifyChange(uri, null);
		// SQLiteDatabase.insert returns -1 on failure, so a failed insert still yields a URI
		// ending in `/-1` instead of throwing.
		return Uri.parse("content://" + authority + "/" + path + "/" + id);
	}

	/**
	 * On id routes, a caller's selection is ANDed with the `_id` filter; on table routes, a null
	 * selection deletes every row. The result is the row count reported by SQLite.
	 */
	@Override
	public int delete( Uri uri, String selection, String[] selectionArgs ) {
		int uriType = sURIMatcher.match(uri);
		SQLiteDatabase sqlDB = database.getWritableDatabase();
		int rowsDeleted = 0;
		String id;
		switch( uriType ) {
		case DICTIONARIES:
			rowsDeleted = sqlDB.delete("dictionaries", selection, selectionArgs);
			break;
		case DICT_ID:
			id = uri.getLastPathSegment();
			// With no extra selection, selectionArgs are dropped, because the `_id` clause has no
			// placeholders.
			if( TextUtils.isEmpty(selection) ) {
				rowsDeleted = sqlDB.delete("dictionaries", 
						"_id" + "=" + id, null);
			} else {
				rowsDeleted = sqlDB.delete("dictionaries", 
						"_id" + "=" + id + " and " + selection, selectionArgs);
			}
			break;
		case ENTRIES:
			rowsDeleted = sqlDB.delete("entries", selection, selectionArgs);
			break;
		case ENTRY_ID:
			id = uri.getLastPathSegment();
			if( TextUtils.isEmpty(selection) ) {
				rowsDeleted = sqlDB.delete("entries", 
						"_id" + "=" + id, null);
			} else {
				rowsDeleted = sqlDB.delete("entries", 
						"_id" + "=" + id + " and " + selection, selectionArgs);
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsDeleted;
	}

	/**
	 * Same routing as `delete`; the table routes apply `values` to every row that the caller's
	 * selection matches.
	 */
	@Override
	public int update( Uri uri, ContentValues values, String selection, String[] selectionArgs ) {
		int uriType = sURIMatcher.match(uri);
		SQLiteDatabase sqlDB = database.getWritableDatabase();
		int rowsUpdated = 0;
		String id;
		switch( uriType ) {
		case DICTIONARIES:
			rowsUpdated = sqlDB.update("dictionaries", values, selection, selectionArgs);
			break;
		case DICT_ID:
			id = uri.getLastPathSegment();
			if( TextUtils.isEmpty(selection) ) {
				rowsUpdated = sqlDB.update("dictionaries", values, 
						"_id" + "=" + id, null);
			} else {
				rowsUpdated = sqlDB.update("dictionaries", values, 
						"_id" + "=" + id + " and " + selection, selectionArgs);
			}
			break;
		case ENTRIES:
			rowsUpdated = sqlDB.update("entries", values, selection, selectionArgs);
			break;
		case ENTRY_ID:
			id = uri.getLastPathSegment();
			if( TextUtils.isEmpty(selection) ) {
				rowsUpdated = sqlDB.update("entries", values, 
						"_id" + "=" + id, null);
			} else {
				rowsUpdated = sqlDB.update("entries", values, 
						"_id" + "=" + id + " and " + selection, selectionArgs);
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsUpdated;
	}

	/**
	 * Picks the whitelist by route: entries routes use the entries columns, and every other route,
	 * including unmatched ones, uses the dictionary columns.
	 */
	private void checkColumns( Uri uri, String[] projection ) {
		String[] available = {
				"src_lang", "tgt_lang", "name", 
				"description", "_id"
		};
		String[] entries = {
				"_id", "dict_id", "source_word",
				"meaning", "details", "synced",
				"is_verb", "modified_dt"
		};

		int uriType = sURIMatcher.match(uri);

		switch(uriType) {
		case ENTRIES:
		case ENTRY_ID:
		case ENTRIES_DISTINCT:
			available = entries;
			break;
		}

		// A null projection means all columns and skips the check.
		if( projection != null ) {
			HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
			HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(available));

			// check if requested columns are available
			if ((!columnsIncludeCalculatedValue(projection)) && (!availableColumns.containsAll(requestedColumns))) {
				throw new IllegalArgumentException(
						"Unknown columns in projection");
			}

		}
	}
	
	/**
	 * Returns true as soon as any column contains " as " or "distinct" in any case. For example,
	 * {"source_word", "COUNT(*) AS n"} returns true, so `checkColumns` accepts the whole
	 * projection without comparing it to the whitelist.
	 */
	private boolean columnsIncludeCalculatedValue(String[] projection) {
		boolean ret = false;
		for (int i = 0; i < projection.length; i++) {
			String colName = projection[i].toLowerCase();
			if (colName.contains(" as ")) {
				ret = true;
				break;
			} else if (colName.contains("distinct")) {
				ret = true;
				break;
			}
		}
		
		return ret;
	}
	
	/**
	 * Joins its parts into a raw SELECT statement. For example, distinct=true, tables {"entries"},
	 * columns {"meaning", "dict_id"}, where "dict_id=3" gives "SELECT DISTINCT meaning, dict_id
	 * FROM entries WHERE dict_id=3 GROUP BY meaning". If either array is empty, it returns "".
	 */
	private String createSqlQuery(boolean distinctValues, String[] tables, String[] columns, String where) {
		int columnsCount = columns.length;
		int tablesCount = tables.length;
		
		String query = "";
		
		if (columnsCount > 0 && tablesCount > 0) {
			// Construct part of the query containing the columns to which filters should apply
			String strCols = "";
			for (int i = 0; i < columnsCount; i++) {
				if (i == 0) {
					strCols = ((distinctValues) ? "SELECT DISTINCT " : "SELECT " ) + columns[i];
				}
				else {
					strCols = strCols + ", " + columns[i];
				}
			}
			
			// Append part of the query containing table names
			for (int i = 0; i < tablesCount; i++) {
				if (i == 0) {
					strCols = strCols +  " FROM "  +  tables[i];
				}
				else {
					strCols = strCols +  ", "  +  tables[i];
				}
			}
			
			// If the "where" clause is specified, append it
			String sWhere = "";
			// `where` must not be null, because trim() is called on it; a blank string leaves the
			// WHERE clause out.
			if (!where.trim().equals("")) {
				sWhere = " WHERE " + where;
				strCols = strCols + sWhere;
			}
			
			// Group the results on the first column
			query = strCols + " GROUP BY " + columns[0];
		}
		
		// The GROUP BY on the first column is appended whenever columns and tables are both
		// present.
		return query;
	}

}
