package de.melrevex.myhair.common.activity;

import android.graphics.Point;
import android.hardware.Camera;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Responsible class to handle with the surface and interface between.
 * It implements SurfaceHolder.Callback because it needs information
 * of the surface context.
 *
 */
public class CameraPreview implements SurfaceHolder.Callback {
    /** Debug tag */
    private static final String TAG = "CameraScreen";

    /** Surface holder object needed for the surface context */
    private SurfaceHolder mSurfaceHolder;

    /** Camera object needed for all camera context*/
    private Camera mCamera;

    /**
     * Tracks the preview state so that stopping or starting twice is harmless. Stop is reached
     * from both surfaceChanged and the activity's onPause.
     */
    private boolean mPreviewRunning = false;

    public CameraPreview(SurfaceHolder surfaceHolder, Camera camera) {
        mSurfaceHolder = surfaceHolder;
        mSurfaceHolder.setKeepScreenOn(true);
        // Push buffers are required for camera preview surfaces on older platforms.
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mCamera = camera;
    }

    /**
     * Start the camera preview from the camera object.
     */
    private void ensurePreviewIsStarted() {
        if (!mPreviewRunning) {
            mCamera.startPreview();
            mPreviewRunning = true;
            Log.d(TAG, "Preview started");
        }
    }

    /**
     * Stop the preview from the camera object.
     */
    public void ensurePreviewIsStopped() {
        if (mPreviewRunning) {
            mCamera.stopPreview();
            mPreviewRunning = false;
            Log.d(TAG, "Preview stopped");
        }
    }

    /**
     * Nothing to do here; stopping is handled by the activity through ensurePreviewIsStopped.
     */
    @SuppressWarnings("unused")
	public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * The preview starts in surfaceChanged, which the platform always calls after surfaceCreated.
     */
    @SuppressWarnings("unused")
    public void surfaceCreated(SurfaceHolder holder) {
    }

    /**
     * It is firstly fired at the end of a surface is changed.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d(TAG, "surfaceChanged()");
        try {
            // An IOException is only printed; starting the preview is still attempted.
            mCamera.setPreviewDisplay(mSurfaceHolder);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The preview size must not change while the preview runs, so the order is stop, resize,
        // restart.
        ensurePreviewIsStopped();
        adjustPreviewSize(width, height);
        ensurePreviewIsStarted();
    }

    /**
     * Parses the "preview-size-values" parameter. It is used in the getSupportedPreviewSizes() method
     * if the sdk method is not available.
     */
    public java.util.List<Camera.Size> getSupportedPreviewSizesFallback(final Camera.Parameters parameters, final Camera mCamera) {
    	// Expects "WxH,WxH", for example "640x480,320x240", which gives two sizes. A missing or
    	// empty value gives an empty list.
    	String previewSizeValueString = parameters.get("preview-size-values");

    	Log.i(TAG, "preview-size-values=" + previewSizeValueString);
    	java.util.List<Camera.Size> result = new ArrayList<Camera.Size>();

    	if (previewSizeValueString != null && previewSizeValueString.length() > 0) {
    		TextUtils.StringSplitter splitter = new TextUtils.SimpleStringSplitter(',');
    		splitter.setString(previewSizeValueString);

    		for (String size_string: splitter){
    			String[] dimentions = size_string.split("x");
    			// Entries without an "x" are skipped. Non-numeric parts make parseInt throw
    			// NumberFormatException, which is not caught here.
    			if (dimentions.length > 1) {
    				Camera.Size size = mCamera.new Size(Integer.parseInt(dimentions[0]), Integer.parseInt(dimentions[1]));
    				result.add(size);
    			}
    		}
    	}
    	return result;
    }

    /**
     * Get available preview sizes via the sdk method, or via the fallback if that method is not available.
     * 
     * @return List of supported sizes
     */
    @SuppressWarnings("unchecked")
    public java.util.List<Camera.Size> getSupportedPreviewSizes(
    		final Camera.Parameters parameters, final Camera mCamera) {
    	java.util.List<Camera.Size> cameraPreviewSizes = null;

    	try {
    		// Reflection lets this run on platforms without the method. Any exception, including a
    		// failed invoke, switches to parsing the raw parameter. The SDK method may return
    		// null.
    		Method method = Camera.Parameters.class.getMethod("getSupportedPreviewSizes");
    		cameraPreviewSizes = (java.util.List<Camera.Size>) method.invoke(parameters);
    	} catch (final Exception e) {
    		cameraPreviewSizes = getSupportedPreviewSizesFallback(parameters, mCamera);
    	}

    	return cameraPreviewSizes;
    }

    /**
     * Get the camera preview size with the closet size to the current screens resolution.
     * 
     * @param  previewSizes Supported preview sizes list.
     * @param  width Current screen width.
     * @param  height Current screen height.
     * @return Point of the x and y of the preview size of the camera.
     */
    private Point findBestPreviewSizeValue(final List<Camera.Size> previewSizes, final int width, final int height) {
        Point bestSize = null;
        int diff = Integer.MAX_VALUE;
        if (previewSizes != null) {
            for (final Camera.Size previewSize : previewSizes) {
                // Distance is the sum of both side differences, and an exact match ends the
                // search. For 800x480, 640x480 scores 160 and 720x480 scores 80, so 720x480 wins.
                // Ties keep the earlier size. A null or empty list returns null.
                final int newDiff = Math.abs(previewSize.width - width) + Math.abs(previewSize.height - height);
                if (newDiff == 0) {
                    bestSize = new Point(previewSize.width, previewSize.height); 
                    break;
                }
                if (newDiff < diff) {
                    bestSize = new Point(previewSize.width, previewSize.height); 
                    diff = newDiff;
                }
            }
        } 
        return bestSize;
    }

    /**
     * Adjust the size of the camera preview. Also show debug information.
     * 
     * @param width
     * @param height
     */
    private void adjustPreviewSize(final int width, final int height) {
        Log.d(TAG, "Adjust preview width: " + width + " and height: " + height);
        Camera.Parameters parameters = mCamera.getParameters();
        // Goes into the same parameter object that is applied once below, together with the
        // preview size. A camera without auto flash would reject the whole set.
        final List<String> flashModes = parameters.getSupportedFlashModes();
        if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
            parameters.set("flash-mode", "auto");
        }

        // A separate copy is read only to list sizes; changes stay in parameters.
        final List<Camera.Size> previewSizes = getSupportedPreviewSizes(mCamera.getParameters(), mCamera);
        final Point bestPreviewSize = findBestPreviewSizeValue(previewSizes, width, height);
        // With no match, the camera keeps its current preview size.
        if (bestPreviewSize == null) {
            Log.i(TAG, "Can't find best preview size");
        } else {
            parameters.setPreviewSize(bestPreviewSize.x, bestPreviewSize.y);
            Log.i(TAG, "Set camera preview to: " + bestPreviewSize.x + "x" + bestPreviewSize.y);
        }
        mCamera.setParameters(parameters);

        // Read back to log the size the camera actually accepted.
        parameters = mCamera.getParameters();
        Log.d(TAG, "Parameter preview width: " + parameters.getPreviewSize().width + " and height: " + parameters.getPreviewSize().height);
    }
}
