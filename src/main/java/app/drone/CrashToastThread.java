/*
 * Background thread that shows a long crash toast using the text resource from the ACRA config
 * delegate, preparing its own Looper so the toast can be made off the main thread.
 */
package app.drone;

import android.app.Application;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import org.acra.ACRA;
import org.acra.ErrorReporter;

public final class CrashToastThread extends Thread {
	private ErrorReporter reporter;
	
	public CrashToastThread(ErrorReporter reporter) {
		super();
		this.reporter = reporter;
	}
	
	@Override
	public void run() {
	  Looper.prepare();
	  Application app = ErrorReporter.getApplication(reporter);
	  // Stays 0 when the config has no delegate.
	  int toastId = 0;
	  AcraConfig cfg =  ACRA.getConfig();
	  if (cfg.delegate != null) {
	    toastId = cfg.delegate.toastTextResId();
	  }
	  try {
	    Toast.makeText(app, toastId, Toast.LENGTH_LONG).show();
	  } catch (RuntimeException ignored) {
	    Log.e(ACRA.LOG_TAG, "Could not send crash Toast", ignored);
	  }
	  // loop() blocks and keeps this thread alive; nothing here quits it.
	  Looper.loop();
	}
}
