/*
 * Serves search suggestions from the app's file list database. The constructor registers AUTHORITY
 * and MODE with the recent-suggestions base class. query passes the first selection argument and
 * the uri's "limit" parameter to FileListSQLiteOpenHelper.query, ordered newest first by
 * createtime, and copies each returned row into a MatrixCursor laid out with the suggestion
 * columns. Each suggestion shows the file name and formatted creation time, carries a type icon,
 * and opens the file's full path with ACTION_VIEW.
 */
package com.fenrivex.filemanager.providers;

import android.content.SearchRecentSuggestionsProvider;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;

import com.fenrivex.filemanager.util.CommonFunc;
import com.fenrivex.filemanager.util.FileHelper;
import com.selrelio.filemanager.R;

public class RecentSearchesContentProvider extends SearchRecentSuggestionsProvider {
	private static final String TAG = "RecentSearchesContentProvider";
	public RecentSearchesContentProvider() {
		super();
		// MODE is DATABASE_MODE_QUERIES, so the base class stores only the query text of saved
		// recent searches.
		setupSuggestions(AUTHORITY, MODE);
	}

	public final static String AUTHORITY = "com.fenrivex.filemanager.providers.recentsearches";
	public final static int MODE = DATABASE_MODE_QUERIES;

	/**
	 * Suggestion columns filled from the rows of the file list db
	 */
	private static final String[] SEARCH_SUGGESTIONS_BASED_ON_NAME_COLUMNS = 
			new String []{ "_id", 
			android.app.SearchManager.SUGGEST_COLUMN_TEXT_1,
			android.app.SearchManager.SUGGEST_COLUMN_TEXT_2,
			android.app.SearchManager.SUGGEST_COLUMN_ICON_1,
			android.app.SearchManager.SUGGEST_COLUMN_ICON_2,
			android.app.SearchManager.SUGGEST_COLUMN_INTENT_DATA,
			android.app.SearchManager.SUGGEST_COLUMN_INTENT_ACTION,
			android.app.SearchManager.SUGGEST_COLUMN_SHORTCUT_ID,
			android.app.SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID,
			android.app.SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA,
			android.app.SearchManager.SUGGEST_COLUMN_TEXT_2_URL 
			}; 



	/**
	 * Sort clause handed to the helper query so the newest files come first in the suggestion
	 * list.
	 */
	private static final String QUERY_WHERE_ORDER_BY_CREATETIME = "createtime DESC";  

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Log.v(TAG, "query uri:"+uri.toString());

		Cursor resultCursor = null;
		FileListSQLiteOpenHelper mSqliteOpenHelper = new FileListSQLiteOpenHelper(getContext());
		// With no selection argument the method returns null rather than an empty cursor.
		if (mSqliteOpenHelper != null&&selectionArgs.length>=1) {
			resultCursor = new MatrixCursor(SEARCH_SUGGESTIONS_BASED_ON_NAME_COLUMNS);

			// The uri must carry a numeric "limit" query parameter, because Integer.parseInt is
			// applied to it both in the log call and in the query.
			String limit = uri.getQueryParameter("limit");
			Log.v(TAG, "query limit:"+Integer.parseInt(limit));

			String selectWhere = selectionArgs[0];
			Cursor lstCursorFromDb = mSqliteOpenHelper.query(null, selectWhere , Integer.parseInt(limit), QUERY_WHERE_ORDER_BY_CREATETIME,true);
			// Column indexes are resolved once, by the positions of QUERY_COLUMNS, before the row
			// loop reads them.
			int IndexId = lstCursorFromDb.getColumnIndex(FileListSQLiteOpenHelper.QUERY_COLUMNS[0]);
			int Indexpath = lstCursorFromDb.getColumnIndex(FileListSQLiteOpenHelper.QUERY_COLUMNS[1]);
			int Indexfullpath = lstCursorFromDb.getColumnIndex(FileListSQLiteOpenHelper.QUERY_COLUMNS[2]);
			int Indextype_mime = lstCursorFromDb.getColumnIndex(FileListSQLiteOpenHelper.QUERY_COLUMNS[3]);
			int Indexfilename = lstCursorFromDb.getColumnIndex(FileListSQLiteOpenHelper.QUERY_COLUMNS[4]);
			int IndexCreateTime = lstCursorFromDb.getColumnIndex(FileListSQLiteOpenHelper.QUERY_COLUMNS[5]);
			Log.v(TAG, "query IndexId:"+IndexId);
			Log.v(TAG, "query Indexpath:"+Indexpath);
			Log.v(TAG, "query Indexfullpath:"+Indexfullpath);
			Log.v(TAG, "query Indextype_mime:"+Indextype_mime);
			Log.v(TAG, "query limit:"+Indexfilename);
			Log.v(TAG, "query lstCursorFromDb.getCount:"+lstCursorFromDb.getCount());



			
			// A freshly returned cursor sits before its first row, so this leaves it there and the
			// loop's moveToNext visits every row starting at the first.
			lstCursorFromDb.moveToPrevious();
			try {
				while (lstCursorFromDb.moveToNext()) {
					// Sized to all eleven suggestion columns; only the first seven are filled and
					// the rest stay null.
					Object[] rowContent = new Object[SEARCH_SUGGESTIONS_BASED_ON_NAME_COLUMNS.length];
					
					rowContent[0] = lstCursorFromDb.getInt(IndexId);
					
					rowContent[1] = lstCursorFromDb.getString(Indexfilename);
					// TEXT_2, the second line of the suggestion, shows the creation time formatted
					// by CommonFunc.
					rowContent[2] = CommonFunc.CreateTimeFormat_second((lstCursorFromDb.getLong((IndexCreateTime))));
					String fullpath = lstCursorFromDb.getString(Indexfullpath);
					int type = CommonFunc.getFileType(fullpath);
					
					// The icon is chosen from the file type and extension. When no uri is found,
					// the column gets the int resource id from getIcon, so ICON_1 can hold either
					// a Uri or an int.
					Uri iconUri = CommonFunc.ParseAppUriRes(getContext(), type, FileHelper.getExtension(fullpath));
					
					if(iconUri != null){
						rowContent[3] = iconUri;
					}else{
						rowContent[3] = getIcon(null);
					}
					
					rowContent[4] = null;
					
					// Full path as intent data plus ACTION_VIEW means picking a suggestion fires a
					// view intent for that file.
					rowContent[5] = fullpath;
					rowContent[6] = android.content.Intent.ACTION_VIEW;
					((MatrixCursor) resultCursor).addRow(rowContent);
				}
			} finally {
				// The database cursor is closed even if building a row throws; only the
				// MatrixCursor is handed back to the caller.
				lstCursorFromDb.close();
			}
		}

		return resultCursor;
	}
	
	int getIcon(String mimetype){
		// fallback icon resource id, the mime type is not used
		return R.drawable.ic_unknown_normal;
	}
}
