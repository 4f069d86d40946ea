/*
 * Tests the hair changer screen on one light grey face, which setUp saves and sets as the
 * application's current face. The tests cover cycling styles with wrap-around, dragging and
 * pinching the overlay, saving on pause, sharing through the media store, and deleting. Touches
 * are built as raw MotionEvents and dispatched to the overlay ImageView, so the screen's own
 * gesture handling computes the new image matrix, which the test reads back through MatrixHelper.
 */
package de.melrevex.myhair.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.ImageView;

import de.melrevex.myhair.common.HairApplication;
import de.melrevex.myhair.common.HostSupport;
import de.melrevex.myhair.common.MatrixHelper;
import de.melrevex.myhair.common.R;
import de.melrevex.myhair.common.dao.FaceDao;
import de.melrevex.myhair.common.model.Face;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HairChangerActivityTest {
	private HairApplication app;
	private Face face;

	@Before
	public void setUp() {
		app = (HairApplication) RuntimeEnvironment.getApplication();
		Bitmap picture = Bitmap.createBitmap(320, 470, Bitmap.Config.RGB_565);
		picture.eraseColor(Color.LTGRAY);
		face = new Face(picture);
		// The face is saved before it is set, so its file and row exist for the delete and pause
		// checks.
		new FaceDao(app).save(face);
		app.setFace(face);
	}

	/**
	 * The activity class comes from the application, so this runs whichever hair changer the app
	 * names.
	 */
	private ActivityController<? extends HairChangerActivity> open() {
		return Robolectric.buildActivity(app.getHairChangerActivity(),
				new Intent(app, app.getHairChangerActivity())).setup();
	}

	private static Bitmap shown(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	/**
	 * Coordinates come as x, y pairs, one pair per pointer, with pointer ids 0, 1, …. For example,
	 * 100, 100, 300, 100 makes two pointers. The remaining obtain arguments give zero meta and
	 * button state, precision 1, and zero device, edge flags, source and flags.
	 */
	private static void touch(ImageView view, int action, float... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords,
				0, 0, 1, 1, 0, 0, 0, 0));
	}

	/**
	 * Samples a point near the top centre of the shown hair bitmap, where the style's colour is
	 * visible.
	 */
	private static int topColour(ImageView overlay) {
		Bitmap hair = shown(overlay);
		return hair.getPixel(hair.getWidth() / 2, hair.getHeight() / 20);
	}

	@Test
	public void hairIsStyledMovedScaledAndSavedOnPause() {
		ActivityController<? extends HairChangerActivity> controller = open();
		HairChangerActivity activity = controller.get();
		ImageView overlay = (ImageView) activity.findViewById(R.id.picture_hairoverlay);
		// assertSame checks that the face's own bitmap object is shown, not a copy.
		assertSame(face.getPicture(), shown((ImageView) activity.findViewById(R.id.picture_image)));
		// The overlay starts at the position stored in the face.
		assertEquals(face.getHairPosition(), overlay.getImageMatrix());
		// The number of styles is 51 here, so the last index is 50.
		int last = app.getNumberOfPossibleHair() - 1;

		// Left from the first style wraps to the last (hair017red), right wraps back to the first.
		activity.findViewById(R.id.picture_left).performClick();
		// Pressing left from style 0 gives the last index.
		assertEquals(last, face.getHairNumber());
		Bitmap red = BitmapFactory.decodeResource(activity.getResources(), R.drawable.hair017red);
		assertEquals(red.getPixel(180, 24), topColour(overlay));
		activity.findViewById(R.id.picture_right).performClick();
		assertEquals(0, face.getHairNumber());
		activity.findViewById(R.id.picture_right).performClick();
		assertEquals(1, face.getHairNumber());
		Bitmap black = BitmapFactory.decodeResource(activity.getResources(), R.drawable.hair001black);
		assertEquals(black.getPixel(180, 24), topColour(overlay));

		MatrixHelper start = new MatrixHelper(overlay.getImageMatrix());
		touch(overlay, MotionEvent.ACTION_DOWN, 100, 100);
		// The pointer moves from (100, 100) to (105, 108), a distance of about 9.4 px, which is
		// below the threshold.
		touch(overlay, MotionEvent.ACTION_MOVE, 105, 108);
		// Moves of 10 px or less are ignored.
		assertEquals(start.getX(), new MatrixHelper(overlay.getImageMatrix()).getX(), 0.01f);
		// The shift is measured from the down point, not from the ignored move: 30 and 40 px, 50
		// px in all.
		touch(overlay, MotionEvent.ACTION_MOVE, 130, 140);
		MatrixHelper moved = new MatrixHelper(overlay.getImageMatrix());
		assertEquals(start.getX() + 30, moved.getX(), 0.01f);
		assertEquals(start.getY() + 40, moved.getY(), 0.01f);

		// Pinch from 200 px apart to 240 px apart scales by 1.2 around the midpoint (200, 100).
		touch(overlay, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 300, 100);
		// Both pointers spread 20 px outward, to 240 px apart with the same midpoint: 240 / 200 =
		// 1.2.
		touch(overlay, MotionEvent.ACTION_MOVE, 80, 100, 320, 100);
		MatrixHelper scaled = new MatrixHelper(overlay.getImageMatrix());
		assertEquals(start.getScale() * 1.2f, scaled.getScale(), 0.001f);
		// x scales away from the midpoint; a moved x of 150 would become 200 + (150 − 200) × 1.2 =
		// 140.
		assertEquals(200 + (moved.getX() - 200) * 1.2f, scaled.getX(), 0.01f);
		touch(overlay, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 80, 100, 320, 100);
		touch(overlay, MotionEvent.ACTION_UP, 80, 100);

		// Pausing writes the style and the overlay matrix back to the store, where they are read
		// from a fresh FaceDao.
		controller.pause();
		Face stored = new FaceDao(app).loadByPosition(0);
		assertEquals(1, stored.getHairNumber());
		assertEquals(scaled.getX(), stored.getHairPositionX(), 0.01f);
		assertEquals(scaled.getY(), stored.getHairPositionY(), 0.01f);
		assertEquals(scaled.getScale(), stored.getHairScale(), 0.001f);
	}

	@Test
	public void withoutFaceTheScreenCloses() {
		// clearFace leaves no current face, so create finishes the screen.
		app.clearFace();
		assertTrue(Robolectric.buildActivity(app.getHairChangerActivity()).create().get().isFinishing());
	}

	@Test
	public void sendSharesFaceWithHairAndLogo() throws Exception {
		// Sharing needs mounted external storage; the last send test removes it to reach the
		// error.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		HairChangerActivity activity = open().get();
		// The host's media store numbers its first image 1.
		Uri stored = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
		ByteArrayOutputStream image = new ByteArrayOutputStream();
		// Whatever the activity writes to that URI lands in this buffer, so the test can decode
		// the shared JPEG.
		shadowOf(activity.getContentResolver()).registerOutputStream(stored, image);

		activity.findViewById(R.id.picture_send).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		// A progress dialog shows while the image is composed in the background.
		assertTrue(progress instanceof ProgressDialog);
		Intent chooser = HostSupport.waitForStart();
		// The dialog is closed only after the chooser has started, so the wait order matters.
		HostSupport.waitFor(() -> !progress.isShowing());

		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real ACTION_SEND intent.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		// The shared stream is the image stored in the media store.
		assertEquals(stored, send.getParcelableExtra(Intent.EXTRA_STREAM));

		Bitmap shared = BitmapFactory.decodeByteArray(image.toByteArray(), 0, image.size());
		assertEquals(face.getPicture().getWidth(), shared.getWidth());
		// Logo top left, hair above the middle, the face below it.
		int logo = shared.getPixel(4, 20);
		assertTrue(Color.red(logo) < 140 && Color.blue(logo) > 120);
		int hair = shared.getPixel(shared.getWidth() / 2, (int) face.getHairPositionY() + 10);
		assertTrue(Color.red(hair) > 180 && Color.blue(hair) < 80);
		int skin = shared.getPixel(shared.getWidth() / 2, shared.getHeight() - 5);
		// Color.LTGRAY has red and blue near 204, so the face region passes the > 180 test.
		assertTrue(Color.red(skin) > 180 && Color.blue(skin) > 180);
	}

	@Test
	public void sendWithoutStorageShowsErrorAndFinishes() {
		// With storage removed, the send click shows an error instead of sharing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		HairChangerActivity activity = open().get();
		activity.findViewById(R.id.picture_send).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.error_sd), shadowOf(dialog).getMessage().toString());
		HostSupport.press(dialog, DialogInterface.BUTTON_NEUTRAL);
		assertTrue(activity.isFinishing());
	}

	private HairChangerActivity answerDelete(int button) {
		HairChangerActivity activity = open().get();
		// Delete is an options menu item, not a view on the screen.
		shadowOf(activity).clickMenuItem(R.id.picture_delete);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.delete_question), shadowOf(dialog).getMessage().toString());
		HostSupport.press(dialog, button);
		return activity;
	}

	@Test
	public void deleteYesRemovesPictureAndRow() {
		File file = app.getFileStreamPath(face.getFilename());
		assertTrue(file.exists());
		// Yes removes the picture file and the stored row, then closes the screen.
		assertTrue(answerDelete(DialogInterface.BUTTON_POSITIVE).isFinishing());
		assertFalse(file.exists());
		assertEquals(0, new FaceDao(app).loadCount());
	}

	@Test
	public void deleteNoKeepsFace() {
		// No leaves the screen open and the face untouched.
		assertFalse(answerDelete(DialogInterface.BUTTON_NEGATIVE).isFinishing());
		assertTrue(app.getFileStreamPath(face.getFilename()).exists());
		assertEquals(1, new FaceDao(app).loadCount());
	}
}
