// Stand-in for the outside swiftp library: the FTP server screen, handing the serving to Apache FtpServer.
package org.swiftp;

import android.app.Fragment;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selrelio.filemanager.R;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.util.Collections;

/**
 * Start/stop control of an FTP server on the device's Wi-Fi address that serves the external storage
 * read-write to anonymous clients. The port is the setting "port" (default 2121). The server outlives
 * the screen until stopped.
 */
public class ServerControlActivity extends Fragment {
	private static FtpServer sServer;
	private static String sUrl;

	private TextView mInstruction;
	private TextView mAddress;
	private Button mButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.server_control_activity, container, false);
		mInstruction = (TextView) v.findViewById(R.id.instruction);
		mAddress = (TextView) v.findViewById(R.id.ip_address);
		mButton = (Button) v.findViewById(R.id.start_stop_button);
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (sServer == null) {
					start();
				} else {
					sServer.stop();
					sServer = null;
				}
				show();
			}
		});
		show();
		return v;
	}

	private void start() {
		Context c = getActivity().getApplicationContext();
		int ip = ((WifiManager) c.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getIpAddress();
		if (ip == 0) {
			Toast.makeText(c, R.string.no_wifi, Toast.LENGTH_LONG).show();
			return;
		}
		String host = (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >>> 24);
		int port = PreferenceManager.getDefaultSharedPreferences(c).getInt("port", 2121);
		try {
			// This stub serves through Apache FtpServer with one anonymous user that has write
			// permission, unlike swiftp, which runs its own FTP service with its own session
			// threads and command handlers.
			FtpServerFactory factory = new FtpServerFactory();
			ListenerFactory listener = new ListenerFactory();
			listener.setServerAddress(host);
			listener.setPort(port);
			factory.addListener("default", listener.createListener());
			BaseUser user = new BaseUser();
			user.setName("anonymous");
			user.setHomeDirectory(Environment.getExternalStorageDirectory().getAbsolutePath());
			user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
			factory.getUserManager().save(user);
			FtpServer server = factory.createServer();
			server.start();
			sServer = server;
			sUrl = "ftp://" + host + ":" + port + "/";
		} catch (Exception e) {
			Toast.makeText(c, String.valueOf(e.getMessage()), Toast.LENGTH_LONG).show();
		}
	}

	private void show() {
		boolean running = sServer != null;
		mInstruction.setVisibility(running ? View.VISIBLE : View.GONE);
		mAddress.setVisibility(running ? View.VISIBLE : View.GONE);
		mAddress.setText(running ? sUrl : "");
		mButton.setText(running ? R.string.stop_server : R.string.start_server);
	}
}
