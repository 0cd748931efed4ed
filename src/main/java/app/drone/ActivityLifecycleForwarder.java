/*
 * Relays every activity lifecycle callback from Android to one CrashReportLifecycle target,
 * passing the activity and any Bundle through unchanged.
 */
package app.drone;

import android.app.Activity;
import android.os.Bundle;

public final class ActivityLifecycleForwarder implements android.app.Application.ActivityLifecycleCallbacks {
	
	/**
	 * Used by all seven callbacks without a null check, so the constructor must receive a non-null
	 * target.
	 */
	private CrashReportLifecycle target;
	
    public ActivityLifecycleForwarder(CrashReportLifecycle target) { 
        this.target = target;
    }
	
	@Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState){ 
        target.onCreateWithState(activity, savedInstanceState); 
    }
	
	@Override
    public final void onActivityStarted(Activity activity){ 
        // The started event goes to the target's onCreate, not to a start method.
        target.onCreate(activity); 
    }
	
	@Override
    public final void onActivityResumed(Activity activity){ 
        target.onResume(activity); 
    }
	
	@Override
    public final void onActivityPaused(Activity activity){
        target.onPause(activity);
    }
	
	@Override
    public final void onActivityStopped(Activity activity){ 
        target.onStop(activity); 
    }
	
	@Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState){ 
        target.onSaveState(activity, outState); 
    }
	
	@Override
    public final void onActivityDestroyed(Activity activity){ 
        target.onDestroy(activity); 
    }

}
