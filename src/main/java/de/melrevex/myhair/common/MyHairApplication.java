/*
 * Supplies the hair style images the shared HairApplication screens offer, as a fixed list of
 * drawable resource ids returned from getPossibleHairWithOffset. Each style's base image is
 * followed by its colour variants, so an index into the list picks one style in one colour.
 */
package de.melrevex.myhair.common;

/**
 * The application that the manifest names: it offers every hair style in {@link R}.
 */
public class MyHairApplication extends HairApplication {

	/**
	 * 51 entries in a fixed order, and the position is the hair number a face stores. The hair
	 * changer test finds 0 on hair001, 1 on hair001black and the last index on hair017red. The
	 * number of variants differs by style: hair009 has no black, hair015 no red, and hair016 and
	 * hair017 add brown. Inserting an entry shifts every later number.
	 */
	private static final int[] HAIR = {
			R.drawable.hair001, R.drawable.hair001black, R.drawable.hair001red,
			R.drawable.hair002, R.drawable.hair002black, R.drawable.hair002red,
			R.drawable.hair003, R.drawable.hair003black, R.drawable.hair003red,
			R.drawable.hair004, R.drawable.hair004black, R.drawable.hair004red,
			R.drawable.hair005, R.drawable.hair005black, R.drawable.hair005red,
			R.drawable.hair006, R.drawable.hair006black, R.drawable.hair006red,
			R.drawable.hair007, R.drawable.hair007black, R.drawable.hair007red,
			R.drawable.hair008, R.drawable.hair008black, R.drawable.hair008red,
			R.drawable.hair009, R.drawable.hair009red,
			R.drawable.hair010, R.drawable.hair010black, R.drawable.hair010red,
			R.drawable.hair011, R.drawable.hair011black, R.drawable.hair011red,
			R.drawable.hair012, R.drawable.hair012black, R.drawable.hair012red,
			R.drawable.hair013, R.drawable.hair013black, R.drawable.hair013red,
			R.drawable.hair014, R.drawable.hair014black, R.drawable.hair014red,
			R.drawable.hair015, R.drawable.hair015black,
			R.drawable.hair016, R.drawable.hair016black, R.drawable.hair016brown, R.drawable.hair016red,
			R.drawable.hair017, R.drawable.hair017black, R.drawable.hair017brown, R.drawable.hair017red };

	@Override
	public int[] getPossibleHairWithOffset() {
		// The array itself is returned, not a copy, so a caller that writes into it changes the
		// list for every later call.
		return HAIR;
	}
}
