package com.fenrivex.filemanager;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (see README): gives the device one storage volume over -Dfolder, launches
 * -Dscreen (a manifest activity, FileManagerAppFrame by default) with -Dextras "k=v,k=v" (on tab -Dtab), prints the
 * texts on screen and writes a screenshot to -Dpng. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		Host.volume(new File(System.getProperty("folder", "target/start-folder")).getAbsoluteFile());
		Intent intent = new Intent();
		String extras = System.getProperty("extras", "");
		for (String kv : extras.split(",")) {
			if (kv.contains("=")) {
				intent.putExtra(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
			}
		}
		String screen = System.getProperty("screen", FileManagerAppFrame.class.getName());
		Activity a = Robolectric.buildActivity(Class.forName(screen).asSubclass(Activity.class), intent)
				.setup().get();
		Host.idle();
		if (System.getProperty("tab") != null) {
			a.getActionBar().setSelectedNavigationItem(Integer.parseInt(System.getProperty("tab")));
			Host.idle();
		}
		System.out.println("---- " + screen + " ----");
		System.out.print(Host.texts(a.getWindow().getDecorView()));
		File png = new File(System.getProperty("png", "target/start.png")).getAbsoluteFile();
		Host.screenshot(a, png);
		System.out.println("---- screenshot: " + png);
	}
}
