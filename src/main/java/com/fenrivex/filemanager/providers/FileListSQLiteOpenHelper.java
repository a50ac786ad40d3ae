/*
 * Keeps a SQLite table of file entries (path, fullpath, MIME type, filename, create and modify
 * times) and brings it in line with a cursor of files supplied by the caller. query builds a WHERE
 * clause with buildWhereFileSelect, reads the matching rows and copies them into an in-memory
 * MatrixCursor. sync takes such a snapshot for one path and matches it against the input cursor by
 * fullpath. It then hands the unmatched input rows to insert and the unmatched stored rows to
 * delete. query, insert and delete each open the database themselves and close it before
 * returning.
 */
package com.fenrivex.filemanager.providers;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import java.io.File;

public class FileListSQLiteOpenHelper extends SQLiteOpenHelper {

	private static final String TAG = "FileListSQLiteOpenHelper";
	private static final String DATABASE_NAME = "filelist.db";
	private static final String DATABASE_TABLE_FILELIST = "filelist";
	private static final String QUERY_WHERE_FILENAME = "filename LIKE ";
	private static final String QUERY_WHERE_FILEPATH = " path LIKE ";
	private static final String QUERY_WHERE_FILEPATH_NO_CHILD_PATH = " path = ";
	private static final String QUERY_WHERE_ORDER_BY_FULLPATH = "fullpath ASC";
	/**
	 * The ? is filled with the row id, passed as a bound argument in delete.
	 */
	private static final String QUERY_WHERE_DELETE_BY_ID = BaseColumns._ID+"="+"?";
	/**
	 * Marks an input row that has no stored match in sync; it also equals what getColumnIndex
	 * returns for an absent column, so the same constant serves as the "column missing" test.
	 */
	private static final int ERR_ID = -1;

	/**
	 * Any change to this number runs onUpgrade, which drops every stored row.
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * Other methods rely on this order: sync, query and insert address columns as
	 * QUERY_COLUMNS[0..6] and fill Object arrays in the same positions.
	 */
	public static final String[] QUERY_COLUMNS = new String[] { BaseColumns._ID, "path", "fullpath", "type_mime", "filename", "createtime", "modifytime"};

	/**
	 * Example: path "/a", filename "x", IsIterative true gives filename LIKE '%x%' AND ( path =
	 * '/a' OR path LIKE '/a/%'). With IsIterative false the path test becomes path = '/a'. With
	 * both arguments null the result is null and every row matches. Only quotes are escaped, so %
	 * or _ inside filename still act as wildcards.
	 */
	public String buildWhereFileSelect(String path, String filename,
			boolean IsIterative) {
		String where = null;

		if (filename != null) {
			where = QUERY_WHERE_FILENAME + DatabaseUtils.sqlEscapeString("%"+filename+"%");
		}
		if (where != null && path != null) {
			where += " AND ";
		}
		if (path != null) {
			String WheraPath;
			if (IsIterative) {
				WheraPath = "(" + QUERY_WHERE_FILEPATH_NO_CHILD_PATH + DatabaseUtils.sqlEscapeString(path) + " OR"
						+ QUERY_WHERE_FILEPATH + DatabaseUtils.sqlEscapeString(path + File.separator+"%") + ")";
			} else {
				WheraPath = QUERY_WHERE_FILEPATH_NO_CHILD_PATH
						+ DatabaseUtils.sqlEscapeString(path);
			}

			if (where == null) {
				where = WheraPath;
			} else {
				where += WheraPath;
			}
		}

		return where;
	}

	public FileListSQLiteOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLite table names are case-insensitive, so "FileList" is the same table the other
		// methods reach as "filelist"; _ID as INTEGER PRIMARY KEY is the rowid, so insert can
		// leave it unbound and SQLite assigns it.
		String QuerySQL = "CREATE TABLE FileList ";
		QuerySQL += "("+BaseColumns._ID+" INTEGER PRIMARY KEY,";
		QuerySQL += "path TEXT,";
		QuerySQL += "fullpath TEXT,";
		QuerySQL += "filename TEXT,";
		QuerySQL += "type_mime INTEGER,";
		QuerySQL += "createtime LONG,";
		QuerySQL += "modifytime LONG";
		QuerySQL += ");";
		db.execSQL(QuerySQL);
	}

	/**
	 * After the drop the table is empty, so the next sync finds no stored rows and inserts every
	 * input row.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 删除旧的表并创建新的表
		db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_FILELIST);

		// 创建新的表
		onCreate(db);
	}
	/**
	 * mInputCursor needs a fullpath column; it is left positioned on the last row visited and is
	 * not closed here, so the caller still owns it.
	 */
	public void sync(String path, Cursor mInputCursor, boolean IsIterative) {

		/**
		 * 读取自己数据库path下的列表
		 * if(原列表条目不多于更新列表条目）
		 * 创建标记条目
		 * 将原列表条目标记为NO
		 * for(int x=0;x<原列表条目;x++)
		 * {
		 *     获取原列表条目fullpath
		 *     for(int y=0;y<更新列表条目;y++)
		 *     {
		 *          获取更新列表条目fullapth
		 *          if(两个fullpath相同)
		 *          {
		 *               将该更新条目再原列表中的索引插入到标记条目中
		 *               break
		 *          }
		 *     }
		 * }
		 * 记录标记条目
		 * else
		 * 创建被标记条目
		 * 将更新列表条目标记为NO
		 * 
		 * for（int x=0;x<更新列表条目；x++)
		 * {
		 *       获取更新列表条目fullapth
		 *       for(int y=0;y<原列表条目;y++）
		 *       {
		 *             获取原列表条目的fullapth
		 *             if(两个fullpath相同)
		 *             {
		 *                  将该原列表条目的索引插入到该更新条目的标记中
		 *                  break;
		 *             }
		 *       }
		 * }
		 * 遍历整个列表条目，找到未被标记的条目
		 * 记录该条目
		 * 将这些条目进行添加操作，并删除原始列表中对应的条目
		 */
		/**
		 * 创建正在存在的文件列表
		 */
		long temp = System.currentTimeMillis();
		// The snapshot is taken before insert runs, so rows added during this call never become
		// delete candidates; Limit 0 means no limit and the order defaults to fullpath ascending.
		Cursor fromDb = query(path, null, 0, null, IsIterative);
		// Each "sync n" log gives the milliseconds since temp was last reset.
		Log.v(TAG,"sync  1:"+(System.currentTimeMillis()-temp));
		int InputId[] = new int[mInputCursor.getCount()];
		boolean DelFromDbId[] = new boolean[fromDb.getCount()];

		/**
		 * 输入列表无法再原列表中找到与之对应的路径ID=-1
		 */
		for (int i = 0; i < InputId.length; i++) {
			InputId[i] = ERR_ID;
		}

		/**
		 * 默认所有原列表条目为需要删除
		 */
		for (int i = 0; i < DelFromDbId.length; i++) {
			DelFromDbId[i] = true;
		}
		Log.v(TAG,"sync  2:"+(System.currentTimeMillis()-temp));
		
		temp = System.currentTimeMillis();
		/**
		 * 设置对比的索引
		 */
		int dbFullpathIdx = fromDb.getColumnIndex(QUERY_COLUMNS[2]);
		int inputFullpathIdx = mInputCursor.getColumnIndex(QUERY_COLUMNS[2]);
		Log.v(TAG, "dbFullpathIdx:"+dbFullpathIdx);
		Log.v(TAG, "inputFullpathIdx:"+inputFullpathIdx);
		/**
		 * 通过对比将处于两边列表的条目进行排重
		 */
		if(fromDb.getCount()<=mInputCursor.getCount())
		{
			fromDb.moveToPrevious();
			for(int DbIndex = 0; DbIndex <fromDb.getCount();DbIndex++)
			{
				fromDb.moveToPosition(DbIndex);
				String fullpath = fromDb.getString(dbFullpathIdx);
				for(int InputIndex = 0; InputIndex < mInputCursor.getCount() ; InputIndex++)
				{
					mInputCursor.moveToPosition(InputIndex);
					String InputCursorfullpath = mInputCursor.getString(inputFullpathIdx);
					// Comparison ignores case, so "/a/B" and "/a/b" count as the same file.
					if(fullpath.equalsIgnoreCase(InputCursorfullpath))
					{
						// Each stored row marks the first input row with an equal fullpath; a
						// later stored row with the same fullpath overwrites that mark.
						InputId[InputIndex] = DbIndex;
						break;
					}
				}
			}
		}
		else
		{
			fromDb.moveToPrevious();
			for(int InputIndex = 0; InputIndex < mInputCursor.getCount() ; InputIndex++)
			{
				mInputCursor.moveToPosition(InputIndex);
				String fullpath = mInputCursor.getString(inputFullpathIdx);
				for(int DbIndex = 0; DbIndex <fromDb.getCount();DbIndex++)
				{
					fromDb.moveToPosition(DbIndex);
					String dbCursorfullpath = fromDb.getString(dbFullpathIdx);
					if(fullpath.equalsIgnoreCase(dbCursorfullpath))
					{
						// Each input row takes the first stored row with an equal fullpath, so
						// several input rows can point at the same stored index.
						InputId[InputIndex] = DbIndex;
						break;
					}
				}
			}
		}
		Log.v(TAG,"sync  3:"+(System.currentTimeMillis()-temp));
		
		temp = System.currentTimeMillis();
		/**
		 * 判断更新列表中需要添加的条目
		 */
		/**
		 * 通过这个对象向数据库里面添加还没有存储过的信息
		 */
		MatrixCursor InputForInsert = new MatrixCursor(QUERY_COLUMNS);
		
		
		/**
		 * 获取输入资源的列索引
		 */
		mInputCursor
				.getColumnIndex(QUERY_COLUMNS[0]);
		// An absent column gives -1 here, and the matching field then stays null in the row built
		// below.
		int QUERY_COLUMNS_1 = mInputCursor
				.getColumnIndex(QUERY_COLUMNS[1]);
		int QUERY_COLUMNS_2 = mInputCursor
				.getColumnIndex(QUERY_COLUMNS[2]);
		int QUERY_COLUMNS_3 = mInputCursor
				.getColumnIndex(QUERY_COLUMNS[3]);
		int QUERY_COLUMNS_4 = mInputCursor
				.getColumnIndex(QUERY_COLUMNS[4]);
		int QUERY_COLUMNS_5 = mInputCursor
				.getColumnIndex(QUERY_COLUMNS[5]);
		int QUERY_COLUMNS_6 = mInputCursor
				.getColumnIndex(QUERY_COLUMNS[6]);
		
		// Example: stored /a/x, /a/y and input /a/y, /a/z give InputId [1, -1]; input row 1 (/a/z)
		// goes to InputForInsert, stored row 1 is kept, and stored row 0 (/a/x) stays flagged and
		// is deleted below.
		for (int i = 0; i < InputId.length; i++) {
			/**
			 * 判断Input中的条目是否和原DB中条目完全匹配，如果不在原始条目中，说明该条目为新增条目
			 */
			if (InputId[i] == ERR_ID) {
				mInputCursor.moveToPosition(i);
				// o[0] stays null because the database assigns _ID on insert.
				Object o[] = new Object[QUERY_COLUMNS.length];
				/**
				 * 此段代码更新PATH 标识
				 */
				if (QUERY_COLUMNS_1 != ERR_ID) {
					o[1] = mInputCursor.getString(QUERY_COLUMNS_1);
				}
				/**
				 * 此段代码更新 FULLPATH 标识
				 */
				if (QUERY_COLUMNS_2 != ERR_ID) {
					o[2] = mInputCursor.getString(QUERY_COLUMNS_2);
				}
				/**
				 * 此段代码更新MIME标识
				 */
				if (QUERY_COLUMNS_3 != ERR_ID) {
					o[3] = mInputCursor.getString(QUERY_COLUMNS_3);
				}
				/**
				 * 此段代码更新FILENAME 标识
				 */
				if (QUERY_COLUMNS_4 != ERR_ID) {
					o[4] = mInputCursor.getString(QUERY_COLUMNS_4);
				}
				/**
				 * 此段代码更新CREATE_TIME 标识
				 */
				if (QUERY_COLUMNS_5 != ERR_ID) {
					o[5] = mInputCursor.getLong(QUERY_COLUMNS_5);
				}
				/**
				 * 此段代码更新MODIFY_TIME 标识
				 */
				if (QUERY_COLUMNS_6 != ERR_ID) {
					o[6] = mInputCursor.getLong(QUERY_COLUMNS_6);
				}
				InputForInsert.addRow(o);
			}
			/**
			 * 输入列表中的当前文件与原是列表中的某一个文件相匹配
			 */
			else {
				// Clearing the flag keeps this stored row out of the delete set.
				DelFromDbId[InputId[i]] = false;
			}
		}
		
		Log.v(TAG, "InputForInsert getCount:"+InputForInsert.getCount());
		Log.v(TAG,"sync  4:"+(System.currentTimeMillis()-temp));
		temp = System.currentTimeMillis();
		// insert looks up columns by name, and InputForInsert has the QUERY_COLUMNS layout.
		insert(InputForInsert);
		Log.v(TAG,"sync  5:"+(System.currentTimeMillis()-temp));
		temp = System.currentTimeMillis();
		InputForInsert.close();
		Log.v(TAG,"sync  6:"+(System.currentTimeMillis()-temp));
		temp = System.currentTimeMillis();
		/**
		 * 数据库中将要被删除的条目
		 */
		MatrixCursor InputForDel = new MatrixCursor(QUERY_COLUMNS);
		/**
		 * 数据库中指定条目的ID:BaseColumns.ID
		 */
		int QUERY_COLUMNS_0 = fromDb
				.getColumnIndex(QUERY_COLUMNS[0]);
		// Delete rows carry only _ID, the one column delete reads.
		for (int i = 0; i < DelFromDbId.length; i++) {
			/**
			 * 这个条目的列表可被删除，因为原始资源中的该条目在输入条目中无法找到
			 */
			if (DelFromDbId[i]) {
				fromDb.moveToPosition(i);
				Object o[] = new Object[QUERY_COLUMNS.length];
				/**
				 * 以下为更新数据库中指定条目的ID
				 */
				if (QUERY_COLUMNS_0 != ERR_ID) {
					o[0] = fromDb.getInt(QUERY_COLUMNS_0);
				}
				Log.v(TAG,"delete file:"+fromDb.getString(QUERY_COLUMNS_2));
				InputForDel.addRow(o);
			}
		}
		Log.v(TAG,"InputForDel getCount:"+InputForDel.getCount());
		Log.v(TAG,"sync  7:"+(System.currentTimeMillis()-temp));
		temp = System.currentTimeMillis();
		// delete reads from the cursor's current position with moveToNext; InputForDel has not
		// been moved yet, so every row is processed.
		delete(InputForDel);
		Log.v(TAG,"sync  8:"+(System.currentTimeMillis()-temp));
		temp = System.currentTimeMillis();
		InputForDel.close();
		Log.v(TAG,"sync  9:"+(System.currentTimeMillis()-temp));
		fromDb.close();

	}

	/**
	 * Limit of 0 or less means no limit, a null szOrder means fullpath ascending, and a null path
	 * or filename drops that filter; the caller must close the returned cursor.
	 */
	public Cursor query(String path, String filename, int Limit,
			String szOrder, boolean IsIterative) {
		SQLiteDatabase db = getReadableDatabase();

		String szLimit = null;
		
		Log.v(TAG, "query  path:"+path);
		Log.v(TAG, "query  filename:"+filename);
		Log.v(TAG, "query  Limit:"+Limit);
		Log.v(TAG, "query  IsIterative:"+IsIterative);
		
		if (Limit > 0) {
			szLimit = String.valueOf(Limit);
		}
		Log.v(TAG, "query  szLimit:"+szLimit);
		if (szOrder == null) {
			szOrder = QUERY_WHERE_ORDER_BY_FULLPATH;
		}

		// The WHERE clause carries escaped literals rather than ? placeholders, so selectionArgs
		// is null.
		Cursor temp = db.query(DATABASE_TABLE_FILELIST, QUERY_COLUMNS,
				buildWhereFileSelect(path, filename,
						IsIterative), null, null, null, szOrder,
				szLimit);
		
		Log.v(TAG, "query  temp.getCount:"+temp.getCount());
		
		temp.moveToPrevious();
		MatrixCursor ret = new MatrixCursor(QUERY_COLUMNS);

		/**
		 * 获取输入资源的列索引
		 */
		int QUERY_COLUMNS_0 = temp
				.getColumnIndex(QUERY_COLUMNS[0]);
		int QUERY_COLUMNS_1 = temp
				.getColumnIndex(QUERY_COLUMNS[1]);
		int QUERY_COLUMNS_2 = temp
				.getColumnIndex(QUERY_COLUMNS[2]);
		int QUERY_COLUMNS_3 = temp
				.getColumnIndex(QUERY_COLUMNS[3]);
		int QUERY_COLUMNS_4 = temp
				.getColumnIndex(QUERY_COLUMNS[4]);
		int QUERY_COLUMNS_5 = temp
				.getColumnIndex(QUERY_COLUMNS[5]);
		int QUERY_COLUMNS_6 = temp
				.getColumnIndex(QUERY_COLUMNS[6]);
		
		try {
			// Copies each row with the id as int, the text columns as strings (type_mime too,
			// though declared INTEGER) and both times as long.
			while (temp.moveToNext()) {
				Object o[] = new Object[QUERY_COLUMNS.length];

				o[0]  = temp.getInt(QUERY_COLUMNS_0);
				o[1]  = temp.getString(QUERY_COLUMNS_1);
				o[2]  = temp.getString(QUERY_COLUMNS_2);
				o[3]  = temp.getString(QUERY_COLUMNS_3);
				o[4]  = temp.getString(QUERY_COLUMNS_4);
				o[5]  = temp.getLong(QUERY_COLUMNS_5);
				o[6]  = temp.getLong(QUERY_COLUMNS_6);
				ret.addRow(o);
			}
		} finally {
			temp.close();
		}
		// The database can be closed here because the MatrixCursor holds its own copy of the rows.
		db.close();
		return ret;
	}

	/**
	 * Each row of m becomes one new table row with _ID left to the database; all rows go in one
	 * transaction, so an exception rolls back every row of this call. The return value is always
	 * 0.
	 */
	public int insert(Cursor m) {
		/**
		 * 管理数据库
		 */
		SQLiteDatabase db = getWritableDatabase();
		
		int QUERY_COLUMNS_1 = m
				.getColumnIndex(QUERY_COLUMNS[1]);
		int QUERY_COLUMNS_2 = m
				.getColumnIndex(QUERY_COLUMNS[2]);
		int QUERY_COLUMNS_3 = m
				.getColumnIndex(QUERY_COLUMNS[3]);
		int QUERY_COLUMNS_4 = m
				.getColumnIndex(QUERY_COLUMNS[4]);
		int QUERY_COLUMNS_5 = m
				.getColumnIndex(QUERY_COLUMNS[5]);
		int QUERY_COLUMNS_6 = m
				.getColumnIndex(QUERY_COLUMNS[6]);
		// The helper's indexes are bind positions in the table, separate from the cursor column
		// indexes read above.
		DatabaseUtils.InsertHelper helper = new DatabaseUtils.InsertHelper(db,DATABASE_TABLE_FILELIST);
		final int pathidx = helper.getColumnIndex(QUERY_COLUMNS[1]);
		final int fullpathidx = helper.getColumnIndex(QUERY_COLUMNS[2]);
		final int type_mimeidx = helper.getColumnIndex(QUERY_COLUMNS[3]);
		final int filenameId = helper.getColumnIndex(QUERY_COLUMNS[4]);
		final int createtime = helper.getColumnIndex(QUERY_COLUMNS[5]);
		final int modifytime = helper.getColumnIndex(QUERY_COLUMNS[6]);
		Log.v(TAG, "pathidx:" + pathidx);
		m.moveToPrevious();
		/**
		 * 向数据库中添加数据
		 */
		db.beginTransaction();
		try {
			while (m.moveToNext()) {
				helper.prepareForInsert();
				helper.bind(pathidx, m.getString(QUERY_COLUMNS_1));
				helper.bind(fullpathidx, m.getString(QUERY_COLUMNS_2));
				helper.bind(type_mimeidx, m.getString(QUERY_COLUMNS_3));
				helper.bind(filenameId, m.getString(QUERY_COLUMNS_4));
				helper.bind(createtime, m.getLong(QUERY_COLUMNS_5));
				helper.bind(modifytime, m.getLong(QUERY_COLUMNS_6));
				helper.execute();
			}
			// Without this call endTransaction rolls back every insert made in the loop.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			helper.close();
		}
		db.close();
		return 0;
	}

	/**
	 * Returns -1 without deleting anything when m has no _ID column, otherwise 0; rows are read
	 * from the cursor's current position onward, all in one transaction.
	 */
	public int delete(Cursor m) {
		/**
		 * 管理数据库
		 */
		SQLiteDatabase db = getWritableDatabase();
		String[] arg = new String[1];
		int QUERY_COLUMNS_0 = m
				.getColumnIndex(QUERY_COLUMNS[0]);
		/**
		 * 从数据库中删除数据
		 */
		if (QUERY_COLUMNS_0 >= 0) {
			db.beginTransaction();
			try {
				while (m.moveToNext()) {
					// The id is bound to the ? in QUERY_WHERE_DELETE_BY_ID rather than joined into
					// the SQL text.
					arg[0] = String.valueOf(m.getInt(QUERY_COLUMNS_0));
					db.delete(DATABASE_TABLE_FILELIST,
							QUERY_WHERE_DELETE_BY_ID, arg);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			db.close();
			QUERY_COLUMNS_0 = 0;
		}
		// 没有ID列时返回-1
		return QUERY_COLUMNS_0;

	}
}
