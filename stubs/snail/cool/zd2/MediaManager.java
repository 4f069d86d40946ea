package snail.cool.zd2;

import android.app.Activity;

/**
 * Stand-in for the ad SDK that the menu calls on start and on stop. No registry serves it; this
 * stand-in shows no ads and does nothing.
 */
public class MediaManager {

	public static void startAd(Activity activity, int type, String appId, String channel) {
	}

	public static void showExitDialog(Activity activity, int type, String appId, String channel) {
	}
}
