/*
 * Persists Face records in a SQLite table keyed by picture filename. Each picture is kept as a
 * private app file, and only its hair number, position and scale go into the table. Each public
 * method opens its own FaceOpenHelper, does its work and closes it, so no database handle is
 * shared between calls. Saving a face without a filename first writes the picture to get a name
 * and then inserts a row; a face that has a filename is updated in place. Loads return faces
 * without pictures, and loading rows that still hold -1 markers recomputes those values and saves
 * them back.
 */
package de.melrevex.myhair.common.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import de.melrevex.myhair.common.Helper;
import de.melrevex.myhair.common.model.Face;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FaceDao {
    private static final String TABLE_NAME = "faces";
    private static final String TAG = "FaceDao";

    /**
     * Used both to open the database and to read, write and delete picture files in the app's
     * private files directory.
     */
    private Context context;

    public FaceDao(Context context) {
        this.context = context;
    }

    public void save(Face face) {
        FaceOpenHelper faceOpenHelper = new FaceOpenHelper(context);
        SQLiteDatabase db = faceOpenHelper.getWritableDatabase();
        ContentValues contentValues = convertToContentValues(face);

        // A null filename marks a face not yet stored: savePicture assigns a generated name and
        // writes the file, and that name becomes the row's primary key.
        if (face.getFilename() == null) {
            savePicture(face);
            contentValues.put(FaceOpenHelper.COL_FILENAME, face.getFilename());
            db.insert(TABLE_NAME, FaceOpenHelper.COL_FILENAME, contentValues);
        } else {
            // Existing faces only have their hair fields rewritten; the picture file and the
            // filename stay as they are.
            db.update(TABLE_NAME, contentValues, "filename = ?", array(face.getFilename()));
        }

        faceOpenHelper.close();
    }


    /**
     * Pictures stay null. Because loadMultiple rejects empty results, this throws
     * IllegalStateException when the table has no rows.
     */
    public List<Face> loadAllWithoutPicture() {
        return loadMultiple(null, null, null);
    }

    /**
     * Releases any current bitmap before decoding the full-size file; setPicture resets sampleSize
     * to 1, so hair offsets are applied unscaled.
     */
    public void loadPicture(Face face) {
        face.clearPicture();
        String filename = getAbsoluteFilePath(face);
        Bitmap picture = BitmapFactory.decodeFile(filename);
        face.setPicture(picture);
    }

    /**
     * Records sampleSize on the face so Face.getHairPosition divides the stored offsets by it; for
     * example, sampleSize 4 turns an X of 400 into 100.
     */
    public void loadPictureAsThumbnail(Face face, int sampleSize, int density) {
        face.clearPicture();
        String filename = getAbsoluteFilePath(face);
        Bitmap picture = BitmapFactory.decodeFile(filename, Helper.buildOptions(sampleSize, density));
        face.setPicture(picture, sampleSize);
    }
	
	private String getAbsoluteFilePath(Face face) {
	    return new File(context.getFilesDir(), face.getFilename()).getAbsolutePath();
	}
	
	/**
	 * The filename is set before the write, so save stores that name even when writing fails; an
	 * IOException is only logged.
	 */
	private void savePicture(Face face) {
		face.setFilename(Helper.getFilename());
		byte[] bitmapContent = Helper.bitmapToByteArray(face.getPicture(), 80);
		
		try (FileOutputStream outputStream = context.openFileOutput(face.getFilename(), Context.MODE_PRIVATE)) {
			outputStream.write(bitmapContent);
		} catch (IOException ex) {
			Log.e(TAG, "Error saving file: " + ex.getMessage());
		}
	}

	private ContentValues convertToContentValues(Face face) {
	    ContentValues contentValues = new ContentValues();
	    
	    contentValues.put(FaceOpenHelper.COL_HAIRNR, face.getHairNumber());
	    contentValues.put(FaceOpenHelper.COL_HAIRPOSITIONX, face.getHairPositionX());
        contentValues.put(FaceOpenHelper.COL_HAIRPOSITIONY, face.getHairPositionY());
        contentValues.put(FaceOpenHelper.COL_HAIRSCALE, face.getHairScale());
	    
	    return contentValues;
	}

    /**
     * Position 3 builds "SELECT * FROM faces LIMIT 1 OFFSET 3". No ORDER BY is given, so the row
     * picked depends on SQLite's scan order, and a position past the end throws from loadMultiple.
     */
    public Face loadByPosition(int position) {
        Log.d(TAG, "loadByPosition " + position);

        return loadMultiple(null, null, "1 OFFSET " + position).get(0);
    }

    /**
     * whereParams binds the '?' placeholders in whereClause, and both callers here pass null for
     * both. Zero rows throw instead of returning an empty list, and the cursor and helper are
     * closed only after every row has been read.
     */
    private List<Face> loadMultiple(String whereClause, String[] whereParams, String limit) {
        FaceOpenHelper faceOpenHelper = new FaceOpenHelper(context);
        SQLiteDatabase db = faceOpenHelper.getWritableDatabase();
        String sql = createSqlToLoadData(whereClause, limit);
		Cursor cursor = db.rawQuery(sql, whereParams);

        if (cursor.getCount() < 1) {
        	throw new IllegalStateException("Illegal count: " + cursor.getCount());
        }
        
        List<Face> faces = new ArrayList<Face>();
        
		while (cursor.moveToNext()) {
        	  String filename = cursor.getString(cursor.getColumnIndex(FaceOpenHelper.COL_FILENAME));
        	  int hairNr = cursor.getInt(cursor.getColumnIndex(FaceOpenHelper.COL_HAIRNR));
        	  float hairX = cursor.getFloat(cursor.getColumnIndex(FaceOpenHelper.COL_HAIRPOSITIONX));
        	  float hairY = cursor.getFloat(cursor.getColumnIndex(FaceOpenHelper.COL_HAIRPOSITIONY));
        	  float scale = cursor.getFloat(cursor.getColumnIndex(FaceOpenHelper.COL_HAIRSCALE));
        	  

        	  Face face = new Face(hairNr, filename, hairX, hairY, scale);
        	  // Runs for each row before it is added, so legacy rows come back with computed
        	  // values. This loads the picture and calls save, which opens another helper while
        	  // this cursor is still open.
        	  adjustLegacyData(face);
        	  faces.add(face);
        }

        cursor.close();
        faceOpenHelper.close();

        return faces;
    }

    // Rows migrated from older schema versions carry -1 markers; recalculate and persist their position.
    private void adjustLegacyData(Face face) {
        // A picture is needed because calculatePosition uses its size and runs face detection on
        // it. save then takes the update branch, since the face already has a filename, and the
        // loaded bitmap stays on the returned face.
        if (face.getHairPositionX() == -1
            || face.getHairPositionY() == -1
            || face.getHairScale() == -1) {

            loadPicture(face);
            face.calculatePosition();
            save(face);
        }
    }

    /**
     * With whereClause null and limit "1 OFFSET 2", this yields "SELECT * FROM faces LIMIT 1
     * OFFSET 2". Both parts are pasted in as given, unescaped.
     */
    private String createSqlToLoadData(String whereClause, String limit) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM ");
        sql.append(TABLE_NAME);
        if (whereClause != null) {
            sql.append(" WHERE ");
            sql.append(whereClause);
        }
        if (limit != null) {
            sql.append(" LIMIT ");
            sql.append(limit);
        }
        return sql.toString();
    }

    /**
     * count(*) without grouping yields one row, so an empty table returns 0 here instead of
     * throwing.
     */
    public int loadCount() {
        FaceOpenHelper faceOpenHelper = new FaceOpenHelper(context);
        SQLiteDatabase readableDatabase = faceOpenHelper.getReadableDatabase();
        Cursor cursor = readableDatabase.rawQuery("SELECT count(*) FROM " + TABLE_NAME, null);

        if (cursor.getCount() != 1) {
        	throw new IllegalStateException("Illegal count: " + cursor.getCount());
        }
        
        cursor.moveToFirst();
        int result = cursor.getInt(0);
        cursor.close();
        faceOpenHelper.close();

        return result;
    }

    private static String[] array(String... strings) {
        return strings;
    }

    /**
     * The file is removed first and then the row with the same filename. The result of deleteFile
     * is ignored, so a missing file does not stop the row from being deleted.
     */
    public void delete(Face face) {
        context.deleteFile(face.getFilename());
        deleteData(face.getFilename());
    }

    private void deleteData(String filename) {
        FaceOpenHelper faceOpenHelper = new FaceOpenHelper(context);
        SQLiteDatabase readableDatabase = faceOpenHelper.getReadableDatabase();

        readableDatabase.delete(TABLE_NAME, " filename = ?", array(filename));

        faceOpenHelper.close();
    }


    /**
     * Creates and migrates the schema; raising DATABASE_VERSION needs a matching case in
     * onUpgrade.
     */
    private static class FaceOpenHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "hairdb";
        private static final int DATABASE_VERSION = 4;

        public final static String TABLE_NAME = "faces";
        public final static String COL_FILENAME = "filename";
        public final static String COL_HAIRNR = "hairnr";
        public final static String COL_HAIRPOSITIONX = "hairpositionx";
        public final static String COL_HAIRPOSITIONY = "hairpositiony";
        public final static String COL_HAIRSCALE = "hairscale";


        FaceOpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String createTable = "CREATE TABLE " + TABLE_NAME + " (" +
                TextUtils.join(", ",
                    new String[] {
                        COL_FILENAME + " TEXT PRIMARY KEY",
                        COL_HAIRNR + " INTEGER",
                        COL_HAIRPOSITIONX + " REAL",
                        COL_HAIRPOSITIONY + " REAL",
                        COL_HAIRSCALE + " REAL",
                }) + ")";

            db.execSQL(createTable);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // From version 1, all data is dropped and recreated. Versions 2 and 3 keep their rows
            // but set them to -1, so adjustLegacyData recomputes them on the next load; from
            // version 2 the column is added, and then the case 3 UPDATE also runs.
            switch (oldVersion) {
                case 1:
                    db.execSQL("DROP TABLE " + TABLE_NAME);
                    onCreate(db);
                    break;
                case 2:
                    db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN hairscale REAL");
                    // falls through: new rows also need the legacy markers
                case 3:
                    db.execSQL("UPDATE " + TABLE_NAME + " SET hairscale = -1, hairpositionx = -1, hairpositiony = -1");
            }
        }

        @Override
        public synchronized SQLiteDatabase getWritableDatabase() {
            Log.d(TAG, "writable DB");

            return super.getWritableDatabase();
        }
    }
}
