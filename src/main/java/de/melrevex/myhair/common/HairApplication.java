package de.melrevex.myhair.common;

import android.app.Application;

import de.melrevex.myhair.common.activity.HairChangerActivity;
import de.melrevex.myhair.common.model.Face;

/**
 * Application class
 * 
 * 
 */
public abstract class HairApplication extends Application {

	/**
	 * Returns a list of the resources ids of the possible 
	 * hair.
	 * 
	 * Note: Returned array must have offset values (look
	 * at the {@link R} file to determine them)
	 * 
	 * @return array of resource ids (with offset)
	 * 
	 */
	public abstract int[] getPossibleHairWithOffset();

	// saved face
	private Face face;

	/**
	 * Returns the current active face.
	 * 
	 * @return face or null
	 * 
	 */
	public Face getFace() {
		return face;
	}

	/**
	 * Sets the current face. To clear the current face use
	 * {@link HairApplication#clearFace()}.
	 * 
	 * @param face
	 */
	public void setFace(Face face) {
		this.face = face;
	}

	/**
	 * Only clears the face at this application. This does 
	 * not mean that the stored face on the sd card are deleted.
	 */
	public void clearFace() {
		// Afterwards getFace returns null until setFace is called again.
		face = null;
	}

	/**
	 * Defines how the faces on the list view preference
	 * should be scaled.
	 * 
	 * @return scale width
	 * 
	 */
	public int getFaceListWidth() {
		// Width and height are both 85 by default, so thumbnails are square unless a subclass
		// overrides one of them.
		return 85;
	}

	/**
	 * Defines how the faces on the list view preference
	 * should be scaled.
	 * 
	 * @return scale height
	 */
	public int getFaceListHeight() {
		return 85;
	}

	/**
	 * Whether the graphical debug mode is enabled.
	 * 
	 * @return debugMode
	 */
	public boolean isGraphicalDebugMode() {
		return false;
	}

	/**
	 * Returns the max number of hair array.
	 * 
	 * @return maxHairNumber
	 */
	public int getNumberOfPossibleHair() {
		// Calls the abstract getter on every use, so the count always matches the array length and
		// valid hair numbers run from 0 to length minus 1.
		return getPossibleHairWithOffset().length;
	}

	/**
	 * Returns the resources id to the given hair number
	 * (a number between [0..getNumberOfPossibleHair[)
	 * 
	 * @param number
	 * @return resource id
	 */
	public int getHairResourceId(int number) {
		// There is no range check, so a number outside [0, getNumberOfPossibleHair()) throws
		// ArrayIndexOutOfBoundsException.
		return getPossibleHairWithOffset()[number];
	}

	/**
	 * Defines the class of {@link HairChangerActivity}
	 * that should be used.
	 * 
	 * @return activity class
	 */
	public Class<? extends HairChangerActivity> getHairChangerActivity() {
		// Default activity class, which subclasses may override to supply their own subclass.
		return HairChangerActivity.class;
	}
}
