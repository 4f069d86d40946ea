/*
 * Tests importing a photo through the menu's Gallery button, with the test acting as both the
 * gallery app and the media store. A content provider registered under the media store authority
 * answers the orientation query, and the content resolver hands out image bytes for three URIs:
 * one turned by 90 degrees, one the store knows nothing of, and one that is no image. setUp opens
 * the pick intent, and each test returns a result to the menu and checks what was saved, what the
 * menu shows and whether the hair changer starts.
 */
package de.melrevex.myhair.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import de.melrevex.myhair.common.HairApplication;
import de.melrevex.myhair.common.HostSupport;
import de.melrevex.myhair.common.R;
import de.melrevex.myhair.common.dao.FaceDao;

import java.io.ByteArrayInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

/** Gallery on the menu: the test plays the gallery app and its media store. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryImportTest {
	/**
	 * TURNED gets a row from the provider; UNKNOWN gets no cursor; BROKEN has a row but bytes that
	 * do not decode.
	 */
	private static final Uri TURNED = Uri.parse("content://media/external/images/media/7");
	private static final Uri UNKNOWN = Uri.parse("content://media/external/images/media/8");
	private static final Uri BROKEN = Uri.parse("content://media/external/images/media/9");

	/** The media store: nothing for UNKNOWN, orientation 90 for other images. */
	public static class MediaStoreProvider extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			if (uri.equals(UNKNOWN)) {
				return null;
			}
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { "/sdcard/DCIM/7.jpg", 90 });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private HairApplication app;
	private Activity menu;
	private Intent pick;

	@Before
	public void setUp() throws Exception {
		app = (HairApplication) RuntimeEnvironment.getApplication();
		// Queries to content URIs under the media store authority now reach this provider.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaStoreProvider());
		ShadowContentResolver resolver = shadowOf(app.getContentResolver());
		// Each registered stream is a single ByteArrayInputStream, so each URI can be read once
		// per test.
		resolver.registerInputStream(TURNED, new ByteArrayInputStream(HostSupport.jpeg(640, 480)));
		resolver.registerInputStream(UNKNOWN, new ByteArrayInputStream(HostSupport.jpeg(640, 480)));
		resolver.registerInputStream(BROKEN, new ByteArrayInputStream(new byte[] { 1, 2, 3 }));

		menu = MenuActivityTest.startLauncher();
		menu.findViewById(R.id.menu_gallery).performClick();
		pick = shadowOf(menu).getNextStartedActivity();
		// The menu must ask for any image type through ACTION_PICK.
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());
	}

	@Test
	public void pickedImageIsTurnedFittedSavedAndOpensHairChanger() throws Exception {
		// The menu receives the picked URI just as a gallery would return it.
		shadowOf(menu).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(TURNED));
		HostSupport.waitForStart(app.getHairChangerActivity());
		assertEquals(1, new FaceDao(app).loadCount());

		Bitmap picture = app.getFace().getPicture();
		// The imported picture is fitted to the full display size.
		assertEquals(menu.getWindowManager().getDefaultDisplay().getWidth(), picture.getWidth());
		assertEquals(menu.getWindowManager().getDefaultDisplay().getHeight(), picture.getHeight());
		// Turned by 90 degrees: the image's left half (red) is now on top.
		assertTrue(HostSupport.isRed(picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 3)));
		// The image's right half, in blue, ends up at the bottom.
		assertTrue(HostSupport.isBlue(picture.getPixel(picture.getWidth() / 2, picture.getHeight() * 2 / 3)));
	}

	@Test
	public void imageWithoutOrientationShowsErrorAndSavesNothing() throws Exception {
		showsErrorAndSavesNothing(UNKNOWN);
	}

	@Test
	public void fileThatIsNoImageShowsErrorAndSavesNothing() throws Exception {
		showsErrorAndSavesNothing(BROKEN);
	}

	/**
	 * Shared by the UNKNOWN and BROKEN cases, which both end in the same file error.
	 */
	private void showsErrorAndSavesNothing(Uri picked) throws Exception {
		shadowOf(menu).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		// Decoding runs in the background, so the toast only appears after the main looper is
		// polled.
		HostSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(app.getString(R.string.error_file), ShadowToast.getTextOfLatestToast());
		assertEquals(0, new FaceDao(app).loadCount());
		// The menu comes back from behind the progress view.
		assertEquals(View.VISIBLE, menu.findViewById(R.id.menu_new).getVisibility());
		// The progress view is hidden again once the error is handled.
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.menu_progress).getVisibility());
	}

	@Test
	public void cancelledPickChangesNothing() {
		// A cancelled result carries no data; nothing is saved and no activity is started.
		shadowOf(menu).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertEquals(0, new FaceDao(app).loadCount());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.menu_new).getVisibility());
		assertEquals(null, shadowOf(menu).getNextStartedActivity());
	}
}
