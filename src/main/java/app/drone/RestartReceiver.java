/*
 * Handles a broadcast by showing a restart toast and then launching a main activity. It gets a
 * PackageManager by reflection, through a class and method whose names decodeString builds from
 * the byte table. It picks one of three launch intents from two boolean extras and starts it when
 * one exists. The toast and launch steps catch and drop their Exceptions, and other Throwables are
 * passed on through sneakyThrow.
 */
package app.drone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import java.lang.reflect.Method;

import daltezo.ARDrone.R;

/**
 * Restart Receiver.
 */
public class RestartReceiver extends BroadcastReceiver {
    private static final byte[] data = { 110, -48, 123, 71, 6, 23, -28, 25, 10, 16, -2, 14, 6, -16, 28, 21, -5, 14, 6, 21, 21, -2, 22, 5, 2, 3, -46, 61, 20, 7, 14, -7, 17, 14, -62, 29, 52, 7, 14, -7, 27, 4 };

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            try {
            	Toast.makeText(context, context.getString(R.string.DroneRestart), Toast.LENGTH_LONG).show(); 
            } catch (Exception e)
            {
            	//ignore toast exception
            }
            
            try {
            PackageManager pm = null;
            try {
                Class serviceClass = Class.forName(decodeString(0, 0, 0));
                // The index used for the method name comes from an entry of the table.
                int index = data[24] - 1;
                Method methodGetPM = serviceClass.getMethod(decodeString(index, index, index));
                pm = (PackageManager) methodGetPM.invoke(context);
            } catch (Throwable e)
            {
            	// Rethrows the cause of the failure, such as the exception thrown inside the
            	// invoked method. An Exception cause is dropped by the catch below, and any other
            	// Throwable reaches the outer handler.
            	Throwable bt = e.getCause();
            	throw bt;
            }
            
            Boolean isProVerion = intent.getBooleanExtra("daltezo.ARDrone.ProBuild", false);
            Boolean isGoProVerion = intent.getBooleanExtra("daltezo.ARDrone.GoProBuild", false);
            
            //start proper main activity
            Intent startAppIntent = pm.getLaunchIntentForPackage("daltezo.ARDrone");
            // The pro flag is checked before the GoPro flag, and the base package is the default
            // when neither flag is set.
            if (isProVerion)
			{
				startAppIntent = pm.getLaunchIntentForPackage("daltezo.ARDronePro");
			}
            else if (isGoProVerion)
            {
            	startAppIntent = pm.getLaunchIntentForPackage("daltezo.DronePro");
            }
            
            // getLaunchIntentForPackage returns null when the package has no launch activity, so
            // nothing is started in that case.
            if (startAppIntent != null) {
            	context.startActivity(startAppIntent);
            }           
            
            } catch (Exception ex) {
            }
        } catch (Throwable t) {
            // sneakyThrow rethrows t unchanged without a throws clause, and its return type lets
            // this line use throw.
            throw sneakyThrow(t);
        }
    }
    
    // builds a string from the encoded data table
    private static String decodeString(int input, int index, int operation)
    {
    	int modifier = 0;
 					
    	// The output has 23 - 6*input bytes. The first byte comes from index, and each later byte
    	// adds (table entry - 8) to the running value.
    	modifier = index * 6 + 97;
    	// Because of the pre-increment below, the first table entry read is at 20 - 16*operation.
    	int arrayIndex = 19 - (operation << 4);
    	byte[] endArray = new byte[23 - input*6];
    	int counter = 0;
		int endIndex = endArray.length - 1;
    	while (true)
    	{
    		arrayIndex += 1;
    		endArray[counter] = (byte)modifier;
    		if (counter++ == endIndex) break;
    		modifier += data[arrayIndex] - 8;
    	}

    	// The hibyte constructor maps each byte to a char with a zero high byte, which gives chars
    	// 0 to 255.
    	return new String(endArray, 0);

    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
