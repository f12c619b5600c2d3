/*
 * Checks through Robolectric's ShadowSoundPool which sounds the SoundPlayer plays after real deals
 * and moves, and at what volume. pool() reaches the player's private soundPool by reflection,
 * played() gathers and then clears the playbacks of every id in SOUNDS, and dealAndPlay() deals a
 * variant and, except for variant 2, taps the board twice so that moves are made. Each test starts
 * a Harness, sets the options first and only then deals, so that the sounds are played under those
 * options.
 */
package app.pyramid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSoundPool.Playback;

import resources.CoreResourceIds;

/** SoundPlayer on the game's events, with the sound switch and volume options. */
@RunWith(RobolectricTestRunner.class)
public class SoundTest {
	/**
	 * Every resource id that played() looks up; a sound played under an id missing here is never
	 * counted, so the zero counts below would still pass.
	 */
	static final int[] SOUNDS = { CoreResourceIds.sound_deal_0, CoreResourceIds.sound_pick,
			CoreResourceIds.sound_move, CoreResourceIds.sound_drop, CoreResourceIds.sound_drop_after_pick,
			CoreResourceIds.sound_remove, CoreResourceIds.sound_win, CoreResourceIds.sound_flip,
			CoreResourceIds.sound_flip_after_pick, CoreResourceIds.sound_deal_1, CoreResourceIds.sound_deal_2,
			CoreResourceIds.sound_turn, CoreResourceIds.sound_turn_after_pick };

	static ShadowSoundPool pool (Harness h) throws Exception {
		// getDeclaredField throws NoSuchFieldException if the player's field is renamed, and
		// setAccessible is needed because the field is private.
		Field f = SoundPlayer.class.getDeclaredField("soundPool");
		f.setAccessible(true);
		return shadowOf((SoundPool) f.get(h.view.getSound()));
	}

	/** Every sound played since the last call */
	static List<Playback> played (ShadowSoundPool pool) {
		List<Playback> all = new ArrayList<>();
		for (int id : SOUNDS)
			all.addAll(pool.getResourcePlaybacks(id));
		// Clearing makes each call report only what was played since the previous call, so each
		// variant of the loop counts its own sounds.
		pool.clearPlayed();
		return all;
	}

	/** Deals variant v at random, draws from the stock and selects on the waste. */
	static void dealAndPlay (Harness h, int v) {
		h.view.getOptions().variant = v;
		// Selects menu item 402, and settle lets its result finish before the taps.
		h.view.onMenuItemSelected(402, null);
		SaveTest.settle(h);
		// Variant 2 gets no taps and no history check; the two taps on the middle and last index
		// must leave at least one history entry.
		if (v != 2) {
			SaveTest.tap(h, h.view.gameState.getBoard().midIndex);
			SaveTest.tap(h, h.view.gameState.getBoard().lastIndex);
			assertTrue(h.view.gameState.getHistory().size() > 0);
		}
	}

	@Test
	public void gameEventsPlayTheirSoundsAtTheOptionsVolume () throws Exception {
		Harness h = Harness.start();
		ShadowSoundPool pool = pool(h);
		h.view.getOptions().dontAsk = true; // no question before a new deal
		h.view.getOptions().volume = 0.3f;
		int[] deals = { CoreResourceIds.sound_deal_0, CoreResourceIds.sound_deal_1, CoreResourceIds.sound_deal_2 };
		for (int v = 0; v < 3; v++) {
			dealAndPlay(h, v);
			// Checked before played(), which clears the pool: v = 1, for example, must have played
			// sound_deal_1 exactly once.
			assertEquals(1, pool.getResourcePlaybacks(deals[v]).size());
			List<Playback> all = played(pool);
			// Variant 2 needs at least the deal sound, and the others at least two playbacks, the
			// deal plus the moves' sounds.
			assertTrue(all.size() > (v == 2 ? 0 : 1));
			for (Playback p : all)
				assertEquals(0.3f, p.leftVolume, 0f);
		}
	}

	@Test
	public void soundOffOrVolumeZeroPlaysNothing () throws Exception {
		Harness h = Harness.start();
		ShadowSoundPool pool = pool(h);
		Settings s = h.view.getOptions();
		s.dontAsk = true;
		s.soundOn = false;
		dealAndPlay(h, 0);
		assertEquals(0, played(pool).size());
		s.soundOn = true;
		// Sound on with volume 0 must stay silent just as sound off does.
		s.volume = 0f;
		dealAndPlay(h, 1);
		assertEquals(0, played(pool).size());
	}
}
