package billing;

import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;

import app.drone.RemoteService;

/**
 * Stand-in for the phone's app store (its billing service), which this project does not rebuild.
 * It is an in-process RemoteService: bound through RemoteService.Stub.asInterface it answers
 * directly. It answers unpaid: nothing is owned and a purchase never completes (billing
 * unavailable). Only a test's own call to setOwned changes what it owns. The app binds the store by
 * its own service (BillingUpdate.storeIntent); the host registers an instance for that binding
 * (Robolectric's ShadowApplication: the tests and the start command), as a phone has its store.
 */
public final class StoreStandIn extends RemoteService.Stub {
	private static final int OK = 0;
	private static final int BILLING_UNAVAILABLE = 3;
	private static final ArrayList<String> owned = new ArrayList<String>();

	/** For tests only: marks an item as bought (or not). */
	public static synchronized void setOwned(String item, boolean paid) {
		owned.remove(item);
		if (paid) {
			owned.add(item);
		}
	}

	private static Bundle response(int code) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", code);
		return bundle;
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public int queryStatus(int apiVersion, String packageName, String type) {
		return OK;
	}

	@Override
	public Bundle sendRequest(int apiVersion, String packageName, String type, Bundle items) {
		return response(BILLING_UNAVAILABLE);
	}

	/** A purchase request: it never completes. */
	@Override
	public Bundle fetchDetails(int apiVersion, String packageName, String item, String type, String payload) {
		return response(BILLING_UNAVAILABLE);
	}

	/** The owned items. */
	@Override
	public Bundle fetchBundle(int apiVersion, String packageName, String type, String continuation) {
		Bundle bundle = response(OK);
		synchronized (StoreStandIn.class) {
			bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(owned));
		}
		return bundle;
	}

	@Override
	public int queryCount(int apiVersion, String packageName, String token) {
		return BILLING_UNAVAILABLE;
	}
}
