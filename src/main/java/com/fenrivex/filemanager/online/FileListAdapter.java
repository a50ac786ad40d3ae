/*
 * Binds OnlineFileInfo entries to rows inflated from file_list_fileentry. getView reuses a
 * recycled row when one is offered and still resets the icon, title and text every time, so a
 * reused row never shows another entry's data.
 */
package com.fenrivex.filemanager.online;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrelio.filemanager.R;

import java.util.List;

/**
 * Rows over a list of cloud entries: icon, name, and the modification date (plus size for files).
 * The list is held live, so changes show after notifyDataSetChanged().
 */
public class FileListAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<OnlineFileInfo> mList;
	private final FileListAdapterItemClick mItemClick;

	public FileListAdapter(Context context, List<OnlineFileInfo> list, FileListAdapterItemClick itemClick) {
		mContext = context;
		mList = list;
		mItemClick = itemClick;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row's position is its id, so ids follow the order of the list and change when
		// entries are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflate only when no recycled row is offered; the fields below are filled in either
		// case.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.file_list_fileentry, parent, false);
		}
		// A folder shows only its date. A file adds its size, which the platform Formatter turns
		// into readable units.
		OnlineFileInfo info = mList.get(position);
		((ImageView) convertView.findViewById(R.id.f_icon)).setImageResource(
				info.mIsFolder ? R.drawable.file_icon_folder : R.drawable.ic_file_normal);
		((TextView) convertView.findViewById(R.id.f_title)).setText(info.mfileName);
		((TextView) convertView.findViewById(R.id.f_text)).setText(info.mIsFolder ? info.mModificationDate
				: info.mModificationDate + "  " + Formatter.formatFileSize(mContext, info.mFileSize));
		return convertView;
	}
}
