/*
 * Callback contract with one method per activity lifecycle stage, each given the affected
 * activity; the create-with-state and save-state methods also receive the state bundle.
 */
package app.drone;

public interface ActivityLifecycleHandler
{
   void onCreate(android.app.Activity activity);
   void onCreateWithState(android.app.Activity activity, android.os.Bundle receivedState);
   void onResume(android.app.Activity activity);
   void onSaveState(android.app.Activity activity, android.os.Bundle receivedState);
   void onPause(android.app.Activity activity);
   void onStop(android.app.Activity activity);
   void onDestroy(android.app.Activity activity);
}
