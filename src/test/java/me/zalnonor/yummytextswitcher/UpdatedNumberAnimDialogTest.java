/*
 * Tests UpdatedNumberAnimDialog under Robolectric, opening it with a helper that calls showDialog,
 * runs pending fragment transactions and idles, then finds the dialog by tag. One test shows a
 * second dialog and checks that the first is gone, that the texts list version, build, update
 * time, changelog and button label, and that the button starts a VIEW intent for the install URL
 * and dismisses. The other checks that without an install URL the button only dismisses.
 */
package me.zalnonor.yummytextswitcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.fenrivex.filemanager.Host;
import com.fenrivex.filemanager.bean.Updated;
import com.fenrivex.filemanager.db.DataOperationTest;
import com.selrelio.filemanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class UpdatedNumberAnimDialogTest {

	private static UpdatedNumberAnimDialog show(Activity a, Updated u) {
		UpdatedNumberAnimDialog.showDialog(a, u);
		// Running the transactions at once lets the dialog be found by tag straight away; the tag
		// must match the one showDialog uses.
		a.getFragmentManager().executePendingTransactions();
		Host.idle();
		return (UpdatedNumberAnimDialog) a.getFragmentManager().findFragmentByTag("NumberAnimDialog");
	}

	@Test
	public void showsTheVersionAndItsButtonOpensTheInstallUrl() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		UpdatedNumberAnimDialog first = show(a, new Updated());
		Updated u = DataOperationTest.bean(Updated.class, "versionShort", "2.1", "build", "37",
				"updated_at", 1500000000L, "changelog", "修复问题", "install_url", "http://127.0.0.1/fm.apk");
		UpdatedNumberAnimDialog d = show(a, u);
		// Showing a second dialog is expected to remove the first, whose getDialog() is then null.
		assertNull(first.getDialog());
		View v = d.getView();
		// updated_at holds 1500000000 seconds, so the expected date is built from 1500000000000
		// milliseconds with the same pattern and default time zone.
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1500000000000L));
		assertEquals("2.1(Build 37)\n更新于:" + date + "\n修复问题\n更新\n", Host.texts(v));
		// The view is expected to be at full scale once pending work has run.
		assertEquals(1f, v.getScaleX(), 0.01f);

		v.findViewById(R.id.top_touch_r_b).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://127.0.0.1/fm.apk", i.getDataString());
		Host.idle();
		// The click also removes the dialog, which shows only after pending work runs.
		assertFalse(d.isAdded());
	}

	@Test
	public void withoutAnInstallUrlTheButtonOnlyDismisses() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		UpdatedNumberAnimDialog d = show(a, new Updated());
		assertTrue(d.getDialog().isShowing());
		d.getView().findViewById(R.id.top_touch_r_b).performClick();
		// With no install_url on the bean, no activity is started.
		assertNull(shadowOf(a).getNextStartedActivity());
		Host.idle();
		assertFalse(d.isAdded());
	}
}
