package app.pyramid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.obvora.pyramid.ads.Data;

/** Save on pause, restore at the next start, and the Data export. */
@RunWith(RobolectricTestRunner.class)
public class SaveTest {
	/** Taps the first point of the board that hits the stack. */
	static void tap (Harness h, int stack) {
		for (int y = 0; y < h.view.getHeight(); y += 8)
			for (int x = 0; x < h.view.getWidth(); x += 8)
				if (h.view.board.hitTest(x, y, true) == stack) {
					h.view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
					h.view.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
					settle(h);
					return;
				}
		fail("no point hits stack " + stack);
	}

	/** Plays frames until the board's animations have ended. */
	static void settle (Harness h) {
		for (int i = 0; i < 10; i++) {
			h.frame();
			if (!h.view.board.getQueue().isRunning())
				return;
		}
		fail("animations do not end");
	}

	static byte[] store () throws IOException {
		return RuntimeEnvironment.getApplication().openFileInput("PyramidStore").readAllBytes();
	}

	/** The store as the app writes it: version 11, the settings, then the game. */
	static byte[] storeOf (Settings settings, PuzzleGame game) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(b);
		out.writeInt(11);
		settings.writeTo(out);
		out.writeBoolean(true);
		game.saveState(out);
		return b.toByteArray();
	}

	static void writeStore (byte[] data) throws IOException {
		try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("PyramidStore", Context.MODE_PRIVATE)) {
			out.write(data);
		}
	}

	static PuzzleGame dealt (int deal) {
		PuzzleGame game = new PuzzleGame(RuntimeEnvironment.getApplication().getResources());
		game.startDeal(true, deal);
		return game;
	}

	@Test
	public void pauseThenNewStartRestoresTheGameAndPlayGoesOn () throws Exception {
		Harness h = Harness.start();
		h.view.getOptions().dontAsk = true; // don't ask before a new deal
		h.view.getOptions().volume = 0.25f;
		h.view.onMenuItemSelected(402, null);
		settle(h);
		h.view.onMenuItemSelected(402, null); // leaves the first deal: a loss
		settle(h);
		Thread.sleep(1500); // the clock runs
		StackTable b = h.view.gameState.getBoard();
		tap(h, b.midIndex);
		tap(h, b.lastIndex);
		int deal = h.view.gameState.getDeck().getNumber();
		h.controller.pause();
		byte[] saved = store();

		Harness h2 = Harness.start();
		PuzzleGame g = h2.view.gameState;
		assertEquals(1, g.getPhase());
		assertEquals(deal, g.getDeck().getNumber());
		assertTrue(g.getHistory().size() > 0);
		assertTrue(g.getElapsedSeconds() > 0);
		assertEquals(1, g.getStats(0)[1]);
		assertTrue(h2.view.getOptions().dontAsk);
		assertEquals(0.25f, h2.view.getOptions().volume, 0f);
		// board, history, clock, statistics and options all as saved
		assertArrayEquals(saved, storeOf(h2.view.getOptions(), g));
		int moves = g.getHistory().size();
		tap(h2, g.getBoard().midIndex);
		tap(h2, g.getBoard().lastIndex);
		assertTrue(g.getHistory().size() > moves);
	}

	@Test
	public void dataActivityHandsOnTheStoreAsWritten () throws Exception {
		// Before the first save there is no store: the caller gets RESULT_CANCELED and the activity ends.
		Activity none = Robolectric.buildActivity(Data.class).setup().get();
		assertTrue(none.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(none).getResultCode());
		Harness h = Harness.start();
		h.view.onMenuItemSelected(402, null);
		settle(h);
		h.controller.pause();
		Activity data = Robolectric.buildActivity(Data.class).setup().get();
		assertEquals(Activity.RESULT_OK, shadowOf(data).getResultCode());
		byte[] sent = shadowOf(data).getResultIntent().getByteArrayExtra("rs_data");
		assertTrue(sent.length > 0);
		assertArrayEquals(store(), sent);
	}

	/** A version 5 save: no difficulty, clock, solvable-only, sound or deal number; stats as ints. */
	@Test
	public void olderVersionSaveStillLoads () throws Exception {
		PuzzleGame old = dealt(4321);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(b);
		out.writeInt(5);
		out.writeInt(0); // variant
		out.writeBoolean(true); // animations
		out.writeUTF("en");
		out.writeInt(0); // orientation
		out.writeInt(1); // pilesSide
		out.writeInt(0); // detail
		out.writeInt(7); // faceStyle
		out.writeInt(4); // backStyle
		out.writeFloat(0.5f);
		out.writeFloat(0.75f); // portraitZoom
		out.writeInt(9); // gamesPlayed, dropped before version 7
		out.writeBoolean(true);
		out.writeInt(1); // phase: in play
		out.writeInt(0); // variant
		ByteArrayOutputStream board = new ByteArrayOutputStream();
		old.getBoard().writeTo(new DataOutputStream(board));
		out.write(board.toByteArray());
		ByteArrayOutputStream deck = new ByteArrayOutputStream();
		old.getDeck().writeTo(new DataOutputStream(deck));
		out.write(deck.toByteArray(), 0, 52 * 4); // no deal number
		out.writeInt(-1); // history index
		out.writeInt(0); // history size
		out.writeByte(0); // turn-backs
		for (int i = 0; i < 7; i++)
			out.writeInt(7 - i); // column depths
		for (int i = 0; i < 15; i++)
			out.writeInt(i + 1); // 5 stats a variant
		writeStore(b.toByteArray());

		Harness h = Harness.start();
		Settings s = h.view.getOptions();
		assertEquals(1, s.difficulty);
		assertEquals(0, s.gamesPlayed);
		assertEquals(0, s.detail);
		assertEquals(7, s.faceStyle);
		assertEquals(0.75f, s.portraitZoom, 0f);
		PuzzleGame g = h.view.gameState;
		assertEquals(1, g.getPhase());
		ByteArrayOutputStream now = new ByteArrayOutputStream();
		g.getBoard().writeTo(new DataOutputStream(now));
		assertArrayEquals(board.toByteArray(), now.toByteArray());
		assertArrayEquals(new long[] { 6, 7, 8, 9, 10, 0, 0, 0 }, g.getStats(1));
		tap(h, g.getBoard().midIndex);
		tap(h, g.getBoard().lastIndex);
		assertTrue(g.getHistory().size() > 0);
	}

	/** A save cut short in its last statistic: the settings stay, the game starts afresh. */
	@Test
	public void damagedSaveStartsAFreshGame () throws Exception {
		Settings settings = new Settings();
		settings.dontAsk = true;
		PuzzleGame game = dealt(4321);
		game.selectCard(game.getBoard().midIndex, false);
		game.handleTap(game.getBoard().lastIndex, false); // draws a card
		assertEquals(1, game.getHistory().size());
		byte[] full = storeOf(settings, game);
		writeStore(Arrays.copyOf(full, full.length - 4));

		Harness h = Harness.start();
		assertEquals(0, h.view.gameState.getPhase());
		assertEquals(0, h.view.gameState.getHistory().size());
		assertTrue(h.view.getOptions().dontAsk);
	}
}
