/*
 * Talks to a door gateway whose host and port come from the settings preferences, one request line
 * and one answer line per socket. exchange is shared with WifiScanner. open tries the parsed
 * devices in list order on its own thread and reports success at the first OK. If none opens, it
 * sends one failure with the last code seen.
 */
package com.talvelio.api.lling.wifi;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralrelia.device.model.Device;
import com.talvelio.api.lling.Connector;
import com.talvelio.api.lling.OpenDoorListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Opens doors over Wi-Fi through the door gateway whose address the settings name. One line a
 * request, one line its answer: "OPEN number secret" answers OK, DENIED or NONE (not on this
 * gateway); "FIND number" answers the device's signal strength, or NONE.
 */
public class WifiConnector implements Connector {
	public static final String SETTINGS = "lling_settings";
	public static final String KEY_HOST = "wifi_host";
	public static final String KEY_PORT = "wifi_port";
	private static final int DEFAULT_PORT = 8800;
	private static final int TIMEOUT = 3000;
	private static final int OPEN_TYPE = 2;
	private static WifiConnector instance;
	private final Context context;

	private WifiConnector(Context context) {
		this.context = context;
	}

	public static synchronized WifiConnector getInstance(Context context) {
		if (instance == null) {
			instance = new WifiConnector(context.getApplicationContext());
		}
		return instance;
	}

	String exchange(String request) throws IOException {
		// Settings are read on each call, so a changed host or port applies to the next request;
		// without a host no connection is tried.
		SharedPreferences settings = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		String host = settings.getString(KEY_HOST, null);
		if (host == null) {
			throw new IOException("no Wi-Fi door gateway set");
		}
		Socket socket = new Socket();
		try {
			// The port falls back to 8800 when none is stored; connect and read each time out
			// after 3 s.
			socket.connect(new InetSocketAddress(host, settings.getInt(KEY_PORT, DEFAULT_PORT)), TIMEOUT);
			socket.setSoTimeout(TIMEOUT);
			Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
			out.write(request + "\n");
			out.flush();
			// Only the first line of the answer is read; a connection closed before any line
			// becomes an IOException.
			String answer = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
			if (answer == null) {
				throw new IOException("no answer");
			}
			return answer;
		} finally {
			// Runs on every path, including timeouts and a missing answer, so each request leaves
			// no socket open.
			socket.close();
		}
	}

	/**
	 * Tries the devices in turn on a thread of its own, until one opens.
	 */
	@Override
	public void open(final List<Device> devices, int openType, final OpenDoorListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Starting at 5 makes an empty device list report not found, with null key and
				// number.
				int code = 5;
				Device last = null;
				for (Device device : devices) {
					last = device;
					listener.onConnectting(device.getSecret(), device.getDeviceNumber(), OPEN_TYPE);
					String answer;
					try {
						answer = exchange("OPEN " + device.getDeviceNumber() + " " + device.getSecret());
					} catch (IOException e) {
						// An unreachable gateway or a timeout moves on to the next device,
						// remembering code 4.
						code = 4;
						continue;
					}
					if ("NONE".equals(answer)) {
						code = 5;
						continue;
					}
					// Found is reported only once the gateway knows the device, ahead of the
					// result.
					listener.onFoundDevice(device.getSecret(), device.getDeviceNumber(), OPEN_TYPE);
					if ("OK".equals(answer)) {
						listener.onOpenSuccess(device.getSecret(), device.getDeviceNumber(), OPEN_TYPE);
						return;
					}
					// Any answer other than OK, NONE or DENIED counts as an error (3). Each device
					// overwrites the code, so DENIED for the first and NONE for the second ends in
					// code 5, naming the second.
					code = "DENIED".equals(answer) ? 2 : 3;
				}
				listener.onOpenFaild(code, OPEN_TYPE, last == null ? null : last.getSecret(),
						last == null ? null : last.getDeviceNumber(), "Wi-Fi open failed");
			}
		}, "LLING_WIFI").start();
	}
}
