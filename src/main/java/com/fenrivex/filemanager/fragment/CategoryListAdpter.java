/*
 * Backs the category list with a fixed set of seven rows, one per entry of Item. For each position
 * getView takes the category id from Item and looks up the matching ItemSet row for its icon and
 * label. It then asks the FilelistManager for that category's file count. Item sets the display
 * order and count, while ItemSet is searched by id, so the two arrays may be ordered differently.
 */
package com.fenrivex.filemanager.fragment;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrivex.filemanager.providers.FilelistManager;
import com.fenrivex.filemanager.util.AndroidHelper;
import com.fenrivex.filemanager.util.CommonIdDef;
import com.selrelio.filemanager.R;

public class CategoryListAdpter extends BaseAdapter{
	
	class ViewHolder{	
		TextView text;
		ImageView icon;
		TextView num;		
	}
	
	Activity mActivity = null;
	FilelistManager mlistManager = null;
	
	/**
	 * One row per category: id, icon drawable, label string and color drawable. getView matches on
	 * column 0 and reads columns 1 and 2.
	 */
	int[][] ItemSet = {
		      //ID   Drawable   Text   Color
			  {CommonIdDef.CATEGORY_ITEM_ID_PICTURE, R.drawable.ic_filemanager_photo_normal, R.string.CategoryItemPic, R.drawable.color_image},
	          {CommonIdDef.CATEGORY_ITEM_ID_MUSIC, R.drawable.ic_filemanager_music_normal, R.string.CategoryItemMusic, R.drawable.color_audio},	
	          {CommonIdDef.CATEGORY_ITEM_ID_VIDEO, R.drawable.ic_filemanager_video_normal, R.string.CategoryItemVideo, R.drawable.color_video},
	          {CommonIdDef.CATEGORY_ITEM_ID_PACKAGE, R.drawable.ic_filemanager_apk_normal, R.string.CategoryItemApk, R.drawable.color_apk},
	          {CommonIdDef.CATEGORY_ITEM_ID_TEXT, R.drawable.ic_filemanager_file_normal, R.string.CategoryItemText, R.drawable.color_document},
	          {CommonIdDef.CATEGORY_ITEM_ID_ZIP, R.drawable.ic_filemanager_zip_normal, R.string.CategoryItemZip, R.drawable.color_zip},
	          {CommonIdDef.CATEGORY_ITEM_ID_APP, R.drawable.market, R.string.CategoryItemApp, R.drawable.color_zip}	        	  	          	          	          		          		          	          
	 };
	 
	 private int[] Item = {CommonIdDef.CATEGORY_ITEM_ID_PICTURE,
	                       CommonIdDef.CATEGORY_ITEM_ID_MUSIC,
	                       CommonIdDef.CATEGORY_ITEM_ID_VIDEO,
	                       CommonIdDef.CATEGORY_ITEM_ID_PACKAGE,
	                       CommonIdDef.CATEGORY_ITEM_ID_TEXT,
	                       CommonIdDef.CATEGORY_ITEM_ID_ZIP,
	                       CommonIdDef.CATEGORY_ITEM_ID_APP};
	
	public CategoryListAdpter(Activity main, FilelistManager listMgr)
	{			
		mActivity = main;		
		mlistManager = listMgr;
	}

    @Override
    public int getCount() {
	    // Count follows Item, so a new category needs an entry in both Item and ItemSet.
	    return Item.length;
    }

    @Override
    public Object getItem(int position) {
	    // getItem and getItemId both just echo the position.
	    return position;
    }

    @Override
    public long getItemId(int id) {
	    return id;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {  
		ViewHolder holder = null;
		if(convertView == null) {
			convertView=LayoutInflater.from(mActivity).inflate(R.layout.category_mainview_item, null);
			holder = new ViewHolder();
			holder.text=(TextView)convertView.findViewById(R.id.category_item_text);
			holder.icon=(ImageView)convertView.findViewById(R.id.category_item_image);
			holder.num=(TextView)convertView.findViewById(R.id.category_item_num);
			convertView.setTag(holder);
			
			// Row height is fixed at 100dp, converted to pixels for the device density, and set
			// only on first inflation; recycled rows keep it.
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 
				(int) AndroidHelper.convertDpToPixel(mActivity, 100.0F));
		    convertView.setLayoutParams(param);		    
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

        int id = Item[position];
        
        // Linear search of ItemSet by id; with no match both resources stay 0.
        int text_res = 0, image_res = 0;
        for(int[] itemT : ItemSet){
        	if(itemT[0] == id)
        	{
        	    text_res = itemT[2];
        		image_res = itemT[1];
        	    break;
        	}
        }
        
        holder.icon.setImageResource(image_res);
        // Without a list manager the count shows the CategoryNumNone text and the label is left
        // unset.
        if(mlistManager != null)
        {        
            String text = mActivity.getResources().getString(text_res);        	
        	holder.text.setText(text);        	        	
        	try{
		       // Position 6 is the app entry, the last in Item, and shows a fixed label instead of
		       // a count, so reordering Item means changing this index. An exception from
		       // GetFileCount is swallowed and leaves the count text as it was.
		       if(position != 6)
			       holder.num.setText(String.valueOf(mlistManager.GetFileCount(id)));
			   else
				   holder.num.setText("装机必备");
        	}catch(Exception e){}        	
        } else {
        	holder.num.setText(R.string.CategoryNumNone);
        }
        
        // The row's view id is the category id, not the position.
        convertView.setId(id);   
        return convertView;
    }
}
