package app.pyramid;

import static app.pyramid.NewGameMenuTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

import resources.CoreResourceIds;

/** Playing a deal from the start, through the view's own input handlers. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {
	private PyramidGameView v;
	private PuzzleGame g;

	private void start () {
		v = Harness.start().view;
		g = v.gameState;
	}

	/** Chooses a deal by number in the picker (405, OK) and waits waitMs while it is dealt. */
	private void deal (int variant, int number, long waitMs) {
		v.getOptions().variant = variant;
		v.getOptions().gameNumber = number;
		v.onMenuItemSelected(405, null);
		ShadowDialog.getLatestDialog().findViewById(502).performClick();
		Harness.idle(waitMs);
	}

	private int[] at (int stack) {
		ui.Point p = v.board.createLabel(stack, false);
		return new int[] { p.x + BoardRenderer.cardSize.width / 2, p.y + BoardRenderer.cardSize.height / 2 };
	}

	private void touch (int action, int[] p) {
		long t = SystemClock.uptimeMillis();
		v.onTouchEvent(MotionEvent.obtain(t, t, action, p[0], p[1], 0));
	}

	/** Presses at p, moves to q and lifts there, then lets the animations end. */
	private void swipe (int[] p, int[] q) {
		touch(MotionEvent.ACTION_DOWN, p);
		Harness.idle(50);
		touch(MotionEvent.ACTION_MOVE, q);
		Harness.idle(50);
		touch(MotionEvent.ACTION_UP, q);
		Harness.idle(1500);
	}

	private void tap (int stack) {
		swipe(at(stack), at(stack));
	}

	private void drag (int from, int to) {
		swipe(at(from), at(to));
	}

	/** Taps the stock; when its card is taken up for a pair instead, the tap on the waste draws it. */
	private void draw () {
		tap(29);
		if (g.getPhase() == 2)
			tap(30);
	}

	private void key (int code) {
		v.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		v.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
		Harness.idle(2000);
	}

	private void toolbar (int id) {
		v.gameMenu.findViewById(id).performClick();
		Harness.idle(3000);
	}

	private int size (int stack) {
		return g.getBoard().getStack(stack).size();
	}

	private String piles () {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < g.getBoard().stackCount; i++) {
			IntStack s = g.getBoard().getStack(i);
			for (int j = 0; j < s.size(); j++)
				sb.append(s.get(j)).append(',');
			sb.append('|');
		}
		return sb.toString();
	}

	/** The open toolbar's keys are enabled as KeyboardView.updateState sets them for the game. */
	private void assertToolbar () {
		assertTrue(v.drawerView.isDrawerOpen());
		assertEquals(g.peekUndo() != null, v.gameMenu.findViewById(118).isEnabled());
		View redo = v.gameMenu.findViewById(119);
		assertEquals(g.peekRedo() != null, redo != null && redo.isEnabled());
	}

	@Test
	public void touchRemovesPairsAndKingsInEachVariant () throws Exception {
		start();
		Field pool = SoundPlayer.class.getDeclaredField("soundPool");
		pool.setAccessible(true);
		ShadowSoundPool sounds = shadowOf((SoundPool) pool.get(v.getSound()));
		// Deal 42: the free cards are K 2 4 J K 5 7. A tap during the deal's reveal ends it and
		// is played after it: the king goes alone to the foundation.
		deal(0, 42, 500);
		tap(22);
		assertEquals(1, size(0));
		assertEquals(0, size(22));
		drag(26, 0);
		assertEquals(2, size(0));
		String before = piles();
		sounds.clearPlayed();
		drag(24, 27); // 4 + 5
		tap(7); // a covered card
		assertEquals(before, piles());
		assertEquals(1, g.getPhase());
		assertTrue(sounds.wasResourcePlayed(CoreResourceIds.sound_move));
		tap(23);
		assertEquals(2, g.getPhase());
		tap(25); // 2 + J
		assertEquals(4, size(0));
		assertEquals(1, g.getPhase());
		// Deal 5 of variant 1: the row under the pyramid holds 8 9 K 9 6 6 3, the base row ends in 10.
		deal(1, 5, 3000);
		drag(35, 28);
		tap(31);
		assertEquals(3, size(0));
		assertEquals(0, size(28) + size(31) + size(35));
		// Deal 82 of variant 2: the fans 30 and 36 show 5 and 8.
		deal(2, 82, 3000);
		drag(30, 36);
		assertEquals(2, size(0));
		assertEquals(2, size(30));
		assertEquals(2, size(36));
	}

	@Test
	public void stockDrawsAndTurnsBackAtMostTwiceWithAndWithoutAnimations () {
		start();
		deal(0, 7, 3000);
		for (boolean animations : new boolean[] { true, false }) {
			v.getOptions().animations = animations;
			while (size(29) > 0) {
				int drawn = size(0) + size(30);
				draw();
				assertEquals(1, g.getPhase());
				assertEquals(drawn + 1, size(0) + size(30));
			}
			String empty = piles();
			int waste = size(30);
			tap(29);
			assertEquals(1, g.getPhase());
			assertEquals(waste - 1, size(29));
			assertEquals(1, size(30));
			String turned = piles();
			v.drawerView.openDrawer(false);
			toolbar(118);
			assertEquals(1, g.getPhase());
			assertEquals(empty, piles());
			assertToolbar();
			toolbar(119);
			assertEquals(1, g.getPhase());
			assertEquals(turned, piles());
			assertToolbar();
		}
		while (size(29) > 0)
			draw();
		String empty = piles();
		tap(29);
		assertFalse(g.canTurnBack());
		assertEquals(empty, piles());
	}

	/** A tap on the stock's last card, then on the empty stock, before the GL thread draws the first press's drag card. */
	@Test
	public void theGlThreadOutlivesATapOnTheEmptyStockBeforeItDrawsTheDragCard () throws Exception {
		start();
		deal(0, 2003, 3000);
		v.getOptions().animations = false;
		while (size(29) > 1)
			draw();
		CountDownLatch busy = new CountDownLatch(1), done = new CountDownLatch(1);
		AtomicReference<Throwable> thrown = new AtomicReference<>();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.set(e));
		v.runOnGlThread(() -> {
			try {
				busy.await();
			} catch (InterruptedException e) {
			}
		});
		tap(29);
		tap(29);
		assertTrue(size(29) > 0);
		busy.countDown();
		v.runOnGlThread(done::countDown);
		done.await(5, TimeUnit.SECONDS);
		Thread.setDefaultUncaughtExceptionHandler(handler);
		assertNull(thrown.get());
	}

	/** With the toolbar open, a draw and a turn-back tapped on the board set its Undo and Redo keys. */
	@Test
	public void toolbarKeysFollowDrawsAndTurnBacksTappedOnTheBoard () {
		start();
		deal(0, 7, 3000);
		v.drawerView.openDrawer(false);
		Harness.idle(300);
		draw();
		assertToolbar();
		while (size(29) > 0)
			draw();
		tap(29);
		toolbar(118);
		assertToolbar();
		tap(29);
		assertEquals(1, size(30));
		assertToolbar();
	}

	@Test
	public void keysAndPinchPlayAndZoom () throws Exception {
		start();
		deal(0, 7, 3000); // free cards 10 5 5 8 3 6 10, stock 2
		String start = piles();
		assertEquals(22, v.board.getStage());
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(2, g.getPhase());
		key(KeyEvent.KEYCODE_DPAD_RIGHT); // on to the partner, past the other 5
		assertEquals(25, v.board.getStage());
		key(KeyEvent.KEYCODE_ENTER);
		assertEquals(2, size(0));
		String paired = piles();
		int[] undoRedo = { KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_BUTTON_L1,
				KeyEvent.KEYCODE_BUTTON_R1, KeyEvent.KEYCODE_BUTTON_B, KeyEvent.KEYCODE_BUTTON_R1, KeyEvent.KEYCODE_BACK };
		for (int i = 0; i < undoRedo.length; i++) {
			key(undoRedo[i]);
			assertEquals(i % 2 == 0 ? start : paired, piles());
		}
		key(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(29, v.board.getStage());
		key(KeyEvent.KEYCODE_BUTTON_A);
		assertEquals(2, size(30));
		// Zoom keys and a pinch change the portrait zoom and the card size with it.
		int width = BoardRenderer.cardSize.width;
		key(KeyEvent.KEYCODE_ZOOM_OUT);
		assertEquals(0.95f, v.getOptions().portraitZoom, 0.001f);
		assertTrue(BoardRenderer.cardSize.width < width);
		key(KeyEvent.KEYCODE_ZOOM_IN);
		assertEquals(1.0f, v.getOptions().portraitZoom, 0.001f);
		assertEquals(width, BoardRenderer.cardSize.width);
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		ids[1].id = 1;
		long t = SystemClock.uptimeMillis();
		for (int step = 0; step < 5; step++) {
			int spread = step < 3 ? 200 : 150;
			MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
			at[0].x = 160 - spread / 2;
			at[1].x = 160 + spread / 2;
			at[0].y = at[1].y = 380;
			int action = new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | 1 << 8,
					MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | 1 << 8 }[step];
			v.onTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, step == 0 ? 1 : 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
			Harness.idle(50);
			if (step == 1)
				Thread.sleep(120); // two fingers make a pinch after 100 ms of the wall clock
		}
		assertTrue(v.getOptions().portraitZoom < 1.0f);
		assertEquals(v.getOptions().portraitZoom, v.board.getZoom(), 0.0f);
		assertTrue(BoardRenderer.cardSize.width < width);
		assertEquals(-1.0f, v.getOptions().landscapeZoom, 0.0f);
	}

	@Test
	public void undoAndRedoStepThroughTheHistoryByToolbarKeysAndSwipes () {
		start();
		deal(0, 7, 3000);
		String[] board = new String[4];
		board[0] = piles();
		tap(23);
		tap(25);
		board[1] = piles();
		drag(22, 26);
		board[2] = piles();
		draw();
		board[3] = piles();
		swipe(new int[] { 160, 380 }, new int[] { 160, 380 }); // a tap beside the cards opens the toolbar
		assertToolbar();
		for (int i = 2; i >= 0; i--) {
			toolbar(118);
			assertEquals(board[i], piles());
			assertToolbar();
		}
		toolbar(119);
		assertEquals(board[1], piles());
		assertToolbar();
		swipe(new int[] { 40, 380 }, new int[] { 280, 390 });
		assertEquals(board[2], piles());
		swipe(new int[] { 280, 380 }, new int[] { 40, 370 });
		assertEquals(board[1], piles());
		toolbar(118);
		assertEquals(board[0], piles());
		for (int i = 1; i <= 3; i++) {
			toolbar(119);
			assertEquals(board[i], piles());
			assertToolbar();
		}
	}

	@Test
	public void hintShowsEachMoveInTurnOrTheNoMovesDialog () {
		start();
		deal(0, 7, 3000);
		String before = piles();
		int moves = g.findHints().size();
		assertTrue(moves > 1);
		toolbarHint();
		// Each move is shown for about 900 ms (a slide and a fade), one after the other.
		Harness.idle((moves - 1) * 900);
		assertTrue(v.board.getQueue().isRunning());
		Harness.idle(1400);
		assertFalse(v.board.getQueue().isRunning());
		assertEquals(before, piles());
		// Deal 82 of variant 2 has no move left after three pairs.
		deal(2, 82, 3000);
		drag(22, 27);
		drag(30, 36);
		drag(25, 30);
		toolbarHint();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(v.getOptions().strings.getNoMovesText() + "|", texts(dialog.getWindow().getDecorView()));
	}

	private void toolbarHint () {
		v.drawerView.openDrawer(false);
		Harness.idle(100);
		v.gameMenu.findViewById(108).performClick();
		Harness.idle(100);
	}

	@Test
	public void clearingThePyramidWinsWithTheClockTimeThenBackLeaves () throws Exception {
		start();
		v.getOptions().difficulty = 0; // difficulty 0: the pyramid alone is the goal
		deal(0, 301, 3000);
		int[] moves = RulesTest.PYRAMID_301;
		for (int i = 0; i < moves.length; i += 2) {
			if (i == moves.length - 2)
				Thread.sleep(1100); // the clock counts real seconds
			if (moves[i + 1] == 0)
				tap(moves[i]);
			else if (moves[i + 1] == 30 && moves[i] == 29)
				draw();
			else {
				tap(moves[i]);
				tap(moves[i + 1]);
			}
		}
		assertEquals(3, g.getPhase());
		assertNotEquals(0, size(29));
		long[] stats = g.getStats(0);
		assertEquals(1, stats[0]);
		assertEquals(1, stats[7]);
		assertTrue(g.getElapsedSeconds() > 0);
		assertEquals(g.getElapsedSeconds(), stats[6]);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(texts(dialog.getWindow().getDecorView()).contains(AbstractScreen.formatTime(g.getElapsedSeconds(), false)));
		dialog.dismiss();
		Harness.idle(2000);
		assertEquals(0, g.getPhase());
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(v.host.context.isFinishing());
	}
}
