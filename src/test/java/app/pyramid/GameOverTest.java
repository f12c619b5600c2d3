package app.pyramid;

import static app.pyramid.NewGameMenuTest.back;
import static app.pyramid.NewGameMenuTest.click;
import static app.pyramid.NewGameMenuTest.dialog;
import static app.pyramid.NewGameMenuTest.menu;
import static app.pyramid.NewGameMenuTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ViewAnimator;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import localization.LocalizedStrings;
import ui.Point;

/** The game-over dialog after a win, and the rate and app-offer prompts. */
@RunWith(RobolectricTestRunner.class)
public class GameOverTest {
	/**
	 * Wins the game in progress by its last move: the pyramid is left with a king at its apex,
	 * which a tap takes off, as a user does.
	 */
	static Dialog win (Harness h) throws Exception {
		PyramidGameView v = h.view;
		for (int i = 1; i <= 28; i++)
			v.gameState.getBoard().getStack(i).clear();
		v.gameState.getBoard().getStack(1).push(12);
		Field depths = PuzzleGame.class.getDeclaredField("columnDepths");
		depths.setAccessible(true);
		int[] d = (int[]) depths.get(v.gameState);
		Arrays.fill(d, 0);
		d[0] = 1;
		Point p = v.board.createLabel(1, false);
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x + 5, p.y + 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x + 5, p.y + 5, 0));
		h.frame();
		h.frame();
		assertEquals(3, v.gameState.getPhase());
		return dialog();
	}

	static void deal (Harness h, int number) {
		h.view.getOptions().gameNumber = number;
		menu(h, 405);
		click(502);
	}

	/** The shared text inside the chooser that the last click started */
	static Intent shared (Harness h) {
		Intent chooser = shadowOf(h.controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void aWinShowsTheGameOverDialogWithItsTimeNextDealAndShares () throws Exception {
		Harness h = Harness.start();
		PyramidGameView v = h.view;
		LocalizedStrings s = v.getOptions().strings;
		deal(h, 7);
		Dialog over = win(h);
		assertEquals(1, v.gameState.getStats(0)[0]);
		String shown = texts(over.getWindow().getDecorView());
		assertTrue(shown.contains(s.getGameOverText()));
		String time = AbstractScreen.formatTime(v.gameState.getElapsedSeconds(), false);
		assertTrue(shown.contains(PyramidGameView.replaceFirstMatch(s.getTimeText(1), "\u0002", time)));
		assertTrue(shown.contains(s.getNextDealLabel()));
		// Rate shows only once the win-ratio test allows the prompts
		assertNull(over.findViewById(23));

		// Share opens the second page; each target gets the filled-in result
		ViewAnimator pages = Harness.find(over.getWindow().getDecorView(), ViewAnimator.class);
		over.findViewById(17).performClick();
		assertEquals(1, pages.getDisplayedChild());
		over.findViewById(20).performClick();
		String facebook = shared(h).getDataString();
		assertTrue(facebook, facebook.startsWith("http://www.facebook.com/dialog/feed?"));
		assertTrue(facebook, facebook.contains("description=I+solved+Pyramid+Solitaire+%28Classic%29+in+" + time.replace(":", "%3A") + "%21+Game+number+7."));
		over.findViewById(21).performClick();
		assertTrue(shared(h).getDataString().contains("Classic%29+in+" + time.replace(":", "%3A") + "%21+Game+%237."));
		over.findViewById(33).performClick();
		Intent text = shared(h);
		assertEquals(s.getShareSubject(), text.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).startsWith("I solved Pyramid Solitaire (Classic) in " + time + "! Game number 7."));
		back(over);
		assertEquals(0, pages.getDisplayedChild());
		assertTrue(over.isShowing());

		click(2);
		assertFalse(over.isShowing());
		assertEquals(1, v.gameState.getPhase());
		assertEquals(8, v.gameState.getDeck().getNumber());
		assertEquals(8, v.getOptions().gameNumber);
	}

	static boolean prompted (Dialog over, int button) {
		return dialog() != over && dialog().isShowing() && dialog().findViewById(button) != null;
	}

	@Test
	public void ratePromptAndAppOfferComeWhenDueAndStopOnceAnswered () throws Exception {
		Harness h = Harness.start();
		PyramidGameView v = h.view;
		// Nine wins of ten games: the win-ratio test passes with the next win
		ByteArrayOutputStream stats = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(stats);
		for (int i = 0; i < 24; i++)
			out.writeLong(i == 0 ? 9 : i == 1 ? 1 : 0);
		v.gameState.loadStats(new DataInputStream(new ByteArrayInputStream(stats.toByteArray())));
		v.getOptions().gamesPlayed = 9;
		deal(h, 1);

		Dialog over = win(h);
		assertTrue(over.findViewById(23) != null);
		click(2);
		assertTrue(prompted(over, 23));
		// "Not now": due again after ten more rounds, here all through "next deal"
		click(1);
		for (int round = 1; round <= 10; round++) {
			over = win(h);
			click(2);
			assertEquals(round == 10, prompted(over, 23));
		}
		click(23);
		assertEquals("market://details?id=" + v.getContext().getPackageName(), shadowOf(h.controller.get()).getNextStartedActivity().getDataString());
		over = win(h);
		back(over);
		assertFalse(prompted(over, 23));

		// The app offer is due after five openings of the new game menu (one so far)
		for (int i = 0; i < 3; i++)
			back(menuDialog(h));
		menu(h, 402);
		over = win(h);
		back(over);
		assertTrue(prompted(over, 28));
		click(4);
		menu(h, 402);
		over = win(h);
		back(over);
		assertFalse(prompted(over, 28));
	}

	static Dialog menuDialog (Harness h) {
		h.view.onMenuItemSelected(102, null);
		return dialog();
	}
}
