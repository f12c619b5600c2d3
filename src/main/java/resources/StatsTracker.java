package resources;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import frame.GameFrame;

import k0.c_2;
import k0.e_2;
import k0.f_2;

import reward.RewardManager;

import ui.ThemeBase;

/**
 * Ads and prompts. Starts the rewarded-ad service once consent allows ads, and keeps in the
 * activity's preferences when the rate prompt and the app offer are due: the rate prompt counts
 * prompt rounds (a won game's end, with its prompt if one was shown), the app offer counts
 * openings of the new game menu.
 */
public class StatsTracker {
	/** Ad unit of each start variant; Launcher hands variant 1's to the consent request too. */
	public static final String[] DEVICE_IDS = { "pyramid-unit-a", "pyramid-unit-b" };

	// prompt rounds before the rate prompt is due again after "not now"
	private static final int RATE_AGAIN = 10;
	// new game menus before the app offer is first due, and again after "not now"
	private static final int OFFER_FIRST = 5, OFFER_AGAIN = 10;

	private static final String ROUNDS = "trackerRounds", RATE_AT = "trackerRateAt";
	private static final String MENUS = "trackerMenus", OFFER_AT = "trackerOfferAt";

	private static StatsTracker instance;

	private final GameFrame frame;
	private final Activity activity;
	private final SharedPreferences prefs;
	private final int version;
	private RewardManager rewards;

	public StatsTracker (GameFrame frame, ThemeBase theme, int version) {
		this.frame = frame;
		this.activity = theme.context;
		this.prefs = activity.getPreferences(Context.MODE_PRIVATE);
		this.version = version;
		instance = this;
	}

	public static StatsTracker getInstance () {
		return instance;
	}

	/** 1 while the ad service runs (an ad may still be missing), 0 before consent allowed it. */
	public int getState () {
		return rewards != null ? 1 : 0;
	}

	/**
	 * True when ads may start now. Otherwise the consent form asks first; when it closes, the ads
	 * start if it allowed them, and onDone runs.
	 */
	public boolean applyConsent (final c_2 consent, final Runnable onDone) {
		if (consent.b())
			return true;
		f_2.b(activity, (e_2 error) -> {
			if (consent.b())
				initialize();
			frame.post(onDone);
		});
		return false;
	}

	public void initialize () {
		rewards = new RewardManager(activity, DEVICE_IDS[version]);
	}

	public void destroy () {
		rewards = null;
	}

	/** Shows a rewarded ad; false when there is none to show, and the callback is not called. */
	public static boolean requestReward (RewardManager.Callback callback) {
		RewardManager rewards = instance != null ? instance.rewards : null;
		return rewards != null && rewards.show(callback);
	}

	/** The ads play at the game's sound volume, or not at all when its sound is off. */
	public static void applySoundSettings (float volume, boolean muted) {
		RewardManager.setSound(volume, muted);
	}

	public static void onResume () {
		if (instance != null && instance.rewards != null)
			instance.rewards.resume();
	}

	public static void onPause () {
		if (instance != null && instance.rewards != null)
			instance.rewards.pause();
	}

	/**
	 * A won game whose prompts are settled (finished) ends a prompt round; the start of a new game
	 * (not finished) counts nothing, as "next deal" starts one without telling.
	 */
	public static void setPromptFinished (boolean finished) {
		if (finished)
			put(ROUNDS, get(ROUNDS, 0) + 1);
	}

	public static void onNewGameDialog () {
		put(MENUS, get(MENUS, 0) + 1);
	}

	public static boolean isRateDue () {
		int at = get(RATE_AT, 0);
		return at >= 0 && get(ROUNDS, 0) >= at;
	}

	public static boolean isAppOfferDue () {
		int at = get(OFFER_AT, OFFER_FIRST);
		return at >= 0 && get(MENUS, 0) >= at;
	}

	public static void onRated () {
		put(RATE_AT, -1);
	}

	public static void onRateDeclined () {
		put(RATE_AT, get(ROUNDS, 0) + RATE_AGAIN);
	}

	/** Accepted (off to the store): never again; else ("not now") again later. */
	public static void onAppOfferAnswered (boolean accepted) {
		put(OFFER_AT, accepted ? -1 : get(MENUS, 0) + OFFER_AGAIN);
	}

	public static void onAppOfferDeclined () {
		put(OFFER_AT, -1);
	}

	// Without a tracker nothing is counted and no prompt is due.
	private static int get (String key, int value) {
		return instance != null ? instance.prefs.getInt(key, value) : -1;
	}

	private static void put (String key, int value) {
		if (instance != null)
			instance.prefs.edit().putInt(key, value).commit();
	}
}
