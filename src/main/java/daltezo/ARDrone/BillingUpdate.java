package daltezo.ARDrone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.drone.BillingAutoConnect;
import app.drone.BillingAutoConnectTimeout;
import app.drone.BillingCancelListener2;
import app.drone.BillingHelper;
import app.drone.BillingPoster;
import app.drone.ConnectInternetRunnable;
import app.drone.InternetCheckRunnable;
import app.drone.ObfuscatedPreferences;
import app.drone.RemoteService;

/**
 * Purchase and licence screen: goes online, asks the store whether the licence is bought (the
 * licence check), offers to buy it, then rejoins the drone's Wi-Fi network and finishes.
 */
public class BillingUpdate extends Activity {
	/** The store's item that unlocks flying after the trial. */
	static final String LICENCE_ITEM = "flight_licence";
	/**
	 * Store billing API version, passed with every store call.
	 */
	static final int BILLING_API = 3;
	/**
	 * The licence check returns OWNED or NOT_OWNED on a store answer, else the store's non-zero
	 * error code; callers compare against these two.
	 */
	static final int OWNED = 7;
	static final int NOT_OWNED = 8;
	private static final int PURCHASE_REQUEST = 1001;

	private static DownloadMapTask downloadTask;
	private static Boolean needDroneConnect = Boolean.FALSE;
	private static boolean droneReconnect = false;

	private Handler handler;
	private String droneSsid;
	private WifiManager wifiManager;
	private BroadcastReceiver wifiReceiver;
	private Runnable wifiTimeoutTask;
	private Dialog progressDialog;
	private RemoteService store;
	private boolean storeBound;
	/**
	 * A latch counts down once, so startCombatService replaces it before each new bind.
	 */
	private CountDownLatch storeConnected = new CountDownLatch(1);

	/** The phone's store (its billing service), bound by its own action and package. */
	static Intent storeIntent() {
		return new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
	}

	private final ServiceConnection storeConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			store = RemoteService.Stub.asInterface(service);
			// Releases the wait in startCombatService.
			storeConnected.countDown();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// With no store, showLicence reports code 3 and onRestart checks again.
			store = null;
		}
	};

	private final Runnable licenceRefresh = new Runnable() {
		@Override
		public void run() {
			showLicence();
		}
	};

	/**
	 * The task that checks the internet connection and binds the store, while the progress
	 * dialog shows; its owner is this screen.
	 */
	public final class DownloadMapTask extends AsyncTask<Object, Object, Object> {
		public final BillingUpdate owner = BillingUpdate.this;

		@Override
		protected void onPreExecute() {
			new ConnectInternetRunnable(owner).run();
		}

		@Override
		protected Object doInBackground(Object... params) {
			new InternetCheckRunnable(owner).run();
			return null;
		}

		@Override
		protected void onCancelled() {
			// A cancelled check dismisses the progress dialog, then may rejoin the drone's network
			// instead of closing at once.
			setProgressDialog(owner, null);
			finishActivity(owner);
		}
	}

	/** Joins the drone's network again: BillingAutoConnect runs once it is connected. */
	final class WifiStateReceiver extends BroadcastReceiver {
		private final String ssid;

		WifiStateReceiver(String ssid) {
			this.ssid = ssid;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				NetworkInfo wifi = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				WifiInfo connectionInfo = wifiManager.getConnectionInfo();
				// Missing connection info compares as an empty name, so the SSID checks below
				// never get null.
				String wifiSsid = connectionInfo != null ? connectionInfo.getSSID() : "";
				// The wanted ssid is stored quoted, and getSSID may come with or without quotes,
				// so both forms match: for "\"drone\"", a reported drone with no quotes matches
				// the second test.
				if (wifi.getState().equals(NetworkInfo.State.CONNECTED)
						&& (ssid.equalsIgnoreCase(wifiSsid) || ssid.equalsIgnoreCase("\"" + wifiSsid + "\""))) {
					// Unregistering first keeps later broadcasts from running BillingAutoConnect
					// again; removing the timeout stops it firing after success.
					unregisterReceiver(wifiReceiver);
					wifiReceiver = null;
					handler.removeCallbacks(wifiTimeoutTask);
					postToMainThread(new BillingAutoConnect(BillingUpdate.this, ssid));
				}
			} catch (Exception ex) {
				Log.e("ARDrone Billing", "Wifi connection state error");
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.BillingTitle);
		handler = new Handler();
		// An empty name means finishActivity never tries to rejoin.
		droneSsid = PreferenceManager.getDefaultSharedPreferences(this).getString("droneSSID", "");
		wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// The static flags outlive a screen, so each new screen starts them cleared.
		needDroneConnect = Boolean.FALSE;
		droneReconnect = false;
		checkInternetAndRefresh(this);
	}

	/** Back from the Wi-Fi settings: check again. */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (store == null) {
			checkInternetAndRefresh(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PURCHASE_REQUEST) {
			showLicence();
		}
	}

	@Override
	protected void onDestroy() {
		if (wifiReceiver != null) {
			unregisterReceiver(wifiReceiver);
			wifiReceiver = null;
		}
		// Drops the Wi-Fi timeout and licence refreshes still queued, so none run on a destroyed
		// screen.
		handler.removeCallbacksAndMessages(null);
		if (storeBound) {
			unbindService(storeConnection);
			storeBound = false;
		}
		setProgressDialog(this, null);
		super.onDestroy();
	}

	public void postToMainThread(Runnable runnable) {
		new BillingPoster(this, runnable).start();
	}

	/**
	 * The licence check: asks the store whether the licence item is bought and records the answer
	 * where ARDroneSurface.checkTrial and refreshAnimationEnabled read it. Only a purchase unlocks
	 * (flying and the flight animations); an unpaid answer writes no trial time. Returns OWNED,
	 * NOT_OWNED or the store's error code.
	 */
	static int checkLicence(Context context, RemoteService store) {
		try {
			Bundle purchases = store.fetchBundle(BILLING_API, context.getPackageName(), "inapp", null);
			// A missing bundle or response code counts as error 6 and returns early.
			int code = purchases != null ? purchases.getInt("RESPONSE_CODE", 6) : 6;
			if (code != 0) {
				return code;
			}
			ArrayList<String> items = purchases.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
			// A missing item list counts as unpaid.
			boolean paid = items != null && items.contains(LICENCE_ITEM);
			ObfuscatedPreferences prefs = ARDroneSurface.licencePreferences(context);
			// All three flags take the same answer, so an unpaid answer clears an earlier paid
			// record.
			prefs.putBoolean("dt", paid);
			prefs.putBoolean("cl", paid);
			prefs.putBoolean("fa", paid);
			if (paid) {
				prefs.putLong("clt", System.currentTimeMillis());
			}
			// Marked verified on both answers; errors and exceptions leave it unmarked.
			ARDroneSurface.setLicenseVerified();
			return paid ? OWNED : NOT_OWNED;
		} catch (Exception e) {
			Log.e("ARDrone Billing", "Licence check failed", e);
			// Any failure, such as a dead binder, returns 6 and writes nothing.
			return 6;
		}
	}

	/**
	 * The licence check without this screen, as the flight screen runs it when it starts: binds the
	 * store, checks off the UI thread, unbinds, then runs answered on the UI thread. Without a store
	 * nothing is answered.
	 */
	static void checkLicence(Context context, final Runnable answered) {
		// The application context keeps the binding valid after the calling screen goes.
		final Context app = context.getApplicationContext();
		// The Handler takes the caller's looper, so call this on the UI thread for answered to run
		// there.
		final Handler handler = new Handler();
		app.bindService(storeIntent(), new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, final IBinder service) {
				final ServiceConnection connection = this;
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The result is dropped; answered reads what was recorded.
						checkLicence(app, RemoteService.Stub.asInterface(service));
						handler.post(new Runnable() {
							@Override
							public void run() {
								// Unbinds before answered, once per check.
								app.unbindService(connection);
								answered.run();
							}
						});
					}
				}).start();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
	}

	/** Runs the licence check and shows its answer, offering the purchase while it is unpaid. */
	private void showLicence() {
		// Code 3 stands for the store not being connected; it goes through BillingHelper.describe
		// like store errors.
		int code = store != null ? checkLicence(this, store) : 3;
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.BillingTitle)
				.setOnCancelListener(new BillingCancelListener2(this));
		if (code == OWNED) {
			builder.setMessage(R.string.LicencePaid);
		} else if (code == NOT_OWNED) {
			builder.setMessage(R.string.LicenceUnpaid).setPositiveButton(R.string.LicenceBuy, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					purchase();
				}
			});
		} else {
			builder.setMessage(BillingHelper.describe(code));
		}
		builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finishActivity(BillingUpdate.this);
			}
		}).show();
	}

	/** Asks the store to sell the licence item; the store's screen answers in onActivityResult. */
	private void purchase() {
		// Stays 6 if the store call throws before giving a code.
		int code = 6;
		try {
			Bundle buy = store.fetchDetails(BILLING_API, getPackageName(), LICENCE_ITEM, "inapp", "");
			code = buy != null ? buy.getInt("RESPONSE_CODE", 6) : 6;
			PendingIntent buyIntent = buy != null ? (PendingIntent) buy.getParcelable("BUY_INTENT") : null;
			if (code == 0 && buyIntent != null) {
				// The store returns under PURCHASE_REQUEST, and onActivityResult runs the licence
				// check again.
				startIntentSenderForResult(buyIntent.getIntentSender(), PURCHASE_REQUEST, new Intent(), 0, 0, 0);
				return;
			}
		} catch (Exception e) {
			Log.e("ARDrone Billing", "Purchase failed", e);
		}
		new AlertDialog.Builder(this).setTitle(R.string.BillingTitle).setMessage(BillingHelper.describe(code))
				.setOnCancelListener(new BillingCancelListener2(this))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finishActivity(BillingUpdate.this);
					}
				}).show();
	}

	public static void setProgressDialog(BillingUpdate b, Dialog dialog) {
		// Only a showing dialog is dismissed; passing null just clears it.
		if (b.progressDialog != null && b.progressDialog.isShowing()) {
			b.progressDialog.dismiss();
		}
		b.progressDialog = dialog;
	}

	/** The running check, which the progress dialog's cancel stops. */
	public static DownloadMapTask createEmptyDownloadTask() {
		// Null until checkInternetAndRefresh first runs.
		return downloadTask;
	}

	public static void checkInternetAndRefresh(BillingUpdate b) {
		// Replaces the static reference; an earlier task is not cancelled here.
		downloadTask = b.new DownloadMapTask();
		downloadTask.execute();
	}

	public static boolean isInternetAvailable(BillingUpdate b) {
		NetworkInfo info = ((ConnectivityManager) b.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Binds the store (off the main thread) and waits a while for it to connect. */
	public static void startCombatService(BillingUpdate b) {
		if (b.store != null) {
			return;
		}
		b.storeConnected = new CountDownLatch(1);
		b.storeBound = b.bindService(storeIntent(), b.storeConnection,
				Context.BIND_AUTO_CREATE);
		try {
			if (b.storeBound) {
				// Waits at most 10 s; on timeout store stays null. This blocks, so it must not run
				// on the main thread.
				b.storeConnected.await(10, TimeUnit.SECONDS);
			}
		} catch (InterruptedException e) {
			Log.d("ARDrone Billing", "Store connect interrupted");
		}
	}

	public static Handler getHandler(BillingUpdate b) {
		return b.handler;
	}

	/** Refreshes the licence on the main thread. */
	public static void runOnMainThread(BillingUpdate owner) {
		owner.handler.post(owner.licenceRefresh);
	}

	public static void setEphemerisUpdate(Boolean update) {
		// update must not be null; unboxing it would throw.
		ARDroneDemo.ephemerisUpdate = update.booleanValue();
	}

	public static boolean getNeedDroneConnect() {
		// Throws if setNeedDroneConnect was given null.
		return needDroneConnect.booleanValue();
	}

	public static void setNeedDroneConnect(Boolean need) {
		needDroneConnect = need;
	}

	public static void setDroneReconnectFlag(boolean reconnect) {
		droneReconnect = reconnect;
	}

	/** Leaves the screen; when the drone's network was left for the store, it is rejoined first. */
	public static void finishActivity(BillingUpdate b) {
		// Rejoins once at most, since the flag is cleared; the screen stays open while the network
		// is joined.
		if (droneReconnect && b.droneSsid.length() > 0) {
			droneReconnect = false;
			connectToWifi(b, FirmwareUpdate.quoted(b.droneSsid));
			return;
		}
		b.finish();
	}

	public static BroadcastReceiver getWifiStateReceiver(BillingUpdate b) {
		return b.wifiReceiver;
	}

	public static void clearWifiStateReceiver(BillingUpdate b) {
		b.wifiReceiver = null;
	}

	public static Handler getWifiHandler(BillingUpdate b) {
		return b.handler;
	}

	public static Runnable getWifiTimeoutTask(BillingUpdate b) {
		return b.wifiTimeoutTask;
	}

	public static Context getActivity(BillingUpdate b) {
		return b;
	}

	/** Joins the network ssid (quoted); a second try's timeout asks the user instead of retrying. */
	public static void connectToWifi(BillingUpdate b, String ssid) {
		Log.d("ARDrone Billing", "Connect to " + ssid);
		// A timeout task already set means this is a second try, and none of the shown code clears
		// it.
		boolean retry = b.wifiTimeoutTask != null;
		b.wifiReceiver = b.new WifiStateReceiver(ssid);
		// Registered before joining so the CONNECTED broadcast is not missed.
		b.registerReceiver(b.wifiReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		b.wifiTimeoutTask = new BillingAutoConnectTimeout(b, retry, ssid);
		b.handler.postDelayed(b.wifiTimeoutTask, FirmwareUpdate.WIFI_TIMEOUT);
		FirmwareUpdate.joinNetwork(b.wifiManager, ssid, false);
	}

	/** Asks the user to join the drone's network by hand, and leaves. */
	public static void promptDroneConnection(final BillingUpdate b) {
		new AlertDialog.Builder(b).setTitle(R.string.BillingTitle).setMessage(b.getString(R.string.ConnectDrone, b.droneSsid))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						b.finish();
					}
				})
				.setOnCancelListener(new BillingCancelListener2(b)).show();
	}
}
