/*
 * Columns and types of a table that pairs an entry with a linked entry; names and types match by
 * index.
 */
package com.ixvino.android.lingualib.db;

public class LinksTable {

	public static final String[] LINKS_TBL_COLUMNS = {
			"_id", "entry_id", "linked_entry_id"
	};

	public static final String[] LINKS_TBL_TYPES = {
			"integer", "integer not null", "integer not null"
	};
}
