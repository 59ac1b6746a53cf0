/*
 * Names of the dictionaries table's columns and, at the same index, their SQL types, in the
 * parallel form that SQLiteUtil.generateTableCreationQuery takes.
 */
package com.ixvino.android.lingualib.db;

public class DictionariesTable {

	public static final String[] DICT_TBL_COLUMNS = {
			"_id", "src_lang", "tgt_lang", "name", "description"
	};

	public static final String[] DICT_TBL_TYPES = {
			"integer", "text not null", "text not null", "text not null", "text"
	};
}
