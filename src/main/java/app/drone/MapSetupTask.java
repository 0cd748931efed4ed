/*
 * Chooses and installs the map's base layer. With hybrid set, it switches the map to type 4.
 * Otherwise, if ARDroneFlight/map/ARDrone.map exists on external storage, it switches to type 0
 * and draws tiles from that file through a tile overlay; if the file is missing it switches to
 * type 1. Each branch destroys the map delegate after setting the type, and each branch that
 * completes ends with the owner refreshing the map. Any exception is logged, not thrown.
 */
package app.drone;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;

import java.io.File;

final class MapSetupTask implements Runnable {
	private TrackState owner;
	private boolean hybrid;

	MapSetupTask(TrackState trackState, boolean hybrid) {
		this.owner = trackState;
		this.hybrid = hybrid;
	}

	public final void run() {
		try {
			if (!this.hybrid) {
				String externalPath = Environment.getExternalStorageDirectory().getPath() + "/ARDroneFlight/";
				String fileName = "ARDrone.map";
				String mapFileName = externalPath + "map/" + fileName;
				File mapFile = new File(mapFileName);
				if (mapFile.exists()) {
					TrackState.mapFacade.setMapType(0);
					TrackState.mapFacade.delegate.destroy();
					Activity activity = this.owner.activity;
					TileRenderer tileRenderer = new TileRenderer(activity);
					String mapDir = Environment.getExternalStorageDirectory().getPath() + "/ARDroneFlight/";
					StringBuilder pathBuilder = new StringBuilder();
					pathBuilder.append(mapDir).append("map/");
					String mapName = "ARDrone.map";
					pathBuilder.append(mapName);
					String mapPath = pathBuilder.toString();
					if (mapPath != null) {
						// An existing request builder is reset and reused; otherwise a new one is
						// created.
						if (tileRenderer.requestBuilder == null) {
							tileRenderer.requestBuilder = new TileRequestBuilder();
						} else {
							tileRenderer.requestBuilder.reset();
						}

						tileRenderer.mapFile = new File(mapPath);
						tileRenderer.requestBuilder.setMapFile(tileRenderer.mapFile);
						tileRenderer.tileStore = new DrawContext(tileRenderer.requestBuilder);
						TileRenderer.AssetThemeSource themeSource = tileRenderer.new AssetThemeSource();
						tileRenderer.tileKey = new TileKey(themeSource, 1.0F);
						tileRenderer.debugSettings = new TileDebugSettings(false, false, false);
					}

					// The previous overlay is removed before a new one is added and stored, so
					// repeated runs replace the owner's tile overlay instead of stacking another.
					if (this.owner.tileOverlay != null) {
						this.owner.tileOverlay.remove();
					}

					MapTileLayer mapTileLayer = new MapTileLayer();
					mapTileLayer.listener = tileRenderer;
					mapTileLayer.remoteDelegate = mapTileLayer.listener == null ? null : new RendererAdapter(mapTileLayer, tileRenderer);

					this.owner.tileOverlay = TrackState.mapFacade.addTileOverlay(mapTileLayer);

				} else {
					Log.d("ARDroneMap", "ARDrone.map not found - trying normal GMaps");
					TrackState.mapFacade.setMapType(1);
					TrackState.mapFacade.delegate.destroy();
				}
			} else {
				TrackState.mapFacade.setMapType(4);
				TrackState.mapFacade.delegate.destroy();
			}
			this.owner.refreshMap();
		} catch (Exception e) {
			Log.e("ARDroneMap", "setUpMap thread failed", e);
		}

	}
}
