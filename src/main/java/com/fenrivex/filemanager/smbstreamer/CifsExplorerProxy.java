package com.fenrivex.filemanager.smbstreamer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.wifi.WifiManager;

import com.fenrivex.filemanager.FileManagerApplication;
import com.fenrivex.filemanager.bean.SmbInfo;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Looks for SMB hosts on the device's own network: each address of the /24 around the device's Wi-Fi
 * address is tried on the SMB port, and every host that answers is added as a host entry to the
 * application's list and the SMB screen's list.
 */
public class CifsExplorerProxy {
	private static final int SMB_PORT = 445;
	private static final int TIMEOUT_MS = 400;
	private final Activity mActivity;
	private final boolean mShowProgress;

	public CifsExplorerProxy(Activity activity, boolean showProgress) {
		mActivity = activity;
		mShowProgress = showProgress;
	}

	public void searchSmb() {
		final ProgressDialog progress = mShowProgress ? ProgressDialog.show(mActivity, null, "正在搜索局域网设备...") : null;
		new Thread() {
			@Override
			public void run() {
				final List<String> hosts = probe();
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						SambaDeviceActivity screen = (SambaDeviceActivity) mActivity;
						for (String ip : hosts) {
							SmbInfo host = new SmbInfo(ip, "smb://" + ip + "/", false, true);
							FileManagerApplication.getInstance().mSmbinfoList.add(host);
							screen.al.add(host);
						}
						screen.mTempListAdapter.notifyDataSetChanged();
						if (progress != null) {
							progress.dismiss();
						}
					}
				});
			}
		}.start();
	}

	private List<String> probe() {
		List<String> hosts = new ArrayList<String>();
		WifiManager wifi = (WifiManager) mActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		int ip = wifi.getConnectionInfo().getIpAddress();
		if (ip == 0) {
			return hosts;
		}
		String prefix = (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + ".";
		ExecutorService pool = Executors.newFixedThreadPool(32);
		List<Future<Boolean>> answers = new ArrayList<Future<Boolean>>();
		for (int i = 1; i < 255; i++) {
			final String host = prefix + i;
			answers.add(pool.submit(() -> {
				try (Socket s = new Socket()) {
					s.connect(new InetSocketAddress(host, SMB_PORT), TIMEOUT_MS);
					return true;
				} catch (Exception e) {
					return false;
				}
			}));
		}
		for (int i = 0; i < answers.size(); i++) {
			try {
				if (answers.get(i).get()) {
					hosts.add(prefix + (i + 1));
				}
			} catch (Exception e) {
				// an address that cannot be tried is no host
			}
		}
		pool.shutdown();
		return hosts;
	}
}
