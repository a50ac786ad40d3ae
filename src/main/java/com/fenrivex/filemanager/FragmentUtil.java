/*
 * Static helpers over the platform fragment manager: one replaces a container's fragment as a
 * back-stack step, and the others look up the fragment in a container and compare or report its
 * class name.
 */
package com.fenrivex.filemanager;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

public class FragmentUtil {

	/**
	 * add fragment depend contentId
	 * 
	 * @param contentId
	 *            : fragmentManager.add Fragment to this at layout
	 */
	public static void addFragment(Activity activity, int contentId,
			Fragment bfragment) {
		FragmentTransaction ft = activity.getFragmentManager()
				.beginTransaction();
		// Replace removes whatever fragment is in contentId, and the back-stack entry lets a pop
		// restore it; commit schedules the change rather than running it at once.
		ft.replace(contentId, bfragment);
		ft.addToBackStack(null);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.commit();
	}

	public static boolean fragmentNameEquals(int contentId,
			FragmentManager fragmentManager, String fragmentClassName) {
		if (fragmentManager == null || fragmentClassName == null) {
			return false;
		}
		// Compares fully qualified names; with no fragment in contentId, getFragmentName yields
		// "".
		return getFragmentName(fragmentManager, contentId).equals(
				fragmentClassName);
	}

	public static String getFragmentName(FragmentManager fragmentManager,
			int contentId) {
		return getClassName(getFragment(fragmentManager, contentId));
	}

	public static String getFragmentSampleName(FragmentManager fragmentManager,
			int contentId) {
		return getClassSampleName(getFragment(fragmentManager, contentId));
	}

	public static Fragment getFragment(FragmentManager fragmentManager,
			int contentId) {
		return fragmentManager.findFragmentById(contentId);
	}

	public static String getClassName(Object object) {
		// Null gives ""; e.g. a ServerControlActivity fragment gives
		// org.swiftp.ServerControlActivity here and ServerControlActivity from getClassSampleName.
		return object == null ? "" : object.getClass().getName();
	}

	public static String getClassSampleName(Object object) {
		return object == null ? "" : object.getClass().getSimpleName();
	}
}
