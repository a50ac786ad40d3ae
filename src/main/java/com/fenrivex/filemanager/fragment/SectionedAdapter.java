/*
 * Binds a list of scanned file records to a pinned-header list, with one section per FileScanInfo
 * and exactly one row in each section. The header shows the record's last time as a date
 * description, a name built from its directory name and a type label picked by extension, and an
 * app icon loaded from assets. The row shows name and size and then either a nine-grid of the
 * record's image paths for picture extensions or a single type icon loaded with Picasso. Video and
 * APK icons come from GeticonByObject and are cached on the record through setRet, so the first
 * bind shows a generic icon and later binds show the cached one. A tap on a file opens it, and a
 * long press opens a share dialog and logs a click event.
 */
package com.fenrivex.filemanager.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fly.util.AbDateUtil;
import com.fenrivex.filemanager.bean.FileScanInfo;
import com.fenrivex.filemanager.db.DataOperation;
import com.fenrivex.filemanager.fragment.FileList.IconDrawableManager;
import com.fenrivex.filemanager.ui.policy.IntentsActionPolicy;
import com.fenrivex.filemanager.util.CommonFunc;
import com.fenrivex.filemanager.util.FileHelper;
import com.jaeger.ninegridimageview.NineGridImageView;
import com.jaeger.ninegridimageview.NineGridImageViewAdapter;
import com.squareup.picasso.Picasso;
import com.selrelio.filemanager.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import garratro.turboeditor.util.MimeTypeAll;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

public class SectionedAdapter extends SectionedBaseAdapter {
	/**
	 * The constructor stores the caller's list reference itself, so section N always shows element
	 * N of that list.
	 */
	List<FileScanInfo> FSlist = new ArrayList<FileScanInfo>();
	/**
	 * An Activity rather than a plain Context, because it is passed on to IntentsActionPolicy and
	 * CommonFunc dialogs.
	 */
	private Activity mContext;
	private LayoutInflater layoutInflater;

	public SectionedAdapter(Activity context, List<FileScanInfo> FSlist) {
		super();
		this.mContext = context;
		this.FSlist = FSlist;
		layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Binding reads FSlist directly by section, so these item lookups are not used to fetch data.
	 */
	@Override
	public Object getItem(int section, int position) {
		return null;
	}

	@Override
	public long getItemId(int section, int position) {
		return 0;
	}

	@Override
	public int getSectionCount() {
		return FSlist.size();
	}
	/**
	 * Every section holds one row, so getItemView ignores position and picks the record by section
	 * alone.
	 */
	@Override
	public int getCountForSection(int section) {
		return 1;
	}
	public View getItemView(int section, int position, View convertView,
			ViewGroup parent) {
		if (null == convertView) {
			convertView = layoutInflater.inflate(R.layout.item_sticky, parent,
					false);
		}
		final FileScanInfo fileScanInfo = FSlist.get(section);
		final File fileDetail = new File(fileScanInfo.getPATH());
		// 文件Name
		String fileName = fileDetail.getName();
		// 扩展名
		String ext = FilenameUtils.getExtension(fileName);

		final RelativeLayout ngl_file = ViewHolder.get(convertView,
				R.id.ngl_file);
		// Listeners are set again on every bind so that a recycled row acts on its current file
		// and not a previous one.
		ngl_file.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				IntentsActionPolicy.openFileSystemObject(
						mContext,
						FileHelper.createFileSystemObject(fileDetail), false,
						null, null);
			}
		});
		ngl_file.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View arg0) {
				LinkedList<File> files = new LinkedList<File>();
				files.add(fileDetail);
				CommonFunc.shareDialog(mContext, files);
				CommonFunc.TA_Click("LongPress_Share");
				return true;
			}
		});
		TextView nameLabel = ViewHolder.get(convertView, R.id.nameLabel);
		TextView detailLabel = ViewHolder.get(convertView, R.id.detailLabel);
		final ImageView icon = ViewHolder.get(convertView, com.fly.lib.R.id.icon);
		final NineGridImageView mNglContent = ViewHolder.get(convertView,
				R.id.ngl_images);
		nameLabel.setText(fileName);
		try {
			// 文件大小
			detailLabel.setText(
					new StringBuilder(String.valueOf(FileUtils
							.byteCountToDisplaySize(fileDetail.length())))
							.append("\t\t").toString());

		} catch (Exception e) {
			e.printStackTrace();
		}

		// getExtension returns the text after the last dot without the dot (for example "a.tar.gz"
		// gives "gz"), and List.contains compares it case-sensitively against each type table.
		if (Arrays.asList(MimeTypeAll.MIME_PICTURE).contains(ext)) {

			// The Handler is bound to the current thread's looper, so these visibility changes run
			// only after getItemView has returned.
			new Handler().post(new Runnable() {
				public void run() {
					ngl_file.setVisibility(View.GONE);
					mNglContent.setVisibility(View.VISIBLE);
				}
			});
			NineGridImageViewAdapter<String> mAdapter = new NineGridImageViewAdapter<String>() {
				@Override
				protected void onDisplayImage(Context co, ImageView imageView,
						String s) {
					// The background is set first so that a placeholder shows while Picasso
					// decodes a 100x100 center-cropped copy.
					imageView.setBackgroundResource(R.drawable.a_f);
					File file = new File(s);
					if (file.exists()) {

						Picasso.with(mContext).load(file).resize(100, 100)
								.centerCrop().error(R.drawable.ic_photo_normal)
								.into(imageView);
					} else {
						Picasso.with(mContext)
								.load(R.drawable.ic_photo_normal)
								.into(imageView);
					}
				}

				protected ImageView generateImageView(Context context) {

					return super.generateImageView(context);
				}

				// The index refers to the list that was passed to setImagesData, so it opens the
				// tapped image and not the row's main file.
				protected void onItemImageClick(Context context, int index,
						List<String> list) {
					File mfileDetail = new File(list.get(index));

					IntentsActionPolicy.openFileSystemObject(mContext,
							FileHelper.createFileSystemObject(mfileDetail),
							false, null, null);
				}

				protected void onItemLongImageClick(Context context, int index,
						List<String> list) {
					File mfileDetail = new File(list.get(index));
					LinkedList<File> files = new LinkedList<File>();
					files.add(mfileDetail);
					CommonFunc.shareDialog(mContext, files);
					CommonFunc.TA_Click("LongPress_Share");
				}
			};
			mNglContent.setAdapter(mAdapter);

			// The image data is posted after setAdapter, so the grid already has its adapter when
			// it renders the paths.
			new Handler().post(new Runnable() {
				public void run() {

					mNglContent.setImagesData(fileScanInfo.getimgUrls());
				}
			});
		} else {
			new Handler().post(new Runnable() {
				public void run() {
					ngl_file.setVisibility(View.VISIBLE);
					mNglContent.setVisibility(View.GONE);
				}
			});
			// Checks run in order and the first table that contains the extension decides the
			// icon; anything unmatched gets the unknown icon.
			if (Arrays.asList(MimeTypeAll.MIME_TEXT).contains(ext)) {

				Picasso.with(mContext).load(R.drawable.ic_txt_normal)
						.into(icon);
			} else if (Arrays.asList(MimeTypeAll.MIME_ARCHIVE).contains(ext)) {

				Picasso.with(mContext).load(R.drawable.ic_zip_normal)
						.into(icon);
			} else if (Arrays.asList(MimeTypeAll.MIME_MUSIC).contains(ext)) {

				Picasso.with(mContext).load(R.drawable.ic_music_normal)
						.into(icon);
			} else if (Arrays.asList(MimeTypeAll.MIME_VIDEO).contains(ext)) {

				new Handler().post(new Runnable() {
					public void run() {
						// On the first bind the thumbnail is built on the UI thread inside this
						// runnable and stored, but the generic icon is shown; a later bind of the
						// same record shows the stored drawable. A null result is stored as null,
						// so it is rebuilt on every bind.
						if (fileScanInfo.getRet() == null) {
							fileScanInfo.setRet(GeticonByObject(fileDetail
									.getPath()));
							Picasso.with(mContext)
									.load(R.drawable.ic_video_normal)
									.into(icon);
						} else {
							icon.setImageDrawable(fileScanInfo.getRet());
						}
					}
				});

			} else if (Arrays.asList(MimeTypeAll.MIME_APK).contains(ext)) {

				new Handler().post(new Runnable() {
					public void run() {
						if (fileScanInfo.getRet() == null) {
							fileScanInfo.setRet(GeticonByObject(fileDetail
									.getPath()));
							Picasso.with(mContext)
									.load(R.drawable.ic_apk_normal)
									.into(icon);
						} else {
							icon.setImageDrawable(fileScanInfo.getRet());
						}
					}
				});

			} else if (Arrays.asList(MimeTypeAll.MIME_PDF).contains(ext)) {

				Picasso.with(mContext).load(R.drawable.ic_pdf_normal)
						.into(icon);
			} else if (Arrays.asList(MimeTypeAll.MIME_PPT).contains(ext)) {

				Picasso.with(mContext).load(R.drawable.ic_ppt_normal)
						.into(icon);
			} else if (Arrays.asList(MimeTypeAll.MIME_DOC).contains(ext)) {

				Picasso.with(mContext).load(R.drawable.ic_doc_normal)
						.into(icon);
			} else if (Arrays.asList(MimeTypeAll.MIME_XSL).contains(ext)) {

				Picasso.with(mContext).load(R.drawable.ic_xls_normal)
						.into(icon);
			} else {

				Picasso.with(mContext).load(R.drawable.ic_unknown_normal)
						.into(icon);
			}
		}
		return convertView;
	}

	/**
	 * Returns null when the file does not exist or its extension is not .3gp, .mp4 or .apk;
	 * otherwise it returns a thumbnail or APK icon, or the matching default drawable.
	 */
	public Drawable GeticonByObject(String file1) {
		File file = new File(file1);
		Drawable ret = null;
		if (!file.exists()) {

		} else {

			// The substring keeps the dot, so "/x/clip.MP4" gives ".MP4", which then matches
			// ".mp4" ignoring case.
			String fileEnds = file1.substring(file1.lastIndexOf("."));
			if (fileEnds.equalsIgnoreCase(".3gp") || fileEnds.equalsIgnoreCase(".mp4")) {
				
				Bitmap temp = null;				
				String  path = IconDrawableManager.GetThumbnailPath(mContext, file1);
				
				if(path == null) {
					temp = ThumbnailUtils.createVideoThumbnail(file1, MediaStore.Video.Thumbnails.MINI_KIND);
				
				} else {
					temp = BitmapFactory.decodeFile(path);
				}
				
				// decodeFile returns null when the stored thumbnail path cannot be decoded, so the
				// frame is built straight from the video instead.
				if(null == temp) {
					temp = ThumbnailUtils.createVideoThumbnail(file1, MediaStore.Video.Thumbnails.MINI_KIND);
				}
				Bitmap bitmap = CommonFunc.ResizeBitmap2fitDrawable(mContext, temp);
				if (bitmap != null) {
					ret = new BitmapDrawable(mContext.getResources(), bitmap);
				}
				
				
				if (ret == null) {
					ret = mContext.getResources().getDrawable(R.drawable.ic_video_normal);
				}
				
			} else if (fileEnds.equalsIgnoreCase(".apk")) {
				// If no icon can be read from the package file, the generic APK drawable is used.
				Drawable apk = CommonFunc.showUninstallAPKIcon(file1, mContext);
				if (apk == null) {
					ret = mContext.getResources().getDrawable(R.drawable.ic_apk_normal);
					
				} else {
					ret = CommonFunc.showUninstallAPKIcon(file1, mContext);
				}
			} 
		}
		return ret;	
		
	}

	@Override
	public View getSectionHeaderView(int section, View convertView,
			ViewGroup parent) {
		if (null == convertView) {
			convertView = layoutInflater.inflate(R.layout.item_sticky_header,
					parent, false);
		}
		final FileScanInfo AppDirs = FSlist.get(section);

		final File fileDetail = new File(AppDirs.getPATH());
		// 文件Name
		String fileName = fileDetail.getName();
		// 扩展名
		String ext = FilenameUtils.getExtension(fileName);
		TextView category_item_time = ViewHolder.get(convertView,
				R.id.category_item_time);
		try {
			// getLAST is first formatted as a full date-time string and then turned into a
			// description in month-day-hour-minute form; on any exception the recycled header
			// keeps its old text.
			category_item_time.setText(AbDateUtil.formatDateStr2Desc(AbDateUtil
					.getStringByFormat(AppDirs.getLAST(),
							AbDateUtil.dateFormatYMDHMS),
					AbDateUtil.dateFormatMDHM));
		} catch (Exception e) {
		}

		// Pictures and unlisted types keep an empty label, so only the suffix is substituted.
		String typename = "";

		if (Arrays.asList(MimeTypeAll.MIME_TEXT).contains(ext)) {
			typename = "文本";
		} else if (Arrays.asList(MimeTypeAll.MIME_MUSIC).contains(ext)) {
			typename = "音频";
		} else if (Arrays.asList(MimeTypeAll.MIME_VIDEO).contains(ext)) {
			typename = "视频";
		} else if (Arrays.asList(MimeTypeAll.MIME_APK).contains(ext)) {
			typename = "安装包";
		} else if (Arrays.asList(MimeTypeAll.MIME_ARCHIVE).contains(ext)) {
			typename = "压缩包";
		}

		TextView category_item_nam = ViewHolder.get(convertView,
				R.id.category_item_nam);
		try {

			// The pattern is the part of getDIRECT_NAME before the first "&" with its first 6
			// characters removed; for example "abcdefSaved %s&tail" becomes "Saved %s". A shorter
			// string throws, and the catch leaves the old text in place.
			String DIR_NAME = AppDirs.getDIRECT_NAME().split("&")[0].substring(
					6);

			category_item_nam.setText(String.format(DIR_NAME,
					new StringBuilder(String.valueOf(typename)).append("文件")
							.toString()));
		} catch (Exception e) {
		}
		ImageView category_item_image = ViewHolder.get(convertView,
				R.id.category_item_image);
		try {
			// The asset name is the owning app's package name plus ".png"; a missing asset falls
			// back to the folder icon through error(), and a failed app lookup is caught.
			String url = "file:///android_asset/app_icon/"
					+ DataOperation.getApps(AppDirs.getAPP_ID())
							.getPACKAGE_NAME() + ".png";

			Picasso.with(mContext).load(url)
					.error(R.drawable.file_icon_folder)
					.into(category_item_image);

		} catch (Exception e) {
		}
		return convertView;
	}

	/**
	 * Looks up child views by id and keeps them in a SparseArray read from the row's tag, so
	 * repeated gets on a row can reuse an earlier lookup.
	 */
	private static class ViewHolder {
		@SuppressWarnings("unchecked")
		public static <T extends View> T get(View view, int id) {
			// When the tag holds no array, a new one is made for this lookup.
			SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
			if (null == viewHolder) {
				viewHolder = new SparseArray<View>();
			}
			View childView = viewHolder.get(id);
			if (null == childView) {
				childView = view.findViewById(id);
				viewHolder.put(id, childView);
			}
			// The cast is unchecked; a caller that asks for the wrong view type gets a
			// ClassCastException at its own assignment.
			return (T) childView;
		}
	}
}
