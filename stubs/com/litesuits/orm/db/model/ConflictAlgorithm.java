// Stand-in for the ConflictAlgorithm of an outside ORM library that no registry serves.
package com.litesuits.orm.db.model;

import android.database.sqlite.SQLiteDatabase;

/** What SQLite does when a write breaks a constraint. */
public enum ConflictAlgorithm {
	Replace(SQLiteDatabase.CONFLICT_REPLACE);

	private final int sqliteCode;

	ConflictAlgorithm(int sqliteCode) {
		this.sqliteCode = sqliteCode;
	}

	public int getSqliteCode() {
		return sqliteCode;
	}
}
