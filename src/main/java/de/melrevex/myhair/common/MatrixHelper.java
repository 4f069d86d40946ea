package de.melrevex.myhair.common;

import android.graphics.Matrix;

/**
 * Helper class for easier access to the data inside
 * a {@link Matrix}.
 * 
 * 
 */
public class MatrixHelper {
	float[] values = new float[9];

	public MatrixHelper(Matrix m) {
		// The values are read once, so later changes to the matrix are not reflected.
		m.getValues(values);
	}

	public float getX() {
		return values[Matrix.MTRANS_X];
	}

	public float getY() {
		return values[Matrix.MTRANS_Y];
	}

	public float getScale() {
		return values[Matrix.MSCALE_X];
	}
}
