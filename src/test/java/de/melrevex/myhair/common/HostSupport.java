package de.melrevex.myhair.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** What the tests need of the host: a photo as a camera or a gallery hands it, and waiting. */
public final class HostSupport {

	private HostSupport() {
	}

	/** A JPEG whose left half is red and right half blue. */
	public static byte[] jpeg(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.RED);
		canvas.clipRect(width / 2, 0, width, height);
		canvas.drawColor(Color.BLUE);
		return Helper.bitmapToByteArray(bitmap, 90);
	}

	/** Runs the main looper until the background work has made the condition true. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("background work did not finish");
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Waits until the app starts an activity, and returns the intent that started it. */
	public static Intent waitForStart() throws InterruptedException {
		ShadowApplication host = shadowOf(RuntimeEnvironment.getApplication());
		waitFor(() -> host.peekNextStartedActivity() != null);
		return host.getNextStartedActivity();
	}

	/** Waits until the app starts the given activity, and returns the intent that started it. */
	public static Intent waitForStart(Class<?> activity) throws InterruptedException {
		Intent intent = waitForStart();
		assertEquals(activity.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Presses a dialog button; the dialog hands the click on through the main looper. */
	public static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static boolean isRed(int pixel) {
		return Color.red(pixel) > 180 && Color.blue(pixel) < 80;
	}

	public static boolean isBlue(int pixel) {
		return Color.blue(pixel) > 180 && Color.red(pixel) < 80;
	}
}
