package daltezo.ARDrone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.io.CopyStreamAdapter;

import app.drone.AutoConnectTimeout;
import app.drone.BooleanCallback;
import app.drone.FirmwareCheckboxListener;
import app.drone.FirmwareToggleClickListener;
import app.drone.FirmwareUpdateThread;
import app.drone.LoadTask;
import app.drone.WifiConnectionCheck;
import app.drone.FirmwareWifiReceiver;

/**
 * Firmware update screen: downloads the drone's firmware into ARDroneFlight/firmware, rejoins the
 * drone's Wi-Fi network and sends the file to the drone by FTP, where it installs at the next start.
 */
public class FirmwareUpdate extends Activity {
	/** The drone's FTP port; a drone address of the form host:port names another. */
	static final int DRONE_FTP_PORT = 5551;
	/** How long a Wi-Fi connect may take before AutoConnectTimeout runs. */
	static final long WIFI_TIMEOUT = 30000L;

	/**
	 * Static, so the chosen drone line outlives this activity; onCreate sets the checkbox from it
	 * and firmwareFile picks the file name by it.
	 */
	private static Boolean droneV2 = Boolean.FALSE;
	private static boolean changeDroneIp = false;
	/**
	 * True once the user leaves the drone's network for the download; the download callback then
	 * rejoins that network before sending.
	 */
	private static Boolean wifiSwitchPending = Boolean.FALSE;

	private String droneIp;
	private String droneSsid;
	private boolean autoConnect;
	private WifiManager wifiManager;
	private BroadcastReceiver wifiReceiver;
	private Handler timeoutHandler;
	private Runnable timeoutTask;
	private Runnable retryTask;
	private ProgressDialog sendDialog;
	LoadTask loadTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.firmware_update);
		setTitle(R.string.FirmwareUpdateTitle);
		Intent intent = getIntent();
		droneIp = intent.getStringExtra("daltezo.ARDrone.DroneIP");
		changeDroneIp = intent.getBooleanExtra("daltezo.ARDrone.ChangeDroneIP", false);
		droneSsid = intent.getStringExtra("daltezo.ARDrone.DroneSSID");
		autoConnect = intent.getBooleanExtra("daltezo.ARDrone.DroneAutoConnect", false);
		wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		timeoutHandler = new Handler();
		CheckBox v2 = (CheckBox) findViewById(R.id.FirmwareV2);
		v2.setChecked(droneV2.booleanValue());
		v2.setOnClickListener(new FirmwareCheckboxListener(this));
		findViewById(R.id.FirmwareStart).setOnClickListener(new FirmwareToggleClickListener(this));
		triggerCheckDownload(this);
	}

	@Override
	protected void onDestroy() {
		// Unregistered here only if a connect is still waiting; the receiver clears the field
		// itself through clearWifiStateReceiver.
		if (wifiReceiver != null) {
			unregisterReceiver(wifiReceiver);
			wifiReceiver = null;
		}
		// Drops a pending AutoConnectTimeout or other posted task so none runs after the activity
		// is gone.
		timeoutHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	public void runOnMainThread(Runnable runnable) {
		runOnUiThread(runnable);
	}

	/** The firmware file of the chosen drone line, in ARDroneFlight/firmware. */
	static File firmwareFile() {
		return new File(Environment.getExternalStorageDirectory().getPath() + "/ARDroneFlight/firmware",
				droneV2.booleanValue() ? "ardrone2_update.plf" : "ardrone_update.plf");
	}

	/** A network name as the system reports it, in double quotes. */
	static String quoted(String ssid) {
		// A name that already holds a quote is returned as is, e.g. abc becomes "abc" but "abc"
		// stays "abc".
		return ssid.contains("\"") ? ssid : "\"" + ssid + "\"";
	}

	/** Asks the system to join the saved network ssid (quoted); force adds it as an open network. */
	static void joinNetwork(WifiManager wifiManager, String ssid, boolean force) {
		int networkId = -1;
		List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
		if (networks != null) {
			// The last saved entry with this name wins; -1 means none was found.
			for (WifiConfiguration network : networks) {
				if (ssid.equals(network.SSID)) {
					networkId = network.networkId;
				}
			}
		}
		// Only a missing network is added, and then as an open one with no key.
		if (networkId < 0 && force) {
			WifiConfiguration network = new WifiConfiguration();
			network.SSID = ssid;
			network.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			networkId = wifiManager.addNetwork(network);
		}
		// The true argument disables the other saved networks, so the phone does not drift back to
		// the internet network.
		if (networkId >= 0) {
			wifiManager.enableNetwork(networkId, true);
		}
	}

	public static void setDroneV2(Boolean v2) {
		droneV2 = v2;
	}

	public static boolean getChangeDroneIp() {
		return changeDroneIp;
	}

	public static void setWifiSwitchPending(Boolean pending) {
		wifiSwitchPending = pending;
	}

	public static BroadcastReceiver getWifiStateReceiver(FirmwareUpdate f) {
		return f.wifiReceiver;
	}

	public static void clearWifiStateReceiver(FirmwareUpdate f) {
		f.wifiReceiver = null;
	}

	public static Handler getTimeoutHandler(FirmwareUpdate f) {
		return f.timeoutHandler;
	}

	public static Runnable getTimeoutTask(FirmwareUpdate f) {
		return f.timeoutTask;
	}

	public static Runnable getRetryTask(FirmwareUpdate f) {
		return f.retryTask;
	}

	public static Context getContext(FirmwareUpdate f) {
		return f;
	}

	/** Shows whether the firmware of the chosen line is already downloaded. */
	public static void triggerCheckDownload(FirmwareUpdate f) {
		File file = firmwareFile();
		((TextView) f.findViewById(R.id.FirmwareStatus)).setText(file.exists()
				? f.getString(R.string.FirmwarePresent, file.getName()) : f.getString(R.string.FirmwareMissing));
	}

	/** Asks the user to switch to a network with internet access before the download. */
	public static void showConnectInternetDialog(final FirmwareUpdate f, final Boolean updateAfter) {
		new AlertDialog.Builder(f).setTitle(R.string.FirmwareUpdateTitle).setMessage(R.string.ConnectInternet)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The drone's network is left for the download, so it is rejoined afterwards.
						setWifiSwitchPending(Boolean.TRUE);
						startDownload(f, updateAfter.booleanValue());
					}
				})
				.setNeutralButton(R.string.WifiSettings, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						f.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
					}
				})
				.setNegativeButton(android.R.string.cancel, null).show();
	}

	/** Downloads the firmware from the address in the setting firmwareURL; updateAfter sends it on. */
	public static void startDownload(final FirmwareUpdate f, final boolean updateAfter) {
		File file = firmwareFile();
		// Creates ARDroneFlight/firmware on first use so LoadTask can write into it.
		file.getParentFile().mkdirs();
		// The file name is appended as is, so the setting must end with a slash, e.g. ".../fw/"
		// gives ".../fw/ardrone2_update.plf".
		String url = PreferenceManager.getDefaultSharedPreferences(f).getString("firmwareURL", f.getString(R.string.FirmwareURL))
				+ file.getName();
		Log.d("ARDrone Flight", "Firmware download from " + url);
		f.loadTask = new LoadTask(f, new BooleanCallback() {
			@Override
			public void onResult(boolean result) {
				triggerCheckDownload(f);
				if (!result) {
					Toast.makeText(f, R.string.FirmwareDownloadFailed, Toast.LENGTH_LONG).show();
				} else if (updateAfter) {
					// Not pending means the phone never left the drone's network, so the file goes
					// out at once; without a drone name the user must rejoin by hand.
					if (!wifiSwitchPending.booleanValue()) {
						updateDrone(f);
					} else if (f.droneSsid == null || f.droneSsid.length() == 0) {
						promptConnectDrone(f);
					} else {
						String ssid = quoted(f.droneSsid);
						// Set before connecting, since the connect step runs the retry task once
						// the network is up.
						f.retryTask = new WifiConnectionCheck(f, ssid, true);
						connectWifi(f, ssid, f.autoConnect, false);
					}
				}
			}
		}, f.getString(R.string.FirmwareDownloading));
		f.loadTask.execute(new String[] { url, file.getPath() });
	}

	/** Rejoins the network ssid (quoted); the retry task runs once connected, the timeout if not. */
	public static void connectWifi(FirmwareUpdate f, String ssid, boolean force, boolean isRetry) {
		Log.d("ARDrone Flight", "Firmware connect to " + ssid);
		// Receiver and timeout are in place before the join request, so a quick connect broadcast
		// is not missed.
		f.wifiReceiver = new FirmwareWifiReceiver(f, f.wifiManager, ssid);
		f.registerReceiver(f.wifiReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		// A retry's timeout skips the saved network, so the next timeout asks the user instead.
		f.timeoutTask = new AutoConnectTimeout(f, isRetry, ssid, force);
		f.timeoutHandler.postDelayed(f.timeoutTask, WIFI_TIMEOUT);
		joinNetwork(f.wifiManager, ssid, force);
	}

	/** Asks the user to join the drone's network by hand, then sends the firmware. */
	public static void promptConnectDrone(final FirmwareUpdate f) {
		new AlertDialog.Builder(f).setTitle(R.string.FirmwareUpdateTitle)
				.setMessage(f.getString(R.string.ConnectDrone, f.droneSsid == null ? "" : f.droneSsid))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						updateDrone(f);
					}
				})
				.setNegativeButton(android.R.string.cancel, null).show();
	}

	/** Sends the downloaded firmware to the drone on FirmwareUpdateThread, with a progress dialog. */
	public static void updateDrone(FirmwareUpdate f) {
		f.sendDialog = new ProgressDialog(f);
		f.sendDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		f.sendDialog.setTitle(R.string.PleaseWait);
		f.sendDialog.setMessage(f.getString(R.string.FirmwareSending));
		// Not cancelable, since the send thread has no way to stop; runUpdateTask dismisses it on
		// the UI thread.
		f.sendDialog.setCancelable(false);
		f.sendDialog.show();
		new FirmwareUpdateThread(f).start();
	}

	/** Runs on FirmwareUpdateThread: stores the firmware file on the drone's FTP server. */
	public static void runUpdateTask(final FirmwareUpdate f) {
		final File file = firmwareFile();
		// At least 1 so the percentage never divides by zero on a missing or empty file; e.g.
		// 500000 of 2000000 bytes gives 25.
		final long length = Math.max(1L, file.length());
		boolean sent = false;
		FTPClient ftp = new FTPClient();
		try {
			String host = f.droneIp;
			int port = DRONE_FTP_PORT;
			// A drone address of host:21 connects to port 21 on host; colon > 0 keeps a leading
			// colon from being read as a port.
			int colon = host.lastIndexOf(':');
			if (colon > 0) {
				// A port that is not a number throws, which ends below as a failed send.
				port = Integer.parseInt(host.substring(colon + 1));
				host = host.substring(0, colon);
			}
			ftp.setConnectTimeout(10000);
			ftp.connect(host, port);
			// Anonymous login with an empty password; if it is refused, nothing is sent and sent
			// stays false.
			if (ftp.login("anonymous", "")) {
				// Binary type so the file is stored byte for byte, without line-end conversion.
				ftp.setFileType(FTP.BINARY_FILE_TYPE);
				ftp.enterLocalPassiveMode();
				ftp.setCopyStreamListener(new CopyStreamAdapter() {
					@Override
					public void bytesTransferred(long total, int bytes, long size) {
						// 100 * total is computed in long before the division, so large files do
						// not overflow.
						final int percent = (int) (100 * total / length);
						f.runOnMainThread(new Runnable() {
							@Override
							public void run() {
								f.sendDialog.setProgress(percent);
							}
						});
					}
				});
				InputStream input = new FileInputStream(file);
				try {
					sent = ftp.storeFile(file.getName(), input);
				} finally {
					input.close();
				}
				ftp.logout();
			}
		} catch (Exception e) {
			Log.e("ARDrone Flight", "Firmware send failed", e);
		} finally {
			try {
				// Errors on disconnect are ignored; the result is already decided by sent.
				ftp.disconnect();
			} catch (Exception e) {
			}
		}
		final boolean result = sent;
		f.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// The dialog is dismissed on the UI thread, on success and on failure.
				f.sendDialog.dismiss();
				Toast.makeText(f, result ? R.string.FirmwareSent : R.string.FirmwareSendFailed, Toast.LENGTH_LONG).show();
			}
		});
	}
}
