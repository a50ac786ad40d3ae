/*
 * Checks through Robolectric's shadow ConnectivityManager that ConnectionHelper reports a network
 * for any connected active network, with type 1 for Wi-Fi and 0 for mobile or Ethernet, while a
 * disconnected Wi-Fi network or no active network gives no network and type -1.
 */
package com.fenrivex.filemanager.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ConnectionHelperTest {

	@Test
	public void tellsWifiFromOtherNetworksAndNone() {
		Context c = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = c.getSystemService(ConnectivityManager.class);
		// Each pair holds the network type to set as active and the value getNetworkType is then
		// expected to return.
		int[][] cases = { { ConnectivityManager.TYPE_WIFI, 1 }, { ConnectivityManager.TYPE_MOBILE, 0 },
				{ ConnectivityManager.TYPE_ETHERNET, 0 } };
		for (int[] t : cases) {
			// The active network is set again on each pass, so every case is checked against its
			// own network.
			shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, t[0], 0, true, State.CONNECTED));
			assertEquals(true, ConnectionHelper.hasNetwork(c));
			assertEquals(t[1], ConnectionHelper.getNetworkType(c));
		}
		NetworkInfo down = ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, State.DISCONNECTED);
		// The null entry makes the manager report no active network at all, which is checked apart
		// from a present but disconnected one.
		for (NetworkInfo n : new NetworkInfo[] { down, null }) {
			shadowOf(cm).setActiveNetworkInfo(n);
			assertEquals(false, ConnectionHelper.hasNetwork(c));
			assertEquals(-1, ConnectionHelper.getNetworkType(c));
		}
	}
}
