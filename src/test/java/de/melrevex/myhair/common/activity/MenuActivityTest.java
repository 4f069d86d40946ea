/*
 * Tests the launcher: that the manifest names a HairApplication and MenuActivity, the labels on
 * the menu's four buttons, and that Help opens HelpActivity. Its startLauncher helper is the entry
 * point the other activity tests share.
 */
package de.melrevex.myhair.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Button;

import de.melrevex.myhair.common.HairApplication;
import de.melrevex.myhair.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

	/** Starts the manifest's launcher activity the way Android does. */
	static Activity startLauncher() throws ClassNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		// The launch intent comes from the manifest's launcher filter, so this follows whatever
		// activity the manifest names.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// asSubclass throws ClassCastException if the named class is not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		// setup() takes the activity through create, start and resume, so its views are ready.
		return Robolectric.buildActivity(launcher, launch).setup().get();
	}

	@Test
	public void launcherShowsMenuAndOpensHelp() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof HairApplication);
		Activity menu = startLauncher();
		assertTrue(menu instanceof MenuActivity);

		assertEquals("New", ((Button) menu.findViewById(R.id.menu_new)).getText().toString());
		assertEquals("Edit", ((Button) menu.findViewById(R.id.menu_edit)).getText().toString());
		assertEquals("Gallery", ((Button) menu.findViewById(R.id.menu_gallery)).getText().toString());
		assertEquals("Help", ((Button) menu.findViewById(R.id.menu_help)).getText().toString());
		// No face has been saved in a fresh test environment, so Edit starts disabled;
		// FaceListActivityTest saves faces first to enable it.
		assertFalse(menu.findViewById(R.id.menu_edit).isEnabled());

		menu.findViewById(R.id.menu_help).performClick();
		Intent next = shadowOf(menu).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), next.getComponent().getClassName());
	}
}
