/*
 * Helpers that play the device under Robolectric. volume registers a folder as the mounted primary
 * storage, both in the StorageManager shadow and in Environment. idle drains the main looper while
 * giving worker threads time to finish. texts flattens the visible text of a view tree into lines,
 * and screenshot draws the window into a PNG. Tests call volume before they build an activity and
 * call idle after each action that posts work.
 */
package com.fenrivex.filemanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrivex.filemanager.navigation.MyItemTextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/** The host's part under Robolectric: the device's storage volume, the looper, what the screen shows. */
public final class Host {
	private Host() {
	}

	/** Gives the device one mounted, removable-free primary volume over a real folder. */
	public static void volume(File dir) {
		dir.mkdirs();
		// The folder is passed as both path arguments. A random UUID is generated on each call.
		StorageVolume v = new StorageVolume("primary", dir, dir, "SD", true, false, true, false,
				false, 0, UserHandle.of(0), UUID.randomUUID(), null, Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(StorageManager.class))
				.addStorageVolume(v);
		// Environment is set separately because code that asks Environment for external storage
		// never goes through StorageManager.
		ShadowEnvironment.setExternalStorageDirectory(dir.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Runs the main looper and lets background threads finish, until nothing is left. */
	public static void idle() {
		// Each of the twenty rounds advances the looper by 600 ms and then sleeps 50 ms of real
		// time. The sleep lets threads started by the app post their results, and the next round
		// delivers them. In all, this costs about one second of wall time per call.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// Restores the interrupt flag. Later sleeps then throw at once, so the remaining
				// rounds only run the looper.
				Thread.currentThread().interrupt();
			}
		}
		// A final plain idle runs whatever the last sleep left queued, without moving the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of the shown TextViews, in layout order, one a line. */
	public static String texts(View v) {
		StringBuilder b = new StringBuilder();
		collect(v, b);
		return b.toString();
	}

	private static void collect(View v, StringBuilder b) {
		// A view that is not visible skips its whole subtree, so text on hidden pages never
		// reaches the result.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof MyItemTextView) {
			// For this view the shown title is read from its private mTitle field by reflection. A
			// missing field fails the test.
			b.append(field(v, "mTitle")).append('\n');
		} else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			b.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), b);
			}
		}
	}

	private static Object field(Object o, String name) {
		try {
			java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			// Turns reflection failures into an AssertionError so the calling test fails with the
			// cause attached.
			throw new AssertionError(e);
		}
	}

	public static void screenshot(Activity a, File png) throws IOException {
		View d = a.getWindow().getDecorView();
		// Both sizes are clamped to at least 1, because createBitmap rejects zero, which is what a
		// window that has not been laid out reports.
		Bitmap bm = Bitmap.createBitmap(Math.max(d.getWidth(), 1), Math.max(d.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		d.draw(new Canvas(bm));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
