package reward;

import android.app.Activity;

/**
 * Stand-in for the rewarded-ad service. It has no ad to show unless a test gives it one with
 * {@link #offer(boolean)}; showing that ad answers the callback at once.
 */
public class RewardManager {
	/** Told whether the ad was watched to its end, which earns the reward. */
	public interface Callback {
		void onResult(boolean granted);
	}

	// the ad a test gave: whether watching it earns the reward; null while there is none
	private static Boolean nextAd;

	private boolean paused;

	/** Prepares rewarded ads of the given ad unit for the activity. */
	public RewardManager(Activity activity, String adUnit) {
	}

	/** Gives the service one ad to show; granted tells whether it earns the reward. */
	public static void offer(boolean granted) {
		nextAd = granted;
	}

	/** Sound of the ads; the stand-in's ads make none. */
	public static void setSound(float volume, boolean muted) {
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
	}

	/** Shows the ad if there is one and the app is in front; false when none is shown. */
	public boolean show(Callback callback) {
		if (paused || nextAd == null)
			return false;
		boolean granted = nextAd;
		nextAd = null;
		callback.onResult(granted);
		return true;
	}
}
