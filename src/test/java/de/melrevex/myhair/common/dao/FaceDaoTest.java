/*
 * Robolectric tests for FaceDao against the app's real file storage and database. One test takes a
 * face through save, update, reload, picture loading and delete. Three tests first build a
 * "hairdb" by hand at schema versions 1 to 3 and then read it through dao, to check what becomes
 * of an older row. That row is stored at hair position 0,0 and points to a 1000x1200 picture file
 * named "old". Native graphics mode lets the bitmaps be really encoded and decoded.
 */
package de.melrevex.myhair.common.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import de.melrevex.myhair.common.Helper;
import de.melrevex.myhair.common.model.Face;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceDaoTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final FaceDao dao = new FaceDao(app);

	@Test
	public void savesLoadsUpdatesAndDeletesFaces() {
		assertEquals(0, dao.loadCount());
		Face face = new Face(Bitmap.createBitmap(400, 600, Bitmap.Config.RGB_565));
		dao.save(face);
		// save writes the picture into app file storage under the face's filename, so decoding
		// that file proves the 400 pixel width was stored.
		File file = app.getFileStreamPath(face.getFilename());
		assertEquals(400, BitmapFactory.decodeFile(file.getPath()).getWidth());
		assertEquals(1, dao.loadCount());

		face.setHairNumber(3);
		face.setHairPositionX(12);
		face.setHairScale(0.5f);
		// Saving the same face again must update its row, not add one, so the list below still
		// holds exactly one face.
		dao.save(face);
		List<Face> all = dao.loadAllWithoutPicture();
		assertEquals(1, all.size());
		Face stored = all.get(0);
		assertEquals(face.getFilename(), stored.getFilename());
		assertEquals(3, stored.getHairNumber());
		assertEquals(12, stored.getHairPositionX(), 0.001f);
		assertEquals(0.5f, stored.getHairScale(), 0.001f);
		assertEquals(face.getHairPositionY(), dao.loadByPosition(0).getHairPositionY(), 0.001f);

		dao.loadPicture(stored);
		assertEquals(600, stored.getPicture().getHeight());
		// Sample size 2 halves the 400x600 picture to 200x300, and the 160 argument leaves that
		// size unchanged here.
		dao.loadPictureAsThumbnail(stored, 2, 160);
		assertEquals(200, stored.getPicture().getWidth());
		assertEquals(300, stored.getPicture().getHeight());

		dao.delete(stored);
		assertFalse(file.exists());
		assertEquals(0, dao.loadCount());
	}

	/** Leaves a database "hairdb" as an older app version did, with one face stored at 0, 0. */
	private void oldDatabase(int version, String columns) throws Exception {
		try (FileOutputStream out = app.openFileOutput("old", 0)) {
			out.write(Helper.bitmapToByteArray(Bitmap.createBitmap(1000, 1200, Bitmap.Config.RGB_565), 80));
		}
		// The databases directory may not exist before the app first opens a database, and
		// openOrCreateDatabase does not create parent folders.
		app.getDatabasePath("hairdb").getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("hairdb"), null);
		db.execSQL("CREATE TABLE faces (" + columns + ")");
		// Hair number 2 must survive the upgrade, while the position 0,0 must be replaced.
		db.execSQL("INSERT INTO faces (filename, hairnr, hairpositionx, hairpositiony) VALUES (?, ?, ?, ?)",
				new Object[] { "old", 2, 0, 0 });
		// setVersion stores SQLite's user_version, which the DAO then sees as the schema version
		// to upgrade from.
		db.setVersion(version);
		db.close();
	}

	private void assertRecalculatedAndSaved() {
		Face face = dao.loadAllWithoutPicture().get(0);
		assertEquals(2, face.getHairNumber());
		// A scale of 700/360 and x of 150 are the defaults Face derives for a 1000 pixel wide
		// picture, so the 0,0 row was recalculated from the picture file.
		assertEquals(700f / 360, face.getHairScale(), 0.001f);
		assertEquals(150, face.getHairPositionX(), 0.01f);
		// Saved: the next load reads the same values without the picture.
		Face again = dao.loadByPosition(0);
		assertEquals(150, again.getHairPositionX(), 0.01f);
		assertNotEquals(-1, again.getHairPositionY(), 0.01f);
	}

	@Test
	public void versionThreeRowsGetTheirPositionRecalculated() throws Exception {
		oldDatabase(3, "filename TEXT PRIMARY KEY, hairnr INTEGER, hairpositionx REAL, hairpositiony REAL, hairscale REAL");
		assertRecalculatedAndSaved();
	}

	@Test
	public void versionTwoGainsHairScaleAndRecalculates() throws Exception {
		oldDatabase(2, "filename TEXT PRIMARY KEY, hairnr INTEGER, hairpositionx REAL, hairpositiony REAL");
		assertRecalculatedAndSaved();
	}

	@Test
	public void versionOneIsRecreatedEmpty() throws Exception {
		oldDatabase(1, "filename TEXT, hairnr INTEGER, hairpositionx REAL, hairpositiony REAL");
		assertEquals(0, dao.loadCount());
		// Recreating the table drops the row but does not delete its picture file.
		assertTrue(app.getFileStreamPath("old").exists());
	}
}
