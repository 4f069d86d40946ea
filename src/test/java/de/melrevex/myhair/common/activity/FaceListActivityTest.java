/*
 * Tests the grid of saved faces as opened from the menu's Edit button: thumbnails, opening a face
 * in the hair changer, deleting through the long-press menu, and closing when the last face is
 * gone or none exist. Faces are saved straight through FaceDao before the menu starts, because the
 * menu only enables Edit when faces exist.
 */
package de.melrevex.myhair.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;

import de.melrevex.myhair.common.HairApplication;
import de.melrevex.myhair.common.HostSupport;
import de.melrevex.myhair.common.R;
import de.melrevex.myhair.common.dao.FaceDao;
import de.melrevex.myhair.common.model.Face;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceListActivityTest {
	private final HairApplication app = (HairApplication) RuntimeEnvironment.getApplication();

	/**
	 * Each face is a blank 320x470 light grey picture; its hair comes from the face's defaults.
	 */
	private void saveFaces(int count) throws InterruptedException {
		for (int i = 0; i < count; i++) {
			Bitmap picture = Bitmap.createBitmap(320, 470, Bitmap.Config.RGB_565);
			picture.eraseColor(Color.LTGRAY);
			new FaceDao(app).save(new Face(picture));
			Thread.sleep(2); // file names are the time in milliseconds
		}
	}

	/** Opens the list from the menu's Edit button, as the user does. */
	private FaceListActivity openFromMenu() throws Exception {
		Activity menu = MenuActivityTest.startLauncher();
		// Edit is enabled only because saveFaces ran before the launcher was built.
		assertTrue(menu.findViewById(R.id.menu_edit).isEnabled());
		menu.findViewById(R.id.menu_edit).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		FaceListActivity list = Robolectric.buildActivity(FaceListActivity.class, intent).setup().get();
		// Pending main-looper work is run so the grid is filled before the test reads it.
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	/** Long press on a cell, Delete, then Yes. */
	private static void deleteCell(FaceListActivity list, int position) {
		GridView grid = (GridView) list.findViewById(R.id.facelist_grid);
		// A long press is simulated by asking the grid to show the context menu for that child;
		// Robolectric shows it as the latest dialog.
		grid.showContextMenuForChild(grid.getChildAt(position));
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		// Show must be item 0 and Delete item 1, since the click below picks the item by index.
		assertEquals(list.getString(R.string.image_show), menu.getListView().getAdapter().getItem(0).toString());
		assertEquals(list.getString(R.string.image_delete), menu.getListView().getAdapter().getItem(1).toString());
		shadowOf(menu).clickOnItem(1);
		AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(list.getString(R.string.delete_question), shadowOf(question).getMessage().toString());
		HostSupport.press(question, DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void gridShowsThumbnailsOpensFaceAndDeletes() throws Exception {
		saveFaces(2);
		FaceListActivity list = openFromMenu();
		GridView grid = (GridView) list.findViewById(R.id.facelist_grid);
		assertEquals(2, grid.getAdapter().getCount());
		// Position 1 is the second saved face, matching loadByPosition(1) below.
		ImageView cell = (ImageView) grid.getAdapter().getView(1, null, grid);
		Bitmap thumbnail = ((BitmapDrawable) cell.getDrawable()).getBitmap();
		// Thumbnails are half the 320 px picture width.
		assertEquals(160, thumbnail.getWidth());
		Face second = new FaceDao(app).loadByPosition(1);
		// The hair position is halved like the thumbnail and read 5 px lower, inside the hair: a
		// hairPositionY of 100 would sample (80, 55).
		int hair = thumbnail.getPixel(80, (int) (second.getHairPositionY() / 2) + 5);
		assertTrue(Color.red(hair) > 180 && Color.blue(hair) < 80);

		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(app.getHairChangerActivity().getName(), next.getComponent().getClassName());
		assertEquals(second.getFilename(), app.getFace().getFilename());
		// The application holds the full 320 px picture, not the thumbnail.
		assertEquals(320, app.getFace().getPicture().getWidth());

		// Deleting cell 0 removes the first face, so the second moves up to position 0 in both the
		// store and the grid.
		deleteCell(list, 0);
		assertEquals(1, new FaceDao(app).loadCount());
		assertEquals(second.getFilename(), new FaceDao(app).loadByPosition(0).getFilename());
		assertEquals(1, grid.getAdapter().getCount());
		// Removing the last face closes the list.
		deleteCell(list, 0);
		assertTrue(list.isFinishing());
	}

	@Test
	public void withoutFacesListClosesAtOnce() {
		// With no saved faces, the list finishes already during create.
		assertTrue(Robolectric.buildActivity(FaceListActivity.class).create().get().isFinishing());
	}
}
