/*
 * Shows a browsable folder list with a breadcrumb bar and a footer bar, and drives file operations
 * on it through a small mode machine. Taps, long presses, footer items and the back key end in
 * switchMode, which sets mMode and mSelectMode, swaps the footer between the item menu and the
 * two-button bar, reconfigures the action bar, and then refreshes through onChanged. Copy or cut
 * first picks files in select mode, stores them in mSelectedFiles, then waits in paste mode for a
 * destination. The shared MyFileManager runs the work and reports back through the progress and
 * change callbacks.
 */
package com.fenrivex.filemanager.navigation;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrivex.filemanager.FileManagerAppFrame;
import com.fenrivex.filemanager.fragment.activity2frag_if;
import com.fenrivex.filemanager.model.FileSystemObject;
import com.fenrivex.filemanager.ui.dialogs.CustomProgressDialog;
import com.fenrivex.filemanager.util.AndroidHelper;
import com.fenrivex.filemanager.util.CommonFunc;
import com.fenrivex.filemanager.util.FileCrushDialog;
import com.fenrivex.filemanager.util.FileDetailDialog;
import com.fenrivex.filemanager.util.FileHelper;
import com.fenrivex.filemanager.util.FileInfo;
import com.fenrivex.filemanager.util.ZipDialog;
import com.selrelio.filemanager.R;

import flydroid.dialog.AlertDialog;
import flydroid.dialog.Dialog;
import flydroid.dialog.DialogInterface;
import flydroid.dialog.ProgressDialog;
import flydroid.widget.ActionBar.ActionBarView;
import flydroid.widget.FooterBar.FooterBarButton;
import flydroid.widget.FooterBar.FooterBarItem;
import flydroid.widget.FooterBar.FooterBarMenu;
import flydroid.widget.FooterBar.FooterBarType;

import java.io.File;
import java.util.LinkedList;

/**
 * Registers itself with MyFileManager both as the progress listener for copy, cut and delete and
 * as the change listener, so progress dialogs and footer state follow the manager's work.
 */
public class NavigationListFragmant extends Fragment implements
		activity2frag_if , MyFileManager.FileProgressListener, MyFileManager.FileChangeListener {
	// unit: KB
	private static final int SIZE = 1024;
	/**
	 * Selection header for the action bar, built lazily by ensureSelectView and shared with the
	 * adapter.
	 */
	private ActionBarView mSelectView;
	/**
	 * Spinner shown while a cancel request is pending; onProgressDone dismisses it.
	 */
	private ProgressDialog mCancelProgressDialog;
	/**
	 * Footer container whose single child is swapped between mFooterBarMenu and mFooterBarButton
	 * on each mode change.
	 */
	private ViewGroup mfootbar_menu_id;
	private HorizontalScrollView mTagScroll;
	/**
	 * Breadcrumb area; every branch of switchMode makes it visible again.
	 */
	private View mTagView;
	private ViewGroup mDirContainer;
	/**
	 * Two-button footer (cancel and action) used in select and paste modes; created lazily by
	 * ensureFooterButton.
	 */
	private FooterBarButton mFooterBarButton;

	/**
	 * normal browses, select ticks files, paste waits for a destination folder, and search shows
	 * the search bar in the action bar.
	 */
	public enum Mode {
		normal, select, paste, search, getcontext
	};

	/**
	 * The pending operation; it chooses the footer action title in select and paste modes and the
	 * progress dialog title.
	 */
	public enum SelectMode {
		copy, cut, delete, share, download,Unzip,crush_delete,Zip
	};

	private Activity mActivity;
	private MyFileManager fm;
	/**
	 * Files waiting to be pasted; set just before entering paste mode, and set to null when
	 * switching to normal, search or select.
	 */
	private LinkedList<File> mSelectedFiles;
	private Mode mMode = Mode.normal;
	private SelectMode mSelectMode = SelectMode.copy;
	private MyAdapter mAdapter;
	/**
	 * One-shot callback from listLocalPath or listLocalPathPaste; notifyDownload fires it at most
	 * once and then clears it.
	 */
	private MyFileManager.FileListener mListLocalListener;

	private CustomProgressDialog mProgressDialog;

	/**
	 * Bound to the looper of the thread that creates the fragment; used to post the breadcrumb
	 * scroll after the crumb views are rebuilt.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * Long-press handler passed to the adapter; it only acts in normal mode, so pressing during
	 * select, paste or search does nothing.
	 */
	private MyFileManager.FileListener longClickFile = new MyFileManager.FileListener() {
		@Override
		public void onFile(final File file) {
			if (mMode != Mode.normal) {
				return;
			}
			// Folders and files get different action arrays, so the item list differs by target
			// type.
			final int resArray;
			if (file.isDirectory()) {
				resArray = R.array.filemanager_folder_longpress_item;
			} else {
				resArray = R.array.filemanager_longpress_item;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setItems(resArray,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The tapped item is found by comparing its text with each action's
							// resource string, ignoring case, so the array entries must match
							// those strings exactly.
							String[] menuitems = mActivity
									.getResources().getStringArray(
											resArray);
							if (menuitems[which].equalsIgnoreCase(mActivity
									.getResources().getString(
											R.string.actions_menu_rename))) {
								showRenameDialog(file);
								CommonFunc.TA_Click("LongPress_Rename");
							} else if (menuitems[which].equalsIgnoreCase(mActivity
									.getResources().getString(
											R.string.actions_menu_Detail))) {
								FileSystemObject fileObj = FileHelper.createFileSystemObject(file);
								FileInfo PressFileInfo = new FileInfo(fileObj,0);
								new FileDetailDialog(mActivity,R.string.actions_menu_Detail,PressFileInfo).show(null);
								CommonFunc.TA_Click("LongPress_Detail");
							} else if (menuitems[which].equalsIgnoreCase(mActivity
									.getResources().getString(
											R.string.actions_menu_Crush))) {
								// Shredding is offered only for writable targets; otherwise the
								// tap just falls through to dismiss.
								if(file.canWrite())
								{
									FileSystemObject fileObj = FileHelper.createFileSystemObject(file);
									FileInfo PressFileInfo = new FileInfo(fileObj,0);
									FileInfo[] PressFileInfoList = new FileInfo[]{PressFileInfo};
									new FileCrushDialog(mActivity,PressFileInfoList).show(null);
									CommonFunc.TA_Click("LongPress_Crush");
								}
							}else if (menuitems[which].equalsIgnoreCase(mActivity
									.getResources().getString(
											R.string.actions_menu_Copy))) {
								// Copy needs read access; when it is missing, the method returns
								// before the explicit dismiss call.
								if (!file.canRead()) {
									return;
								}
								LinkedList<File> files = new LinkedList<File>();
								files.add(file);
								// A one-element list becomes the paste source, and paste mode
								// keeps it, unlike the other modes.
								mSelectedFiles = files;
								switchMode(Mode.paste,SelectMode.copy);
								CommonFunc.TA_Click("LongPress_Copy");
							} else if (menuitems[which].equalsIgnoreCase(mActivity
									.getResources().getString(
											R.string.actions_menu_Cut))) {
								// Moving needs both read and write access on the source.
								if (!file.canRead() || !file.canWrite()) {
									return;
								}
								LinkedList<File> files = new LinkedList<File>();
								files.add(file);
								mSelectedFiles = files;
								switchMode(Mode.paste,SelectMode.cut);
								CommonFunc.TA_Click("LongPress_Cut");
							} else if (menuitems[which].equalsIgnoreCase(mActivity
									.getResources().getString(
											R.string.actions_menu_delete))) {
								if (!file.canWrite()) {
									return;
								}
								LinkedList<File> files = new LinkedList<File>();
								files.add(file);
								deleteFiles(files);
								CommonFunc.TA_Click("LongPress_Delete");
							} else if (menuitems[which].equalsIgnoreCase(mActivity
									.getResources().getString(
											R.string.actions_menu_Share))) {
								LinkedList<File> files = new LinkedList<File>();
								files.add(file);
								CommonFunc.shareDialog(mActivity,files);
								CommonFunc.TA_Click("LongPress_Share");
							} else if (menuitems[which].equalsIgnoreCase(mActivity
									.getResources().getString(
											R.string.actions_menu_Zip))){
								Log.v("rwei", "actions_menu_Zip");
								LinkedList<File> files = new LinkedList<File>();
								files.add(file);
								// The archive is written next to the source, in its parent
								// folder's path.
								new ZipDialog(mActivity, files, file.getParentFile().getPath()).show();
							}
							dialog.dismiss();
						}
					});
			builder.setNegativeButton(R.string.cancel, null);
			builder.create().show();
		}
	};
	/**
	 * Footer item ids; the two switch statements below route clicks by these values, so each id
	 * must be unique.
	 */
	private static final int MENU_ID_ORDER = 0;
	private static final int MENU_ID_COPY = 1;
	private static final int MENU_ID_DELETE = 2;
	private static final int MENU_ID_CUT = 3;
	private static final int MENU_ID_SHARE = 4;
	private static final int MENU_ID_NEWFOLDER = 5;
	private static final int MENU_ID_SHOWHIDDEN = 6;
	private static final int MENU_ID_SELECT = 7;
	private static final int MENU_ID_CANCEL = 8;
	private static final int MENU_ID_ZIP = 9;
	/**
	 * Bottom menu for normal and search modes, built once by initFooterBarMenu.
	 */
	private FooterBarMenu mFooterBarMenu;
	private SearchView mWidgetSearchView ;
	/**
	 * Index of the last sort choice; 0 to 3 map to name, size, date and type.
	 */
	private int mMenuSortChoice;
	private View mSearchView;
	
	/**
	 * Registers this fragment with the host frame under index 1 so the frame can forward keys and
	 * calls to it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		((FileManagerAppFrame) mActivity).setFragmentMap(1, this);
	}

	/**
	 * Inflates the list, builds the footer menu, and wires the adapter to the shared manager. fm
	 * must be set before initFooterBarMenu, which reads its show-hidden flag.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.navigation_list,
				container, false);
		fm = MyFileManager.getFm();
		initFooterBarMenu();
		mfootbar_menu_id = (ViewGroup) v.findViewById(R.id.natigation_footbar_menu);
		mfootbar_menu_id.addView(mFooterBarMenu);
		mAdapter = new MyAdapter(mActivity, v, fm);
		// The adapter is the manager's change listener here as well, so listing updates work even
		// before the first onResume.
		fm.setFileChangeListener(mAdapter);
		mAdapter.setLongClickFileListener(longClickFile);
		mAdapter.setFileChangeListener(this);
		mAdapter.setSearchButtonClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switchMode(Mode.search,SelectMode.copy);
			}
		});
	    mTagView = v.findViewById(R.id.navigation_dir_id);
        mDirContainer = (LinearLayout)v.findViewById(R.id.dir_container);
        // Crumbs are rebuilt from scratch by updateTopTag, so anything left in the layout is
        // cleared.
        mDirContainer.removeAllViews();
        mTagScroll = (HorizontalScrollView)v.findViewById(R.id.horizontalScrollView1);
		return v;
	}
    
    /**
     * Built only once. The show-hidden entry is labelled with the action that would toggle the
     * current state, so it reads "do not show" while hidden files are visible.
     */
    private void initFooterBarMenu()
    {
        if (mFooterBarMenu == null) {
            Resources r = mActivity.getResources();
            Drawable d = r.getDrawable(R.drawable.more_menu);
            mFooterBarMenu = new FooterBarMenu(mActivity);
            mFooterBarMenu.addItem(MENU_ID_ORDER, r.getText(R.string.actions_menu_Sort), r.getDrawable(R.drawable.sort_menu));
            mFooterBarMenu.addItem(MENU_ID_COPY, r.getText(R.string.actions_menu_Copy), r.getDrawable(R.drawable.copy_menu));
            mFooterBarMenu.addItem(MENU_ID_DELETE, r.getText(R.string.actions_menu_Delete), r.getDrawable(R.drawable.delete_menu));
            mFooterBarMenu.addItem(MENU_ID_CUT, r.getText(R.string.actions_menu_Cut), d);
            mFooterBarMenu.addItem(MENU_ID_SHARE, r.getText(R.string.actions_menu_Share), d);
            mFooterBarMenu.addItem(MENU_ID_ZIP, r.getText(R.string.actions_menu_Zip), d);
            mFooterBarMenu.addItem(MENU_ID_NEWFOLDER, r.getText(R.string.actions_menu_NewDir), d);
            mFooterBarMenu.addItem(MENU_ID_SHOWHIDDEN,
            		fm.isShowHidden()?r.getText(R.string.actions_menu_NotShowHideFile):
            		r.getText(R.string.actions_menu_ShowHideFile), d);
            mFooterBarMenu.setOnFooterItemClick(new FooterBarType.OnFooterItemClick() {
                @Override
                public void onFooterItemClick(View view, int id) {
                    switch (id) {
                        case MENU_ID_COPY:
                        	onMenuCopy();
                        	CommonFunc.TA_Click("OnClick_Copy");
                        	break;
                        case MENU_ID_CUT:
                        	onMenuCut();
                        	CommonFunc.TA_Click("OnClick_Cut");
                        	break;
                        case MENU_ID_DELETE:
                            onMenuDelete();
                            CommonFunc.TA_Click("OnClick_Delete");
                            break;
                        case MENU_ID_SHARE:
                            onMenuShare();
                            CommonFunc.TA_Click("OnClick_Share");
                            break;
                        case MENU_ID_NEWFOLDER:
                            onMenuNewDir();
                            CommonFunc.TA_Click("OnClick_New");
                            break;
                        case MENU_ID_SHOWHIDDEN:
                            onMenuShowHidden();
                            CommonFunc.TA_Click("OnClick_Hide");
                            break;
                        case MENU_ID_ORDER:
                            onMenuSort();
                            CommonFunc.TA_Click("OnClick_Sort");
                            break;
                        case MENU_ID_ZIP:
                        	onMenuZip();
                        	break;
                    }
                }
            });
            // Sort, copy and delete, the three items added first, are the ones with their own
            // icons; the rest share the more-menu drawable.
            mFooterBarMenu.setPrimaryItemCount(3);
            mFooterBarMenu.updateItems();
        }
    }
    
    /**
     * Lazily creates the cancel/action footer. switchMode retitles the action item per mode, and
     * the adapter gets the same item so it can update it as the selection changes.
     */
    private void ensureFooterButton() {
        if (mFooterBarButton == null) {
            mFooterBarButton = new FooterBarButton(mActivity);
            mFooterBarButton.setOnFooterItemClick(new FooterBarType.OnFooterItemClick() {

                @Override
                public void onFooterItemClick(View view, int id) {
                    switch (id) {
                        case MENU_ID_CANCEL:
                        	onMenuSelectCancel();
                            break;
                        case MENU_ID_SELECT:
                        	onMenuSelectOk();
                            break;
                    }
                }
            });
            mFooterBarButton.addItem(MENU_ID_CANCEL, 
            		mActivity.getResources().getText(R.string.cancel));
            mFooterBarButton.addItem(MENU_ID_SELECT, 
            		(getResources().getText(R.string.actions_menu_Copy)));
            mFooterBarButton.updateItems();
            mAdapter.setFooterBarSelectButton(mFooterBarButton.getItem(MENU_ID_SELECT));
        }
    }
    
	/**
	 * Lazily builds the selection header, titled with a count of zero, plus a select-all checkbox
	 * that the adapter drives.
	 */
	private void ensureSelectView() {
		if (mSelectView == null) {
			mSelectView = new ActionBarView(mActivity);
			mSelectView.setBackgroundResource(com.fly.lib.R.drawable.hw_tab_unselected);
			mSelectView.setTitle(mActivity.getResources().getQuantityString(
					R.plurals.numberOfSelected, 1, 0));
			CheckBox cb = new CheckBox(mActivity);
			cb.setId(R.id.checkbox_select_all);
	        mSelectView.addRightItem(cb);
			mAdapter.setActionBarView(mSelectView);
			mAdapter.setSelectAll(cb);
		}
	}

	/**
	 * Inflates a fresh search bar on every call, unlike the other ensure methods. The back arrow
	 * and the adapter's cancel callback both clear focus, return to normal mode and take the
	 * adapter out of search mode.
	 */
	private void ensureSearchView() {
		mSearchView=LayoutInflater.from(mActivity).inflate(R.layout.category_search_bar, null);
		mWidgetSearchView = (SearchView)mSearchView.findViewById(R.id.Serachbar_view);
		// Not iconified, so the search field opens expanded rather than as an icon.
		mWidgetSearchView.setIconified(false);
		View searchBack = mSearchView.findViewById(R.id.Searchbar_back); 
		searchBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mWidgetSearchView.clearFocus();
				onMenuSelectCancel();
				mAdapter.setSearchMode(false);
			}
		});

		mAdapter.setSearchView(mWidgetSearchView);
		mAdapter.setSearchCancel(new MyAdapter.SearchCancel() {
			@Override
			public void cancelSearchMode() {
				mWidgetSearchView.clearFocus();
				onMenuSelectCancel();
				mAdapter.setSearchMode(false);
			}
		});
		mAdapter.setSearchMode(true);
		CommonFunc.TA_Click("OnClick_Search");
	}

	/**
	 * The change listener is attached only while resumed; onPause removes it, so updates made
	 * while paused do not reach the adapter.
	 */
	@Override
	public void onResume() {
		super.onResume();
		fm.setFileChangeListener(mAdapter);
	}

	@Override
	public void onPause() {
		super.onPause();
		fm.setFileChangeListener(null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mAdapter.onDestroy();
		mAdapter = null;
	}

	/**
	 * Back leaves search or select mode and consumes the key. In normal or paste mode the adapter
	 * decides, and its result says whether the key was handled.
	 */
	@Override
	public boolean fragOnKeyUp(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			switch (mMode) {
			case search:
				{
					switchMode(Mode.normal,mSelectMode);
					flag = true;
					break;
				}
			case select:
				{
					switchMode(Mode.normal,mSelectMode);
					flag = true;
					break;
				}
			default:{					
					flag = mAdapter.onBackPressed();
					break;
				}
			}
		}
		return (flag);
	}

	@Override
	public boolean exit() {
		return true;
	}

	/**
	 * Central mode switch. It returns early if called before onCreateView has created the adapter
	 * and breadcrumb view. Each branch sets the adapter mode, the footer content and the action
	 * bar layout; it then calls onChanged to refresh item enable states.
	 */
	private void switchMode(Mode m, SelectMode sm) {
		MyFileManager.log("switchMode " + m + ", SelectMode " + sm);
		if (mAdapter==null||mTagView==null) {
			return;
		}
		mMode = m;
		mSelectMode = sm;
		
		ActionBar bar = mActivity.getActionBar();
		switch (mMode) {
		case normal:
		default:{
		((FileManagerAppFrame)mActivity).SetCanViewPagerMove(true);
			mAdapter.setMode(m);
			mfootbar_menu_id.removeAllViews();
			mfootbar_menu_id.addView(mFooterBarMenu);
			bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			bar.setDisplayShowTitleEnabled(false);
			bar.setDisplayShowHomeEnabled(false);
			bar.setDisplayShowCustomEnabled(false);
			mSelectedFiles=null;
			mTagView.setVisibility(View.VISIBLE);
			break;}
		case search:{
			((FileManagerAppFrame)mActivity).SetCanViewPagerMove(false);
			mAdapter.setMode(m);
			mfootbar_menu_id.removeAllViews();
			mfootbar_menu_id.addView(mFooterBarMenu);
			bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			bar.setDisplayShowTitleEnabled(false);
			bar.setDisplayShowHomeEnabled(false);
			bar.setDisplayShowCustomEnabled(true);
			ensureSearchView();
			bar.setCustomView(mSearchView);
			mSelectedFiles=null;
			mTagView.setVisibility(View.VISIBLE);
			break;}
		case select:{
			ensureFooterButton();
			((FileManagerAppFrame) mActivity).SetCanViewPagerMove(false);
			FooterBarItem s = mFooterBarButton.getItem(MENU_ID_SELECT);
			ensureSelectView();
			mAdapter.setMode(m);
		    // Download, Unzip and crush_delete have no case here, so the action title stays as it
		    // was.
		    switch (mSelectMode) {
		        case copy:
		        	s.setItemTitle(R.string.actions_menu_Copy);
		        	break;
		        case cut:
		        	s.setItemTitle(R.string.actions_menu_Cut);
		        	break;
		        case delete:
		        	s.setItemTitle(R.string.actions_menu_delete);
		        	break;
		        case share:
		        	s.setItemTitle(R.string.actions_menu_Share);
		        	break;
		        case Zip:
		        	s.setItemTitle(R.string.actions_menu_Zip);
		        	break;
		    }
			mfootbar_menu_id.removeAllViews();
			mfootbar_menu_id.addView(mFooterBarButton);
			bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			bar.setCustomView(mSelectView);
			bar.setDisplayShowTitleEnabled(false);
			bar.setDisplayShowHomeEnabled(false);
			bar.setDisplayShowCustomEnabled(true);
			// Clearing here is safe because selected files are read from the adapter until OK
			// moves them into paste mode.
			mSelectedFiles=null;
			mTagView.setVisibility(View.VISIBLE);
			break;}
		// Unlike the other branches, this one keeps mSelectedFiles, because callers fill it before
		// switching here.
		case paste:{
		((FileManagerAppFrame)mActivity).SetCanViewPagerMove(true);
			ensureFooterButton();
			// The action title is download, unzip or zip for those modes, and paste for everything
			// else, including copy and cut.
			if (sm == SelectMode.download){
				mFooterBarButton.getItem(MENU_ID_SELECT).setItemTitle( R.string.download);
			}else if(sm == SelectMode.Unzip) {
				mFooterBarButton.getItem(MENU_ID_SELECT).setItemTitle(R.string.ali_unzip);
			}else if(sm == SelectMode.Zip) {
				mFooterBarButton.getItem(MENU_ID_SELECT).setItemTitle(R.string.ali_zip);
			}else {
				mFooterBarButton.getItem(MENU_ID_SELECT).setItemTitle(R.string.ali_paste);
			}
			mAdapter.setMode(m);
			mfootbar_menu_id.removeAllViews();
			mfootbar_menu_id.addView(mFooterBarButton);
			bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			bar.setDisplayShowTitleEnabled(false);
			bar.setDisplayShowHomeEnabled(false);
			bar.setDisplayShowCustomEnabled(false);
			mTagView.setVisibility(View.VISIBLE);
			break;}
		}
		
		
		onChanged();
	}

	/**
	 * Sort: sort by name/size/date/type
	 */
	private void onMenuSort() {
		Activity activity = getActivity();
		// Pop up the dialog according to sort kind 
		Resources r = activity.getResources();
		// The preselected row comes from the saved order mapped to an index; the chosen row is
		// saved back through the reverse mapping.
		new AlertDialog.Builder(getActivity()).setSingleChoiceItems(
				new String[]{
						r.getString(R.string.ali_order_name),
						r.getString(R.string.ali_order_size),
						r.getString(R.string.ali_order_date),
						r.getString(R.string.ali_order_type),			
				},
				CommonFunc.fileOrder2Index(CommonFunc.loadSaved(mActivity)),
				new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							mMenuSortChoice = whichButton;
							fm.saveOrder(CommonFunc.index2FileOrder(mMenuSortChoice));
							dialog.dismiss();
							switch (whichButton) {
								case 0: 
									CommonFunc.TA_Click("OnClick_Sort_name");
									break;
								case 1: 
									CommonFunc.TA_Click("OnClick_Sort_size");
									break;
								case 2: 
									CommonFunc.TA_Click("OnClick_Sort_date");
									break;
								case 3: 
									CommonFunc.TA_Click("OnClick_Sort_type");
									break;
							}
						}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {}
				}).create().show();
	}

	private void onMenuCopy() {
        switchMode(Mode.select,SelectMode.copy);

	}

	private void onMenuDelete() {
        switchMode(Mode.select,SelectMode.delete);

	}

	private void onMenuCut() {
        switchMode(Mode.select,SelectMode.cut);
		
	}

	private void onMenuShare() {
		switchMode(Mode.select,SelectMode.share);
	}
	
	private void onMenuZip(){
		switchMode(Mode.select,SelectMode.Zip);
	}

	/**
	 * The default folder name is pre-filled and fully selected so typing replaces it. A name that
	 * is blank after trimming shows a toast and creates nothing.
	 */
	private void onMenuNewDir() {
		LayoutInflater factory = LayoutInflater.from(mActivity);
		final View textEntryView = factory.inflate(
				R.layout.alert_dialog_text_entry_mkdir, null);

		final EditText editText = (EditText) (textEntryView
				.findViewById(R.id.mkdir_edit));
		editText.setText(R.string.unnamed_folder);
		editText.setSelectAllOnFocus(true);
		// Get current text
		String text = editText.getText().toString();
		// Set cursor position to the end of the text
		editText.setSelection(TextUtils.isEmpty(text) ? 0 : text.length());
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
        .setTitle(R.string.input_dir_name)
		.setView(textEntryView).setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String newname = editText.getText().toString();
						newname = newname.trim();
						if(!newname.equalsIgnoreCase("")){
							fm.mkDir(newname);
						}
						else{
							Toast.makeText(mActivity, R.string.ali_dirNameEmtpy, Toast.LENGTH_SHORT).show();
						}
					}
				}).setNegativeButton(R.string.cancel, null);
		Dialog dlg = builder.create();
		// Makes the soft keyboard open with the dialog so the name can be typed at once.
		dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dlg.show();
	}

	/**
	 * Flips the hidden-file flag, saves it, and relabels the item to offer the opposite action.
	 */
	private void onMenuShowHidden() {
		boolean show = fm.isShowHidden();
		if(show)
			show = false;
		else
			show = true;
		mFooterBarMenu.getItem(MENU_ID_SHOWHIDDEN).setItemTitle(show ? R.string.actions_menu_NotShowHideFile : R.string.actions_menu_ShowHideFile);
		fm.saveShowHidden(show);
		mFooterBarMenu.updateItems();
	}

	/**
	 * Asks for confirmation first. A false return from doDeleteFiles drops back to normal mode at
	 * once; otherwise the run reports through the progress callbacks, and onProgressDone restores
	 * normal mode.
	 */
	private void deleteFiles(final LinkedList<File> files) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (!fm.doDeleteFiles(files,NavigationListFragmant.this)) {
							switchMode(Mode.normal,SelectMode.copy);
						}
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		builder.setTitle(R.string.DeleteFileWarnning);
		builder.create().show();
	}

	/**
	 * Copies the stored paste selection into the manager's current folder; a false return ends
	 * paste mode immediately.
	 */
	private void copyFiles(LinkedList<File> files) {
		if (!fm.doCopyFiles(mSelectedFiles,this)) {
			switchMode(Mode.normal,SelectMode.copy);
		}
	}

	/**
	 * Same flow as copyFiles, but moves the files.
	 */
	private void cutFiles(LinkedList<File> files) {
		if (!fm.doCutFiles(mSelectedFiles,this)) {
			switchMode(Mode.normal,SelectMode.copy);
		}
	}

	/**
	 * The action button has two meanings. In select mode it acts on the adapter's selection; in
	 * paste mode it carries out the pending operation on the folder now shown.
	 */
	private void onMenuSelectOk() {
		if (mMode == Mode.select) {

			LinkedList<File> files = mAdapter.getSelectedFiles();
			// With nothing ticked, the press is ignored and select mode stays active.
			if (files == null || files.size() == 0) {
				return;
			}
			switch (mSelectMode) {
			case copy:
			case cut:
				// Storing before the switch matters, because the select branch of switchMode
				// clears mSelectedFiles and the paste branch keeps it.
				mSelectedFiles = files;
				switchMode(Mode.paste,mSelectMode);
				break;
			case delete:
				deleteFiles(files);
				break;
			case share:
				CommonFunc.shareDialog(mActivity,files);
				CommonFunc.TA_Click("LongPress_Share");
				onMenuSelectCancel();
				break;
			case Zip:
				// The archive goes to the parent of the first selected file; for example, files
				// under /a/b produce the archive in /a/b.
				new ZipDialog(mActivity, files, files.get(0).getParentFile().getPath()).show();
				onMenuSelectCancel();
				break;
			}
		} else if (mMode == Mode.paste) {
			if (mSelectMode == SelectMode.copy) {
				CommonFunc.TA_Click("OnClick_Paste");
				copyFiles(mSelectedFiles);
			} else if (mSelectMode == SelectMode.cut) {
				CommonFunc.TA_Click("OnClick_Paste");
				cutFiles(mSelectedFiles);
			} else if (mSelectMode == SelectMode.download) {
				CommonFunc.TA_Click("OnClick_Download");
				// Download and Unzip only report the chosen folder to the caller's listener and
				// then leave paste mode; no file work happens here.
				notifyDownload(true);
				switchMode(Mode.normal,SelectMode.copy);
			} 
			else if(mSelectMode == SelectMode.Unzip)
			{
				notifyDownload(true);
				switchMode(Mode.normal ,SelectMode.copy);
				CommonFunc.TA_Click("OnClick_Unzip");
			}
		}

	}

	private void onMenuSelectCancel() {
		switchMode(Mode.normal,SelectMode.copy);
	}
	
	/**
	 * Hands the current folder (or null when gotPath is false) to the listener on a new thread, so
	 * the listener runs off the UI thread. The field is cleared even when no listener was set.
	 */
	private void notifyDownload(boolean gotPath) {
		if (mListLocalListener != null) {
			final MyFileManager.FileListener listener = mListLocalListener;
			final File dir = gotPath ? fm.getCurrentDir() : null;
			new Thread() {
				public void run() {
					if (listener != null) {
						listener.onFile(dir);
					}
				}
			}.start();
		}
		mListLocalListener = null;
	}

	/**
	 * Titles the dialog by operation; any mode without a case uses the copy title. Shredding
	 * labels its cancel button as a stop action.
	 */
	private void showProgressDialog(SelectMode selectMode) {
		int titleRes;
		switch (selectMode) {
        case copy:
        	titleRes = R.string.dialog_title_do_copy;
        	break;
        case cut:
        	titleRes = R.string.dialog_title_do_cut;
        	break;
        case delete:
        	titleRes = R.string.dialog_title_do_delete;
        	break;
        case crush_delete:
        	titleRes = R.string.dialog_title_do_crush_delete;
        	break;
        default:
			titleRes = R.string.dialog_title_do_copy;
        	break;
		}
		mProgressDialog = CustomProgressDialog.create(getActivity(), getString(titleRes));
		int Cancel_id = R.string.cancel;
		if(selectMode ==SelectMode.crush_delete)
		{
			Cancel_id = R.string.CrushFileStop;
		}
		// The button and a back-key cancel both route to doCancelFileProcess, so every way out
		// asks the manager to stop.
		mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,getText(Cancel_id),new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				doCancelFileProcess();
			}
		});
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialogInterface) {
				doCancelFileProcess();
			}
		});
		mProgressDialog.show();
	}

	@Override
	public void onPreProgressStart(SelectMode mode) {
		showProgressDialog(mode);
	}

	@Override
	public void onProgress(java.io.File f, int p, int total) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
    		mProgressDialog.setMax(total);
    		mProgressDialog.setProgress(p);
    		mProgressDialog.setMessage(f.getAbsolutePath());
        }
	}

	@Override
	public void onProgressDone() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.setProgress(100);
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		if(mCancelProgressDialog!=null&&mCancelProgressDialog.isShowing())
		{
			mCancelProgressDialog.dismiss();
			mCancelProgressDialog = null;
		}
		switchMode(Mode.normal,SelectMode.copy);
	}
	
	/**
	 * Shows an indeterminate spinner and asks the manager to stop; the spinner stays until
	 * onProgressDone dismisses it.
	 */
	private void doCancelFileProcess()
	{
		mCancelProgressDialog = new ProgressDialog(mActivity);
		// 0: spinner style
		mCancelProgressDialog.setProgressStyle(0);
		mCancelProgressDialog.setTitle(R.string.ali_canceling);
		mCancelProgressDialog.setMax(-1);
		mCancelProgressDialog.show();
		fm.cancelFileProcess();
		
	}

	@SuppressWarnings("unused")
	private void showDetail(File file) {
		File file1 = new File(file.getAbsolutePath());
		LayoutInflater factory = LayoutInflater.from(mActivity);
		final View detailView = factory.inflate(
				R.layout.alert_dialog_text_entry_detail, null);

		final TextView pathTextView = (TextView) detailView.findViewById(R.id.path_context);
		final TextView sizeTextView = (TextView) detailView.findViewById(R.id.size_context);
		final TextView timeTextView = (TextView) detailView.findViewById(R.id.time_context);
		final TextView readableTextView = (TextView) detailView.findViewById(R.id.readable_context);
		final TextView writeableTextView = (TextView) detailView.findViewById(R.id.writeable_context);
		final TextView hideTextView = (TextView) detailView.findViewById(R.id.hide_context);
		
		pathTextView.setText(file1.getAbsolutePath());
		sizeTextView.setText(CommonFunc.FormetFileSize(file1.length()));
		timeTextView.setText(CommonFunc.CreateTimeFormat(file1.lastModified()));
		readableTextView.setText(file1.canRead() ? R.string.yes : R.string.no);
		writeableTextView.setText(file1.canWrite() ? R.string.yes : R.string.no);
		hideTextView.setText(file1.isHidden() ? R.string.yes : R.string.no);
		

		new AlertDialog.Builder(mActivity)
			.setTitle(file1.getName())
			.setView(detailView)
			.setNegativeButton(R.string.ali_iknow, null).create().show();
	}

	@SuppressWarnings("unused")
	private void deleteUnrecovery(final File file) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						LinkedList<File> files = new LinkedList<File> ();
						files.add(file);
						if (!fm.doCrushDeleteFiles(files,NavigationListFragmant.this)) {
							switchMode(Mode.normal,SelectMode.copy);
						}
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		builder.setTitle(R.string.CrushFileWarnning);
		builder.create().show();
	}

	/**
	 * Entry point for an outside caller that needs a target folder. A null listener is refused.
	 * Otherwise the fragment enters paste/download mode, and OK later passes the folder shown to
	 * the listener.
	 */
	public boolean listLocalPath(MyFileManager.FileListener l) {
		if (l == null) {
			return false;
		}
		mListLocalListener = l;
		switchMode(Mode.paste,SelectMode.download);
		return true;
	}
	
	/**
	 * Wraps each path in a File, in array order; an empty array gives an empty list.
	 */
	LinkedList<File> buildSelectedFiles(String[] fullpath) {
		LinkedList<File> ret = new LinkedList<File>();
		for(String name : fullpath){
			File mFile = new File(name);
			if(mFile != null)
				ret.add(mFile);
		}
		return ret;
	}
	
	/**
	 * Like listLocalPath, but the caller supplies the source paths and the mode pair, so a paste
	 * of outside files can be started, for example with paste and copy.
	 */
	public boolean listLocalPathPaste(MyFileManager.FileListener l,Mode to,SelectMode from,String[] fullpath) {
		if (l == null) {
			return false;
		}
		mSelectedFiles = buildSelectedFiles(fullpath);
		mListLocalListener = l;
		switchMode(to,from);
		return true;
	}
	
	public LinkedList<File> getSelectedFiles()	{
		// Returns the pending files only while a paste is pending, and null in every other mode.
		return mMode == Mode.paste ? mSelectedFiles : null;
	}
	
	public SelectMode getSelectedMode() {
		return mSelectMode;
	}
	
	public void setNormalMode(SelectMode from) {
		switchMode(Mode.normal,from);
	}
	
	/**
	 * Unwritable files get a toast and no dialog. A blank entry reopens the dialog. Otherwise the
	 * new name replaces the last path segment, for example /a/b/old.txt with new.txt gives
	 * /a/b/new.txt. An existing target is refused with a toast.
	 */
	private void showRenameDialog(final File file) {
		if(!file.canWrite())
		{	
			Toast.makeText(mActivity, R.string.RenameFail, Toast.LENGTH_SHORT).show();
			return;
		}
		LayoutInflater factory = LayoutInflater.from(mActivity);
		final View textEntryView = factory.inflate(
				R.layout.alert_dialog_text_entry_mkdir, null);
		final EditText editText = (EditText) (textEntryView
				.findViewById(R.id.mkdir_edit));
		String fileName = file.getName();
		editText.setText(fileName);
		editText.requestFocus(); 
		// Set cursor position to the begin of the string
		editText.setSelection(0);
		String dialogTitle = getString(R.string.dialog_title_rename, fileName);
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
				.setTitle(dialogTitle)
				.setView(textEntryView).setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								String newname = editText.getText().toString();
								if(newname.trim().equalsIgnoreCase("")) {
									showRenameDialog(file);						
								} else {
									String path = file.getPath();
									// The typed text is used untrimmed; only the blank check trims
									// it.
									String newFilename = path.substring(0, path.length()-file.getName().length())
										+ editText.getText().toString();
									File mRenameTo = new File(newFilename);
			                        //Define to check file exist
									if (mRenameTo.exists())
 									{
										Toast.makeText(mActivity, R.string.RenameFileExist, Toast.LENGTH_SHORT).show();
									}
	                                else
	                                {
										File mFile = new File(file.getAbsolutePath());
										if (!mFile.renameTo(mRenameTo)) {
											//rename fail
											Toast.makeText(mActivity, R.string.RenameFail, Toast.LENGTH_SHORT).show();
										}
			                            //Updating media store
										CommonFunc.StartDeleteMediaFile();
										// Media store entries for the new path are refreshed
										// through the start/delete/end sequence.
										CommonFunc.DeleteMediaFile(mRenameTo);
										CommonFunc.EndDeleteMediaFile(mActivity, false);
                                    }
								}
							}
						}).setNegativeButton(R.string.cancel, null);
		Dialog dlg = builder.create();
		dlg.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dlg.show();
	}
	
	@Override
	public void onChanged() {
		if (mMode == Mode.normal || mMode == Mode.search) {
			// Example: a read-only folder that has files enables sort, copy, share and zip, and
			// disables delete, cut and new folder.
			boolean hasFile = fm.getFiles().length != 0;
			File currentDir = fm.getCurrentDir();
			boolean canRead = currentDir != null ? currentDir.canRead() : false;
			boolean canWrite = currentDir != null ? currentDir.canWrite() : false;
			mFooterBarMenu.setItemEnable(MENU_ID_ORDER, hasFile);
			mFooterBarMenu.setItemEnable(MENU_ID_COPY, canRead && hasFile);
			mFooterBarMenu.setItemEnable(MENU_ID_DELETE, canRead && canWrite	&& hasFile);
			mFooterBarMenu.setItemEnable(MENU_ID_CUT, canRead && canWrite && hasFile);
			mFooterBarMenu.setItemEnable(MENU_ID_SHARE, canRead && hasFile);
			mFooterBarMenu.setItemEnable(MENU_ID_NEWFOLDER, canRead && canWrite);
			mFooterBarMenu.setItemEnable(MENU_ID_ORDER, hasFile);
			mFooterBarMenu.setItemEnable(MENU_ID_ZIP, hasFile);
		} else if (mMode == Mode.paste) {
			File currentDir = fm.getCurrentDir();
			boolean canWrite = currentDir != null ? currentDir.canWrite() : false;
			// Pasting needs a writable destination; the button is disabled and turned grey when
			// the current folder cannot be written.
			mFooterBarButton.setItemEnable(MENU_ID_SELECT,canWrite);
			if (canWrite) {
				mFooterBarButton.setItemTextColor(MENU_ID_SELECT, mActivity.getResources().getColor(R.color.button_text_color_ok));
			} else {
				mFooterBarButton.setItemTextColor(MENU_ID_SELECT, Color.GRAY);
			}
		}else if (mMode == Mode.select) {   // gray out the select button when nothing is selected
			LinkedList<File> files = mAdapter.getSelectedFiles();
			if (files == null || files.size() == 0) {
				mFooterBarButton.setItemTextColor(MENU_ID_SELECT,Color.GRAY);
				return;
		}
	  }	
		// The footer menu is hidden at the manager's root folder.
		mFooterBarMenu.setVisibility(fm.isCurrentRoot() ? View.INVISIBLE : View.VISIBLE);
		updateTopTag();
	}
	
	/**
	 * Builds one clickable crumb. A click first leaves search or select mode (dropping search
	 * focus), then opens that crumb's folder.
	 */
	private View getTagView(String tag, String folderPath) {
        ViewGroup v =
        	(LinearLayout)LayoutInflater.from(mActivity).inflate(R.layout.crumbs_item, null);
        v.setBackgroundResource(R.drawable.aui_crumb_bg_sub);
        v.setClickable(true);
        ((TextView)v.findViewById(R.id.dir_name)).setText(tag);
        final File folder = new File(folderPath);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(mMode == Mode.search || mMode == Mode.select){
            		if(mMode == Mode.search){
            			mWidgetSearchView.clearFocus();
            		}
            		switchMode(Mode.normal,SelectMode.copy);
            	}
                fm.openFolder(folder);
            }
        });
        return v;
    }

    /**
     * Scrolls the crumb strip to its right end so the deepest folder stays visible. It is posted
     * so it runs after the new crumbs are laid out.
     */
    private Runnable mTagScrollRun = new Runnable() {
    	@Override public void run() {
    		if (mTagScroll != null) {
    			mTagScroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
    		}
    	}
    };

    /**
     * Rebuilds the crumbs as an "All files" item, an optional root item, and one item per path
     * segment. Example: root /sdcard with current /sdcard/DCIM/Camera splits "/DCIM/Camera" into
     * "", "DCIM" and "Camera"; the empty segment is skipped, giving crumbs for /sdcard/DCIM and
     * /sdcard/DCIM/Camera.
     */
    private void updateTopTag() {
        mDirContainer.removeAllViews();
        LinearLayout ItemMain =
        	(LinearLayout)LayoutInflater.from(mActivity).inflate(R.layout.crumbs_item, null);
        ItemMain.setBackgroundResource(R.drawable.aui_crumb_bg_main);
        ItemMain.setClickable(true);
        ((TextView)ItemMain.findViewById(R.id.dir_name)).setText(mActivity.getString(R.string.AllFiles));
        mDirContainer.addView(ItemMain);
        ItemMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(mMode == Mode.search || mMode == Mode.select){
            		if(mMode == Mode.search){
            			mWidgetSearchView.clearFocus();
            		}
            		switchMode(Mode.normal,SelectMode.copy);
            	}
                fm.goRootFolder();
            }
        });

        String rootName = fm.getRootName();
        String rootPath = fm.getRootPath();
        String currentDir = fm.getCurrentDir().getAbsolutePath();
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // A negative left margin of 10dp makes each crumb overlap the one before it.
        ll.setMargins((int)(-1 * AndroidHelper.convertDpToPixel(mActivity, 10)), 0, 0, 0);
        if (currentDir.startsWith(rootPath)) {
            String path = currentDir.substring(rootPath.length());
            String[] tags = path.split(File.separator);
            if (rootName != null && rootName.length() > 0) {
                mDirContainer.addView(getTagView(rootName, rootPath), ll);
            }
            for (String tag : tags) {
                if (tag != null && tag.length() > 0) {
                    rootPath = rootPath + File.separator +tag;
                    mDirContainer.addView(getTagView(tag, rootPath), ll);
                }
            }
        } else {
        	// The current folder is outside the root, so the manager moves up instead of drawing
        	// crumbs.
        	fm.goUpFolder();
        }
        // Removing first keeps at most one pending scroll queued.
        mHandler.removeCallbacks(mTagScrollRun);
        mHandler.post(mTagScrollRun);
    }

	/**
	 * Opens a path chosen from a category list through the manager's normal click handling.
	 */
	public void onCateItemClick(String path) {
		fm.onFileClicked(getActivity(), new File(path));
	}

	@Override
	public boolean setLoginStatus(boolean status) {
		return false;
	}

	@Override
	public boolean judgeUpload() {
		return false;
	}

	@Override
	public boolean setMobileFlag() {
		return false;
	}

    /**
     * Progress counted in bytes, scaled to kilobytes so large sizes fit int fields; for example
     * 5,000,000 bytes gives a max of 4882. Any exception is printed rather than thrown.
     */
    @Override
    public void onProgress(File f, long currentbytes, long totalbytes) {
		try {
	        if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.setMax((int)(totalbytes / SIZE));
				mProgressDialog.setProgress((int)(currentbytes/ SIZE));
				mProgressDialog.setMessage(f.getAbsolutePath());
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
	} 
}
