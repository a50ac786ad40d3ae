/*
 * Shows a list of SmbInfo entries (hosts, folders and files) as a name with an icon chosen from
 * the entry kind and its path extension. getView and getCount read SmbInfos. The filter searches
 * orig, the list given at construction, and publishResults replaces SmbInfos with the matches, so
 * each new filter starts again from the full list. The base ArrayAdapter is given no objects,
 * which is why getCount and getItem are overridden to use SmbInfos. loadImage separately decodes a
 * scaled-down bitmap from an SMB path, using auth and the px size through calculateInSampleSize.
 */
package com.fenrivex.filemanager.smbstreamer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrivex.filemanager.bean.SmbInfo;
import com.squareup.picasso.Picasso;
import com.selrelio.filemanager.R;

import java.util.Arrays;
import java.util.LinkedList;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

import org.apache.commons.io.FilenameUtils;

import garratro.turboeditor.util.MimeTypeAll;

/**
 * A list of SmbInfo with a type icon per item, filterable by name.
 */
public class NormalListAdapter extends ArrayAdapter<SmbInfo> {
    /**
     * Credentials used to open SmbFile instances in loadImage.
     */
    NtlmPasswordAuthentication auth;
    /**
     * The list currently shown. It starts as the same object as orig and is replaced by each
     * published filter result.
     */
    private LinkedList<SmbInfo> SmbInfos;
    /**
     * The same list object passed in, not a copy; every filter pass searches it.
     */
    private final LinkedList<SmbInfo> orig;
    private final LayoutInflater inflater;
    private CustomFilter customFilter;
    /**
     * Target thumbnail edge in pixels, used as both the requested width and height in loadImage.
     */
    int px;
    Context mcontext;
    Streamer s;

    public NormalListAdapter(Context context, LinkedList<SmbInfo> SmbInfos,
            NtlmPasswordAuthentication auth) {
        super(context, R.layout.item_file_list);
        this.SmbInfos = SmbInfos;
        mcontext = context;
        this.orig = SmbInfos;
        inflater = LayoutInflater.from(context);
        this.auth = auth;
        // For example, at 480 dpi the value is 80 * (480 / 160f) = 240 px.
        Resources res = mcontext.getResources();
        // 80dp converted to pixels
        px = (int) (80 * (res.getDisplayMetrics().densityDpi / 160f));

        s = Streamer.getInstance();
    }

    public static class ViewHolder {
        public TextView nameLabel;
        public TextView detailLabel;
        public ImageView icon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        SmbInfo smbInfo;
        ViewHolder holder;
        // A new row is inflated and its found views are cached in a ViewHolder stored as the tag.
        // A recycled row reuses that tag, and both branches then bind the same name and icon.
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_netfile_list, null);
            holder = new ViewHolder();

            holder.nameLabel = (TextView) view.findViewById(android.R.id.text1);
            holder.icon = (ImageView) view.findViewById(android.R.id.icon);
            view.setTag(holder);

            smbInfo = SmbInfos.get(position);
            String name = smbInfo.getName();
            setIcon(holder, smbInfo);
            holder.nameLabel.setText(name);

        } else {
            // A recycled view comes from this adapter's own inflation, so its tag is always the
            // ViewHolder set above.
            holder = (ViewHolder) convertView.getTag();

            smbInfo = SmbInfos.get(position);
            String name = smbInfo.getName();
            setIcon(holder, smbInfo);
            holder.nameLabel.setText(name);
        }

        return view;
    }

    @Override
    public int getCount() {
        return SmbInfos.size();
    }

    @Override
    public SmbInfo getItem(int position) {
        return SmbInfos.get(position);
    }

    /**
     * Non-files get the host icon or the folder icon. Files are checked against the MimeTypeAll
     * extension arrays in this order, the first match wins, and anything unmatched gets the
     * unknown icon. List.contains compares exactly, so "PDF" only matches if that exact spelling
     * is in an array.
     */
    private void setIcon(ViewHolder viewHolder, SmbInfo smbInfo) {
        String ext = FilenameUtils.getExtension(smbInfo.getPath());
        if (!smbInfo.isFile) {
            if (smbInfo.isHost) {
                Picasso.with(mcontext).load(R.drawable.action_button_ftp_normal)
                        .into(viewHolder.icon);
            }
            else {
                Picasso.with(mcontext).load(R.drawable.file_icon_folder).into(viewHolder.icon);
            }
        }
        else if (Arrays.asList(MimeTypeAll.MIME_TEXT).contains(ext)) {
            Picasso.with(mcontext).load(R.drawable.ic_txt_normal).into(viewHolder.icon);
        }
        else if (Arrays.asList(MimeTypeAll.MIME_ARCHIVE).contains(ext)) {
            Picasso.with(mcontext).load(R.drawable.ic_zip_normal).into(viewHolder.icon);
        }
        else if (Arrays.asList(MimeTypeAll.MIME_MUSIC).contains(ext)) {
            Picasso.with(mcontext).load(R.drawable.ic_music_normal).into(viewHolder.icon);
        }
        else if (Arrays.asList(MimeTypeAll.MIME_PICTURE).contains(ext)) {
            Picasso.with(mcontext).load(R.drawable.ic_photo_normal).into(viewHolder.icon);
        }
        else if (Arrays.asList(MimeTypeAll.MIME_VIDEO).contains(ext)) {
            Picasso.with(mcontext).load(R.drawable.ic_video_normal).into(viewHolder.icon);
        }
        else if (Arrays.asList(MimeTypeAll.MIME_APK).contains(ext)) {
            Picasso.with(mcontext).load(R.drawable.ic_apk_normal).into(viewHolder.icon);
        }
        else if (Arrays.asList(MimeTypeAll.MIME_PDF).contains(ext)) {
            Picasso.with(mcontext).load(R.drawable.ic_pdf_normal).into(viewHolder.icon);
        }
        else if (Arrays.asList(MimeTypeAll.MIME_PPT).contains(ext)) {
            Picasso.with(mcontext).load(R.drawable.ic_ppt_normal).into(viewHolder.icon);
        }
        else if (Arrays.asList(MimeTypeAll.MIME_DOC).contains(ext)) {
            Picasso.with(mcontext).load(R.drawable.ic_doc_normal).into(viewHolder.icon);
        }
        else if (Arrays.asList(MimeTypeAll.MIME_XSL).contains(ext)) {
            Picasso.with(mcontext).load(R.drawable.ic_xls_normal).into(viewHolder.icon);
        }
        else {
            Picasso.with(mcontext).load(R.drawable.ic_unknown_normal).into(viewHolder.icon);
        }
    }

    /**
     * Returns the power of two used to shrink the decoded image. For example, with outHeight 1000,
     * outWidth 800 and 240 for both requests, the halves are 500 and 400. At 1 both exceed 240, so
     * the size becomes 2; at 2, 400/2 = 200 is not above 240, so 2 is returned and the decode
     * yields 500x400.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image already within both requested bounds keeps a sample size of 1.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and
            // keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Two passes: the first reads only the dimensions, the second decodes at the computed sample
     * size. Any Exception returns the bundled photo icon's bitmap instead; OutOfMemoryError is not
     * an Exception, so it propagates to the caller.
     */
    public Bitmap loadImage(String path) throws OutOfMemoryError {
        try {
            Bitmap bitmap = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            /*
             * When being used for memory-constrained devices, decoding with the
             * Bitmap.Config. RGB_565 config may be preferable to the default
             * ARGB_8888
             */
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            SmbFile mFile = new SmbFile(path, auth);
            /*
             * Only load border information at first
             */
            options.inJustDecodeBounds = true;
            // In bounds-only mode decodeStream returns null and only fills outWidth and outHeight.
            SmbFileInputStream mStream = new SmbFileInputStream(mFile);
            BitmapFactory.decodeStream(mStream, null, options);
            mStream.close();
            /* Decode it according to thumbnail size to create a thumbnail */
            options.inSampleSize = calculateInSampleSize(options, px, px);

            options.inJustDecodeBounds = false;

            // A new stream is opened because the first one was consumed and closed by the bounds
            // pass.
            mStream = new SmbFileInputStream(mFile);
            bitmap = BitmapFactory.decodeStream(mStream, null, options);
            mStream.close();

            return bitmap;
        } catch (Exception e) {
            // The fallback relies on ic_photo_normal loading as a BitmapDrawable for the cast
            // below.
            Drawable photo = ContextCompat.getDrawable(mcontext, R.drawable.ic_photo_normal);
            return ((BitmapDrawable) photo).getBitmap();
        }
    }

    @Override
    public Filter getFilter() {
        // Created lazily once and reused for every later getFilter call.
        if (customFilter == null) {
            customFilter = new CustomFilter();
        }
        return customFilter;
    }

    private class CustomFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null or empty constraint restores the full original list. Otherwise matching is a
            // case-insensitive substring test, so "Doc" matches "mydocs.txt".
            if (constraint != null && constraint.length() != 0) {
                LinkedList<SmbInfo> nHolderList = new LinkedList<SmbInfo>();
                for (SmbInfo h : orig) {
                    if (h.getName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        nHolderList.add(h);
                    }
                }

                results.values = nHolderList;
                results.count = nHolderList.size();
            }
            else {
                results.values = orig;
                results.count = orig.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Swapping the reference and notifying makes getView and getCount use the filtered
            // list; orig is left untouched.
            SmbInfos = (LinkedList<SmbInfo>) results.values;
            notifyDataSetChanged();
        }
    }

}
