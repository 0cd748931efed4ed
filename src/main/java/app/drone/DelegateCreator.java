package app.drone;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

/**
 * The map service's entry point, loaded from the service's package: it makes the delegates of
 * map fragments.
 */
public abstract class DelegateCreator {
	/** The class of the service's package that is the entry point. */
	static final String CREATOR_CLASS = "mapservice.MapService";
	private static DelegateCreator instance;

	/**
	 * @throws ErrorCodeException (SERVICE_MISSING) when the service's code cannot be loaded.
	 */
	public static synchronized DelegateCreator getInstance(Context context) throws ErrorCodeException {
		// Loaded once per process. synchronized stops two threads from loading it at the same
		// time.
		if (instance == null) {
			try {
				Context service = context.createPackageContext(AvailabilityMessages.SERVICE_PACKAGE,
						Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
				instance = (DelegateCreator) service.getClassLoader().loadClass(CREATOR_CLASS).newInstance();
			} catch (Exception e) {
				Log.e("ARDroneMap", "Map service not loaded", e);
				// Every load failure, including a missing package or class, becomes
				// SERVICE_MISSING. instance stays null, so a later call tries again.
				throw new ErrorCodeException(AvailabilityMessages.SERVICE_MISSING);
			}
		}
		return instance;
	}

	/** @param activity the fragment's activity, wrapped */
	public abstract MapFragmentDelegate createFragmentDelegate(IDelegate activity) throws RemoteException;
}
