/*
 * Holds constants shared across the app: preference names, sort direction codes, media content
 * URIs, and integer ids for fragments, category items, category sub-modes and footbar buttons and
 * items. Each group uses its own numeric range: 1000–1010 for the category view and items,
 * 2001–2014 for footbar items, 2101–2113 for footbar buttons and 3001 for the back message. The
 * small codes are not unique across groups: sort directions, fragment ids and sub-modes all start
 * at 1. So a value is only meaningful when compared against its own group.
 */
package com.fenrivex.filemanager.util;

import android.net.Uri;
import android.provider.MediaStore;

public class CommonIdDef {
    public static final String SAVE_KEY_PREFERENCE = "MyFileManager";
    public static final String SAVE_KEY_ORDER = "FileOrder";
    public static final String SAVE_KEY_CATEORY_ORDER = "CateoryFileOrder";
    public static final String DELETE_BY_FILEMANAGER = "DeleteByFileManager";

    /**
     * There are only two directions and neither is 0, so an unset int field can never match either
     * one.
     */
    public static final int SORT_ASCENDING = 1;
    public static final int SORT_DESCENDING = 2;

    /**
     * The video URI is parsed from a fixed string, while the other two come from MediaStore.
     * FILE_STORAGE_URI is the external volume's files table, which covers every media type.
     */
    public static final Uri VIDEO_STORAGE_URI = Uri.parse("content://media/external/video/media");
    public static final Uri STORAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    public static final Uri FILE_STORAGE_URI = MediaStore.Files.getContentUri("external");

    /**
     * These two fragment ids reuse the values 1 and 2, which are also the sort direction codes.
     */
    public static final int FRAGMENT_CATEGORY_ID = 1;
    public static final int FRAGMENT_NAVIGATION_ID = 2;
    /**
     * item id for MainActivity ActionBar
     * will not be seen by user.
     * */
    public static final int CATEGORY_ITEM_ID_BASE = 1001;
    /**
     * PICTURE has the same value as BASE, so subtracting BASE gives a zero-based index: picture 0,
     * zip 5. MAX is 1007, one past ZIP, so the six file types are exactly the values from BASE up
     * to but not including MAX.
     */
    public static final int CATEGORY_ITEM_ID_PICTURE  = 1001;
    public static final int CATEGORY_ITEM_ID_MUSIC  = 1002;
    public static final int CATEGORY_ITEM_ID_VIDEO  = 1003;
    public static final int CATEGORY_ITEM_ID_PACKAGE= 1004;
    public static final int CATEGORY_ITEM_ID_TEXT   = 1005;
    public static final int CATEGORY_ITEM_ID_ZIP    = 1006;
    public static final int CATEGORY_ITEM_ID_MAX    = 1007;
    /**
     * Select, Search and All continue the run above MAX at 1008–1010; APP at 10008 sits well
     * outside it.
     */
    public static final int CATEGORY_ITEM_ID_Select = 1008;
    public static final int CATEGORY_ITEM_ID_Search = 1009;
    public static final int CATEGORY_ITEM_ID_ALL = 1010;
    public static final int CATEGORY_ITEM_ID_APP = 10008;


    /**
     * show all items which user selected.
     * */
    public static final int CATEGORY_MAIN_VIEW = 1000;

    /**
     * refresh the list. it will notify MainActivity to  redraw the list.
     * */
    public static final int CATEGORY_MESSAGE_ID_BACK = 3001;

    /**
     * the following ids will changed the sate of MainActivity
     * and send message to MainActivity to redraw the list in  MainActivity
     * */
    public static final int CATEGORY_SUBTYPE_MODE_NORMAL = 1;
    /**
     * The sub-modes run consecutively from 1 to 10, and each one is a distinct state.
     */
    public static final int CATEGORY_SUBTYPE_MODE_SEARCH_BTN = 2;
    public static final int CATEGORY_SUBTYPE_MODE_SEARCHING  = 3;
    public static final int CATEGORY_SUBTYPE_MODE_SELECTING = 4;
    public static final int CATEGORY_SUBTYPE_MODE_COPY = 5;
    public static final int CATEGORY_SUBTYPE_MODE_DELETE = 6;
    public static final int CATEGORY_SUBTYPE_MODE_CUT = 7;
    public static final int CATEGORY_SUBTYPE_MODE_SHARE = 8;
    public static final int CATEGORY_SUBTYPE_MODE_MKDIR = 9;
    public static final int CATEGORY_SUBTYPE_MODE_REFRESH = 10;

    public static final int SEARCH_ITEM_POSITON = 999999;


    /**
     * item id for ActionBar menu use to show in Footbar view.
     * --id for NavigationActivity Search footbar
     * */
    public static final int FOOTBAR_BUTTON_ID_SHOW_CANCEL = 2101;
    /**
     * These button ids, 2101–2113, share no values with the footbar item ids 2001–2014 below, so
     * one handler can tell the two groups apart.
     */
    public static final int FOOTBAR_BUTTON_ID_SHOW_COPY = 2102;
    public static final int FOOTBAR_BUTTON_ID_SHOW_DELETE = 2103;
    public static final int FOOTBAR_BUTTON_ID_SHOW_CUT= 2104;
    public static final int FOOTBAR_BUTTON_ID_SHOW_SHARE= 2105;
    public static final int FOOTBAR_BUTTON_ID_SHOW_MKDIR= 2106;
    public static final int FOOTBAR_BUTTON_ID_SHOW_PASTE= 2107;
    public static final int FOOTBAR_BUTTON_ID_Ftp = 2108;
    public static final int FOOTBAR_BUTTON_ID_Smb= 2109;

    public static final int FOOTBAR_BUTTON_ID_About= 2110;
    public static final int FOOTBAR_BUTTON_ID_Settinng= 2111;

    public static final int FOOTBAR_BUTTON_ID_AppLock= 2112;
    public static final int FOOTBAR_BUTTON_ID_AppLog= 2113;
    /**
     * item id for ActionBar menu use to show in Footbar view.
     * --id for NavigationActivity
     * */
    public static final int FOOTBAR_ITEM_ID_NEW   = 2001;
    /**
     * NEW_DIR (2010) and MKDIR (2012) are different values, so matching one of them does not match
     * the other.
     */
    public static final int FOOTBAR_ITEM_ID_DELETE= 2002;
    public static final int FOOTBAR_ITEM_ID_SHARE = 2003;
    public static final int FOOTBAR_ITEM_ID_SORT  = 2004;
    public static final int FOOTBAR_ITEM_ID_COPY  = 2005;
    public static final int FOOTBAR_ITEM_ID_UPLOAD= 2006;
    public static final int FOOTBAR_ITEM_ID_RENAME= 2007;
    public static final int FOOTBAR_ITEM_ID_CUT   = 2008;
    public static final int FOOTBAR_ITEM_ID_SHOW_HIDE_FILE= 2009;
    public static final int FOOTBAR_ITEM_ID_NEW_DIR= 2010;
    public static final int FOOTBAR_ITEM_ID_REFRESH= 2011;
    public static final int FOOTBAR_ITEM_ID_MKDIR= 2012;
    public static final int FOOTBAR_ITEM_ID_ONLINE_PASTE_COPY = 2013;
    public static final int FOOTBAR_ITEM_ID_ONLINE_PASTE_CUT = 2014;

}
