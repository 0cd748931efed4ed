package app.drone;

import android.app.Activity;
import android.os.Bundle;

/**
 * Adapts the platform activity callbacks onto a CrashReportLifecycle so that one object gets every
 * lifecycle event of every activity.
 */
public final class ActivityLifecycleForwarder implements android.app.Application.ActivityLifecycleCallbacks {
	
	private CrashReportLifecycle drone;
	
    public ActivityLifecycleForwarder(CrashReportLifecycle activityLifecycleForwardTo) { 
        this.drone = activityLifecycleForwardTo;
    }
	
	@Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState){ 
        drone.onCreateWithState(activity, savedInstanceState); 
    }
	
	@Override
    public final void onActivityStarted(Activity activity){ 
        // onActivityStarted is routed to onCreate, not to a start hook, so the target sees a
        // second create-style call for each start.
        drone.onCreate(activity); 
    }
	
	@Override
    public final void onActivityResumed(Activity activity){ 
        drone.onResume(activity); 
    }
	
	@Override
    public final void onActivityPaused(Activity activity){
        drone.onPause(activity);
    }
	
	@Override
    public final void onActivityStopped(Activity activity){ 
        drone.onStop(activity); 
    }
	
	@Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState){ 
        drone.onSaveState(activity, outState); 
    }
	
	@Override
    public final void onActivityDestroyed(Activity activity){ 
        drone.onDestroy(activity); 
    }

}
