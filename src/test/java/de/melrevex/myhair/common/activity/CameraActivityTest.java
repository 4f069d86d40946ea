/*
 * Drives the camera screen through Robolectric after the menu's New button opens it, with
 * PictureCameraShadow handling the camera and a 1280x960 JPEG as the photo. The tests cover the
 * full path from preview through shutter to a saved face and the hair changer, how the preview
 * size and flash mode are chosen, and the two early exits: a camera that cannot open and too
 * little free storage. setUp registers free space and the landscape qualifier before any activity
 * is built, and each test enters through startFromMenu.
 */
package de.melrevex.myhair.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.SurfaceView;

import de.melrevex.myhair.common.HairApplication;
import de.melrevex.myhair.common.HostSupport;
import de.melrevex.myhair.common.R;
import de.melrevex.myhair.common.dao.FaceDao;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PictureCameraShadow.class)
public class CameraActivityTest {
	private HairApplication app;

	@Before
	public void setUp() {
		// The cast holds because the manifest names a HairApplication subclass, which
		// MenuActivityTest asserts.
		app = (HairApplication) RuntimeEnvironment.getApplication();
		// The shadow's fields are static, so they are reset here to keep one test's camera state
		// from reaching the next.
		PictureCameraShadow.busy = false;
		PictureCameraShadow.pictures = 0;
		PictureCameraShadow.jpeg = HostSupport.jpeg(1280, 960);
		// With 4096-byte blocks, 50000 available blocks come to about 200 MB, well above the limit
		// the last test checks.
		ShadowStatFs.registerStats(app.getFilesDir(), 100000, 50000, 50000);
		// The camera screen runs in landscape, as the manifest asks.
		RuntimeEnvironment.setQualifiers("+land");
	}

	/**
	 * Robolectric only records the intent that a click starts, so the activity is built by hand
	 * from that intent, and setup() takes it through create, start and resume.
	 */
	private ActivityController<CameraActivity> startFromMenu() throws Exception {
		Activity menu = MenuActivityTest.startLauncher();
		menu.findViewById(R.id.menu_new).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(CameraActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(CameraActivity.class, intent).setup();
	}

	private static SurfaceView surface(Activity activity) {
		return (SurfaceView) activity.findViewById(R.id.camera_surface);
	}

	@Test
	public void photoBecomesUprightSavedFaceAndOpensHairChanger() throws Exception {
		CameraActivity camera = startFromMenu().get();
		// The landscape qualifier from setUp must give a display wider than it is tall, or the
		// orientation checks below prove nothing.
		int displayWidth = camera.getWindowManager().getDefaultDisplay().getWidth();
		int displayHeight = camera.getWindowManager().getDefaultDisplay().getHeight();
		assertTrue(displayWidth > displayHeight);
		// Firing the surface callback is what starts the preview, so the preview check only holds
		// after this call.
		shadowOf(surface(camera)).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 640, 480);
		assertTrue(shadowOf(PictureCameraShadow.opened).isPreviewing());

		camera.findViewById(R.id.camera_btn).performClick();
		// A second press while the picture is being taken is ignored.
		camera.onKeyDown(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
		// One shutter click plus the ignored camera key leaves exactly one picture request.
		assertEquals(1, PictureCameraShadow.pictures);

		// Saving runs in the background, so this polls the main looper for up to 20 seconds until
		// the hair changer is started.
		Intent next = HostSupport.waitForStart(app.getHairChangerActivity());
		assertEquals(1, new FaceDao(app).loadCount());

		Bitmap picture = app.getFace().getPicture();
		// The saved face is portrait, with width and height swapped against the landscape display;
		// the delta of 1 allows for rounding when the photo is scaled.
		assertEquals(displayHeight, picture.getWidth(), 1);
		assertEquals(displayWidth, picture.getHeight(), 1);
		// The camera's left half (red) ends at the top once turned to the display.
		assertTrue(HostSupport.isRed(picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 5)));
		// The camera's right half, in blue, ends at the bottom.
		assertTrue(HostSupport.isBlue(picture.getPixel(picture.getWidth() / 2, picture.getHeight() * 4 / 5)));
		// The picture is also written to the app's private files under the face's filename.
		assertTrue(app.getFileStreamPath(app.getFace().getFilename()).length() > 0);

		// Leaving the hair changer returns past the camera.
		shadowOf(camera).receiveResult(next, Activity.RESULT_OK, null);
		// The camera screen finishes once the hair changer returns, so going back lands on the
		// menu.
		assertTrue(camera.isFinishing());
	}

	@Test
	public void previewTakesNearestSupportedSizeAndAutoFlash() throws Exception {
		CameraActivity camera = startFromMenu().get();
		Camera device = PictureCameraShadow.opened;
		// The raw parameter strings are written and stored with setParameters, so the lists the
		// camera reports are exactly these.
		Camera.Parameters parameters = device.getParameters();
		parameters.set("preview-size-values", "320x240,720x480,640x480,800x480");
		parameters.set("flash-mode-values", "off,auto,on");
		device.setParameters(parameters);

		// For a 790x470 surface, 800x480 is 10 px off in each direction, closer than 720x480 (70
		// px wide) or 640x480 (150 px wide).
		shadowOf(surface(camera)).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 790, 470);
		assertEquals(800, device.getParameters().getPreviewSize().width);
		assertEquals(480, device.getParameters().getPreviewSize().height);
		assertEquals("auto", device.getParameters().get("flash-mode"));

		// A camera without auto flash keeps its flash mode; the size is still applied.
		parameters.remove("flash-mode");
		parameters.set("flash-mode-values", "off");
		device.setParameters(parameters);
		// 640x480 is an exact match, and with only "off" listed no flash mode is set, so the key
		// stays absent.
		shadowOf(surface(camera)).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 640, 480);
		assertEquals(640, device.getParameters().getPreviewSize().width);
		assertEquals(null, device.getParameters().get("flash-mode"));

		// Without the SDK list the raw value is parsed, skipping entries without an x.
		parameters.set("preview-size-values", "640x480,bad,320x240");
		// The preview is built directly so that the fallback parser can be called on these
		// parameters.
		CameraPreview preview = new CameraPreview(surface(camera).getHolder(), device);
		List<Camera.Size> sizes = preview.getSupportedPreviewSizesFallback(parameters, device);
		// "bad" has no x and is dropped; the other two keep their order, so 320x240 is second.
		assertEquals(2, sizes.size());
		assertEquals(320, sizes.get(1).width);
		assertEquals(240, sizes.get(1).height);
	}

	@Test
	public void cameraThatCannotOpenShowsErrorAndFinishes() throws Exception {
		// This has to be set before the activity is built, because the error dialog is already
		// showing once setup returns.
		PictureCameraShadow.busy = true;
		CameraActivity camera = startFromMenu().get();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertEquals(app.getString(R.string.camera_error), shadowOf(dialog).getMessage().toString());
		// The dialog's neutral button is what closes the screen.
		HostSupport.press(dialog, DialogInterface.BUTTON_NEUTRAL);
		assertTrue(camera.isFinishing());
	}

	@Test
	public void underThreeMegabytesFreeShowsNoSpaceAndFinishes() throws Exception {
		// 600 blocks of 4096 bytes: 2 MB.
		ShadowStatFs.registerStats(app.getFilesDir(), 100000, 600, 600);
		CameraActivity camera = startFromMenu().get();
		// The space check runs at start, so the toast and the finish come before any preview.
		assertEquals(app.getString(R.string.no_space), ShadowToast.getTextOfLatestToast());
		assertTrue(camera.isFinishing());
	}
}
