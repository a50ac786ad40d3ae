/*
 * Backs a file list view: the constructor puts a header folder entry at the front of the supplied
 * list, getView fills recycled rows through a ViewHolder, and setIcon picks each row's icon from
 * the entry's folder flag or file extension. Icons come from Picasso for drawables, assets and
 * picture files, or from GeticonByObject for video thumbnails and APK icons built on the calling
 * thread. getCount and getItem read fileDetails, which CustomFilter swaps for a name-filtered copy
 * of orig, so filtering changes which rows the list shows.
 */
package garratro.turboeditor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.provider.MediaStore.Video.Thumbnails;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrivex.filemanager.bean.AppScanMap;
import com.fenrivex.filemanager.db.DataOperation;
import com.fenrivex.filemanager.fragment.FileList.IconDrawableManager;
import com.fenrivex.filemanager.util.CommonFunc;
import com.squareup.picasso.Picasso;
import com.selrelio.filemanager.R;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;

import org.apache.commons.io.FilenameUtils;

import garratro.turboeditor.util.MimeTypeAll;

public class AdapterDetailedList extends ArrayAdapter<AdapterDetailedList.FileDetail> {
    Context mcontext;
    AppScanMap mAppDirs;
    private CustomFilter customFilter;
    /**
     * The unfiltered list; it is the same object passed to the constructor, so it also holds the
     * header entry added there, and every filter result is taken from it.
     */
    private final LinkedList<FileDetail> orig;

    /**
     * List the rows are drawn from; it starts as orig and is replaced by each filter result in
     * publishResults.
     */
    private LinkedList<FileDetail> fileDetails;
    private final LayoutInflater inflater;

    /**
     * Mutates the caller's list by inserting a header entry at index 0. Its dateModified is empty,
     * so FileDetail marks it a folder; when not at root it carries the DIR_NAME of mAppDirs, which
     * setIcon matches to show the app icon.
     */
    public AdapterDetailedList(final Context context, final LinkedList<FileDetail> fileDetails, final boolean isRoot, final AppScanMap mAppDirs) {
        super(context, R.layout.item_file_list, fileDetails);
        this.fileDetails = fileDetails;
        this.mcontext = context;
        this.mAppDirs = mAppDirs;
        orig = fileDetails;
        inflater = LayoutInflater.from(context);
        if (!isRoot)
            this.fileDetails.addFirst(new FileDetail(mAppDirs.getDIR_NAME(), context.getString(R.string.folder), "", ""));
        else
            this.fileDetails.addFirst(new FileDetail(context.getString(R.string.home), context.getString(R.string.folder), "", ""));
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(final int position, View convertView,
                        final ViewGroup parent) {

        // Only a freshly inflated row gets a new ViewHolder stored as its tag; a recycled row
        // reuses the holder from its tag, and both branches then rebind name, icon and the
        // size/date line for the current position.
        if (convertView == null) {
            // General ListView optimization code.
            convertView = inflater.inflate(R.layout.item_file_list, null);

            final ViewHolder hold = new ViewHolder();
            hold.nameLabel = (TextView) convertView.findViewById(android.R.id.text1);
            hold.detailLabel = (TextView) convertView.findViewById(android.R.id.text2);
            hold.icon = (ImageView) convertView.findViewById(android.R.id.icon);
            convertView.setTag(hold);
            FileDetail fileDetail = fileDetails.get(position);
            final String fileName = fileDetail.getName();
            setIcon(hold, fileDetail);
            hold.nameLabel.setText(fileName);
            // For a folder entry the date is empty, so the line shows only the size text followed
            // by two tabs, e.g. the header shows the folder string and tabs.
            hold.detailLabel.setText(fileDetail.getSize() +
                    "\t\t" +
                    fileDetail.getDateModified());

        } else {
            final ViewHolder hold = (ViewHolder) convertView.getTag();
            final FileDetail fileDetail = fileDetails.get(position);
            final String fileName = fileDetail.getName();
            setIcon(hold, fileDetail);
            hold.nameLabel.setText(fileName);
            hold.detailLabel.setText(fileDetail.getSize() +
                    "\t\t" +
                    fileDetail.getDateModified());
        }
        return convertView;
    }

    @Override
    public int getCount() {
        // Overridden so the count follows fileDetails after filtering, not the list given to the
        // ArrayAdapter constructor.
        return fileDetails.size();
    }

    @Override
    public FileDetail getItem(int position) {
        return fileDetails.get(position);
    }

    private void setIcon(ViewHolder viewHolder, FileDetail fileDetail) {
        // A recycled row may still wait for a picture; the icons set below without Picasso must
        // not be overwritten by it.
        Picasso.with(mcontext).cancelRequest(viewHolder.icon);
        String fileName = fileDetail.getName();

        // getExtension returns the part after the last dot without the dot, e.g. "notes.TXT" gives
        // "TXT", and the list lookups below compare it case-sensitively.
        String ext = FilenameUtils.getExtension(fileName);
        // Folders are checked first, so a folder named like a file type still gets a folder icon;
        // a name matching no list gets the unknown icon.
        if (fileDetail.isFolder()) {
            // Any folder whose name equals DIR_NAME, the header entry included, gets the app's
            // bundled icon looked up in assets by package name; a missing asset falls back through
            // error() and a failing lookup through the catch.
            if (fileDetail.getName().equals(mAppDirs.getDIR_NAME())) {
                try {
                    String url = "file:///android_asset/app_icon/" + DataOperation.getApps(mAppDirs.getAPP_ID()).getPACKAGE_NAME() + ".png";
                    Picasso.with(mcontext).
                            load(url).
                            error(R.drawable.file_icon_folder).
                            into(viewHolder.icon);
                } catch (Exception e) {
                    Picasso.with(mcontext).
                            load(R.drawable.file_icon_folder).
                            into(viewHolder.icon);
                }
            } else {
                Picasso.with(mcontext).
                        load(R.drawable.file_icon_folder).
                        into(viewHolder.icon);
            }

        } else if (Arrays.asList(MimeTypeAll.MIME_TEXT).contains(ext)) {
            Picasso.with(mcontext).
                    load(R.drawable.ic_txt_normal).
                    into(viewHolder.icon);
        } else if (Arrays.asList(MimeTypeAll.MIME_ARCHIVE).contains(ext)) {
            Picasso.with(mcontext).
                    load(R.drawable.ic_zip_normal).
                    into(viewHolder.icon);
        } else if (Arrays.asList(MimeTypeAll.MIME_MUSIC).contains(ext)) {
            Picasso.with(mcontext).
                    load(R.drawable.ic_music_normal).
                    into(viewHolder.icon);
        } else if (Arrays.asList(MimeTypeAll.MIME_PICTURE).contains(ext)) {
            // Existing picture files are decoded by Picasso and cropped to 80×80 pixels; a missing
            // file shows the generic photo icon.
            File file = new File(fileDetail.getPath());
            if (file.exists()) {
                Picasso.with(mcontext).
                        load(file).
                        resize(80, 80).
                        centerCrop().
                        into(viewHolder.icon);
            } else {
                Picasso.with(mcontext).
                        load(R.drawable.ic_photo_normal).
                        into(viewHolder.icon);
            }

        } else if (Arrays.asList(MimeTypeAll.MIME_VIDEO).contains(ext)) {
            // Video thumbnails come from GeticonByObject on the calling thread and are set
            // directly on the view; a null result, as for a missing file or an extension other
            // than .3gp or .mp4, shows the generic video icon.
            Drawable ret = GeticonByObject(fileDetail.getPath());
            if (ret == null)
                Picasso.with(mcontext).
                        load(R.drawable.ic_video_normal).
                        into(viewHolder.icon);
            else
                viewHolder.icon.setImageDrawable(GeticonByObject(fileDetail.getPath()));
        } else if (Arrays.asList(MimeTypeAll.MIME_APK).contains(ext)) {
            // APK icons take the same path; a null from GeticonByObject shows the generic APK
            // icon.
            Drawable ret = GeticonByObject(fileDetail.getPath());
            if (ret == null)
                Picasso.with(mcontext).
                        load(R.drawable.ic_apk_normal).
                        into(viewHolder.icon);
            else
                viewHolder.icon.setImageDrawable(GeticonByObject(fileDetail.getPath()));
        } else if (Arrays.asList(MimeTypeAll.MIME_PDF).contains(ext)) {
            Picasso.with(mcontext).
                    load(R.drawable.ic_pdf_normal).
                    into(viewHolder.icon);
        } else if (Arrays.asList(MimeTypeAll.MIME_PPT).contains(ext)) {
            Picasso.with(mcontext).
                    load(R.drawable.ic_ppt_normal).
                    into(viewHolder.icon);
        } else if (Arrays.asList(MimeTypeAll.MIME_DOC).contains(ext)) {
            Picasso.with(mcontext).
                    load(R.drawable.ic_doc_normal).
                    into(viewHolder.icon);


        } else if (Arrays.asList(MimeTypeAll.MIME_XSL).contains(ext)) {
            Picasso.with(mcontext).
                    load(R.drawable.ic_xls_normal).
                    into(viewHolder.icon);


        } else
            Picasso.with(mcontext).
                    load(R.drawable.ic_unknown_normal).
                    into(viewHolder.icon);
    }

    /**
     * Returns a thumbnail for .3gp or .mp4 files or the icon of an APK file, otherwise null, and
     * null when the path doesn't exist. The extension keeps its dot and is compared ignoring case,
     * e.g. "/sd/clip.MP4" gives ".MP4" and matches.
     */
    public Drawable GeticonByObject(String obj) {
        Drawable mimeIcon = null;
        Bitmap temp = null;
        File file = new File(obj);
        if (!file.exists())
            return null;

        String extension = obj.substring(obj.lastIndexOf("."));
        if (extension.equalsIgnoreCase(".3gp") || extension.equalsIgnoreCase(".mp4")) {
            // A stored thumbnail path is tried first; when none exists or it fails to decode, a
            // mini thumbnail is generated from the video itself.
            String thumbnailPath = IconDrawableManager.GetThumbnailPath(mcontext, obj);
            if (thumbnailPath == null) {
                temp = ThumbnailUtils.createVideoThumbnail(obj,
                        Thumbnails.MINI_KIND);
            } else {
                temp = BitmapFactory.decodeFile(thumbnailPath);
            }
            if (temp == null)
                temp = ThumbnailUtils.createVideoThumbnail(obj,
                        Thumbnails.MINI_KIND);
            // The bitmap is scaled by CommonFunc before wrapping; a null here leaves the result
            // null.
            temp = CommonFunc.ResizeBitmap2fitDrawable(mcontext, temp);
            if (temp != null)
                mimeIcon = new BitmapDrawable(mcontext.getResources(), temp);
        } else if (extension.equalsIgnoreCase(".apk")) {
            mimeIcon = CommonFunc.showUninstallAPKIcon(obj, mcontext);
        }
        return mimeIcon;
    }

    @Override
    public android.widget.Filter getFilter() {

        // Created lazily once, so repeated calls share one filter.
        if (customFilter == null)
            customFilter = new CustomFilter();

        return customFilter;

    }

    public static class FileDetail {
        private final String name;
        private final String size;
        private final String path;
        private final String dateModified;
        private final boolean isFolder;

        /**
         * @param name         display name
         * @param size         1 MB
         * @param dateModified empty for folders
         * @param path         xx/xx/xx
         */
        public FileDetail(String name, String size,
                          String dateModified,
                          String path) {
            this.name = name;
            this.size = size;
            this.path = path;
            this.dateModified = dateModified;
            // An empty or null dateModified marks the entry a folder, so every file needs a date;
            // e.g. the header entry built with "" is a folder.
            isFolder = TextUtils.isEmpty(dateModified);
        }

        public String getDateModified() {
            return dateModified;
        }

        public String getSize() {
            return size;
        }

        public String getPath() {
            return path;
        }

        public String getName() {
            return name;
        }

        public boolean isFolder() {
            return isFolder;
        }

    }

    /**
     * Keeps entries whose name contains the constraint ignoring case, e.g. "DOC" keeps
     * "mydocs.txt"; a null or empty constraint restores orig, header entry included.
     */
    private class CustomFilter extends android.widget.Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            if (constraint != null && constraint.length() != 0) {
                LinkedList<FileDetail> nHolderList = new LinkedList<>();

                // Runs on the Filter's worker thread and only reads orig, building a new list so
                // orig itself is left unchanged.
                for (FileDetail h : orig) {
                    if (h.getName().toLowerCase().contains(constraint.toString().toLowerCase()))
                        nHolderList.add(h);
                }

                results.values = nHolderList;
                results.count = nHolderList.size();
            } else {
                results.values = orig;
                results.count = orig.size();
            }
            return results;
        }


        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the main thread; replacing fileDetails and notifying makes getCount, getItem
            // and getView use the filtered rows.
            fileDetails = (LinkedList<FileDetail>) results.values;
            notifyDataSetChanged();
        }

    }

    /**
     * Holds a row's view lookups as its tag so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        public TextView nameLabel;
        public TextView detailLabel;
        public ImageView icon;
    }
}
