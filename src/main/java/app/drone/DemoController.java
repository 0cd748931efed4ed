package app.drone;

import daltezo.ARDrone.ARDroneDemo;

/**
 * Video refresh task of the flight screen: while the drone link runs, it has the next video
 * frame drawn and closes the waiting dialog once the drone's first navigation data is in
 * (ARDroneDemo.refreshVideo), then runs again.
 */
public final class DemoController implements Runnable {
	private ARDroneDemo demo;

	public DemoController(ARDroneDemo droneDemo) {
		this.demo = droneDemo;
	}

	@Override
	public final void run() {
		// Does one refresh pass. All the logic is in ARDroneDemo.refreshVideo.
		ARDroneDemo.refreshVideo(demo);
	}
}
