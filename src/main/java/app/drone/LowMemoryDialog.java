/*
 * Shows a low-memory alert with a single OK button that dismisses it.
 */
package app.drone;

import android.app.AlertDialog;

import daltezo.ARDrone.ARDroneDemo;
import daltezo.ARDrone.R;

public final class LowMemoryDialog implements Runnable{
	private ARDroneDemo demo;
	
	public LowMemoryDialog(ARDroneDemo newDemo){
		demo = newDemo;
	}
	
	@Override
	public final void run(){
	     AlertDialog.Builder builder;
	     // The builder uses the static ARDroneDemo activity, not the stored demo field.
	     builder = new AlertDialog.Builder(ARDroneDemo.getActivity());
	     // setCancelable(false) blocks back-button dismissal, so only the OK button closes it.
	     builder.setMessage(ARDroneDemo.getActivity().getString(R.string.LowMemoryDetail))
	            .setCancelable(false)
	            .setTitle(R.string.LowMemory)
	            .setPositiveButton(ARDroneDemo.getActivity().getString(R.string.OK), new DismissClickListener(this));
	
	     builder.show();
	}
}
