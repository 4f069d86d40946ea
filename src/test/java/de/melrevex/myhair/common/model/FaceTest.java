/*
 * Tests the hair placement rules in Face, namely the default centred placement, the division of a
 * stored position by the sample size, and a dp to px round trip through Helper.
 */
package de.melrevex.myhair.common.model;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import de.melrevex.myhair.common.Helper;
import de.melrevex.myhair.common.MatrixHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The placement rules that the hair changer rests on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceTest {

	@Test
	public void withoutFoundFaceHairIsSeventyPercentWideAndCentred() {
		Face face = new Face(Bitmap.createBitmap(1000, 1200, Bitmap.Config.RGB_565));
		// The hair is 360 wide at scale 1, so 700/360 makes it 700 pixels, which is 70% of 1000. x
		// = (1000 - 700) / 2 = 150 centres it, and y centres the 480 tall hair scaled the same way
		// within 1200.
		assertEquals(700f / 360, face.getHairScale(), 0.0001f);
		assertEquals(150, face.getHairPositionX(), 0.01f);
		assertEquals((1200 - 480 * 700f / 360) / 2, face.getHairPositionY(), 0.01f);
	}

	@Test
	public void positionIsDividedBySampleSizeAndScaleKept() {
		Face face = new Face(0, "face", 300, 200, 1.5f);
		// With sample size 2 the picture is at half size, so the stored x 300 and y 200 become 150
		// and 100 while the scale stays 1.5.
		face.setPicture(Bitmap.createBitmap(50, 50, Bitmap.Config.RGB_565), 2);
		MatrixHelper position = new MatrixHelper(face.getHairPosition());
		assertEquals(150, position.getX(), 0.01f);
		assertEquals(100, position.getY(), 0.01f);
		assertEquals(1.5f, position.getScale(), 0.0001f);
	}

	@Test
	public void pixelsTurnedToDpAndBackStayTheSame() {
		assertEquals(10, Helper.convertPxToDp(Helper.convertDpToPx(10, RuntimeEnvironment.getApplication()),
				RuntimeEnvironment.getApplication()));
	}
}
