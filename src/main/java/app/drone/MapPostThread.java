/*
 * Posts one task to the map's updateHandler from a separate thread, so the task runs on the
 * handler's thread.
 */
package app.drone;

import daltezo.ARDrone.Map;

public final class MapPostThread extends Thread{
	private Map map;
	private Runnable task;
	
	public MapPostThread(Map map, Runnable task){
		this.map = map;
		this.task = task;
	}
	
	@Override
	public final void run(){
   		map.updateHandler.post(task);
	}
}
