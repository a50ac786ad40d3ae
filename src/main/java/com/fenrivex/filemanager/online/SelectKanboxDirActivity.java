/*
 * Lets the user pick a folder in the Kanbox account as the target of a move or copy. onCreate
 * reads the source path, the operation type and the file name from the intent, then requests the
 * root listing. RequestListener turns replies into Handler messages, and the handler parses the
 * listing, adding only folders to the adapter's list. Tapping a folder sends a move or copy to the
 * folder path plus "/" plus the file name, and handleResponse reports that operation's reply
 * before the activity finishes.
 */
package com.fenrivex.filemanager.online;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.kanbox.api.Kanbox;
import com.kanbox.api.KanboxException;
import com.kanbox.api.RequestListener;
import com.selrelio.filemanager.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectKanboxDirActivity extends Activity {

    private FileListAdapter mAdapter;
    private String sourcePath;
    private String type;
    private String fileName;
    private ListView mListView;
    private List<OnlineFileInfo> fileInfoList;
    
    
    /**
     * Message codes for mHandler: listing received, operation succeeded, operation failed.
     */
    private static final int GET_FILE_LIST = 0x00;
    private static final int HANDL_SUC = 0x01;
    private static final int HANDL_FAIL = 0x02;
    
    /**
     * Each reply is passed on through mHandler, so parsing and Toasts happen on the thread that
     * created the handler.
     */
    private RequestListener mRequestListener = new RequestListener() {
        @Override
        public void onError(KanboxException error, int operationType) {
        	Message msg = new Message();
            msg.what = HANDL_FAIL;
            // The error text is the message with the status code appended directly, with no
            // separator.
            msg.obj = error.getMessage() + error.getStatusCode();
            mHandler.sendMessage(msg);
        }

        @Override
        public void onComplete(String response, int operationType) {

            Message msg = new Message();
            switch (operationType) {
            // file list request
            case 4:
            	msg.what = GET_FILE_LIST;
            	msg.obj = response;
            	mHandler.sendMessage(msg);
            	break;
            default:
            	handleResponse(response);
            	// The activity closes after any move or copy reply, whether it succeeded or
            	// failed.
            	SelectKanboxDirActivity.this.finish();
                break;
            }
        }
    };
    
    /**
     * Every row action is empty here; only row taps, handled in onCreate, do anything.
     */
    private FileListAdapterItemClick itemClicklistener = new FileListAdapterItemClick() {

        @Override
        public void onMoveClick(int position) {

        }

        @Override
        public void onMoreClick(int position) {

        }

        @Override
        public void onDeleteClick(int position) {

        }

        @Override
        public void onCopyClick(int position) {

        }
    };
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_list);
        // Expects extras path, type and fileName; type must be "move" or "copy" for a tap to act,
        // and a null type throws when a row is tapped.
        sourcePath = getIntent().getExtras().getString("path");
        type = getIntent().getExtras().getString("type");
        fileName = getIntent().getExtras().getString("fileName");
        mListView = (ListView)findViewById(R.id.filelist_listview);

        // The adapter holds this same list, so adding to it and then calling notifyDataSetChanged
        // refreshes the view.
        fileInfoList = new ArrayList<OnlineFileInfo>();
        mAdapter = new FileListAdapter(this, fileInfoList, itemClicklistener);
        mListView.setAdapter(mAdapter);
        // An empty path requests the account's root listing. Only that level is shown: tapping a
        // folder moves or copies into it rather than opening it.
        Kanbox.getFileList("", mRequestListener);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				OnlineFileInfo item = fileInfoList.get(position);
				String desPath = item.mFullPath;
				// The destination is the folder path plus "/" plus the file name; e.g. folder
				// /docs and file a.txt give /docs/a.txt.
				if(type.equals("move"))
					Kanbox.moveFile(sourcePath, desPath+"/"+fileName, mRequestListener);
				else if(type.equals("copy"))
					Kanbox.copyFile(sourcePath, desPath+"/"+fileName, mRequestListener);
			}
        });
        
    }
    
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the activity, so
     * handleMessage runs on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            JSONObject obj = null;
            JSONArray array = null;
            switch (msg.what) {
            case GET_FILE_LIST:
            	try {
	            	String response = (String)msg.obj;
	                obj = new JSONObject(response);
	                // A missing or null contents field shows the empty-list Toast; an empty array
	                // just leaves the list as it is.
	                if (!obj.isNull("contents")) {
	                    array = obj.getJSONArray("contents");
	                    for (int i = 0; i < array.length(); i++) {
	                    	obj = array.getJSONObject(i);
	                    	String fullPath = obj.getString("fullPath");
	                    	String modificationDate = obj.getString("modificationDate");
	                    	long filesize = obj.getLong("fileSize");
	                    	boolean isFloder = obj.getBoolean("isFolder");
	                    	boolean isshared = obj.getBoolean("isShared");
	                    	long creationdate = obj.getLong("creationDate");
	                    	// The file name is the last path segment; e.g. /docs/notes gives
	                    	// notes, and because split drops trailing empty strings, /docs/ gives
	                    	// docs.
	                    	String []strPath = fullPath.split("/");
	                    	String filename = strPath[strPath.length - 1];
	                    	// Built with type code 0 and no thumbnail; entries that are not
	                    	// folders are built and then discarded.
	                    	OnlineFileInfo fileitem = new OnlineFileInfo(fullPath,
	                                modificationDate, filesize, isFloder, isshared,
	                                creationdate, filename, 0x00, false, false, null);
	                    	if (isFloder) {
			                    fileInfoList.add(fileitem);
	                    	}
	                    }
	                    mAdapter.notifyDataSetChanged(); 
	                } else {
	                    Toast.makeText(SelectKanboxDirActivity.this, getString(R.string.empty_list), Toast.LENGTH_SHORT).show();
	                }
            	} catch (JSONException e) {
            		e.printStackTrace();
            	}
            	break;
            case HANDL_FAIL:
            	Toast.makeText(SelectKanboxDirActivity.this, getString(R.string.handd_fail)+"\n\n"+msg.obj, Toast.LENGTH_LONG).show();
            	break;
            case HANDL_SUC:
            	Toast.makeText(SelectKanboxDirActivity.this, getString(R.string.handl_suc)+"\n\n"+msg.obj, Toast.LENGTH_LONG).show();
                break;
            }
        }
    };
    
    /**
     * Counts the reply as a success only when its status field equals "ok". Any other status posts
     * HANDL_FAIL with the reply, and JSON that cannot be parsed posts HANDL_FAIL with the
     * exception text.
     */
    private void handleResponse(String response) {
        Message msg = new Message();
        try {
            JSONObject obj = new JSONObject(response);
            if (obj.getString("status").equals("ok")) {
                msg.what = HANDL_SUC;
                msg.obj = response;
                mHandler.sendMessage(msg);
            } else {
                msg.what = HANDL_FAIL;
                msg.obj = response;
                mHandler.sendMessage(msg);
            }
        } catch (JSONException e) {
            msg.what = HANDL_FAIL;
            msg.obj = e.toString();
            mHandler.sendMessage(msg);
        }
    }
}
