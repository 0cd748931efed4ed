/*
 * Runs FirmwareUpdate.runUpdateTask for one FirmwareUpdate on this new thread rather than the
 * caller's.
 */
package app.drone;

import daltezo.ARDrone.FirmwareUpdate;

public final class FirmwareUpdateThread extends Thread{
	private FirmwareUpdate update;

	public FirmwareUpdateThread(FirmwareUpdate update){
		this.update = update;
	}
	
	@Override
	public final void run(){
   		FirmwareUpdate.runUpdateTask(update);
	}
}
