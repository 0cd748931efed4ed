/*
 * Forwards GLSurfaceView renderer callbacks to native init, resize and render functions and passes
 * size changes on to the attached ARDroneSurface. The surface field is assigned from outside this
 * class; until it is set, frames are skipped and a size change is only recorded in resizePending.
 */
package daltezo.ARDrone;

import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class DemoRenderer implements GLSurfaceView.Renderer{
	ARDroneSurface surface = null;
	int width = 0;
	int height = 0;
	/**
	 * True when a size change arrived with no surface attached; width and height keep that size.
	 */
	boolean resizePending = false;
	
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
    	try
    	{
	        nativeInit();  
    	}
    	catch (Exception ex)
    	{
    		Log.e("ARDrone render", "onSurfaceCreated - failed");
    	}
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h)
    {
    	try
    	{
	    	width = w;
	    	height = h;	
	    	
	    	if (surface != null)
	    	{
	    		surface.onScreenResize(surface.getResources(), w, h);    
	    		resizePending = false;
	    	}
	    	else 
	    	{
	    		resizePending = true;
	    	}
	    	
	    	// Called whether or not a surface is attached, so the native side always receives the
	    	// current size.
	    	nativeResize(w, h);
    	}
    	catch (Exception ex)
    	{
    		Log.e("ARDrone render", "onSurfaceChanged - failed");
    	}
    }

    @Override
    public void onDrawFrame(GL10 gl)
    {    	
    	try
    	{
	    	if (surface != null)
	    	{
	    		// Native drawing runs only once a surface is attached.
	    		nativeRender();
	    	}    	
    	}
    	catch (Exception ex)
    	{
    		Log.e("ARDrone render", "onDrawFrame - failed");
    	}
    }
    
    
    private static native void nativeInit();
    private static native void nativeResize(int w, int h);
    private static native void nativeRender();
}
