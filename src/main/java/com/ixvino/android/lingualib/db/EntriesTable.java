/*
 * Entry columns and their SQL types, paired by index. Queries select by dict_id to pick one
 * dictionary's entries. is_verb holds 0 or 1 as an integer.
 */
package com.ixvino.android.lingualib.db;

public class EntriesTable {

	public static final String[] ENTRIES_TBL_COLUMNS = {
			"_id", "dict_id", "source_word", "meaning", "details", "synced", "is_verb", "modified_dt"
	};

	public static final String[] ENTRIES_TBL_TYPES = {
			"integer", "integer not null", "text not null", "text not null", "text", "integer",
			"integer", "text"
	};
}
