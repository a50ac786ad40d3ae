/*
 * Drives FragmentUtil against one FrameLayout container in a bare activity. It checks that the
 * name is empty when there is no fragment, that each add replaces the container's fragment, and
 * that full and short class names are returned. Name comparison needs a manager. Back-stack pops
 * must bring the earlier state back in reverse order.
 */
package com.fenrivex.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ListFragment;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FragmentUtilTest {

	@Test
	public void replacesTheContainersFragmentAndBackRestoresIt() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout box = new FrameLayout(a);
		// The id is arbitrary. FragmentUtil looks fragments up by container id, so the frame needs
		// an id before anything is added.
		box.setId(0x1234);
		a.setContentView(box);
		FragmentManager fm = a.getFragmentManager();
		assertEquals("", FragmentUtil.getFragmentName(fm, 0x1234));

		Fragment first = new ListFragment();
		FragmentUtil.addFragment(a, 0x1234, first);
		// Runs the pending add at once, so the ListFragment's view can be counted as the frame's
		// one child without idling.
		fm.executePendingTransactions();
		assertEquals(1, box.getChildCount());
		FragmentUtil.addFragment(a, 0x1234, new Fragment());
		Host.idle();
		// A plain Fragment builds no view, so the container is left with no children after the
		// replacement.
		assertEquals(0, box.getChildCount());
		assertEquals("android.app.Fragment", FragmentUtil.getFragmentName(fm, 0x1234));
		assertEquals("Fragment", FragmentUtil.getFragmentSampleName(fm, 0x1234));
		assertTrue(FragmentUtil.fragmentNameEquals(0x1234, fm, "android.app.Fragment"));
		// Comparison uses the full class name, so the short name does not match.
		assertFalse(FragmentUtil.fragmentNameEquals(0x1234, fm, "Fragment"));
		// A null manager gives false instead of a match.
		assertFalse(FragmentUtil.fragmentNameEquals(0x1234, null, "android.app.Fragment"));

		// What Back does first on a device (Robolectric's Activity.onBackPressed only finishes).
		assertTrue(fm.popBackStackImmediate());
		assertSame(first, FragmentUtil.getFragment(fm, 0x1234));
		// The second pop undoes the first add and leaves the container empty, so the short name is
		// empty again.
		assertTrue(fm.popBackStackImmediate());
		Host.idle();
		assertEquals("", FragmentUtil.getFragmentSampleName(fm, 0x1234));
	}
}
