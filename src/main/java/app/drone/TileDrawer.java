/*
 * Contract for drawing one tile, at a zoom and point, onto a canvas.
 */
package app.drone;

import android.graphics.Canvas;

public interface TileDrawer
{

	  boolean drawTile(byte zoom, Canvas canvas, Point2D point);
	  
}
