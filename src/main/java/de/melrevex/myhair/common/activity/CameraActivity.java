package de.melrevex.myhair.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import de.melrevex.myhair.common.HairApplication;
import de.melrevex.myhair.common.Helper;
import de.melrevex.myhair.common.R;
import de.melrevex.myhair.common.dao.FaceDao;
import de.melrevex.myhair.common.model.Face;

/**
 * Camera Screen. It gets a picture of the user. After that the picture gets saved and the HairChangerActivity starts.
 * 
 */
public class CameraActivity extends Activity {
    /** Debug tag */
    private static final String TAG = "CameraScreen";

    /** The camera instance needed for saving images on the phone. */ 
    private Camera mCamera;

    /** The surface holder is a main part of the camera. */ 
    private SurfaceHolder mSurfaceHolder;

    /** The camera preview is interface between camera, surface holder and building the image. */ 
    private CameraPreview cameraPreview;

    /** If the user is taking a pic we prevent another button touch until the first one is done. */ 
    private boolean currentlyTakingPicture;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        Helper.logMemory(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // finish() does not leave onCreate; the rest of this method still runs, and the activity
        // closes once the platform handles the finish.
        if (!Helper.enoughDiskSpaceAvailable(this)) {
            final Toast toast = Toast.makeText(CameraActivity.this, R.string.no_space, Toast.LENGTH_LONG);
            toast.show();
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // init runs on every start, not once in onCreate. Coming back from the background
        // re-applies the layout and clears the capture guard.
        init();
    }

    /**
     * Initialize the view.
     */
    private void init() {
        setContentView(R.layout.camera);
        final ImageButton cameraBtn = (ImageButton) findViewById(R.id.camera_btn);
        cameraBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                takePicture();
            }
        });
        currentlyTakingPicture = false;
    }

    @Override
    protected void onResume() {
        Helper.logMemory(TAG, "onResume");
        super.onResume();
        // Camera.open throws RuntimeException when the camera is busy or missing. In that case no
        // preview callback is registered and the activity ends through the error dialog.
        try {
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            Log.e(TAG, "Failed to connect to camera", e);
            Helper.showErrorDialogAndFinish(this, R.string.camera_error);
            return;
        }

        // A new CameraPreview is bound to each camera opened here, because onPause released the
        // previous one. The preview itself starts only when the surface reports surfaceChanged.
        final SurfaceView surfaceView = (SurfaceView) findViewById(R.id.camera_surface);
        mSurfaceHolder = surfaceView.getHolder();
        cameraPreview = new CameraPreview(mSurfaceHolder, mCamera);
        mSurfaceHolder.addCallback(cameraPreview);
    }

    @Override
    protected void onPause() {
        Helper.logMemory(TAG, "onPause");
        super.onPause();
        stopCamera();
    }

    /**
     * Stops the camera preview and release the camera. It should fired if the 
     * activity moves into the background.
     */
    private void stopCamera() {
        Log.d(TAG, "Release camera");
        // cameraPreview is null if the camera never opened. The preview must stop before release,
        // and the callback is removed so later surface changes do not touch the released camera.
        if (cameraPreview != null) {
            cameraPreview.ensurePreviewIsStopped();
            mSurfaceHolder.removeCallback(cameraPreview);
        }
        if (mCamera != null) {
            mCamera.release();
        }
    }

    /** Photograph key listener */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean result;
        // Returning true consumes the hardware camera key and the D-pad center key, so the default
        // key handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_CAMERA || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            Log.d(TAG, "Camera key pressed");
            takePicture();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /** Take the photograph and set when done */
    private void takePicture() {
        // The flag is cleared only in init, so after one capture every further press is ignored
        // until the activity starts again.
        if (!currentlyTakingPicture) {
            Log.d(TAG, "Start taking picture");
            currentlyTakingPicture = true;
            // The shutter callback arrives on the thread that opened the camera, here the UI
            // thread, so it may change views. The raw-data callback is null because only JPEG data
            // is used.
            mCamera.takePicture(new Camera.ShutterCallback() {
                public void onShutter() {
                    showLoadingScreen();
                }
            }, null, new Camera.PictureCallback() {
                public void onPictureTaken(final byte[] data, final Camera camera) {                     
                    // Decoding, cropping and saving run on a background thread so the UI thread is
                    // not blocked.
                    final AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            savePictureAndStartHairChanger(data);
                            return null;
                        }
                    };
                    task.execute();
                }
            });
        }
    }

    /**
     * Save the picture and start the hair changer screen afterwards.
     * 
     * @param data
     *            Jpeg picture data
     */
    private void savePictureAndStartHairChanger(final byte[] data) {
        // The face is saved and set on the application before the hair changer starts.
        saveJpegPicture(data);

        // Create intent and start changer screen
        Log.d(TAG, "Start other activity");
        HairApplication application = (HairApplication) getApplication();
        // The request code is unused; onActivityResult finishes this activity whatever the result.
        startActivityForResult(new Intent(this, application.getHairChangerActivity()), 0);
    }

    /**
     * Store the JPEG picture data on the device.
     * 
     * @param data Picture data
     */
    private void saveJpegPicture(final byte[] data) {
        Log.d(TAG, "Save jpeg picture");
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 takes 2 bytes per pixel, and sample size 2 halves each side. A 2048x1536 JPEG
        // decodes to 1024x768, about 1.5 MB.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inSampleSize = 2;
        Bitmap pictureBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		pictureBitmap = rotateAndScaleAndCrop(pictureBitmap);
		final Face face = new Face(pictureBitmap);
		final FaceDao faceDao = new FaceDao(this);
        faceDao.save(face);
        HairApplication application = (HairApplication) getApplication();
        application.setFace(face);
    }

    /**
     * Crop and rotate picture to the displayed size. Clear the original bitmap.
     * 
     * @param pictureBitmap
     *            Picture as bitmap
     * @return The rotated, scaled and cropped picture.
     */
    private Bitmap rotateAndScaleAndCrop(final Bitmap pictureBitmap) {

        final float scale;
        float deltaX = 0f;
        float deltaY = 0f;

        // Scale image
        final int displayHeight = getWindowManager().getDefaultDisplay().getHeight();
        final int displayWidth = getWindowManager().getDefaultDisplay().getWidth();

        Log.i(TAG, "Scale and crop image to: " + displayWidth + ", height: " + displayHeight + " and rotate by 90 degrees.");
        final Matrix matrix = new Matrix();

        final float widthScale = (float) displayWidth / pictureBitmap.getWidth();
        final float heightScale = (float) displayHeight / pictureBitmap.getHeight();

        // The larger scale makes the picture cover the display on both axes. The overflow on the
        // other axis is cropped.
        if (widthScale == heightScale) {
            scale = widthScale;
            matrix.postScale(scale, scale);
        } else if (widthScale > heightScale) {
            scale = widthScale;
            matrix.postScale(scale, scale);
            // This is the number of source rows that map onto the display height at this scale.
            // For 1024x768 on 800x480: scale 0.78125, 614 rows, deltaY 154.
            final float oldHeight = displayHeight / scale;
            deltaY = pictureBitmap.getHeight() - Math.round(oldHeight);
        } else {
            scale = heightScale;
            matrix.postScale(scale, scale);
            final float oldWidth = displayWidth / scale;
            deltaX = pictureBitmap.getWidth() - Math.round(oldWidth);
        }

        Log.d(TAG, "Scale: " + widthScale);

        // Rotate by 90 degree
        matrix.postRotate(90);

        // Half the overflow is skipped at the start, which centers the crop. With an odd delta
        // such as 155, 77 rows go at the top and 78 at the bottom.
        final int startX = Math.round(deltaX) / 2;
        final int startY = Math.round(deltaY) / 2;
        final int width = pictureBitmap.getWidth() - Math.round(deltaX);
        final int height = pictureBitmap.getHeight() - Math.round(deltaY);
        // The matrix scales and then rotates the cropped region. In the example, 1024x614 becomes
        // about 800x480, then 480x800 after rotation.
        final Bitmap cropedBitmap = Bitmap.createBitmap(pictureBitmap, startX, startY, width, height, matrix, true);

        // The bitmap passed in is cleared once the copy exists, so callers must use only the
        // returned bitmap.
        Helper.clearBitmap(pictureBitmap, true);
        return cropedBitmap;
    }

    /**
     * Hide all view elements and show a loading screen to the user. It is
     * needed while the JPEG processing is running.
     */
    private void showLoadingScreen() {
        Log.d(TAG, "Show loading screen");
        // Runs from the shutter callback, before the JPEG arrives.
        findViewById(R.id.camera_surface).setVisibility(View.INVISIBLE);
        findViewById(R.id.camera_overlay).setVisibility(View.INVISIBLE);
        findViewById(R.id.camera_btn).setVisibility(View.INVISIBLE);
        findViewById(R.id.camera_progress).setVisibility(View.VISIBLE);
    }

    /**
     * Finish camera activity if hair changer activity is finished.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Leaving the hair changer returns past this screen instead of back to the camera.
        finish();
    }
}
