/*
 * Robolectric shadow for android.hardware.Camera, steered by static fields that the test sets. If
 * busy is true, open() throws. Otherwise it records the camera it returns, and takePicture counts
 * each shot and delivers the jpeg bytes with that camera.
 */
package de.melrevex.myhair.common.activity;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/** The test's camera: hands the app a real JPEG, or cannot be opened. */
@Implements(Camera.class)
public class PictureCameraShadow extends ShadowCamera {
	static byte[] jpeg;
	static boolean busy;
	static int pictures;
	static Camera opened;

	@Implementation
	protected static Camera open() {
		if (busy) {
			throw new RuntimeException("camera in use");
		}
		opened = ShadowCamera.open();
		return opened;
	}

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
			Camera.PictureCallback jpegCallback) {
		pictures++;
		shutter.onShutter();
		// The raw callback is never called, and jpeg is null unless the test has set it.
		jpegCallback.onPictureTaken(jpeg, opened);
	}
}
