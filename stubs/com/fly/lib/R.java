// Stand-in for the outside library's R class: the members the code uses, with the ids of com.selrelio.filemanager.R.
package com.fly.lib;

public final class R {
	public static final class dimen {
		public static final int hw_drawable_height = com.selrelio.filemanager.R.dimen.hw_drawable_height;
		public static final int hw_drawable_width = com.selrelio.filemanager.R.dimen.hw_drawable_width;
	}
	public static final class drawable {
		public static final int hw_tab_unselected = com.selrelio.filemanager.R.drawable.hw_tab_unselected;
	}
	public static final class id {
		public static final int icon = com.selrelio.filemanager.R.id.icon;
		public static final int progress = com.selrelio.filemanager.R.id.progress;
		public static final int progress_percent = com.selrelio.filemanager.R.id.progress_percent;
	}
}
