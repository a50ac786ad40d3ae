package com.fenrivex.filemanager.smbstreamer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.fenrivex.filemanager.FileManagerApplication;
import com.fenrivex.filemanager.Host;
import com.fenrivex.filemanager.bean.SmbInfo;
import com.fly.util.AbMd5;
import com.fly.util.PreferencesUtil;
import com.selrelio.filemanager.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;

/** Runs against the Samba server that .ci/samba-setup starts on 127.0.0.1 (share pub, smbtest / smbpass). */
@RunWith(RobolectricTestRunner.class)
public class SambaDeviceActivityTest {
	private static final String HOST = "127.0.0.1";
	private static final String SONG = "ID3 song bytes 0123456789";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private SambaDeviceActivity a;

	private void start(boolean withHost) {
		if (withHost) {
			// The entry goes into the application's shared list before the activity starts, so it
			// appears as the single device row.
			FileManagerApplication.getInstance().mSmbinfoList.add(new SmbInfo(HOST, "smb://" + HOST + "/", false, true));
		}
		a = Robolectric.buildActivity(SambaDeviceActivity.class).setup().get();
		Host.idle();
	}

	private ListView list() {
		return (ListView) a.findViewById(android.R.id.list);
	}

	private String shown() {
		return Host.texts(list());
	}

	private View row(String name) {
		ListView l = list();
		for (int i = 0; i < l.getChildCount(); i++) {
			// Folder rows carry a trailing slash, so a folder is tapped as "pub/" and not "pub".
			if (name.equals(((TextView) l.getChildAt(i).findViewById(android.R.id.text1)).getText().toString())) {
				return l.getChildAt(i);
			}
		}
		throw new AssertionError(name + " not in " + shown());
	}

	/** Runs the looper until no progress dialog shows (the SMB calls are done). */
	private static void idle() {
		Host.idle();
		// Gives up after 60 more rounds. A null dialog fails the instanceof test and ends the loop
		// at once.
		for (int i = 0; i < 60 && dialog() instanceof ProgressDialog && dialog().isShowing(); i++) {
			Host.idle();
		}
	}

	private void tap(String name) {
		View row = row(name);
		list().performItemClick(row, list().getPositionForView(row), 0);
		idle();
	}

	private void longPress(String name) {
		View row = row(name);
		// The long-click listener is called directly, with the row's position taken from the list.
		list().getOnItemLongClickListener().onItemLongClick(list(), row, list().getPositionForView(row), 0);
		idle();
	}

	private static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void ok() {
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles afterwards so that the work the button starts, such as a login, has finished
		// before the next check.
		idle();
	}

	private static void account(String user, String password) {
		((EditText) dialog().findViewById(R.id.username_edit)).setText(user);
		((EditText) dialog().findViewById(R.id.password_edit)).setText(password);
		ok();
	}

	private void openShare() {
		tap(HOST);
		account("smbtest", "smbpass");
		tap("pub/");
	}

	/** "code Content-Range body" of a GET with the given Range header (none when null). */
	private static String get(String url, String range) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (range != null) {
			c.setRequestProperty("Range", range);
		}
		int code = c.getResponseCode();
		InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
		String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		c.disconnect();
		// A missing Content-Range header becomes the text "null", as in "200 null ...".
		return code + " " + c.getHeaderField("Content-Range") + " " + body;
	}

	private void deviceAddress(String ip) throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName(ip));
		// The search reads the device address from the Wi-Fi connection info. Without this call it
		// probes nothing, which the first search below checks.
		shadowOf((WifiManager) a.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	@Test
	public void addsAHostByHandAndSearchListsTheHostsFound() throws Exception {
		start(false);
		a.findViewById(R.id.rightwidget_menu).performClick();
		EditText ip = (EditText) dialog().findViewById(R.id.ip_edit);
		// The add-host dialog opens with "192.168." already filled in.
		assertEquals("192.168.", ip.getText().toString());
		ip.setText("127.0.0.9");
		account("smbtest", "smbpass");
		assertEquals("127.0.0.9\n", shown());
		// The credentials are stored under the MD5 of the address followed by "username" or
		// "password".
		assertEquals("smbtest", PreferencesUtil.getString(a, AbMd5.MD5("127.0.0.9") + "username", ""));
		assertEquals("smbpass", PreferencesUtil.getString(a, AbMd5.MD5("127.0.0.9") + "password", ""));

		a.findViewById(R.id.rightwidget_menu2).performClick();
		idle();
		assertEquals("no network address, nothing probed", "", shown());

		deviceAddress(HOST);
		a.findViewById(R.id.rightwidget_menu2).performClick();
		idle();
		assertEquals("127.0.0.1\n", shown());
		assertEquals(1, FileManagerApplication.getInstance().getmSmbinfoList().size());
		assertTrue(FileManagerApplication.getInstance().getmSmbinfoList().get(0).isHost);
	}

	@Test
	public void browsesSharesFoldersFirstFiltersAndGoesBack() throws Exception {
		start(true);
		tap(HOST);
		// Tapping a host opens the login dialog with its address already filled in.
		assertEquals(HOST, ((EditText) dialog().findViewById(R.id.ip_edit)).getText().toString());
		account("smbtest", "smbpass");
		assertEquals("pub/\n", shown());
		tap("pub/");
		String files = shown();
		// Folders are listed before files, so "videos/" comes first among the three entries.
		assertTrue(files, files.startsWith("videos/\n") && files.contains("a.txt\n") && files.contains("song.mp3\n"));
		assertEquals(3, list().getCount());

		SearchView search = find((ViewGroup) a.findViewById(R.id.actionbarview));
		// The filter ignores case: "SONG" keeps only song.mp3.
		search.setQuery("SONG", false);
		Host.idle();
		assertEquals("song.mp3\n", shown());
		longPress("song.mp3");
		// A long press on a file asks for confirmation before downloading. Cancelling here leaves
		// the list unchanged.
		assertEquals("是否下载到本地？", shadowOf(dialog()).getMessage().toString());
		dialog().cancel();
		search.setQuery("", false);
		Host.idle();
		// Clearing the query brings back the full list in its original order.
		assertEquals(files, shown());

		a.onBackPressed();
		idle();
		assertEquals("pub/\n", shown());
		a.onBackPressed();
		idle();
		assertEquals(HOST + "\n", shown());
		// The first back on the device list does not close the activity; only the second one does.
		a.onBackPressed();
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void backAfterBackOnTheDeviceListStillWalksUpOneFolder() {
		start(true);
		// A back press on the device list before anything is opened must not upset later
		// navigation: back from a folder still goes up exactly one level.
		a.onBackPressed();
		openShare();
		tap("videos/");
		a.onBackPressed();
		idle();
		assertTrue(shown(), shown().startsWith("videos/\n"));
		a.onBackPressed();
		idle();
		assertEquals("pub/\n", shown());
	}

	@Test
	public void anEmptyFolderOpensEmpty() {
		start(true);
		openShare();
		tap("videos/");
		tap("empty/");
		assertEquals("", shown());
		a.onBackPressed();
		idle();
		// Back from the empty folder returns to videos/, which lists clip.mp4.
		assertTrue(shown(), shown().contains("clip.mp4\n"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void loadImageDecodesALargePictureAtThumbnailSize() throws Exception {
		start(false);
		// The adapter is built directly with an empty list because only loadImage is used.
		NormalListAdapter adapter = new NormalListAdapter(a, new java.util.LinkedList<SmbInfo>(),
				new NtlmPasswordAuthentication("", "smbtest", "smbpass"));
		Bitmap b = adapter.loadImage("smb://" + HOST + "/pub/videos/poster.png");
		assertEquals("400 / 4", 100, b.getWidth());
	}

	private static SearchView find(ViewGroup g) {
		for (int i = 0; i < g.getChildCount(); i++) {
			if (g.getChildAt(i) instanceof SearchView) {
				return (SearchView) g.getChildAt(i);
			}
		}
		throw new AssertionError("no search field");
	}

	@Test
	public void aWrongPasswordShowsItsToastAndAsksAgain() {
		start(true);
		tap(HOST);
		account("smbtest", "wrong");
		assertEquals("账号验证失败,加载失败了,请重试 .", ShadowToast.getTextOfLatestToast());
		// After a failed login the device list stays in place, so the host can be tapped again and
		// the correct password succeeds.
		assertEquals(HOST + "\n", shown());
		tap(HOST);
		account("smbtest", "smbpass");
		assertEquals("pub/\n", shown());
	}

	@Test
	public void opensAFileThroughTheStreamer() throws Exception {
		ComponentName player = new ComponentName("org.example.player", "Player");
		IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
		f.addCategory(Intent.CATEGORY_DEFAULT);
		f.addDataScheme("http");
		f.addDataType("audio/*");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(player);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(player, f);
		start(true);
		openShare();
		tap("song.mp3");
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The share path is mapped onto the streamer on port 7871, and the MIME type is derived
		// from the .mp3 extension.
		assertEquals("http://127.0.0.1:7871/pub/song.mp3", view.getDataString());
		assertEquals("audio/mpeg", view.getType());
		assertEquals("200 null " + SONG, get(view.getDataString(), null));

		tap("a.txt");
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals("系统没有支持远程调用该文件的应用,你可以长按下载到本地再处理。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void streamerServesByteRangesOfTheCurrentSourceOnly() throws Exception {
		NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication("", "smbtest", "smbpass");
		String url = "http://127.0.0.1:7871/pub/song.mp3";
		Streamer.getInstance().setStreamSrc(new SmbFile("smb://127.0.0.1/pub/song.mp3", auth), null);
		// With SONG at 25 bytes: "bytes=4-7" returns "song", the suffix range "-4" returns bytes
		// 21 to 24 ("6789"), and "15-99" is cut back to the last byte, 24.
		assertEquals("206 bytes 4-7/25 song", get(url, "bytes=4-7"));
		assertEquals("206 bytes 21-24/25 6789", get(url, "bytes=-4"));
		assertEquals("206 bytes 15-24/25 0123456789", get(url, "bytes=15-99"));
		// Repeating the request 20 times checks that the server keeps answering over many separate
		// connections.
		for (int i = 0; i < 20; i++) {
			assertEquals("request " + i, "206 bytes 15-24/25 0123456789", get(url, "bytes=15-99"));
		}
		assertEquals("416 bytes */25 ", get(url, "bytes=25-"));
		assertTrue(get("http://127.0.0.1:7871/pub/a.txt", null).startsWith("404 "));

		// The list passed as the second argument makes a.txt servable as well. Switching the
		// source stops the old song URL from being served, so it now returns 404.
		Streamer.getInstance().setStreamSrc(new SmbFile("smb://127.0.0.1/pub/videos/clip.mp4", auth),
				java.util.Arrays.asList(new SmbFile("smb://127.0.0.1/pub/a.txt", auth)));
		assertTrue(get(url, null).startsWith("404 "));
		assertEquals("200 null clip", get("http://127.0.0.1:7871/pub/videos/clip.mp4", null));
		assertEquals("200 null hello smb\n", get("http://127.0.0.1:7871/pub/a.txt", null));
	}

	@Test
	public void downloadsAFileIntoDownloadsButNoFolder() throws Exception {
		// Registers a storage volume so the download has a root for its Download destination.
		Host.volume(tmp.newFolder("sd"));
		start(true);
		openShare();
		longPress("videos/");
		assertEquals("不支持文件夹下载", ShadowToast.getTextOfLatestToast());

		longPress("song.mp3");
		ok();
		assertEquals("下载中。。。您可以进系统下载管理器查看文件。", ShadowToast.getTextOfLatestToast());
		DownloadManager dm = (DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE);
		// Exactly one request is queued. Its URL is the streamer URL, which the final GET shows is
		// served while the stream source is set.
		assertEquals(1, shadowOf(dm).getRequestCount());
		DownloadManager.Request r = shadowOf(dm).getRequest(0);
		assertEquals("http://127.0.0.1:7871/pub/song.mp3", shadowOf(r).getUri().toString());
		assertTrue(shadowOf(r).getDestination().toString(), shadowOf(r).getDestination().getPath().endsWith("/Download/song.mp3"));
		assertEquals("200 null " + SONG, get(shadowOf(r).getUri().toString(), null));
	}
}
