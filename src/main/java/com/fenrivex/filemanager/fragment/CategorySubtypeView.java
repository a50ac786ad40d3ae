/*
 * Shows the files of one category (picture, music, video, package, text or zip) as a list. The
 * list switches between a browse mode, a search mode and four selection modes, for copy, delete,
 * cut and share. The list contents and the selection flags live in the shared FilelistManager.
 * This class tells the manager which mode to start, redraws the CategorySubtypeListAdapter, and
 * swaps the action bar and the footer between a menu and a Cancel/action button pair. Thumbnails
 * come from an IconDrawableManager, which asks GeticonByObject for each path and reports changes
 * through IconCacheChangeNotify. Manager and icon callbacks are posted to the Handler given at
 * construction. init must run before any other method, and uninit stops icon loading and drops the
 * adapter.
 */
package com.fenrivex.filemanager.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.provider.MediaStore.Video.Thumbnails;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.SearchView.OnQueryTextListener;
import android.widget.TextView;

import com.fly.util.AbImageUtil;
import com.fenrivex.filemanager.FileManagerAppFrame;
import com.fenrivex.filemanager.fragment.FileList.IconDrawableManager;
import com.fenrivex.filemanager.navigation.MyFileManager.FileOrder;
import com.fenrivex.filemanager.navigation.NavigationListFragmant.Mode;
import com.fenrivex.filemanager.navigation.NavigationListFragmant.SelectMode;
import com.fenrivex.filemanager.preferences.FileManagerSettings;
import com.fenrivex.filemanager.preferences.Preferences;
import com.fenrivex.filemanager.providers.FilelistManager;
import com.fenrivex.filemanager.ui.policy.IntentsActionPolicy;
import com.fenrivex.filemanager.util.AndroidHelper;
import com.fenrivex.filemanager.util.CommonFunc;
import com.fenrivex.filemanager.util.CommonIdDef;
import com.fenrivex.filemanager.util.FileCrushDialog;
import com.fenrivex.filemanager.util.FileDeleteDialog;
import com.fenrivex.filemanager.util.FileDetailDialog;
import com.fenrivex.filemanager.util.FileInfo;
import com.fenrivex.filemanager.util.FileRenameDialog;
import com.fenrivex.filemanager.util.ScrollOverListView;
import com.selrelio.filemanager.R;

import flydroid.dialog.AlertDialog;
import flydroid.dialog.Dialog;
import flydroid.dialog.DialogInterface;
import flydroid.widget.ActionBar.ActionBarView;
import flydroid.widget.FooterBar.FooterBarButton;
import flydroid.widget.FooterBar.FooterBarMenu;
import flydroid.widget.FooterBar.FooterBarType;
import flydroid.widget.FooterBar.FooterBarType.OnFooterItemClick;

import java.io.File;
import java.io.InvalidClassException;

/**
 * Acts as the result callback for the rename, delete and crush dialogs, as the FilelistManager
 * change listener and as the icon provider for its own IconDrawableManager.
 */
public class CategorySubtypeView implements
		FilelistManager.ChangeStatusCb, FileRenameDialog.FileRenameDialog_OnResultCb,
		FileDeleteDialog.FileDeleteDialog_OnResultCb,
		FileCrushDialog.FileCrushDialog_OnResultCb,IconDrawableManager.GetIconCb
		 {
	private static final String TAG = "CategorySubtypeView";

	/**
	 * Select-all check box built by StartSelectView; it stays null until the first selection mode
	 * starts, which is why setAllSelectBox checks it.
	 */
	private CheckBox cBox;

	// 1: normal, 3: search, 5..8: selecting for copy / delete / cut / share
	int mCategorySubtypeMode;

	Activity mActivity;
	/**
	 * Lets the anonymous listeners pass this object to the dialogs as their result callback.
	 */
	CategorySubtypeView mThis;
	/**
	 * Handler owned by the host; it receives CATEGORY_MESSAGE_ID_BACK from the main crumb and runs
	 * the posted refresh runnables.
	 */
	Handler mHandler;

	ViewGroup mSubTypesView;
	LinearLayout mTitle;
	ScrollOverListView mmSubTypesList;

	FilelistManager mFileListManager;
	IconDrawableManager mIconDrawableManager;

	FooterBarMenu mFooterBarMenu;
	FooterBarButton mFooterBarButton;

	/**
	 * Category id passed to every FilelistManager start and search call; it also picks the sub
	 * crumb title.
	 */
	int mTypes;
	/**
	 * Empty-state text view, shown in place of the list whenever the adapter reports zero rows.
	 */
	TextView mNoItemImageView;
	/**
	 * Index last picked in the sort dialog; it maps to a FileOrder through
	 * CommonFunc.index2FileOrder.
	 */
	int mwhichButton;

	CategorySubtypeListAdapter mListAdapter;
	int mMenuItemId;

	SearchView mSearchView;

	/**
	 * Only stores references. The icon manager gets this object as its GetIconCb, so every
	 * thumbnail it loads is produced by GeticonByObject below.
	 */
	public CategorySubtypeView(Activity main, FilelistManager m, Handler h) {
		mActivity = main;
		mFileListManager = m;
		mThis = this;
		mHandler =h;
		mIconDrawableManager = new IconDrawableManager(mActivity, null, this);
	}

	/**
	 * Binds this controller to an inflated layout and the category id, then starts in normal mode
	 * and always returns 0. The order matters: startNormal fills the working list that initIconMgr
	 * and the adapter read, and the mode is set before RefreshItemCount so the normal empty text
	 * is chosen.
	 */
	public int init(ViewGroup v, int types) {
		mSubTypesView = v;
		mTypes = types;
		mFileListManager.startNormal(mTypes, this);
		mmSubTypesList = (ScrollOverListView) mSubTypesView
				.findViewById(R.id.subtypes_listView_id);
		initIconMgr();
		mListAdapter = new CategorySubtypeListAdapter(mActivity,
				mFileListManager, types, mIconDrawableManager);
		initCrumbs();

		mCategorySubtypeMode = CommonIdDef.CATEGORY_SUBTYPE_MODE_NORMAL;

		mmSubTypesList.setAdapter(mListAdapter);
		mNoItemImageView = (TextView) v
				.findViewById(R.id.subtypes_no_item_id);
		RefreshItemCount();

		initFootButton();
		mmSubTypesList.setOnItemClickListener(mOnItemClickListener);
		mmSubTypesList.setOnItemLongClickListener(mOnItemLongClickListener);
		mmSubTypesList.setOnScrollOverListener(mOnScrollOverListener);
		mmSubTypesList.setTopPosition(0);
		// Only the idle state is handled; scroll frames themselves do nothing, so thumbnail work
		// is not redirected during a fling.
		mmSubTypesList.setOnScrollListener(new OnScrollListener(){
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Log.v(TAG, "mmSubTypesList scrollState:" + scrollState);
				if(scrollState == OnScrollListener.SCROLL_STATE_IDLE){
					// Moves icon loading to the rows now on screen. For example, after a fling
					// that stops with rows 10..19 visible, those ten paths are loaded first.
					mIconDrawableManager.SetFocusPosition(mmSubTypesList.getFirstVisiblePosition(), mmSubTypesList.getLastVisiblePosition());
					mListAdapter.notifyDataSetChanged();
					RefreshItemCount();				
				}
			}			
		});
		// Adapter mode 1 pairs with normal browsing; search sets 3, the selection modes set 4, and
		// a pull-down at the top turns 1 into 2.
		mListAdapter.SetAdapterMode(1);
		return 0;
	}
	/**
	 * Creates the footer menu once and registers the footer listener; RefreshFootMenu then empties
	 * and fills it for the current mode.
	 */
	void initFootButton() {
		mFooterBarMenu = new FooterBarMenu(mActivity);
		if (mFooterBarMenu != null) {
			Log.v(TAG, "mFooterBarMenu:" + mFooterBarMenu);
			mFooterBarMenu.setOnFooterItemClick(mOnFooterItemClick);
			LinearLayout mfootbar_menu_id = (LinearLayout) mSubTypesView
					.findViewById(R.id.footbar_menu_id);
			mfootbar_menu_id.addView(mFooterBarMenu);
			RefreshFootMenu();
		}
	}
	/**
	 * Empties both footer widgets, detaches them from the container and hides it. Callers then
	 * re-add only the widget the new mode needs. A view with a parent cannot be added again, so
	 * this detach must come before any addView on the container.
	 */
	void ClearFootMenu() {
		if (mFooterBarMenu != null)
			mFooterBarMenu.clear();
		if (mFooterBarButton != null)
			mFooterBarButton.clear();
		LinearLayout mfootbar_menu_id = (LinearLayout) mSubTypesView
				.findViewById(R.id.footbar_menu_id);
		mfootbar_menu_id.setVisibility(View.INVISIBLE);
		mfootbar_menu_id.removeAllViews();
	}
	/**
	 * Rebuilds the five footer items on every call, because ClearFootMenu has just removed them.
	 * In search mode the container is set to GONE instead, so the list gets its space and no items
	 * are added.
	 */
	void RefreshFootMenu() {
		if (mFooterBarMenu == null)
			return;

		ClearFootMenu();
		LinearLayout mfootbar_menu_id = (LinearLayout) mSubTypesView
				.findViewById(R.id.footbar_menu_id);
		if(mCategorySubtypeMode == CommonIdDef.CATEGORY_SUBTYPE_MODE_SEARCHING){
			mfootbar_menu_id.setVisibility(View.GONE);
			return;
		}
		mfootbar_menu_id.setVisibility(View.VISIBLE);
		mfootbar_menu_id.addView(mFooterBarMenu);

		mFooterBarMenu.addItem(CommonIdDef.FOOTBAR_ITEM_ID_SORT, mActivity.getResources().getText(
				R.string.actions_menu_Sort), mActivity.getResources()
				.getDrawable(R.drawable.sort_menu));
		mFooterBarMenu.addItem(CommonIdDef.FOOTBAR_ITEM_ID_COPY, mActivity.getResources().getText(
				R.string.actions_menu_Copy), mActivity.getResources()
				.getDrawable(R.drawable.copy_menu));
		mFooterBarMenu.addItem(CommonIdDef.FOOTBAR_ITEM_ID_DELETE, mActivity.getResources().getText(
				R.string.actions_menu_Delete), mActivity.getResources()
				.getDrawable(R.drawable.delete_menu));		
		mFooterBarMenu.addItem(CommonIdDef.FOOTBAR_ITEM_ID_CUT, mActivity.getResources().getText(
				R.string.actions_menu_Cut), mActivity.getResources()
				.getDrawable(R.drawable.more_menu));
		mFooterBarMenu.addItem(CommonIdDef.FOOTBAR_ITEM_ID_SHARE, mActivity.getResources().getText(
												R.string.actions_menu_Share), mActivity.getResources()
												.getDrawable(R.drawable.more_menu));
		// Nothing to act on when the list is empty.
		if (mFileListManager.GetWorkingFileCount() < 1) {
			mFooterBarMenu.setItemEnable(CommonIdDef.FOOTBAR_ITEM_ID_SORT, false);
			mFooterBarMenu.setItemEnable(CommonIdDef.FOOTBAR_ITEM_ID_COPY, false);
			mFooterBarMenu.setItemEnable(CommonIdDef.FOOTBAR_ITEM_ID_DELETE, false);
			mFooterBarMenu.setItemEnable(CommonIdDef.FOOTBAR_ITEM_ID_CUT, false);
			mFooterBarMenu.setItemEnable(CommonIdDef.FOOTBAR_ITEM_ID_SHARE, false);
		} else {
			mFooterBarMenu.setItemEnable(CommonIdDef.FOOTBAR_ITEM_ID_SORT, true);
			mFooterBarMenu.setItemEnable(CommonIdDef.FOOTBAR_ITEM_ID_COPY, true);
			mFooterBarMenu.setItemEnable(CommonIdDef.FOOTBAR_ITEM_ID_DELETE, true);
			mFooterBarMenu.setItemEnable(CommonIdDef.FOOTBAR_ITEM_ID_CUT, true);
			mFooterBarMenu.setItemEnable(CommonIdDef.FOOTBAR_ITEM_ID_SHARE, true);
		}

		// Three items are marked primary; with the order above those are Sort, Copy and Delete.
		mFooterBarMenu.setPrimaryItemCount(3);
		mFooterBarMenu.updateItems();

	}
	/**
	 * Replaces the footer with a Cancel button and one action button for a selection mode. The
	 * action starts gray and disabled, because no item is selected yet. SelectItemClick and
	 * RefreshSelected enable and recolor it once the count is above zero.
	 */
	void AddToFootButton(int FuncId, int FuncString, OnFooterItemClick m) {
		ClearFootMenu();
		if (mFooterBarButton == null)
			mFooterBarButton = new FooterBarButton(mActivity);

		LinearLayout mfootbar_menu_id = (LinearLayout) mSubTypesView
				.findViewById(R.id.footbar_menu_id);
		mfootbar_menu_id.setVisibility(View.VISIBLE);
		mfootbar_menu_id.addView(mFooterBarButton);
		mFooterBarButton.setOnFooterItemClick(m);
		mFooterBarButton.addItem(CommonIdDef.FOOTBAR_BUTTON_ID_SHOW_CANCEL, mActivity.getResources()
				.getText(R.string.cancel));
		mFooterBarButton.addItem(FuncId, mActivity.getResources().getText(
				FuncString));
		mFooterBarButton.setItemTextColor(FuncId, Color.GRAY);
		mFooterBarButton.setItemEnable(FuncId, false);
		mFooterBarButton.updateItems();
		mFooterBarButton.setClickable(false);
	}
	/**
	 * Stops the icon scan first, then unbinds the adapter and clears the manager's working state;
	 * always returns 0. Posted refreshes that run later see a null mListAdapter and skip the
	 * adapter.
	 */
	public int uninit() {
		mIconDrawableManager.ForceStopScan();
		mmSubTypesList.setAdapter(null);
		mListAdapter = null;
		mFileListManager.ClearWorkingStatus();
		return 0;
	}
	/**
	 * The id is the row view's id as set by the adapter. The search entry's id starts search mode;
	 * any other id indexes the manager's current list.
	 */
	void ListItemClick(View view, int id) {
		// 999999 is the id of the search entry at the top of the list
		if(id == CommonIdDef.SEARCH_ITEM_POSITON){
			StartTypeSearch();
			return;
		}
		FileInfo info = mFileListManager.getCurrentFileInfo(id);
		// Hands the row's file system object to the intent policy, which picks how to open it.
		IntentsActionPolicy.openFileSystemObject(mActivity,
				info.GetFileSystemObject(), false, null, null);

	}
	/**
	 * The mode is set first, so RefreshFootMenu hides the footer and RefreshItemCount picks the
	 * search empty text. ViewPager swiping stays off until StartTypeNormal turns it back on. The
	 * inflated search bar replaces the tabs as the action bar's custom view.
	 */
	public void StartTypeSearch(){
		mCategorySubtypeMode = CommonIdDef.CATEGORY_SUBTYPE_MODE_SEARCHING;
		((FileManagerAppFrame) mActivity).SetCanViewPagerMove(false);
		ActionBar bar = mActivity.getActionBar();	
        View mSearchViewLayer = LayoutInflater.from(mActivity).inflate(R.layout.category_search_bar, null);
        mSearchView = (SearchView) mSearchViewLayer.findViewById(R.id.Serachbar_view);
        mSearchView.setIconified(false);
        ImageView mSearchBack = (ImageView)mSearchViewLayer.findViewById(R.id.Searchbar_back);
        mSearchBack.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Removes focus from the query field before BackToUpLevel returns the list to
				// normal mode.
				mSearchView.clearFocus();
				BackToUpLevel();
			}
		});
        mSearchView.setOnQueryTextListener(mOnQueryTextListener);
		RefreshFootMenu();		
		mFileListManager.startSearch(mTypes, this);
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		bar.setDisplayShowTitleEnabled(false);
		bar.setDisplayShowHomeEnabled(false);
		bar.setDisplayShowCustomEnabled(true);
		bar.setCustomView(mSearchViewLayer);
		// Adapter mode 3 goes with search; the adapter is redrawn at once so the list reflects the
		// search start.
		mListAdapter.SetAdapterMode(3);
		mListAdapter.notifyDataSetChanged();
		CommonFunc.TA_Click("OnClick_Search");
	}
	/**
	 * Restarts the manager in normal mode and restores tab navigation and the footer menu.
	 * BackToUpLevel uses this to leave both the search and the selection modes, and the
	 * hidden-file toggle uses it to reload the list.
	 */
	public void StartTypeNormal() {
		mFileListManager.startNormal(mTypes, this);
		mCategorySubtypeMode = CommonIdDef.CATEGORY_SUBTYPE_MODE_NORMAL;
		((FileManagerAppFrame) mActivity).SetCanViewPagerMove(true);
		ActionBar bar = mActivity.getActionBar();	
		RefreshFootMenu();		
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		bar.setDisplayShowTitleEnabled(false);
		bar.setDisplayShowHomeEnabled(false);
		bar.setDisplayShowCustomEnabled(false);
		mListAdapter.SetAdapterMode(1);
		mListAdapter.notifyDataSetChanged();
	}
	/**
	 * Returns true when the back action was used up by leaving search or a selection mode. In
	 * normal mode it returns false, so the caller handles back itself. For example, from delete
	 * mode it returns true and the list is back in normal mode.
	 */
	public boolean BackToUpLevel() {
		boolean ret = true;
		if (mCategorySubtypeMode != CommonIdDef.CATEGORY_SUBTYPE_MODE_NORMAL){
			StartTypeNormal();
			RefreshItemCount();
		}
		else {
			ret = false;
		}
		return ret;
	}
	/**
	 * The preselected row comes from the saved category order. Picking a row saves the new order,
	 * re-sorts every category, points icon loading at the re-sorted paths for the visible range,
	 * and closes the dialog. Indexes 0 to 3 are logged as name, size, date and type.
	 */
	void StartSortDialog() {

		FileOrder mOrder = CommonFunc.loadCateorySaved(mActivity);
		AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(mActivity);

		mDialogBuilder.setSingleChoiceItems(R.array.filemanager_sort_mode,
				CommonFunc.fileOrder2Index(mOrder),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						try {
							mwhichButton = whichButton;
							CommonFunc.saveCateoryOrder(
									mActivity,
									CommonFunc
											.index2FileOrder(mwhichButton));
							mFileListManager.sortAllType();
							// The icon manager gets the path list in its new order, so thumbnails
							// are fetched for the files that now occupy the visible rows.
							mIconDrawableManager.ChangeWorkingList(mFileListManager.GetWorkListFileString(),mmSubTypesList.getFirstVisiblePosition(), mmSubTypesList.getLastVisiblePosition());
							mListAdapter.notifyDataSetChanged();
							RefreshItemCount();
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
							default:
								break;
							}
						} catch (Exception e) {
							Log.e(TAG,
									"Error applying navigation option", e);
						}

					}

				});

		mDialogBuilder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		Dialog mDialog = mDialogBuilder.create();
		mDialog.show();
	}
	/**
	 * Each of the four selection starters sets its mode before StartSelectView. getFootButtonId
	 * reads that mode later to find which footer action to enable and color.
	 */
	void StartCopy() {
		mCategorySubtypeMode = CommonIdDef.CATEGORY_SUBTYPE_MODE_COPY;
		StartSelectView(CommonIdDef.FOOTBAR_BUTTON_ID_SHOW_COPY, R.string.actions_menu_Copy, mFuncCallClick);
	}
	void StartDelete() {
		mCategorySubtypeMode = CommonIdDef.CATEGORY_SUBTYPE_MODE_DELETE;
		StartSelectView(CommonIdDef.FOOTBAR_BUTTON_ID_SHOW_DELETE, R.string.actions_menu_Delete, mFuncCallClick);
	}
	void StartCut() {
		mCategorySubtypeMode = CommonIdDef.CATEGORY_SUBTYPE_MODE_CUT;
		StartSelectView(CommonIdDef.FOOTBAR_BUTTON_ID_SHOW_CUT, R.string.actions_menu_Cut, mFuncCallClick);
	}
	void StartShare() {
		mCategorySubtypeMode = CommonIdDef.CATEGORY_SUBTYPE_MODE_SHARE;
		StartSelectView(CommonIdDef.FOOTBAR_BUTTON_ID_SHOW_SHARE, R.string.actions_menu_Share, mFuncCallClick);
	}
	
	/**
	 * Turns the screen into a selection screen. Paging is locked, the action bar gets a title with
	 * the selected count and a select-all check box, and the footer gets Cancel plus the chosen
	 * action. The manager then restarts in selection mode. The check box listener reads the box's
	 * state and flips it itself: an unchecked box becomes checked and selects every file, a
	 * checked one clears them.
	 */
	void StartSelectView(int funcId, int FuncString, OnFooterItemClick m) {
		((FileManagerAppFrame) mActivity).SetCanViewPagerMove(false);
		ActionBar bar = mActivity.getActionBar();
		ActionBarView mView = new ActionBarView(mActivity);
		mView.setBackgroundResource(com.fly.lib.R.drawable.hw_tab_unselected);
		mView.setTitle(mActivity.getResources().getQuantityString(R.plurals.numberOfSelected, 1, Integer.valueOf(0)));
		cBox = new CheckBox(mActivity);
		mView.addRightItem(cBox);
		mView.setOnRightWidgetItemClickListener2(new ActionBarView.OnRightWidgetItemClick2() {
			@Override
			public void onRightWidgetItemClick(View rightView) {
				CheckBox box = (CheckBox) rightView;
				if (!box.isChecked()) {
					box.setChecked(true);
					mFileListManager.SelectedAll();
				} else {
					box.setChecked(false);
					mFileListManager.UnSelectedAll();
				}
				if (mListAdapter != null) {
					mListAdapter.notifyDataSetChanged();
				}
				// Select-all changes the count by more than one at a time, so the unconditional
				// RefreshSelected is used here instead of the crossing test in SelectItemClick.
				RefreshSelected();
			}
		});

		ClearFootMenu();
		AddToFootButton(funcId, FuncString, m);
		mFileListManager.startSelect(mTypes, this);
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		bar.setDisplayShowTitleEnabled(false);
		bar.setDisplayShowHomeEnabled(false);
		bar.setDisplayShowCustomEnabled(true);
		bar.setCustomView(mView);
		// Adapter mode 4 goes with every selection mode.
		mListAdapter.SetAdapterMode(4);
		mListAdapter.notifyDataSetChanged();
		RefreshItemCount();		
	}
	/**
	 * Toggles one row's selected flag and keeps the manager's separate counter in step through
	 * SelectedAdd or SelectedDec. The select-all box is checked when the count reaches the working
	 * total, for example 5 of 5, and unchecked on any deselect.
	 */
	void SelectItemClick(View view, int id) {
		FileInfo info = mFileListManager.getCurrentFileInfo(id);
		mFileListManager.getCurrentFileInfo(id).mSelected = !info.mSelected;
		view.setEnabled(info.mSelected);
		mListAdapter.notifyDataSetChanged();
		RefreshItemCount();
		// The count before this click is kept so the footer is only rebuilt when the selection
		// crosses zero.
		int lcount = mFileListManager.GetSelectedCount();
		if(info.mSelected == true) {
			mFileListManager.SelectedAdd();
			if(mFileListManager.GetSelectedCount() == mFileListManager.GetWorkingFileCount())
				setAllSelectBox(true);
		} else {
			mFileListManager.SelectedDec();
			setAllSelectBox(false);
		}
        // Going from 0 to 1 enables the action; going from 1 to 0 disables it and turns it gray;
        // going from 2 to 3 skips the rebuild. The delete action is shown red, and the others use
        // the ok button color.
        if(lcount <= 0 || mFileListManager.GetSelectedCount() <= 0){
    		if (mFileListManager.GetSelectedCount() > 0) {
    			if (getFootButtonId() == CommonIdDef.FOOTBAR_BUTTON_ID_SHOW_DELETE) {
    				mFooterBarButton.setItemTextColor(getFootButtonId(),Color.RED);
    			} else {
    				mFooterBarButton.setItemTextColor(getFootButtonId(), mActivity.getResources().getColor(R.color.button_text_color_ok));
    			}
    			mFooterBarButton.setItemEnable(getFootButtonId(), true);
    		} else {
    			mFooterBarButton.setItemTextColor(getFootButtonId(),Color.GRAY);
    			mFooterBarButton.setItemEnable(getFootButtonId(), false);
    		}
    		mFooterBarButton.updateItems();       	
        }
		// The action bar title is updated on every click, for example "3 selected" through the
		// plural resource.
		ActionBarView mbarview = (ActionBarView)mActivity.getActionBar().getCustomView();
		mbarview.setTitle(mActivity.getResources().getQuantityString(R.plurals.numberOfSelected, mFileListManager.GetSelectedCount(), Integer.valueOf(mFileListManager.GetSelectedCount())));
	}
	/**
	 * Same footer rule as SelectItemClick, but without the zero-crossing test, so it fits after
	 * select-all or clear-all.
	 */
	void RefreshSelected(){
		 {
			if (mFileListManager.GetSelectedCount() > 0) {
				if (getFootButtonId() == CommonIdDef.FOOTBAR_BUTTON_ID_SHOW_DELETE) {
					mFooterBarButton.setItemTextColor(getFootButtonId(),Color.RED);
				} else {
					mFooterBarButton.setItemTextColor(getFootButtonId(), mActivity.getResources().getColor(R.color.button_text_color_ok));
				}
				mFooterBarButton.setItemEnable(getFootButtonId(), true);
			} else {
				mFooterBarButton.setItemTextColor(getFootButtonId(),Color.GRAY);
				mFooterBarButton.setItemEnable(getFootButtonId(), false);
			}
			mFooterBarButton.updateItems();
        	
        }
		ActionBarView mbarview = (ActionBarView)mActivity.getActionBar().getCustomView();
		mbarview.setTitle(mActivity.getResources().getQuantityString(R.plurals.numberOfSelected, mFileListManager.GetSelectedCount(), Integer.valueOf(mFileListManager.GetSelectedCount())));
	}
	/**
	 * Maps the four selection modes to their footer action ids; normal and search mode give 0.
	 */
	int getFootButtonId(){
		int id = 0;
		switch(mCategorySubtypeMode){
		case CommonIdDef.CATEGORY_SUBTYPE_MODE_COPY:
		id = CommonIdDef.FOOTBAR_BUTTON_ID_SHOW_COPY;
		break;
		case CommonIdDef.CATEGORY_SUBTYPE_MODE_DELETE:
		id = CommonIdDef.FOOTBAR_BUTTON_ID_SHOW_DELETE;
		break;
		case CommonIdDef.CATEGORY_SUBTYPE_MODE_CUT:
		id = CommonIdDef.FOOTBAR_BUTTON_ID_SHOW_CUT;
		break;
		case CommonIdDef.CATEGORY_SUBTYPE_MODE_SHARE:
		id = CommonIdDef.FOOTBAR_BUTTON_ID_SHOW_SHARE;
		break;		
		}
		return id;
	}
	/**
	 * Shows the long-press menu for one file. A one-element array and a one-element path array are
	 * built because the delete, crush, share and paste calls take arrays.
	 */
	void StartItemLongPressClick(int id) {
		final FileInfo PressFileInfo = mFileListManager.getCurrentFileInfo(id);
		final FileInfo PressFileInfoList[] = { mFileListManager.getCurrentFileInfo(id) };
		final String PressString[] = { mFileListManager.getCurrentFileInfo(id).GetFullPath() };
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setItems(R.array.Category_longpress_item,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						FileRenameDialog mFileRenameDialog;
						FileCrushDialog mFileCrushDialog;
						FileDeleteDialog mFileDeleteDialog;
						FileDetailDialog mFileDetailDialog;
						// The chosen entry is found by comparing its text, ignoring case, against
						// the action strings rather than by its position, so the array's order
						// does not matter as long as the texts match.
						String[] items = mActivity.getResources().getStringArray(R.array.Category_longpress_item);
						if (items[which].equalsIgnoreCase(mActivity.getResources().getString(R.string.actions_menu_rename))) {
							mFileRenameDialog = new FileRenameDialog(mActivity,R.string.actions_menu_rename,PressFileInfo);
							mFileRenameDialog.show(mThis);
							CommonFunc.TA_Click("LongPress_Rename");
						} else if (items[which].equalsIgnoreCase(mActivity.getResources().getString(R.string.actions_menu_Detail))) {
							mFileDetailDialog = new FileDetailDialog(mActivity,R.string.actions_menu_Detail,PressFileInfo);
							// The detail dialog gets no callback, since showing details changes
							// nothing to refresh.
							mFileDetailDialog.show(null);
							CommonFunc.TA_Click("LongPress_Detail");
						} else if (items[which].equalsIgnoreCase(mActivity.getResources().getString(R.string.actions_menu_Crush))) {
							mFileCrushDialog = new FileCrushDialog(mActivity,PressFileInfoList);
							mFileCrushDialog.show(mThis);
							CommonFunc.TA_Click("LongPress_Crush");
						} else if (items[which].equalsIgnoreCase(mActivity.getResources().getString(R.string.actions_menu_Delete))) {
							mFileDeleteDialog = new FileDeleteDialog(mActivity,PressFileInfoList);
							mFileDeleteDialog.show(mThis);
							CommonFunc.TA_Click("LongPress_Delete");
						} else if (items[which].equalsIgnoreCase(mActivity.getResources().getString(R.string.actions_menu_Share))) {
							CommonFunc.shareDialog(mActivity,PressFileInfoList);
							CommonFunc.TA_Click("LongPress_Share");
						} else if (items[which].equalsIgnoreCase(mActivity.getResources().getString(R.string.actions_menu_Copy))) {
							// Copy and cut first leave any search or selection mode, then hand the
							// single path to the host's paste flow.
							BackToUpLevel();
							((FileManagerAppFrame) mActivity).listLocalPathPaste(null,Mode.paste, SelectMode.copy, PressString);
							CommonFunc.TA_Click("LongPress_Copy");
						} else if (items[which].equalsIgnoreCase(mActivity.getResources().getString(R.string.actions_menu_Cut))) {
							BackToUpLevel();
							((FileManagerAppFrame) mActivity).listLocalPathPaste(null,Mode.paste, SelectMode.cut, PressString);
							CommonFunc.TA_Click("LongPress_Cut");
						}
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int whichButton) {
					}
				});
		Dialog dd = builder.create();
		dd.show();
	}

	/**
	 * Builds two breadcrumbs: the category browser root and the current category. The root crumb
	 * only reacts in normal and search modes; in a selection mode a click on it does nothing. An
	 * unknown mTypes leaves the sub crumb's title empty.
	 */
	void initCrumbs() {
		mTitle = (LinearLayout) mSubTypesView.findViewById(R.id.dir_container);
		mTitle.removeAllViews();

		LinearLayout ItemMain = (LinearLayout) LayoutInflater.from(mActivity)
				.inflate(R.layout.crumbs_item, null);
		ItemMain.setBackgroundResource(R.drawable.aui_crumb_bg_main);
		ItemMain.setClickable(true);
		TextView titleMain = (TextView) ItemMain.findViewById(R.id.dir_name);
		titleMain.setText(mActivity.getString(R.string.CategoryBrowse));
		mTitle.addView(ItemMain);

		ItemMain.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 3001 asks the host to return to the category overview
				if(mCategorySubtypeMode == CommonIdDef.CATEGORY_SUBTYPE_MODE_NORMAL)
					mHandler.sendEmptyMessage(CommonIdDef.CATEGORY_MESSAGE_ID_BACK);
				else if (mCategorySubtypeMode == CommonIdDef.CATEGORY_SUBTYPE_MODE_SEARCHING) {
					// Search is ended through StartTypeNormal before the host is told to go back,
					// so the action bar tabs and the footer are restored first.
					mSearchView.clearFocus();
					StartTypeNormal();
					mHandler.sendEmptyMessage(CommonIdDef.CATEGORY_MESSAGE_ID_BACK);
				}
			}
		});
		LinearLayout ItemSub = (LinearLayout) LayoutInflater.from(mActivity)
				.inflate(R.layout.crumbs_item, null);
		ItemSub.setBackgroundResource(R.drawable.aui_crumb_bg_sub);
		ItemSub.setClickable(true);
		TextView titlesub = (TextView) ItemSub.findViewById(R.id.dir_name);
		titlesub.setText(mActivity.getString(R.string.CategoryBrowse));
		String title = new String();
		switch (mTypes) {
		case CommonIdDef.CATEGORY_ITEM_ID_PICTURE:
			title = mActivity.getString(R.string.CategoryItemPic);
			break;
		case CommonIdDef.CATEGORY_ITEM_ID_MUSIC:
			title = mActivity.getString(R.string.CategoryItemMusic);
			break;
		case CommonIdDef.CATEGORY_ITEM_ID_VIDEO:
			title = mActivity.getString(R.string.CategoryItemVideo);
			break;
		case CommonIdDef.CATEGORY_ITEM_ID_PACKAGE:
			title = mActivity.getString(R.string.CategoryItemApk);
			break;
		case CommonIdDef.CATEGORY_ITEM_ID_TEXT:
			title = mActivity.getString(R.string.CategoryItemText);
			break;
		case CommonIdDef.CATEGORY_ITEM_ID_ZIP:
			title = mActivity.getString(R.string.CategoryItemZip);
			break;
		default:
			break;
		}
		titlesub.setText(title);
		LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// A negative left margin of 10dp pulls the sub crumb under the edge of the root crumb, so
		// the two backgrounds overlap.
		margin.setMargins(
				(int) (-1.0f * AndroidHelper.convertDpToPixel(mActivity, 10f)),
				0, 0, 0);
		mTitle.addView(ItemSub, margin);

	}
	/**
	 * A pull-down at the top with a delta above 20, for example 25, switches adapter mode 1 to 2
	 * and jumps to row 0; a delta of 15 does nothing. The mode check makes this happen once, until
	 * another call sets mode 1 again. Every hook returns false, so the list keeps its own motion
	 * handling.
	 */
	ScrollOverListView.OnScrollOverListener mOnScrollOverListener = new ScrollOverListView.OnScrollOverListener() {
		@Override
		public boolean onListViewTopAndPullDown(MotionEvent event, int delta) {
			if (delta > 20) {
				if(mListAdapter.GetAdapterMode() == 1){
					mListAdapter.SetAdapterMode(2);
					mListAdapter.notifyDataSetChanged();
					mmSubTypesList.setSelection(0);
				}
			}
			return false;
		}

		@Override
		public boolean onListViewBottomAndPullUp(MotionEvent event, int delta) {
			return false;
		}

		@Override
		public boolean onMotionDown(MotionEvent ev) {
			return false;
		}

		@Override
		public boolean onMotionMove(MotionEvent ev, int delta) {
			return false;
		}

		@Override
		public boolean onMotionUp(MotionEvent ev) {
			return false;
		}
	};
	/**
	 * Rows are told apart by the id the adapter set on each view, not by position. In the four
	 * selection modes a click toggles selection; in normal and search mode it opens the file or
	 * starts search.
	 */
	OnItemClickListener mOnItemClickListener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Log.v(TAG, "onItemClick");
			if (mCategorySubtypeMode == CommonIdDef.CATEGORY_SUBTYPE_MODE_COPY
					|| mCategorySubtypeMode == CommonIdDef.CATEGORY_SUBTYPE_MODE_DELETE
					|| mCategorySubtypeMode == CommonIdDef.CATEGORY_SUBTYPE_MODE_CUT
					|| mCategorySubtypeMode == CommonIdDef.CATEGORY_SUBTYPE_MODE_SHARE) {
				SelectItemClick(view, view.getId());
			} else {
				ListItemClick(view, view.getId());
			}
		}
	};
	/**
	 * Returning true consumes the long press even on the search entry, which opens no menu.
	 */
	OnItemLongClickListener mOnItemLongClickListener = new OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
				long id) {
			Log.v(TAG, "onItemLongClick");
			if(view.getId() != CommonIdDef.SEARCH_ITEM_POSITON)
				StartItemLongPressClick(view.getId());
			return true;
		}
	};
	/**
	 * Posted to the handler, so the manager refresh and all view updates run there, one after
	 * another. The working list is rebuilt first, because the icon paths, the adapter, the empty
	 * view and the footer enable state all read from it. curType is not used.
	 */
	@Override
	public void FileListChanged(int curType) {
		mHandler.post(new Runnable(){
			@Override
			public void run() {	
				mFileListManager.ForceRefreshWorkingList();
				mIconDrawableManager.ChangeWorkingList(mFileListManager.GetWorkListFileString(),mmSubTypesList.getFirstVisiblePosition(),mmSubTypesList.getLastVisiblePosition());
				if (mListAdapter != null) {
					mListAdapter.notifyDataSetChanged();
				}
				RefreshItemCount();
				RefreshFootMenu();
			}});
		

	}
	/**
	 * Rename result. r is taken as a full path, and the parent directory is cut at the last
	 * separator: "/sdcard/Pictures/a.jpg" gives "/sdcard/Pictures". Only Res 0 triggers a resync
	 * of that directory.
	 */
	@Override
	public int Resultcb(int Res, String r) {
		Log.v(TAG, "Resultcb Res:" + Res);
		Log.v(TAG, "Resultcb r:" + r);
		String path = r.substring(0, r.lastIndexOf(File.separator));
		Log.v(TAG, "Resultcb path:" + path);
		if (Res == 0) {
			mFileListManager.syncDir(path, false, null);
		}
		return 0;
	}
	/**
	 * Uses 0..9 as the first visible range, because the list has not laid out rows yet when init
	 * calls this.
	 */
	void initIconMgr(){
		mIconDrawableManager.ChangeWorkingList(mFileListManager.GetWorkListFileString(),0, 9);
	}
	/**
	 * Every keystroke and every submit re-filters the category through the manager, then redraws
	 * and refreshes the empty view. Returning false leaves SearchView's default handling in place.
	 */
	OnQueryTextListener mOnQueryTextListener = new OnQueryTextListener(){
		@Override
		public boolean onQueryTextChange(String newText) {
			mFileListManager.SearchString(mTypes, newText);
			mListAdapter.notifyDataSetChanged();
			RefreshItemCount();
			return false;
		}
		@Override
		public boolean onQueryTextSubmit(String query) {
			mFileListManager.SearchString(mTypes, query);
			mListAdapter.notifyDataSetChanged();
			RefreshItemCount();
			return false;
		}
	};
	/**
	 * Builds a row icon for a path, or returns null when the file is missing or its extension is
	 * not handled. The extension is the text from the last dot, compared ignoring case, so "b.JPG"
	 * matches ".jpg". For images and videos, a stored thumbnail path is decoded first. If there is
	 * no path, or decoding yields null, the image is cut to 120 by 120 or a mini video frame is
	 * made. Either result is resized to fit the drawable before wrapping.
	 */
	@Override
	public Drawable GeticonByObject(String input) {
		Drawable temp = null;
		File file = new File(input);
		if(file.exists() == false)
			return temp;
		String ext = input.substring(input.lastIndexOf("."));
		if (ext.equalsIgnoreCase(".jpg") || ext.equalsIgnoreCase(".png")) {
			String file_path = IconDrawableManager.GetThumbnailPath(mActivity , input);
			Bitmap thumb_bitmap = null;
			if(file_path == null)
				thumb_bitmap = AbImageUtil.cutImg(file, 120, 120);
			else 
				thumb_bitmap = BitmapFactory.decodeFile(file_path);
			if(thumb_bitmap == null)
				thumb_bitmap = AbImageUtil.cutImg(file, 120, 120);
			Bitmap dd = CommonFunc.ResizeBitmap2fitDrawable(mActivity,thumb_bitmap);
			if(dd != null)
				temp = new BitmapDrawable(mActivity.getResources(), dd);
		} else if (ext.equalsIgnoreCase(".3gp") || ext.equalsIgnoreCase(".mp4")) {
			String file_path = IconDrawableManager.GetThumbnailPath(mActivity , input);
			Bitmap thumb_bitmap = null;
			if(file_path == null)
				thumb_bitmap = ThumbnailUtils.createVideoThumbnail(input,Thumbnails.MINI_KIND);
			else 
				thumb_bitmap = BitmapFactory.decodeFile(file_path);
			if(thumb_bitmap == null)
				thumb_bitmap = ThumbnailUtils.createVideoThumbnail(input,Thumbnails.MINI_KIND);
			Bitmap dd = CommonFunc.ResizeBitmap2fitDrawable(mActivity,thumb_bitmap);
			if(dd != null)
				temp = new BitmapDrawable(mActivity.getResources(), dd);
		} else if (ext.equalsIgnoreCase(".apk")) {
			// Package files get their icon from the package itself through CommonFunc.
			temp = CommonFunc.showUninstallAPKIcon(input,mActivity);
		}
		return temp;
	}

	/**
	 * The status is only logged. The redraw is posted to the handler and the method always returns
	 * 0.
	 */
	@Override
	public int IconCacheChangeNotify(int status) {
		Log.v(TAG, "IconCacheChangeNotify status:" + status);	
		mHandler.post(new Runnable(){
			@Override
			public void run() {		
				if (mListAdapter != null) {
					mListAdapter.notifyDataSetChanged();
				}
				RefreshItemCount();
			}});
		return 0;
	}
	public void RefreshIconDrawableManager(){
	}
	/**
	 * Picks the empty-state look for the mode: plain text in search, an icon with 24dp padding
	 * otherwise. It then shows either that view or the list, depending on the adapter count.
	 * INVISIBLE, not GONE, keeps both views' layout space. Nothing happens once uninit has cleared
	 * the adapter.
	 */
	public void RefreshItemCount(){
		if(mListAdapter != null){
			if (mCategorySubtypeMode == CommonIdDef.CATEGORY_SUBTYPE_MODE_SEARCHING){
				mNoItemImageView.setCompoundDrawables(null, null, null, null);  
				mNoItemImageView.setText(R.string.No_item_Searched);
			} else {
				Drawable drawablepic = mActivity.getResources().getDrawable(R.drawable.ic_file_empty_normal);
				// setCompoundDrawables draws using the drawable's bounds, so they are set to its
				// minimum size first.
				drawablepic.setBounds(0, 0, drawablepic.getMinimumWidth(), drawablepic.getMinimumHeight());
				mNoItemImageView.setCompoundDrawables(null, drawablepic, null, null);  
				mNoItemImageView.setCompoundDrawablePadding((int) AndroidHelper.convertDpToPixel(mActivity, 24f));
				mNoItemImageView.setGravity(Gravity.CENTER);
				mNoItemImageView.setText(R.string.No_item_display);
			}
			if (mListAdapter.getCount() == 0) {
				mNoItemImageView.setVisibility(View.VISIBLE);
				 mmSubTypesList.setVisibility(View.INVISIBLE);
			}
			else{
				mNoItemImageView.setVisibility(View.INVISIBLE);
				mmSubTypesList.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Res is the number of deleted items, and r is a path. With at least one deleted, the manager
	 * resyncs r, and the media scanner is asked to rescan it so the media index follows the
	 * change.
	 */
	@Override
	public int FileDeleteResultcb(int Res, String r) {
		Log.v(TAG, "FileDeleteResultcb path:" + r);
		Log.v(TAG, "FileDeleteResultcb count:" + Res);
		if (Res > 0) {
			mFileListManager.syncDir(r, true, null);
			MediaScannerConnection.scanFile(mActivity, new String[]{r}, null, null);
		}
		return 0;
	}
	/**
	 * Same resync as the delete result, for one or more crushed items, but without a media scan.
	 */
	@Override
	public int FileCrushResultcb(int Res, String r) {
		Log.v(TAG, "FileCrushResultcb path:" + r);
		Log.v(TAG, "FileCrushResultcb count:" + Res);
		if (Res > 0) {
			mFileListManager.syncDir(r, true, null);
		}
		return 0;
	}
	/**
	 * Selects all when the box reads checked after the click and clears all otherwise, then
	 * refreshes the footer and title through RefreshSelected.
	 */
	View.OnClickListener mActionBarSelectCheckcb = new OnClickListener() {
		@Override
		public void onClick(View v) {
			CheckBox box = (CheckBox)v;
			if(box.isChecked())
			{	
				box.setChecked(true);
				mFileListManager.SelectedAll();
			}
			else
			{	
				box.setChecked(false);
				mFileListManager.UnSelectedAll();
			}
			if (mListAdapter != null) {
				mListAdapter.notifyDataSetChanged();
			}
			RefreshSelected();
			CommonFunc.TA_Click("OnClick_Delete_All");
		}
	};
	private void setAllSelectBox(boolean isAllSelect) {
		if (cBox != null) {
			cBox.setChecked(isAllSelect);
		}
	}
    /**
     * Dispatches the normal-mode footer menu. Sort opens the dialog, and copy, cut, share and
     * delete enter their selection modes. The new-directory id is only logged.
     */
    FooterBarType.OnFooterItemClick mOnFooterItemClick = new FooterBarType.OnFooterItemClick() {
		@Override
		public void onFooterItemClick(View view, int id) {
			Log.v(TAG, "Click FooterBarMenu Item. Id = " + id);
			switch (id) {
			case CommonIdDef.FOOTBAR_ITEM_ID_SORT: {
				CommonFunc.TA_Click("OnClick_Sort");
				StartSortDialog();
				break;
			}
			case CommonIdDef.FOOTBAR_ITEM_ID_NEW_DIR: {
				CommonFunc.TA_Click("OnClick_New");
				break;
			}
			case CommonIdDef.FOOTBAR_ITEM_ID_COPY: {
				CommonFunc.TA_Click("OnClick_Copy");
				CategorySubtypeView.this.StartCopy();
				break;
			}
			case CommonIdDef.FOOTBAR_ITEM_ID_CUT: {
				CommonFunc.TA_Click("OnClick_Cut");
				CategorySubtypeView.this.StartCut();
				break;
			}
			case CommonIdDef.FOOTBAR_ITEM_ID_SHARE: {
				CommonFunc.TA_Click("OnClick_Share");
				CategorySubtypeView.this.StartShare();
				break;
			}
			case CommonIdDef.FOOTBAR_ITEM_ID_DELETE: {
				CommonFunc.TA_Click("OnClick_Delete");
				CategorySubtypeView.this.StartDelete();
				break;
			}
			case CommonIdDef.FOOTBAR_ITEM_ID_SHOW_HIDE_FILE:{
				CommonFunc.TA_Click("OnClick_Hide");
				// Toggles the show-hidden preference: if it reads true, false is saved; otherwise
				// true is saved. The default comes from the setting itself.
				boolean isHide = true;
				Preferences.getSharedPreferences();
				FileManagerSettings showHiddenPref = FileManagerSettings.SETTINGS_SHOW_HIDDEN;
                if (Preferences.getSharedPreferences().getBoolean(showHiddenPref.getId(), (Boolean)showHiddenPref.getDefaultValue())){
                	isHide = false;
                }
				try {
					// A type error while saving is only printed; the list is still reloaded below.
					Preferences.savePreference(FileManagerSettings.SETTINGS_SHOW_HIDDEN,isHide, false);
				} catch (InvalidClassException e) {
					e.printStackTrace();
				}
				CategorySubtypeView.this.StartTypeNormal();
				break;
			}
			default:
				break;
			}

		}
	};
	
    /**
     * Handles the Cancel/action pair shown in selection modes. Cancel just returns to normal mode.
     * Each action first collects the selected paths or items; with none selected it does nothing
     * and stays in selection mode. Otherwise BackToUpLevel restarts normal mode before the paste
     * flow, the delete dialog or the share dialog takes over.
     */
    FooterBarType.OnFooterItemClick mFuncCallClick = new FooterBarType.OnFooterItemClick() {
		@Override
		public void onFooterItemClick(View view, int id) {
			switch (id) {
			case CommonIdDef.FOOTBAR_BUTTON_ID_SHOW_CANCEL: {
				BackToUpLevel();
				break;
			}
			case CommonIdDef.FOOTBAR_BUTTON_ID_SHOW_COPY: {
				final String PressString[] = mFileListManager.GetSelectCurrentFileString();
				if(PressString.length >= 1) {
					BackToUpLevel();
					((FileManagerAppFrame)mActivity).listLocalPathPaste(null,Mode.paste, SelectMode.copy, PressString);
				}
				break;
			}
			case CommonIdDef.FOOTBAR_BUTTON_ID_SHOW_CUT:{
				final String PressString[] = mFileListManager.GetSelectCurrentFileString();
				if(PressString.length >= 1) {
					BackToUpLevel();
					((FileManagerAppFrame)mActivity).listLocalPathPaste(null,Mode.paste, SelectMode.cut, PressString);
					}
				break;
			}
			case CommonIdDef.FOOTBAR_BUTTON_ID_SHOW_DELETE: {
				final FileInfo PressFileInfo[] = mFileListManager.GetSelectCurrentFileInfo();
				if(PressFileInfo.length >= 1) {
					BackToUpLevel();
	    			FileDeleteDialog mFileDeleteDialog;
	    			mFileDeleteDialog = new FileDeleteDialog(mActivity,PressFileInfo);
	    			mFileDeleteDialog.show(mThis);
				}
				break;
			}
			case CommonIdDef.FOOTBAR_BUTTON_ID_SHOW_SHARE:{
				final FileInfo PressFileInfo[] = mFileListManager.GetSelectCurrentFileInfo();
				if(PressFileInfo.length >= 1) {
					BackToUpLevel();
					CommonFunc.shareDialog(mActivity,PressFileInfo);
				}
				break;
			}
			}
		}

	};
	
}
