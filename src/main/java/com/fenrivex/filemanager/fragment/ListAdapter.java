/*
 * Shows AppScanMap entries in a list, one row each, with an app icon loaded by Picasso and a label
 * cut from the entry's DIRECT_NAME. The add, insert, remove and clear helpers change the list
 * given to the constructor or setList itself. They notify the view after each change.
 */
package com.fenrivex.filemanager.fragment;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrivex.filemanager.bean.AppScanMap;
import com.fenrivex.filemanager.db.DataOperation;
import com.squareup.picasso.Picasso;
import com.selrelio.filemanager.R;

import java.util.List;

public class ListAdapter extends BaseAdapter {

	private Activity mContext;
	private List<AppScanMap> mItems;
	private LayoutInflater layoutInflater;

	public List<AppScanMap> getList() {
		return mItems;
	}

	/**
	 * setList does not call notifyDataSetChanged.
	 */
	public void setList(List<AppScanMap> list) {
		mItems = list;
	}

	public ListAdapter(Activity context, List<AppScanMap> list) {
		mContext = context;
		mItems = list;
		layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public AppScanMap getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View item = convertView;
		if (item == null) {
			item = layoutInflater.inflate(R.layout.category_mainviewapp_item,
					parent, false);
		}

		AppScanMap AppDirs = mItems.get(position);

		TextView text = ViewHolder.get(item, R.id.category_item_text);
		ImageView icon = ViewHolder.get(item, R.id.category_item_image);

		// A recycled row is cleared first, so a row that fails below shows nothing of its last row.
		text.setText("");
		// Cancels any Picasso load still pending for this ImageView, since a load started for the
		// row's earlier entry could otherwise finish into it after recycling.
		Picasso.with(mContext).cancelRequest(icon);
		icon.setImageDrawable(null);
		try {
			// Icon comes from assets/app_icon/<package>.png, and a missing asset shows the folder
			// icon. With no AppInfo for APP_ID, getApps returns null. The exception is swallowed,
			// and what it left unset stays cleared.
			String url = "file:///android_asset/app_icon/" + DataOperation.getApps(AppDirs.getAPP_ID()).getPACKAGE_NAME()+".png";
			Picasso.with(mContext)
					       .load(url)
					       .error(R.drawable.file_icon_folder)
					       .into(icon);		
			
			// Label is the text before the first "&" with its first six characters dropped:
			// "abcdefDocs&x" gives "Docs". Fewer than six characters throws and leaves the label
			// empty.
			String DIR_NAME = AppDirs.getDIRECT_NAME().split("&")[0].substring(6);
			
			// The label is used as a format string with "" as argument, so a "%s" in it becomes
			// empty; a malformed "%" sequence throws and is swallowed.
			text.setText(String.format(DIR_NAME, ""));
		} catch (Exception e) {
		}

		return item;
	}

	public void add(AppScanMap item) {
		mItems.add(item);
		notifyDataSetChanged();
	}

	/**
	 * Each add already notifies, so this notifies once per element plus once at the end.
	 */
	public void addAll(List<AppScanMap> mItems) {
		for (int i = 0; i < mItems.size(); i++) {
			add(mItems.get(i));
		}
		notifyDataSetChanged();
	}

	public void insert(AppScanMap item, int index) {
		mItems.add(index, item);
		notifyDataSetChanged();
	}

	public void remove(AppScanMap item) {
		if (mItems.remove(item)) {
			notifyDataSetChanged();
		}
	}

	public void clear() {
		mItems.clear();
		notifyDataSetChanged();
	}

	private static class ViewHolder {
		/**
		 * Returns the child with the given id, taken from a SparseArray in the view's tag when one
		 * is there, otherwise found with findViewById.
		 */
		public static <T extends View> T get(View v, int id) {
			SparseArray<View> viewHolder = (SparseArray<View>) v.getTag();
			if (viewHolder == null) {
				viewHolder = new SparseArray<View>();
			}
			View childView = viewHolder.get(id);
			if (childView == null) {
				childView = v.findViewById(id);
				viewHolder.put(id, childView);
			}
			return (T) childView;
		}
	}
}
