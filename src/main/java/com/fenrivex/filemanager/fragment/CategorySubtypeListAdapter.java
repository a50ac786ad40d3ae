/*
 * Lists files through a FilelistManager in one of several modes set by SetAdapterMode. Mode 2
 * prepends a search row, mode 3 lists the manager's search results, mode 4 lists its selection
 * with check boxes, and other modes list the current working files. Each file row is a
 * DrawableText2ItemView showing name, size, modified time and an icon from the shared
 * IconDrawableManager.
 */
package com.fenrivex.filemanager.fragment;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrivex.filemanager.fragment.FileList.IconDrawableManager;
import com.fenrivex.filemanager.preferences.FileManagerSettings;
import com.fenrivex.filemanager.preferences.Preferences;
import com.fenrivex.filemanager.providers.FilelistManager;
import com.fenrivex.filemanager.util.CommonFunc;
import com.fenrivex.filemanager.util.CommonIdDef;
import com.fenrivex.filemanager.util.FileInfo;
import com.selrelio.filemanager.R;

import flydroid.widget.item.DrawableText2Item;
import flydroid.widget.item.Item;
import flydroid.widget.itemview.DrawableText2ItemView;

public class CategorySubtypeListAdapter extends BaseAdapter{	

	Activity mActivity = null;
	FilelistManager mFileListManager = null;
	int mFileType = 0;
	int mAdapterType = 0;
	
	
	View mSearchButton = null;
	
	
	public CategorySubtypeListAdapter(Activity main, FilelistManager m, int type, IconDrawableManager h){
		mActivity = main;
		mFileListManager = m;
		mFileType = type;
		mIconDrawableManager = h;
	}
	
	/**
	 * Swaps the backing manager; notifyDataSetChanged is not called here.
	 */
	public void ChargeFilelist(FilelistManager m)
	{
		mFileListManager = m;
	}
	
    @Override
    public int getCount() { 	
    	int AddItemNum = 0;   	
    	
    	// Modes 0 and 1 add nothing, and mode 2 adds the search row, so 10 working files give 11
    	// rows. Mode 3 returns the search list size directly. Any other mode, 4 included, uses the
    	// working file count.
    	switch(mAdapterType){
    	case 0:
    	case 1:
    	    AddItemNum = 0;
    	    break;
    	case 2:
    		AddItemNum = 1; // add search button
    		break;
    	case 3:
    		return mFileListManager.getSearchList().size();	
    	default:
    		break;
    	}
    	
    	return (mFileListManager != null ? mFileListManager.GetWorkingFileCount() + AddItemNum : 0);
    }

    @Override
    public Object getItem(int position) {
	    return null;
    }
    
    public void SetAdapterMode(int type)
    {
    	mAdapterType = type;    	
    }
    
    public int GetAdapterMode()
    {
    	return mAdapterType;
    }

    @Override
    public long getItemId(int position) { 
	    return 0;
    }
       
    class ViewHolder{
    	TextView createTime, filename;
    	ImageView icon;
    	CheckBox checkbox;
    }    
    
    IconDrawableManager mIconDrawableManager = null;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		int AddItemNum = 0;
		
		switch(mAdapterType)
		{		
		case 0:			
			break;
		case 1:
			break;
		case 2:
			// The search row is inflated once and reused on every call. Its id SEARCH_ITEM_POSITON
			// lets it be recognised when handed back as convertView.
			if(position == 0) 
			{
				if(mSearchButton == null) {
					mSearchButton = LayoutInflater.from(mActivity).inflate(R.layout.searchview_mask, null);									
				}
					
				mSearchButton.setId(CommonIdDef.SEARCH_ITEM_POSITON);
				
				return mSearchButton;
			} else {
				// Later positions shift down by one, so list position 3 reads file index 2.
				position --; //skip search button
			}
			break;
		default:
			break;
	    }
				
		DrawableText2Item item;		
		
		// AddItemNum stays 0 here, so the file index is the position after the search-row shift.
		int mItemPositon = position - AddItemNum;		
		
		if(convertView != null) {	
			// A recycled search row is not a DrawableText2ItemView, so it is dropped to force a
			// fresh row before the cast below.
			if(convertView.getId() == CommonIdDef.SEARCH_ITEM_POSITON) //replace with a correct view before create view 
				convertView = null;			
		}
		
		FileInfo fileInfo = null;
		if(mAdapterType == 3)
			fileInfo = mFileListManager.getSearchList().get(mItemPositon);
		else if(mAdapterType == 4)
			fileInfo = mFileListManager.getSelectList().get(mItemPositon);
		else
		    fileInfo = mFileListManager.getCurrentFileInfo(mItemPositon);
		
		if(fileInfo != null) { 

		    String filename = fileInfo.GetFileName();
									
		    item = new DrawableText2Item(filename);
		    item.mSubText = CommonFunc.FormetFileSize(fileInfo.GetFileSize()) + "|" + 
		    CommonFunc.CreateTimeFormat(fileInfo.GetModifyTime());				    				    		    								    
										    
		    item.leftDrawable = mIconDrawableManager.getIcon(fileInfo.GetFullPath());

		    // Only mode 4 shows check mode; the checked state always comes from the file's
		    // mSelected flag.
		    if(mAdapterType == 4)
        	   item.setTypeMode(Item.Type.CHECK_MODE);
            else
        	   item.setTypeMode(Item.Type.NORMAL_MODE);	        
		    
		    item.setChecked(fileInfo.mSelected);
				
		    if(convertView == null) { 
		        DrawableText2ItemView itemview = (DrawableText2ItemView)item.newView(mActivity, null);
		        itemview.prepareItemView();
		        convertView = itemview;
		    } else {
			    Log.v("tag", "positon " + mItemPositon + " convertView is not null, " + convertView);
		    }
				
		    DrawableText2ItemView itemView = (DrawableText2ItemView)convertView;
		    itemView.setObject(item);		

		    // Dot-prefixed names are dimmed to half opacity when the show-hidden setting is on.
		    // Other names are reset to full opacity, since a recycled row may still carry an
		    // earlier dim.
		    if(filename.startsWith(".")) {
		    	Preferences.getSharedPreferences();
		    	FileManagerSettings setting = FileManagerSettings.SETTINGS_SHOW_HIDDEN; 
		        if(Preferences.getSharedPreferences().getBoolean(setting.getId(), (Boolean) setting.getDefaultValue()))		    	
		    	    convertView.setAlpha((float) 0.5);
		    } else {
		    	convertView.setAlpha(1);
		    }
	    } 
		
		convertView.setId(mItemPositon);				
		return convertView;
	}
}
