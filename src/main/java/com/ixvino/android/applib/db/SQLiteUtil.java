/*
 * Builds the SQL that creates a table from parallel arrays of column names and types, and marks
 * the id column as the autoincremented primary key.
 */
package com.ixvino.android.applib.db;

public class SQLiteUtil {

	/**
	 * Builds "create table <table>(<column> <type>, ...)" with idColumn as the autoincremented key.
	 */
	public static String generateTableCreationQuery(String table, String idColumn, String[] columns, String[] types) {
		StringBuilder query = new StringBuilder("create table " + table + "(");
		for (int i = 0; i < columns.length; i++) {
			if (i > 0) {
				query.append(", ");
			}
			// Names and types pair by index. For example columns {_id, word} with types {integer,
			// text} and idColumn _id give "create table t(_id integer primary key autoincrement,
			// word text);".
			query.append(columns[i]).append(" ").append(types[i]);
			if (columns[i].equals(idColumn)) {
				query.append(" primary key autoincrement");
			}
		}
		return query.append(");").toString();
	}
}
