package daltezo.ARDrone;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start command (README), not a test: starts the app as Android would, in Robolectric.
 * ARDroneFlight goes through create, start and resume, its main looper runs for a few seconds,
 * the app's log lines are printed and the screen is saved to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Sends the app's log lines to standard output.
        ShadowLog.stream = System.out;
        // a phone has its store: the stand-in answers the app's store binding
        BillingTest.registerStore(RuntimeEnvironment.getApplication());
        // and no co-pilot app: the link's binding fails, as it does on such a phone
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(CoPilotLink.service().getAction());
        ARDroneFlight activity = Robolectric.buildActivity(ARDroneFlight.class).setup().get();
        // On a device the GL thread reports the video surface's size (DemoRenderer); Robolectric has no GL.
        ARDroneDemo.mDS.onScreenResize(activity.getResources(), 1280, 664);
        // Thirty rounds of 100 ms: about three seconds, in which posted work runs and background
        // threads get real time.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        View root = activity.getWindow().getDecorView();
        int w = 1280, h = 720;
        // Measured and laid out at exactly 1280×720, so the drawn bitmap matches the window size.
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The system property "screen" overrides the output path.
        File out = new File(System.getProperty("screen", "target/screen.png"));
        try (FileOutputStream f = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, f);
        }
        System.out.println("Screen saved to " + out.getAbsolutePath());
    }
}
