/*
 * Browses SMB network shares: it shows a list of known hosts, asks for and stores credentials per
 * host, lists a host's folders and files on a background task, and opens or downloads files
 * through a local HTTP address. The list view shows the shared list al through NormalListAdapter,
 * so each screen change clears and refills al and then notifies the adapter. The root list works
 * as a navigation stack that onBackPressed and SearchTask.onPostExecute keep in step. The init
 * flag tells the task whether a successful listing pushes a path or pops one. auth and initauth
 * carry the chosen credentials across taps until the user backs out to the host list or a
 * host-level listing fails.
 */
package com.fenrivex.filemanager.smbstreamer;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.fly.util.AbMd5;
import com.fly.util.PreferencesUtil;
import com.fenrivex.filemanager.FileManagerApplication;
import com.fenrivex.filemanager.bean.SmbInfo;
import com.fenrivex.filemanager.util.MimeTypeHelper;
import com.selrelio.filemanager.R;

import flydroid.app.FlyActivity;
import flydroid.util.DialogUtils;
import flydroid.widget.ActionBar.ActionBarView;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SambaDeviceActivity extends FlyActivity implements AdapterView.OnItemLongClickListener {

	/**
	 * Set to the running instance in onCreate; because it is static, it refers to the most
	 * recently created instance.
	 */
	public static SambaDeviceActivity mSambaDeviceActivity;
	private Filter filter;
	EditText ip_edit ;
	EditText 	username_edit ;
	EditText  password_edit ;
	NormalListAdapter mTempListAdapter=null;
	ListView mContentList=null;
	private ProgressDialog dialog=null;
	private SearchTask task=null;
	/**
	 * The adapter is built over this same list, so clearing or refilling it shows up after
	 * notifyDataSetChanged.
	 */
	public  LinkedList<SmbInfo> al = new LinkedList<SmbInfo>();
	/**
	 * Navigation stack: "/" at the bottom means back leaves the activity, "//" marks the host
	 * list, and each deeper entry is an smb path whose listing succeeded.
	 */
	private ArrayList<String> root=new ArrayList<String>();
	/**
	 * Stays null until the user confirms the credential dialog for a host; while it is null,
	 * tapping a host entry prompts again.
	 */
	NtlmPasswordAuthentication auth=null;
	SmbFile mfile =null;
	/**
	 * When false, listings and launches build SmbFile without auth. It becomes false when either
	 * the username or the password was left empty, and returns to true on going back to the host
	 * list.
	 */
	boolean initauth=true;
	/**
	 * True for a forward step, so a successful listing pushes its path; false for a back step, so
	 * a successful listing pops the top.
	 */
	boolean init=false;
	private ActionBarView mActionBarView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSambaDeviceActivity =this;
		// Starts from the host list held by the application, so hosts found earlier appear at
		// once.
		al.addAll(FileManagerApplication.getInstance().getmSmbinfoList());
		setActivityContentView(R.layout.activity_select_file);
		setSwipeBackEnable(true);
		mActionBarView = (ActionBarView) findViewById(R.id.actionbarview);
		mActionBarView.showBackKey(true, new ActionBarView.OnBackKeyItemClick() {

			@Override
			public void onBackKeyItemClick() {
				finish();
			}
		});
		mActionBarView.setTitle("网上邻居");
		mActionBarView.enableSearchView(true);
		mActionBarView.setQueryHint("心所想 搜直达");
		
		mActionBarView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				
				return false;
			}
		});
		mActionBarView.setOnCloseListener(new SearchView.OnCloseListener() {

			@Override
			public boolean onClose() {
				
				return false;
			}
		});
		mActionBarView.setSearchViewListener(new ActionBarView.ActionBarSearchViewListener() {

			@Override
			public void startOutAnimation(int time) {
				
				
			}

			@Override
			public void startInAnimation(int time) {
				
				
			}

			@Override
			public void doTextChanged(CharSequence s) {
				if (TextUtils.isEmpty(s)) {
					// Passing null clears the filtering so the whole list shows again; filter is
					// assigned later, in setFileAdapter near the end of this method.
					filter.filter(null);
				} else {
					filter.filter(s);
				}
			}
		});
		// The stack starts as ["/", "//"], so the first back press returns to the host list and
		// the second one finishes.
		root.add("/");
		root.add("//");
		dialog=new ProgressDialog(this);
		dialog.setMessage("正在努力加载...");
		dialog.setCanceledOnTouchOutside(false);
		LayoutInflater inflate = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		  final LinearLayout convertView = (LinearLayout) inflate.inflate(R.layout.rightwidget_item, null, false);
		   TextView rightwidget_menu =  ((TextView ) convertView.findViewById(R.id.rightwidget_menu));
		   TextView rightwidget_menu2 =  ((TextView ) convertView.findViewById(R.id.rightwidget_menu2));
		   
		   mActionBarView.addRightItem(convertView, true);
		   rightwidget_menu.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					LinearLayout layout = new LinearLayout(activity);
					  LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams (
							  LinearLayout.LayoutParams.MATCH_PARENT,
							  LinearLayout.LayoutParams.MATCH_PARENT,
						 Gravity.CENTER);
					  layout.setLayoutParams(lp);
					  View textEntryView = LayoutInflater.from(activity).inflate(R.layout.alert_dialog_text_entry,
							  null);
					  textEntryView.setLayoutParams(lp);
					  layout.addView(textEntryView);
					 ip_edit = (EditText) textEntryView.findViewById(R.id.ip_edit);
					 ip_edit.setText("192.168.");
						username_edit = (EditText) textEntryView.findViewById(R.id.username_edit);
						// The key is the MD5 of the host text plus a suffix. At this point the
						// text is still the prefilled prefix, so the fields fill from whatever is
						// stored under that prefix.
						username_edit.setText(PreferencesUtil.getString(activity,AbMd5.MD5(ip_edit.getText().toString())+"username",""));
						password_edit = (EditText) textEntryView.findViewById(R.id.password_edit);
						password_edit.setText(PreferencesUtil.getString(activity,AbMd5.MD5(ip_edit.getText().toString())+"password",""));
					  AlertDialog.Builder builder=new AlertDialog.Builder(activity);
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							String username=username_edit.getText().toString().trim();
							String password=password_edit.getText().toString().trim();
							// Stores under the hash of the host text as it reads when OK is
							// pressed, which is the same key form the item-click dialog reads
							// from.
							PreferencesUtil.putString(activity,AbMd5.MD5(ip_edit.getText().toString())+"username",username);
							PreferencesUtil.putString(activity,AbMd5.MD5(ip_edit.getText().toString())+"password",password);
							FileManagerApplication.getInstance().mSmbinfoList.clear();
							al.clear();
							al.add(new SmbInfo(ip_edit.getText().toString(), "smb://"+ip_edit.getText().toString()+"/", false,true));
							FileManagerApplication.getInstance().mSmbinfoList.add(new SmbInfo(ip_edit.getText().toString(), "smb://"+ip_edit.getText().toString()+"/", false,true));
							
							mTempListAdapter.notifyDataSetChanged();
						}
					});
					builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

						}
					});
					View customTitleView =DialogUtils.buildCustomView(activity, "输入账号密码，没有加密的可以不输入");
					
					builder.setCustomTitle(customTitleView);
					builder.setView(layout);
					AlertDialog dd = builder.create();
					DialogUtils.fromBottomToTop(dd);
					dd.show();
				}
			});
		   rightwidget_menu2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Empties both host lists before CifsExplorerProxy.searchSmb starts a scan on
				// behalf of this activity.
				FileManagerApplication.getInstance().mSmbinfoList.clear();
				al.clear();
				
				
				
				mTempListAdapter.notifyDataSetChanged();
				CifsExplorerProxy mCifsProxy =new CifsExplorerProxy(SambaDeviceActivity.this, true);
				 mCifsProxy.searchSmb();
				
			}
		});
		mActionBarView.setBackgroundResource(R.drawable.tr);
		mContentList = (ListView) findViewById(android.R.id.list);
		setFileAdapter(true);
		// 给出流播放的提示：
		if(PreferencesUtil.getBoolean(this,"SambaDeviceActivity",true)){
		FileManagerApplication.makeToast("媒体文件可以在线播放，长按可以下载文件到本地.");
		PreferencesUtil.putBoolean(this, "SambaDeviceActivity", false);
		}

	}
	
	
	/**
	 * Applies the same filtering as doTextChanged but checks filter for null first; it always
	 * returns true.
	 */
	public boolean onQueryTextChange(String newText) {
		  if (filter != null) {
				if (TextUtils.isEmpty(newText)) {
					filter.filter(null);
				} else {
					filter.filter(newText);
				}
			  }
		return true;
	}



	@Override
	public void onBackPressed() {
		if(root.get(root.size()-1).equals("/")){
			finish();
		}else if(root.get(root.size()-1).equals("//")){
			// Clears the credentials so the next tap on a host asks for them again.
			auth=null;
			initauth=true;
			al.clear();
			al.addAll(FileManagerApplication.getInstance().getmSmbinfoList());
			mTempListAdapter.notifyDataSetChanged();
			root.remove(root.get(root.size()-1));
		}else{
			init =false;
			if(root.size()>3){
				// The top is popped only if this listing succeeds; on failure the stack stays as
				// it is and a toast is shown.
				searchFile(root.get(root.size()-2));
			}else{
				auth=null;
				initauth=true;
				al.clear();
				al.addAll(FileManagerApplication.getInstance().getmSmbinfoList());
				mTempListAdapter.notifyDataSetChanged();
				root.remove(root.get(root.size()-1));
			}
			
			
			
		}
	};
	
	
	
	/**
	 * When is_init is true, it builds the adapter over al and the current auth, takes the
	 * adapter's filter, and wires the click handlers. When false, it only refreshes the list.
	 */
	public void setFileAdapter(boolean is_init) {
		if (is_init) {
			mTempListAdapter = new NormalListAdapter(SambaDeviceActivity.this, al,auth);
			filter=mTempListAdapter.getFilter();
			mContentList.setAdapter(mTempListAdapter);
			mTempListAdapter.notifyDataSetChanged();

			TextView Category_FlowLayout_Em = (TextView) findViewById(R.id.Category_FlowLayout_Em);
			mContentList.setEmptyView(Category_FlowLayout_Em);

			mContentList.requestFocus();
			mContentList.setTextFilterEnabled(true);
			mContentList.setOnItemLongClickListener(this);

			mContentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					final SmbInfo fileItem = mTempListAdapter.getItem(position);
					// Host entries prompt only while auth is null; after a confirmed dialog, later
					// taps go straight to opening the entry.
					if(fileItem.isHost&&auth==null){
						LinearLayout layout = new LinearLayout(activity);
						  LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams (
								  LinearLayout.LayoutParams.MATCH_PARENT,
								  LinearLayout.LayoutParams.MATCH_PARENT,
								  Gravity.CENTER);
						  layout.setLayoutParams(lp);
						  View textEntryView = LayoutInflater.from(activity).inflate(R.layout.alert_dialog_text_entry,
								  null);
						  textEntryView.setLayoutParams(lp);
						  layout.addView(textEntryView);
						 ip_edit = (EditText) textEntryView.findViewById(R.id.ip_edit);
						 ip_edit.setText(fileItem.getName());
						 ip_edit.setClickable(false);
						 ip_edit.setFocusable(false);
						username_edit = (EditText) textEntryView.findViewById(R.id.username_edit);
						username_edit.setText(PreferencesUtil.getString(activity,AbMd5.MD5(fileItem.getName())+"username",""));
						password_edit = (EditText) textEntryView.findViewById(R.id.password_edit);
						password_edit.setText(PreferencesUtil.getString(activity,AbMd5.MD5(fileItem.getName())+"password",""));
						  AlertDialog.Builder builder=new AlertDialog.Builder(activity);
						builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								String username=username_edit.getText().toString().trim();
								String password=password_edit.getText().toString().trim();
								PreferencesUtil.putString(activity,AbMd5.MD5(fileItem.getName())+"username",username);
								PreferencesUtil.putString(activity,AbMd5.MD5(fileItem.getName())+"password",password);
								
								// Builds the credentials with an empty domain and the trimmed
								// username and password.
								auth =new jcifs.smb.NtlmPasswordAuthentication("",username, password);
								// If either field is empty, the following listings and launches
								// use SmbFile objects built without auth.
								if(username.isEmpty())initauth=false;
								if(password.isEmpty())initauth=false;
								String path =fileItem.getPath();
								if (fileItem.isFile()) {
									launch(path);
								} else {
									init=true;
									searchFile(path);
								}
							}
						});
						builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {

							}
						});
						View customTitleView =DialogUtils.buildCustomView(activity, "输入账号密码，没有加密的可以不输入");
						
						builder.setCustomTitle(customTitleView);
						builder.setView(layout);
						AlertDialog dd = builder.create();
						DialogUtils.fromBottomToTop(dd);
						dd.show();
					}else{
						String path =fileItem.getPath();
						// Files are streamed through launch; folders are listed through searchFile
						// with init set, so their path is pushed on success.
						if (fileItem.isFile()) {
							launch(path);
						} else {
							init=true;
							searchFile(path);
						}
					}
					
				}
			

			});
		} else {
			mTempListAdapter.notifyDataSetChanged();
		}
	}


	
	/**
	 * Folders only get a toast; files get a confirmation and then a DownloadManager request.
	 * Returning true consumes the long click, so no normal item click follows.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View view, int position,
			long arg3) {
		final SmbInfo fileItem = mTempListAdapter.getItem(position);
		if (!fileItem.isFile()){
			Toast.makeText(activity, "不支持文件夹下载", Toast.LENGTH_SHORT)
			.show();
		}else{
			final String path =fileItem.getPath();
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
		 
			// set dialog message
			alertDialogBuilder
				.setMessage("是否下载到本地？")
				.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						new Thread() {
							@Override
							public void run() {
								SmbFile file;
								try {
									// Always passes auth, whatever initauth holds.
									file = new SmbFile(path,auth);
									// The file is passed to setStreamSrc before the download URI
									// is built from its path.
									FileManagerApplication.s.setStreamSrc(file,null);
									try {
										runOnUiThread(new Runnable() {

											@Override
											public void run() {

												try {
												// Builds the same URI form as launch: only the path
												// part of the smb URL, re-encoded, is appended to
												// the loopback address.
												Uri uri =Uri.parse("http://127.0.0.1:7871"+Uri.fromFile( new File(Uri.parse(file.getPath()).getPath())).getEncodedPath());
												DownloadManager downloadManager;  
												downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);  

												DownloadManager.Request request = new DownloadManager.Request(  
												        uri);  
												// Makes sure the public Downloads directory exists;
												// the download keeps the remote file's name.
												Environment.getExternalStoragePublicDirectory(
														   Environment.DIRECTORY_DOWNLOADS).mkdirs();
												request.setDestinationInExternalPublicDir(
													   Environment.DIRECTORY_DOWNLOADS, file.getName());
												downloadManager.enqueue(request);  
												Toast.makeText(activity, "下载中。。。您可以进系统下载管理器查看文件。", Toast.LENGTH_SHORT).show();
												} catch (ActivityNotFoundException e) {
													e.printStackTrace();
													Toast.makeText(activity, "下载失败。", Toast.LENGTH_SHORT).show();
												}
											 }
											});
									} catch (Exception e1) {
										e1.printStackTrace();
									}
								} catch (MalformedURLException e) {
									e.printStackTrace();
								}
								
							}
							}.start();
					}
				  })
				.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();
					}
				});
		 
			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();
		 
			// show it
			alertDialog.show();
		}
		
		
		return true;
	}
	/**
	 * Builds the SmbFile off the main thread and hands it to setStreamSrc, then switches to the UI
	 * thread to open a viewer for the matching loopback URI.
	 */
	private void launch(String path){
		new Thread() {
			@Override
			public void run() {
				 try {
					final SmbFile mfile;
					if(initauth){
						mfile = new SmbFile(path,auth);
					}else{
						mfile = new SmbFile(path);
					}
					FileManagerApplication.s.setStreamSrc(mfile,null);
					try {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								try {
									Uri uri =Uri.parse("http://127.0.0.1:7871"+Uri.fromFile( new File(Uri.parse(mfile.getPath()).getPath())).getEncodedPath());
									Intent i = new Intent(
											Intent.ACTION_VIEW);

									String mime = MimeTypeHelper
											.getMimeType(activity,mfile.getPath());
									i.setDataAndType(uri, mime);
									
									// Looking up matching activities first means a toast is shown,
									// instead of an exception being thrown, when no installed app
									// can open the URI.
									List<ResolveInfo> resInfos = activity.getPackageManager().queryIntentActivities(i, 0);
									if (resInfos != null && resInfos.size() > 0) {
										startActivity(i);
									}else{
										
										Toast.makeText(activity, "系统没有支持远程调用该文件的应用,你可以长按下载到本地再处理。", Toast.LENGTH_SHORT).show();
									}
								} catch (ActivityNotFoundException e) {
									e.printStackTrace();
								
								}
							 }
							});
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
				
			}
			}.start();
	}
	
	/**
	 * Starts a listing only when no task exists or the last one has finished; a tap made while a
	 * listing runs is dropped.
	 */
	private void searchFile(String path){
		if(task==null||task.getStatus().equals(AsyncTask.Status.FINISHED)){
			task=new SearchTask();
			task.execute(path);
		}
	}
	/**
	 * Lists one path in the background into item; a null item marks failure for onPostExecute.
	 */
	class SearchTask extends AsyncTask<String, Void, Void>{
		ArrayList<SmbInfo> item=new ArrayList<SmbInfo>();
		String path="";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog stays up until onPostExecute cancels it, whether the listing
			// succeeded or failed.
			dialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			path=params[0];
			try {
				SmbFile smbFile;
				if(initauth){
				smbFile = new SmbFile(params[0],auth);
				}else{
		
					smbFile = new SmbFile(params[0]);
				}
				ArrayList<SmbFile> dirList = new ArrayList<SmbFile>();
				ArrayList<SmbFile> fileList = new ArrayList<SmbFile>();
				// Collects folders and files separately so that folders come first, each group in
				// the order listFiles returned them.
				for (SmbFile f : smbFile.listFiles()) {
					if (f.isDirectory()) {
						// Folders whose path ends in "$/" are left out of the listing.
						if (!f.getPath().endsWith("$/")) {
							dirList.add(f);
						}
					} else {
						fileList.add(f);
					}
				}
				dirList.addAll(fileList);
				for (SmbFile f : dirList) {
					String filePath = f.getPath();
					String fileName = f.getName();
					boolean isFile = f.isFile();
					item.add(new SmbInfo(fileName, filePath, isFile));
				}
			
				
			} catch (MalformedURLException e) {
				e.printStackTrace();
				// Either error sets item to null, so onPostExecute leaves al and root unchanged
				// and shows the failure toast.
				item=null;
			} catch (SmbException e) {
				e.printStackTrace();
				item=null;
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		    if(item!=null){
		    	if(init){
		    	 // If only "/" is left on the stack, the host marker is pushed back first, so back
		    	 // from this listing returns to the host list.
		    	 if(root.size()==1)root.add("//");
		    	 root.add(path);
		    	}else{
		    	 // On a back step the listing is of the parent folder, so the child path on top is
		    	 // popped.
		    	 root.remove(root.get(root.size()-1));	
		    	}
		    	al.clear();
				for (SmbInfo i : item) {
					al.add(i);
				}
				
				
				mTempListAdapter.notifyDataSetChanged();
		    }else{
		    	Toast.makeText(SambaDeviceActivity.this, "账号验证失败,加载失败了,请重试 .", Toast.LENGTH_SHORT).show();
		    	try {
		    		// A stack smaller than 3 means no share path was pushed, so the failure
		    		// happened at host level; clearing auth makes the next tap on the host prompt
		    		// again.
		    		if(root.size()<3){
		    			auth=null;
		    			initauth=true;
		    		}
		    		
				} catch (Exception e) {
				}
		    }
			
			dialog.cancel();
		}
	}

	
}
