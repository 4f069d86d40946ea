/*
 * Holds one photo of a face together with the hair style number, position and scale to draw over
 * it, and renders the combined image. Positions are in full-resolution picture pixels, and
 * sampleSize records how much the current bitmap was downsampled so offsets can be shifted to
 * match. A Face built from a bitmap computes its first placement by face detection and falls back
 * to a centred default. Faces built from stored values have no picture until one is set, and
 * getPicture throws until then.
 */
package de.melrevex.myhair.common.model;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.FaceDetector;
import android.util.Log;

import de.melrevex.myhair.common.HairApplication;
import de.melrevex.myhair.common.Helper;
import de.melrevex.myhair.common.MatrixHelper;
import de.melrevex.myhair.common.R;

public class Face {
	/**
	 * Base hair size in pixels that hairScale is measured against.
	 */
	private static final int HAIR_WIDTH = 360;
    private static final int HAIR_HEIGHT = 480;
    /**
     * Logo size in dp, converted to pixels at draw time.
     */
    private static final int LOGO_WIDTH = 121;
    private static final int LOGO_HEIGHT = 42;

	private Bitmap picture;
	private int hairNumber;
	private String filename;
	/**
	 * Downsampling factor of the current picture: 1 for full size, otherwise whatever value
	 * setPicture was given.
	 */
	private int sampleSize;
	private float hairPositionX;
	private float hairPositionY;
	private float hairScale;

	public Face(int hairNumber, String filename, float hairPositionX, float hairPositionY, float hairScale) {
		picture = null;
		sampleSize = 1;
		
		this.hairNumber = hairNumber;
		this.filename = filename;
		this.hairPositionX = hairPositionX;
		this.hairPositionY = hairPositionY;
		this.hairScale = hairScale;
	}

	/**
	 * A null filename marks the face as unsaved, so FaceDao.save inserts it; the hair number
	 * starts at 0.
	 */
	public Face(Bitmap picture) {
		filename = null;
		hairNumber = 0;
		this.picture = picture;
		sampleSize = 1;
        calculatePosition();
	}

    /**
     * Requires a picture. The default placement is used only when face detection finds nothing.
     */
    public void calculatePosition() {
        Log.d("test", "calculatePosition");
        if (!calculatePositionFromFace()) {
            Log.d("test", "false");
            calculatePositionDefault();
        }
        Log.d("test", "true");
    }

    /**
     * For a 1000x1200 picture: scale = 700/360 ≈ 1.944, and the hair is 700x933.3 placed at (150,
     * 133.3), which centres it with 70% of the picture width.
     */
    private void calculatePositionDefault() {
        hairScale = (picture.getWidth() * 0.7f) / HAIR_WIDTH;
        float width = HAIR_WIDTH * hairScale;
        float height = HAIR_HEIGHT * hairScale;
        hairPositionX = (picture.getWidth() - width) / 2;
        hairPositionY = (picture.getHeight() - height) / 2;
    }

    // Sizes and places the hair relative to the eye distance and midpoint of the first detected face.
    private boolean calculatePositionFromFace() {
        // For an eye distance of 100 and a midpoint of (500, 400): width 390, scale ≈ 1.083,
        // height 520, and the position is (500-390/1.9, 400-520/2.2) ≈ (294.7, 163.6).
        FaceDetector faceDetector = new FaceDetector(picture.getWidth(), picture.getHeight(), 1);
        FaceDetector.Face[] faces = new FaceDetector.Face[1];

        if (faceDetector.findFaces(picture, faces) != 0) {
            float width = 3.9f * faces[0].eyesDistance();
            hairScale = width / HAIR_WIDTH;
            float height = HAIR_HEIGHT * hairScale;
            PointF midPoint = new PointF();
            faces[0].getMidPoint(midPoint);
            hairPositionX = midPoint.x - width / 1.9f;
            hairPositionY = midPoint.y - height / 2.2f;

            return true;
        }

        return false;
    }

	/**
	 * Passes the bitmap to Helper.clearBitmap but leaves the field set; the FaceDao loaders
	 * replace it right after with setPicture.
	 */
	public void clearPicture() {
		if (picture != null) {
			Helper.clearBitmap(picture, false);
		}
	}


	/**
	 * Draws onto a mutable ARGB_8888 copy, so the stored picture is not changed. Hair and logo are
	 * decoded with this face's sampleSize so they match a thumbnail, and a loaded picture is
	 * required.
	 */
	public Bitmap drawHairOntoFace(Activity activity, boolean logo) {
		int density = Helper.getDisplayMetrics(activity).densityDpi;
		HairApplication application = (HairApplication)activity.getApplication();
		Bitmap hair = getHair(application, activity.getResources(), sampleSize, density);
		Bitmap bitmap = getPicture().copy(Bitmap.Config.ARGB_8888, true);
		
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(hair, getHairPosition(), null);
		Helper.clearBitmap(hair, false);
		
		if (logo) {
			Bitmap logoBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.logo, Helper.buildOptions(sampleSize, density));
			
			// Integer division: at sampleSize 2, a width of 121 becomes 60 dp before it is
			// converted to pixels.
			int targetWidth = Helper.convertDpToPx(LOGO_WIDTH / sampleSize, activity);
			int targetHeight = Helper.convertDpToPx(LOGO_HEIGHT / sampleSize, activity);

			RectF destination = new RectF(0, 0, targetWidth, targetHeight);
			RectF source = new RectF(0, 0, logoBitmap.getWidth(), logoBitmap.getHeight());
			
			Matrix transformation = new Matrix();
			// Fits the logo into the top-left box, keeping its aspect ratio and centring it inside
			// the box.
			transformation.setRectToRect(source, destination, Matrix.ScaleToFit.CENTER);
			
			canvas.drawBitmap(logoBitmap, transformation, null);
			
			Helper.clearBitmap(logoBitmap, false);
		}
		
		return bitmap;
	}

	public String getFilename() {
		return filename;
	}

	public Bitmap getHair(HairApplication application, Resources resources, int sampleSize, int density) {
		return BitmapFactory.decodeResource(resources,
				application.getHairResourceId(hairNumber),
				Helper.buildOptions(sampleSize, density));
	}

	public int getHairNumber() {
		return hairNumber;
	}

	/**
	 * Only the offsets are divided, because the hair bitmap is decoded with the same sampleSize
	 * and already shrinks with it. For example, X 300 at sampleSize 3 draws at 100.
	 */
	public Matrix getHairPosition() {
		Matrix matrix = new Matrix();
		matrix.setScale(hairScale, hairScale);
		matrix.postTranslate(hairPositionX/sampleSize, hairPositionY/sampleSize);
		return matrix;
	}

	public float getHairPositionX() {
		return hairPositionX;
	}

	public float getHairPositionY() {
		return hairPositionY;
	}

	public float getHairScale() {
		return hairScale;
	}

	public Bitmap getPicture() {
		if (picture == null) {
			throw new IllegalStateException("Picture not loaded!");
		}
		return picture;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public void setHairNumber(int hairNumber) {
		this.hairNumber = hairNumber;
	}

	/**
	 * Overwrites scale and both offsets with the values MatrixHelper reads from the matrix.
	 */
	public void setHairPosition(Matrix matrix) {
		MatrixHelper matrixHelper = new MatrixHelper(matrix);
		hairScale = matrixHelper.getScale();
		hairPositionX = matrixHelper.getX();
		hairPositionY = matrixHelper.getY();
	}
	
	public void setHairPositionX(float positionX) {
		this.hairPositionX = positionX;
	}

	public void setHairPositionY(float positionY) {
		this.hairPositionY = positionY;
	}
	
	public void setHairScale(float scale) {
		hairScale = scale;
	}

	public void setPicture(Bitmap picture, int sampleSize) {
		this.picture = picture;
		this.sampleSize = sampleSize;
	}
	
	public void setPicture(Bitmap picture) {
		setPicture(picture, 1);
	}
}
