/*
 * Binds the files of the current folder, taken from MyFileManager, to a ScrollOverListView, and
 * handles taps, long presses, multi-select, single-pick "getcontext" mode, a pull-down search
 * header and name filtering. Each reload runs fm.getFiles() through files2Item into mFiles, an
 * array of FileItem (a file plus a selected flag), and then through updateFilteredItems into
 * mFilteredItems. getCount and getFilteredItem read one of three sources, chosen by mMode and
 * mIsSearchShown: mFiles shifted by one header row, mFiles as is, or the filtered list. fm calls
 * onChanged after the folder changes, and that rebuilds the rows unless select mode is active.
 * Call setActionBarView before setSelectAll, because setSelectAll attaches its handler to that
 * bar.
 */
package com.fenrivex.filemanager.navigation;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.SearchView.OnQueryTextListener;
import android.widget.TextView;

import com.fenrivex.filemanager.navigation.NavigationListFragmant.Mode;
import com.fenrivex.filemanager.util.AndroidHelper;
import com.fenrivex.filemanager.util.CommonFunc;
import com.fenrivex.filemanager.util.ScrollOverListView;
import com.selrelio.filemanager.R;

import flydroid.widget.ActionBar.ActionBarView;
import flydroid.widget.ActionBar.ActionBarView.OnRightWidgetItemClick;
import flydroid.widget.FooterBar.FooterBarItem;

import java.io.File;
import java.util.LinkedList;
import java.util.Locale;

public class MyAdapter extends BaseAdapter implements OnItemClickListener, MyFileManager.FileChangeListener,
        OnItemLongClickListener {

    private static final boolean DEBUG = true;
    private static final String TAG = "MyAdapter";
    private MyFileManager fm;
    private ScrollOverListView mListView;
    private Context mContext = null;
    private boolean mIsSelectMode;
    /**
     * Chooses the row source and the right-hand widget. Only normal mode can show the search
     * header, and only search mode reads mFilteredItems.
     */
    private Mode mMode = Mode.normal;
    /**
     * While true, a normal tap calls mSearchCancel.cancelSearchMode() before the file is opened.
     */
    private boolean mIsSearching;
    private LinkedList<FileItem> mFilteredItems;
    /**
     * True while list position 0 is the inflated search header rather than a file row.
     */
    private boolean mIsSearchShown;
    private View mSearchButton;

    /**
     * Pulling down at the top of a non-root folder with a delta above 20 reveals the search
     * header. shouldShowSearch stops a repeat pull from inflating it again while it is already
     * shown.
     */
    ScrollOverListView.OnScrollOverListener mOnScrollOverListener = new ScrollOverListView.OnScrollOverListener() {

        @Override
        public boolean onListViewTopAndPullDown(MotionEvent event, int delta) {
            if (!fm.isCurrentRoot()) {
                if (shouldShowSearch() && delta > 20) {
                    ensureSearchButton();
                    mIsSearchShown = true;
                    notifyDataSetChanged();
                }
            }
            return false;
        }

        @Override
        public boolean onListViewBottomAndPullUp(MotionEvent event, int delta) {
            return false;
        }

        @Override
        public boolean onMotionMove(MotionEvent ev, int delta) {
            return false;
        }

        @Override
        public boolean onMotionDown(MotionEvent ev) {
            return false;
        }

        @Override
        public boolean onMotionUp(MotionEvent ev) {
            return false;
        }
    };

    SearchCancel mSearchCancel = null;

    private ActionBarView mActionBarView;
    private CheckBox mSelectAllCheckBox;

    /**
     * One FileItem per entry of fm.getFiles(), in the same order. Each rebuild replaces the
     * objects, so every selected flag is lost.
     */
    private FileItem[] mFiles;
    private MyFileManager.FileChangeListener mFileChangeListener;
    private FooterBarItem mFooterBarSelectButton;
    private View mNoItemSearchHintView;
    /**
     * Lowercased with the default locale, or null so that every file passes the filter.
     */
    private String mFilterText;

    public MyAdapter(Context c, View v, MyFileManager in_fm) {
        mFilteredItems = new LinkedList<FileItem>();
        mNoItemSearchHintView = v.findViewById(R.id.noitemhint);
        ScrollOverListView lv = (ScrollOverListView) v.findViewById(R.id.list);
        fm = in_fm;
        // Runs before mContext and mListView are assigned. That works because files2Item only
        // fills mFiles and mFilteredItems and then calls notifyDataSetChanged.
        files2Item(fm.getFiles());
        this.mContext = c;
        mListView = lv;
        mListView.setAdapter(this);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        mListView.setOnScrollOverListener(mOnScrollOverListener);
        // Cached icons only need a redraw, so this callback skips rebuilding mFiles.
        fm.setCacheIconCb(new MyFileManager.FileChangeListener() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    public void setActionBarView(ActionBarView actionBarView) {
        this.mActionBarView = actionBarView;
    }

    private MyFileManager.FileListener mLongClickFileListener;

    public void setLongClickFileListener(MyFileManager.FileListener l) {
        this.mLongClickFileListener = l;
    }

    public void setFileChangeListener(MyFileManager.FileChangeListener l) {
        mFileChangeListener = l;
    }

    private View.OnClickListener mSearchButtonClickListner;

    public void setFooterBarSelectButton(FooterBarItem item) {
        this.mFooterBarSelectButton = item;
    }

    public void setSearchButtonClickListener(View.OnClickListener l) {
        mSearchButtonClickListner = l;
    }

    /**
     * Inflates a new header each time and copies the click listener held at that moment, so call
     * setSearchButtonClickListener first.
     */
    private void ensureSearchButton() {
        mSearchButton = LayoutInflater.from(mContext).inflate(R.layout.searchview_mask, null);
        mSearchButton.setOnClickListener(mSearchButtonClickListner);
    }

    /**
     * Drops the fragment's widgets and callbacks. updateSelectTitle and onSelectAll check these
     * for null, so later calls no longer touch them.
     */
    public void onDestroy() {
        mActionBarView = null;
        mFooterBarSelectButton = null;
        mLongClickFileListener = null;
        mFileChangeListener = null;
        mSelectAllCheckBox = null;
    }

    /**
     * Clears any old filter and recomputes at once, so every file passes until text arrives. For
     * example, typing "Doc" stores "doc", which matches "MyDocs.txt" but not "notes".
     */
    public void setSearchView(SearchView s) {
        mFilterText = null;
        s.setOnQueryTextListener(new OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the submit action to SearchView's default handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                MyFileManager.log("on text " + newText);

                if (newText != null && newText.length() > 0) {
                    mFilterText = newText.toLowerCase(Locale.getDefault());
                } else {
                    mFilterText = null;
                }

                updateFilteredItems();
                return false;
            }
        });
        updateFilteredItems();
    }

    /**
     * Registering a canceller also switches the search state on.
     */
    public void setSearchCancel(SearchCancel s) {
        mIsSearching = true;
        mSearchCancel = s;
    }

    public void setSearchMode(boolean mod) {
        mIsSearching = mod;
    }

    public void setSelectAll(CheckBox cb) {
        mSelectAllCheckBox = cb;

        // Dereferences mActionBarView, so setActionBarView must already have run.
        mActionBarView.setOnRightWidgetItemClickListener(new OnRightWidgetItemClick() {
            public void onRightWidgetItemClick() {
                onSelectAll();
                CommonFunc.TA_Click("OnClick_Delete_All");
            }
        });

    }

    /**
     * The checkbox still shows the state from before the tap: checked means all items are
     * selected, so the tap clears every item, and unchecked selects every item. updateSelectTitle
     * then sets the checkbox to match the new state. This runs over all of mFiles, not just the
     * filtered items.
     */
    private void onSelectAll() {
        if (mSelectAllCheckBox != null) {
            boolean isSelect = false;
            if (mSelectAllCheckBox.isChecked()) {
                isSelect = false;
            } else {
                isSelect = true;
            }
            for (FileItem f : mFiles) {
                f.selected = isSelect;
            }
            notifyDataSetChanged();
            updateSelectTitle();
        }
    }

    /**
     * Entering select mode from another mode clears every selection and disables the footer button
     * and the select-all box. Every path except re-entering select mode then rebuilds mFiles from
     * fm and hides the header.
     */
    public void setMode(Mode m) {
        this.mMode = m;
        boolean oldSelect = mIsSelectMode;
        mIsSelectMode = (m == Mode.select);
        if (mIsSelectMode) {
            // Already in select mode: return early so the current selections survive, because
            // files2Item would recreate every item unselected.
            if (oldSelect) {
                mIsSearchShown = false;
                notifyDataSetChanged();
                return;
            }
            for (FileItem f : mFiles) {
                f.selected = false;
            }
            if (mFooterBarSelectButton != null) {
                mFooterBarSelectButton.setEnabled(false);
            }
            if (mSelectAllCheckBox != null) {
                mSelectAllCheckBox.setChecked(false);
            }
        }
        mIsSearchShown = false;
        files2Item(fm.getFiles());
        notifyDataSetChanged();
    }

    public boolean onBackPressed() {
        // Back navigation is handed to fm, and its boolean result is passed through unchanged.
        return fm.goUpFolder();
    }

    @Override
    public int getCount() {
        // Includes the header row when it is shown, and may swap the list for the empty-state
        // hint.
        return getFilteredItemsSize();
    }

    @Override
    public Object getItem(int position) {
        return getFilteredItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so every id moves by one when the header appears.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0 && canShowSearch()) {
            // Returned as is. The check below keeps this view from ever being reused as a file
            // row.
            return mSearchButton;
        }

        ViewHolder vh = null;
        // The header carries no ViewHolder tag, so a recycled header is replaced with a freshly
        // inflated row.
        if (convertView != null && convertView != mSearchButton) {
            vh = (ViewHolder) convertView.getTag();
        }

        if (vh == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.navigation_list_item, null);
            vh = new ViewHolder((ViewGroup) convertView);
        }
        FileItem fi = getFilteredItem(position);
        if (fi == null) {
            return convertView;
        }
        final File file = fi.file;
        vh.fileItem = fi;
        boolean isDirectory = file.isDirectory();
        Resources r = mContext.getResources();

        if (isDirectory) {

            vh.icon.setImageDrawable(r.getDrawable(R.drawable.file_icon_folder));
            vh.icon.setVisibility(View.VISIBLE);

            // listFiles returns null for an unreadable folder, so null and empty both show the
            // empty-folder text. A folder with 3 entries shows its time, then " 3" and the item
            // suffix.
            File[] temp = file.listFiles();
            if ((temp != null) && (temp.length > 0)) {
                vh.text.setText(Utils.createTimeFormat(file.lastModified()) + " " + temp.length + r.getText(R.string.ali_item));
            } else {
                vh.text.setText(Utils.createTimeFormat(file.lastModified()) + " " + r.getText(R.string.ali_emptyfolder));
            }
            vh.title.setTitle(file.getName(), fm.getFolderSubTitle(file), vh.text);
        } else {
            String fileName = file.getName();
            vh.icon.setVisibility(View.VISIBLE);
            vh.icon.setImageDrawable(fm.getFileIcon(fileName, file));
            vh.text.setText(Utils.createTimeFormat(file.lastModified()) + " " + Utils.formetFileSize(file.length()));
            // Clears any arrow or checkbox left over from a recycled folder row; the mode block
            // below then sets the widget each row should show.
            vh.setRightImage(null);
            vh.title.setTitle(fileName, null, null);
        }
        // Hidden files are drawn at half opacity. The alpha is reset to 1 because rows are
        // recycled.
        if (file.isHidden()) {
            convertView.setAlpha(0.5f);
        } else {
            convertView.setAlpha(1.0f);
        }

        // In getcontext mode, folders get the enter arrow and files get a checkbox that cannot be
        // tapped. In other modes, select mode shows checkboxes, and otherwise only folders get the
        // arrow.
        if (mMode == NavigationListFragmant.Mode.getcontext) {
            if (isDirectory) {
                vh.setRightImage(mContext.getResources().getDrawable(R.drawable.ic_list_enter));
            } else {
                vh.setRightCheckBox();
            }
        } else {
            if (!mIsSelectMode) {
                if (isDirectory) {
                    vh.setRightImage(mContext.getResources().getDrawable(R.drawable.ic_list_enter));
                } else {
                    vh.setRightImage(null);
                }
            } else {
                vh.setRightCheckBox();
            }
        }

        return convertView;
    }

    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // The header handles its own taps through mSearchButtonClickListner.
        if (view == mSearchButton) {
            return;
        }

        ViewHolder vh = (ViewHolder) view.getTag();
        if (mMode == NavigationListFragmant.Mode.getcontext) {
            // Files toggle a single selection; folders are opened
            if (!vh.fileItem.file.isDirectory()) {
                // Single pick: every other item is cleared before the tapped one is toggled, so
                // tapping the picked file again leaves nothing selected.
                for (FileItem f : mFiles) {
                    if (vh.fileItem != f) {
                        f.selected = false;
                    }
                }
                vh.fileItem.selected = !vh.fileItem.selected;
                updateSelectTitle();
                notifyDataSetChanged();
                return;
            }
            fm.onFileClicked(mContext, vh.fileItem.file);

        } else {
            if (mIsSelectMode) {
                // Sets the checkbox directly instead of redrawing the list. The onCheckedChanged
                // that this triggers writes the same value back and refreshes the title once more.
                vh.fileItem.selected = !vh.fileItem.selected;
                if (vh.checkbox != null) {
                    vh.checkbox.setChecked(vh.fileItem.selected);
                }
                updateSelectTitle();
            } else {
                if (mIsSearching) {
                    mSearchCancel.cancelSearchMode();
                    fm.onFileClicked(mContext, vh.fileItem.file);
                } else {
                    Log.d("MyAdapter", "fm.onFileClicked(mContext, vh.fileItem.file);");
                    fm.onFileClicked(mContext, vh.fileItem.file);
                }
            }
        }
    }

    @Override
    public void onChanged() {
        // The outside listener is told first, even while select mode blocks the rebuild below.
        if (mFileChangeListener != null) {
            mFileChangeListener.onChanged();
        }

        if (!mIsSelectMode) {
            // The header only appears away from the root, so reaching the root hides it.
            if (mIsSearchShown && fm.isCurrentRoot()) {
                mIsSearchShown = false;
            }
            files2Item(fm.getFiles());
            if (mMode == Mode.getcontext) {
                updateSelectTitle();
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Returns true on every path, so a long press never also counts as a tap. The header and the
     * root folder do nothing.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        if (arg1 == mSearchButton) {
            return true;
        }
        ViewHolder vh = (ViewHolder) arg1.getTag();
        File file = vh.fileItem.file;
        if (fm.isCurrentRoot()) {
            return true;
        }

        if (file == null) {
        } else if (mLongClickFileListener != null) {
            mLongClickFileListener.onFile(file);
        }
        return true;
    }

    /**
     * Pairs a file with its selected flag. getcontext single pick compares items by identity.
     */
    private class FileItem {
        boolean selected;
        File file;
    }

    /**
     * Replaces every item with a fresh unselected one in the given order, then reapplies the
     * current filter.
     */
    private void files2Item(File[] files) {
        mFiles = null;
        int len = files.length;
        mFiles = new FileItem[len];
        for (int i = 0; i < len; i++) {
            mFiles[i] = new FileItem();
            mFiles[i].file = files[i];
        }

        updateFilteredItems();
    }

    /**
     * Counts the selected items in mFiles. isAllSelected stays true for an empty folder because
     * the loop never runs. For example, 2 selected items give the plural string for 2, turn the
     * footer button on and color it red if its title is the delete label. At 0 the button is off
     * and gray.
     */
    private void updateSelectTitle() {
        if (mActionBarView != null) {
            int count = 0;
            boolean isAllSelected = true;
            for (FileItem f : mFiles) {
                if (f.selected) {
                    count++;
                } else {
                    isAllSelected = false;
                }
            }

            mActionBarView.setTitle(mContext.getResources().getQuantityString(R.plurals.numberOfSelected, count, count));
            if (mSelectAllCheckBox != null) {
                mSelectAllCheckBox.setChecked(isAllSelected);
            }
            if (mFooterBarSelectButton != null) {
                mFooterBarSelectButton.setEnabled(count != 0);
                if (mFooterBarSelectButton.getItemTitle().equals(
                        mContext.getResources().getString(R.string.actions_menu_delete))) {
                    if (count == 0) {
                        mFooterBarSelectButton.setItemTextColor(Color.GRAY);
                    } else {
                        mFooterBarSelectButton.setItemTextColor(Color.RED);
                    }
                } else {
                    if (count == 0) {
                        mFooterBarSelectButton.setItemTextColor(Color.GRAY);
                    } else {
                        mFooterBarSelectButton.setItemTextColor(mContext.getResources().getColor(
                                R.color.button_text_color_ok));
                    }
                }
            }
        }
    }

    /**
     * Builds a new list in mFiles order on each call, ignoring the filter.
     */
    public LinkedList<File> getSelectedFiles() {
        LinkedList<File> files = new LinkedList<File>();
        for (FileItem f : mFiles) {
            if (f.selected) {
                files.add(f.file);
            }
        }
        return files;
    }

    /**
     * Tagged on each row. The right frame holds at most one child, either the lazily created
     * checkbox or the lazily created arrow image, and clearRight swaps between them.
     */
    private class ViewHolder implements OnCheckedChangeListener {
        CheckBox checkbox;
        ImageView imageView;
        ImageView icon;
        MyItemTextView title;
        TextView text;
        FileItem fileItem;
        ViewGroup rightWidget;

        public ViewHolder(ViewGroup v) {
            icon = (ImageView) v.findViewById(R.id.hw_drawable);
            title = (MyItemTextView) v.findViewById(R.id.hw_text);
            text = (TextView) v.findViewById(R.id.hw_subtext);
            rightWidget = (ViewGroup) v.findViewById(R.id.hw_right_widget_frame);
            v.setTag(this);
        }

        public void clearRight() {
            rightWidget.removeAllViews();
        }

        public void setRightCheckBox() {
            if (checkbox == null) {
                clearRight();
                checkbox = new CheckBox(mContext);
                rightWidget.addView(checkbox);
                checkbox.setFocusable(false);
                // In getcontext mode the checkbox cannot be tapped, so taps reach onItemClick's
                // single-pick logic.
                if (mMode == NavigationListFragmant.Mode.getcontext) {
                    checkbox.setClickable(false);
                }
            } else {
                if (rightWidget.getChildCount() > 0) {
                    if (!(rightWidget.getChildAt(0) instanceof CheckBox)) {
                        clearRight();
                        rightWidget.addView(checkbox);
                    }
                } else {
                    rightWidget.addView(checkbox);
                }
            }
            // fileItem already points at the item being bound, so a listener that fires here
            // writes that item's own value back.
            checkbox.setChecked(fileItem.selected);
            checkbox.setOnCheckedChangeListener(this);
        }

        /**
         * Null empties the frame. An ImageView that is already attached keeps its drawable;
         * getView only ever passes the enter arrow.
         */
        public void setRightImage(Drawable d) {
            if (d == null) {
                clearRight();
            } else {
                if (imageView == null) {
                    clearRight();
                    imageView = new ImageView(mContext);
                    imageView.setImageDrawable(d);
                    rightWidget.addView(imageView);
                } else {
                    if (rightWidget.getChildCount() > 0) {
                        if (!(rightWidget.getChildAt(0) instanceof ImageView)) {
                            clearRight();
                            imageView.setImageDrawable(d);
                            rightWidget.addView(imageView);
                        }
                    } else {
                        imageView.setImageDrawable(d);
                        rightWidget.addView(imageView);
                    }
                }
            }
        }

        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Taps on the checkbox in select mode land here and keep the title and footer in step.
            fileItem.selected = isChecked;
            updateSelectTitle();
        }
    }

    /**
     * Implemented outside this class to leave search state before a tapped file is opened.
     */
    public interface SearchCancel {
        void cancelSearchMode();
    }

    /**
     * First resets the views to show the list, then may show the hint. With the header shown, 4
     * files give 5 rows. An empty folder outside search mode shows the "no item" hint, and a
     * search with no matches shows the search hint.
     */
    private int getFilteredItemsSize() {

        mNoItemSearchHintView.setVisibility(View.INVISIBLE);
        mListView.setVisibility(View.VISIBLE);
        if (canShowSearch()) {
            return mFiles.length + 1;
        } else if (mMode != Mode.search) {

            if (mFiles.length < 1) {
                RefreshNoFileItemShow(false);
            }
            return mFiles.length;
        } else {
            if (mFilteredItems.size() == 0) {
                RefreshNoFileItemShow(true);
            }
            return mFilteredItems.size();
        }
    }

    private void RefreshNoFileItemShow(boolean isSearch) {
        TextView mtext = (TextView) mNoItemSearchHintView;
        mNoItemSearchHintView.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.INVISIBLE);
        if (isSearch) {
            mtext.setCompoundDrawables(null, null, null, null);
            mtext.setText(R.string.No_item_Searched);
        } else {
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_file_empty_normal);

            // setCompoundDrawables draws using the drawable's own bounds, so they must be set
            // first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

            mtext.setCompoundDrawables(null, drawable, null, null);
            // Puts 24dp, converted to pixels, between the empty-folder icon and its text.
            mtext.setCompoundDrawablePadding((int) AndroidHelper.convertDpToPixel(mContext, 24.0f));
            mtext.setGravity(Gravity.CENTER);

            mtext.setText(R.string.No_item_display);
        }

    }

    private FileItem getFilteredItem(int index) {
        if (canShowSearch()) {
            // Position 0 is taken by the search header
            return index > 0 ? mFiles[index - 1] : mFiles[index];
        } else {
            if (mMode != Mode.search) {
                return mFiles[index];
            }

            // Only search mode reads the filtered list; the other modes ignore the filter.
            return mFilteredItems.get(index);
        }
    }

    /**
     * True when the header may be revealed. canShowSearch is true when it is already revealed.
     */
    private boolean shouldShowSearch() {
        return mMode == Mode.normal && !mIsSearchShown;
    }

    private boolean canShowSearch() {
        return mMode == Mode.normal && mIsSearchShown;
    }

    /**
     * Scans every item of mFiles in order, so the filtered list keeps folder order and shares its
     * FileItem objects and selections.
     */
    private void updateFilteredItems() {
        mFilteredItems.clear();
        for (FileItem fi : mFiles) {
            if (mFilterText == null || fi.file.getName().toLowerCase(Locale.getDefault()).contains(mFilterText)) {
                mFilteredItems.add(fi);
            }
        }
        notifyDataSetChanged();
    }
}
