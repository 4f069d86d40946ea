/*
 * Tests the two-page help screen opened from the menu's Help button. The right arrow moves from
 * page one to page two and closes the screen on page two, while the left arrow on page one closes
 * it at once.
 */
package de.melrevex.myhair.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import de.melrevex.myhair.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

	/**
	 * Builds the help screen from the intent the menu started, because Robolectric only records
	 * that intent.
	 */
	private static HelpActivity openFromMenu() throws Exception {
		Activity menu = MenuActivityTest.startLauncher();
		menu.findViewById(R.id.menu_help).performClick();
		return Robolectric.buildActivity(HelpActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
	}

	private static String text(Activity help) {
		return ((TextView) help.findViewById(R.id.help_text)).getText().toString();
	}

	@Test
	public void rightStepsToPageTwoThenCloses() throws Exception {
		HelpActivity help = openFromMenu();
		assertEquals(help.getString(R.string.help_page_1), text(help));
		help.findViewById(R.id.picture_right).performClick();
		assertEquals(help.getString(R.string.help_page_2), text(help));
		// Page two must still be open, so the second right press is what closes it.
		assertFalse(help.isFinishing());
		help.findViewById(R.id.picture_right).performClick();
		assertTrue(help.isFinishing());
	}

	@Test
	public void leftOnPageOneCloses() throws Exception {
		HelpActivity help = openFromMenu();
		help.findViewById(R.id.picture_left).performClick();
		assertTrue(help.isFinishing());
	}
}
