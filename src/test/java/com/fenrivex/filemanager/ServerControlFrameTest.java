/*
 * Tests the FTP server screen end to end. open prepares storage over a temporary folder, stores a
 * port that was just free under "port" in the default preferences, optionally fakes a Wi-Fi
 * connection on loopback, and then launches the screen. One test starts the server, then lists,
 * downloads and uploads with a real FTPClient, then stops the server and checks that the port is
 * closed. The other test checks the refusals when there is no Wi-Fi and when the port is taken.
 */
package com.fenrivex.filemanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selrelio.filemanager.R;

import org.apache.commons.net.ftp.FTPClient;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ServerControlFrameTest {
	private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File root;
	private int port;

	/** The device: storage over a folder, the FTP port setting (a port free now), Wi-Fi on loopback if asked. */
	private FileManagerServerControlFrame open(boolean wifi) throws Exception {
		root = tmp.newFolder();
		Host.volume(root);
		// Binding port 0 yields a free port, and the socket is closed at once. The port is then
		// only likely to be free when the server starts.
		try (ServerSocket s = new ServerSocket(0, 1, LOOPBACK)) {
			port = s.getLocalPort();
		}
		Context app = RuntimeEnvironment.getApplication();
		// Uses commit rather than apply, so the port is written synchronously before the activity
		// is built and reads it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("port", port).commit();
		if (wifi) {
			WifiInfo info = ShadowWifiInfo.newInstance();
			shadowOf(info).setInetAddress(LOOPBACK);
			shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		}
		FileManagerServerControlFrame a = Robolectric.buildActivity(FileManagerServerControlFrame.class).setup().get();
		Host.idle();
		return a;
	}

	@Test
	public void startServesTheStorageOverFtpAndStopClosesThePort() throws Exception {
		FileManagerServerControlFrame a = open(true);
		Files.write(new File(root, "a.txt").toPath(), "hello".getBytes());
		Button button = (Button) a.findViewById(R.id.start_stop_button);
		// While the server is stopped, the button shows the start label. One click must switch it
		// to the stop label.
		assertEquals("启动服务", button.getText().toString());

		button.performClick();
		assertEquals("停止服务", button.getText().toString());
		assertEquals("ftp://127.0.0.1:" + port + "/", ((TextView) a.findViewById(R.id.ip_address)).getText().toString());
		FTPClient ftp = new FTPClient();
		ftp.connect("127.0.0.1", port);
		assertTrue(ftp.login("anonymous", "me@example.org"));
		// Passive mode makes the client open the data connection, so the server never has to
		// connect back to the client.
		ftp.enterLocalPassiveMode();
		// The listing holds only a.txt, which shows that the FTP root is the storage folder
		// itself.
		assertArrayEquals(new String[] {"a.txt"}, ftp.listNames());
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		assertTrue(ftp.retrieveFile("a.txt", got));
		assertEquals("hello", got.toString());
		// The upload appears directly in the storage folder with the bytes that were sent.
		assertTrue(ftp.storeFile("b.txt", new ByteArrayInputStream("sent".getBytes())));
		assertEquals("sent", new String(Files.readAllBytes(new File(root, "b.txt").toPath())));
		ftp.logout();
		ftp.disconnect();

		button.performClick();
		assertEquals("启动服务", button.getText().toString());
		// Stopping hides the address row completely, as GONE.
		assertEquals(View.GONE, a.findViewById(R.id.ip_address).getVisibility());
		try {
			// A refused connection proves the listening socket was closed. A successful connection
			// fails the test.
			new Socket("127.0.0.1", port).close();
			fail("port still open");
		} catch (ConnectException expected) {
		}
	}

	@Test
	public void startNeedsWifiAndAFreePort() throws Exception {
		// Without Wi-Fi, the click only shows the WLAN toast and the button keeps its start label.
		FileManagerServerControlFrame a = open(false);
		Button button = (Button) a.findViewById(R.id.start_stop_button);
		button.performClick();
		assertEquals("未连接WLAN，请先连接WLAN", ShadowToast.getTextOfLatestToast());
		assertEquals("启动服务", button.getText().toString());

		// A second open creates a new folder and picks a new port, this time with Wi-Fi faked.
		a = open(true);
		button = (Button) a.findViewById(R.id.start_stop_button);
		// Holds the configured port on loopback so the server cannot bind. The toast must then
		// name that port, and the screen stays stopped.
		try (ServerSocket busy = new ServerSocket(port, 1, LOOPBACK)) {
			button.performClick();
			assertNotNull(ShadowToast.getTextOfLatestToast());
			assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(String.valueOf(port)));
			assertEquals("启动服务", button.getText().toString());
			assertEquals(View.GONE, a.findViewById(R.id.ip_address).getVisibility());
		}
	}
}
