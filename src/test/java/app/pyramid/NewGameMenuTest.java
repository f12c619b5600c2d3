/*
 * Robolectric tests that drive the new game menu (item 102) through
 * PyramidGameView.onMenuItemSelected and button clicks, then check the phase, the deck number, the
 * loss count and the cards. Each test starts the app with Harness.start. Each step acts on the
 * latest dialog shown and idles the main looper so that dialogs appear and deals end before the
 * assertions. The last two tests clear bit 1 of the first byte of PuzzleGame's primaryBitsVariant0
 * table, after which isSolvable(1, 0) is false, to reach the not-solvable question.
 */
package app.pyramid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The new game menu (102), its confirmations and the deal number picker. */
@RunWith(RobolectricTestRunner.class)
public class NewGameMenuTest {
	/**
	 * Robolectric's latest shown dialog, so each helper acts on whichever dialog the previous step
	 * opened.
	 */
	static Dialog dialog () {
		return ShadowDialog.getLatestDialog();
	}

	/** Clicks the button of the open dialog and lets the deal's animation end. */
	static void click (int id) {
		dialog().findViewById(id).performClick();
		// Three seconds of looper time let the dialog switch and any deal animation finish.
		Harness.idle(3000);
	}

	/** The new game menu, then its item */
	static void menu (Harness h, int item) {
		h.view.onMenuItemSelected(102, null);
		Harness.idle(300);
		assertTrue(dialog() instanceof MenuDialog);
		click(item);
	}

	static void back (Dialog d) {
		// Both the down and the up event are sent, the pair a real Back press makes.
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Harness.idle(1500);
	}

	/** Every text on the open dialog */
	static String texts (View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText() + "|";
		String s = "";
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				s += texts(((ViewGroup) v).getChildAt(i));
		return s;
	}

	/**
	 * The board written to bytes, so two deals can be compared card for card.
	 */
	static byte[] cards (PyramidGameView v) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		v.gameState.getBoard().writeTo(new DataOutputStream(out));
		return out.toByteArray();
	}

	static long losses (PyramidGameView v) {
		// The second entry of stats row 0, which these tests read as the loss count.
		return v.gameState.getStats(0)[1];
	}

	@Test
	public void newGameMenuDealsReplaysEndsAndLeaves () throws Exception {
		Harness h = Harness.start();
		PyramidGameView v = h.view;
		h.view.gameMenu.findViewById(102).performClick();
		Harness.idle(300);
		Dialog menu = dialog();
		// With no game in progress, 404 and 400 are disabled and the other items are enabled.
		for (int id : new int[] { 402, 405, 404, 400, 403 })
			assertEquals(id != 404 && id != 400, menu.findViewById(id).isEnabled());
		back(menu);
		assertFalse(menu.isShowing());

		// No game in progress: no question
		menu(h, 402);
		assertEquals(1, v.gameState.getPhase());
		byte[] dealt = cards(v);
		int number = v.gameState.getDeck().getNumber();
		// Replaying gives the same cards and number and counts no loss.
		menu(h, 404);
		assertArrayEquals(dealt, cards(v));
		assertEquals(number, v.gameState.getDeck().getNumber());
		assertEquals(0, losses(v));

		menu(h, 402);
		assertTrue(texts(dialog().getWindow().getDecorView()).contains(v.getOptions().strings.getNewGameConfirmText()));
		// Button 2 confirms, and the abandoned game counts as the first loss.
		click(2);
		assertNotEquals(number, v.gameState.getDeck().getNumber());
		assertEquals(1, v.gameState.getPhase());
		assertEquals(1, losses(v));

		menu(h, 400);
		assertTrue(texts(dialog().getWindow().getDecorView()).contains(v.getOptions().strings.getQuitConfirmText()));
		// Button 0 of the quit question ends the game; phase 0 means no game is in progress.
		click(0);
		assertEquals(0, v.gameState.getPhase());
		assertEquals(2, losses(v));

		menu(h, 403);
		assertTrue(h.controller.get().isFinishing());
	}

	@Test
	public void dontAskAgainIsKeptAndObeyed () throws Exception {
		Harness h = Harness.start();
		menu(h, 402);
		// The first 402 dealt a game, so the second one asks.
		menu(h, 402);
		Harness.find(dialog().getWindow().getDecorView(), CheckBox.class).performClick();
		assertTrue(h.view.getOptions().dontAsk);
		// "Select" goes back to the menu, where the new deal no longer asks
		click(1);
		int number = h.view.gameState.getDeck().getNumber();
		click(402);
		assertTrue(dialog() instanceof MenuDialog);
		assertNotEquals(number, h.view.gameState.getDeck().getNumber());
		assertEquals(1, losses(h.view));

		h.controller.pause().stop().destroy();
		// A fresh start reads the saved options and game back, so dontAsk and the game in progress
		// survive.
		h = Harness.start();
		assertTrue(h.view.getOptions().dontAsk);
		assertEquals(1, h.view.gameState.getPhase());
		menu(h, 400);
		assertTrue(dialog() instanceof MenuDialog);
		assertEquals(0, h.view.gameState.getPhase());
		// The quit happened without a question, and the loss from before the restart was kept.
		assertEquals(2, losses(h.view));
	}

	/** Back on the two confirmations reopens the new game menu, on "not solvable" the picker, as their first buttons do. */
	@Test
	public void backOnTheConfirmationsGoesBackToTheMenuOrThePicker () throws Exception {
		Harness h = Harness.start();
		menu(h, 402);
		menu(h, 402);
		back(dialog());
		assertTrue(dialog() instanceof MenuDialog && dialog().isShowing());
		click(400);
		back(dialog());
		assertTrue(dialog() instanceof MenuDialog && dialog().isShowing());
		// Backing out of either question leaves the game in progress.
		assertEquals(1, h.view.gameState.getPhase());

		Field table = PuzzleGame.class.getDeclaredField("primaryBitsVariant0");
		table.setAccessible(true);
		((byte[]) table.get(h.view.gameState))[0] &= ~(1 << 1);
		click(405);
		click(502);
		back(dialog());
		assertTrue(dialog() instanceof PickerDialog && dialog().isShowing());
	}

	static String shown (PickerDialog picker) {
		// The shown number is the third child of the grandparent of button 518.
		return ((TextView) ((ViewGroup) picker.findViewById(518).getParent().getParent()).getChildAt(2)).getText().toString();
	}

	/** D-pad down on a digit wheel turns it up by one */
	static void turn (View wheel) {
		// Only the down event is sent; Slider.onKeyDown turns the wheel on it, so one call is one
		// step.
		wheel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
	}

	@Test
	public void pickerWrapsItsWheelsSetTheNumberAndTheSameNumberGivesTheSameCards () throws Exception {
		Harness h = Harness.start();
		PyramidGameView v = h.view;
		menu(h, 405);
		PickerDialog picker = (PickerDialog) dialog();
		assertEquals("1", shown(picker));
		click(518);
		// From 1, button 518 wraps to 1000000, the top of the range, and then steps down, while
		// 519 steps up and wraps back to 1.
		assertEquals("1000000", shown(picker));
		click(518);
		assertEquals("999999", shown(picker));
		click(519);
		click(519);
		assertEquals("1", shown(picker));
		assertEquals(1, picker.getGameNumber());

		ViewGroup wheels = (ViewGroup) picker.findViewById(550);
		// Children 5 and 4 are the ones and tens wheels: 1 becomes 2, then the tens 0 becomes 1,
		// giving 12.
		turn(wheels.getChildAt(5));
		turn(wheels.getChildAt(4));
		assertEquals("12", shown(picker));
		click(502);
		assertEquals(12, v.gameState.getDeck().getNumber());
		assertEquals(12, v.getOptions().gameNumber);
		byte[] dealt = cards(v);

		menu(h, 402);
		click(2);
		menu(h, 405);
		assertEquals("12", shown((PickerDialog) dialog()));
		click(502);
		// The picker remembered 12, and the same number gives the same cards.
		assertArrayEquals(dealt, cards(v));
	}

	@Test
	public void aDealOutsideTheSolvableTableAsksFirst () throws Exception {
		Harness h = Harness.start();
		PyramidGameView v = h.view;
		Field table = PuzzleGame.class.getDeclaredField("primaryBitsVariant0");
		table.setAccessible(true);
		((byte[]) table.get(v.gameState))[0] &= ~(1 << 1);
		assertFalse(v.gameState.isSolvable(1, 0));

		menu(h, 405);
		click(502);
		assertTrue(texts(dialog().getWindow().getDecorView()).contains(v.getOptions().strings.getNotSolvableText()));
		// Nothing is dealt while the question is open.
		assertEquals(0, v.gameState.getPhase());
		// "Select" opens the picker again
		click(1);
		assertTrue(dialog() instanceof PickerDialog);
		click(502);
		// Button 2 deals the unsolvable number anyway.
		click(2);
		assertEquals(1, v.gameState.getPhase());
		assertEquals(1, v.gameState.getDeck().getNumber());

		// Without the solvable-only option the number is dealt at once
		v.getOptions().solvableOnly = false;
		menu(h, 405);
		click(502);
		assertTrue(dialog() instanceof PickerDialog);
		assertEquals(1, v.gameState.getDeck().getNumber());
		// No new dialog opened, the number is unchanged, and the game left in progress counted as
		// one loss.
		assertEquals(1, losses(v));
	}
}
