/*
 * Writes a store file before the app starts, so that the stats dialog shows known numbers, and
 * then drives that dialog and the menu. save() writes an int version, default Settings, a true
 * flag, and then a fresh PuzzleGame's saved state whose bytes from offset 4 are overwritten with
 * the given longs. The first test also reads the store back after pause in the same order, which
 * checks that the cleared stats reach the file.
 */
package app.pyramid;

import static app.pyramid.NewGameMenuTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The statistics dialog, from the toolbar's Stats key, over stats saved by an earlier run. */
@RunWith(RobolectricTestRunner.class)
public class StatsTest {
	/** Saves the 24 stats slots as a game at rest writes them, for the next start to read. */
	static void save (long... stats) throws Exception {
		ByteArrayOutputStream state = new ByteArrayOutputStream();
		new PuzzleGame(null).saveState(new DataOutputStream(state));
		ByteBuffer bytes = ByteBuffer.wrap(state.toByteArray());
		// The first 4 bytes of the state are kept, and each long then overwrites 8 bytes, so the
		// 24 slots take 192 bytes of the state.
		bytes.position(4);
		for (long slot : stats)
			bytes.putLong(slot);
		DataOutputStream out = new DataOutputStream(RuntimeEnvironment.getApplication().openFileOutput("PyramidStore", 0));
		// Written in the order the first test reads back: int version, then Settings, then a
		// boolean, then the game state.
		out.writeInt(11);
		new Settings().writeTo(out);
		out.writeBoolean(true);
		out.write(bytes.array());
		out.close();
	}

	static String stats (Dialog d) {
		String all = texts(d.findViewById(62002));
		// Cuts at the last '|' before the final character, dropping the last field: for "A|B|C|"
		// lastIndexOf('|', 4) is 3, giving "A|B".
		return all.substring(0, all.lastIndexOf('|', all.length() - 2));
	}

	@Test
	public void statsShowEachVariantAndClearTheShownOneAfterTheConfirm () throws Exception {
		// Eight slots per variant, with Classic first: a best time of 75 s shows as 1:15, and 300
		// s over 3 games makes 100 s, shown as 1:40. Row of Seven takes the next eight slots.
		save(3, 1, 2, 1, 2, 75, 300, 3, 1, 0, 1, 0, 1, 60, 60, 1, 0, 0, 0, 0, 0, 0, 0, 0);
		Harness h = Harness.start();
		Dialog d = OptionsTest.open(h, 107);
		assertTrue(d instanceof StatsDialog && d.isShowing());
		assertEquals("Classic|Games won|3|Games lost|1|Longest winning streak|2|Longest losing streak|1|"
				+ "Current streak|2 won|Best time|1:15|Average time|1:40", stats(d));
		// Choosing item 1 of the variant selector switches the shown stats to Row of Seven, with
		// best and average both 60 s, shown as 1:00.
		OptionsTest.click(d, StatsDialog.VARIANT, 1);
		assertEquals("Row of Seven|Games won|1|Games lost|0|Longest winning streak|1|Longest losing streak|0|"
				+ "Current streak|1 won|Best time|1:00|Average time|1:00", stats(d));

		OptionsTest.click(d, StatsDialog.CLEAR, 1);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(texts(confirm.getWindow().getDecorView()).startsWith("Clear the statistics of Row of Seven?|"));
		// Cancelling the confirm must leave the stats as they were, so Row of Seven still has 1
		// game won.
		confirm.findViewById(StatsDialog.CANCEL).performClick();
		assertFalse(confirm.isShowing());
		assertEquals(1, h.view.gameState.getStats(1)[0]);
		OptionsTest.click(d, StatsDialog.CLEAR, 1);
		ShadowDialog.getLatestDialog().findViewById(StatsDialog.CONFIRM).performClick();
		assertEquals("Row of Seven|Games won|0|Games lost|0|Longest winning streak|0|Longest losing streak|0|"
				+ "Current streak|0|Best time|-|Average time|-", stats(d));

		// Clicking view 1 closes the dialog, and idling lets the close finish before the view's
		// currentDialog is checked.
		OptionsTest.click(d, 1, 1);
		Harness.idle(100);
		assertFalse(d.isShowing());
		assertNull(h.view.currentDialog);
		// Closing keeps the cleared stats with the game, which the app saves on pause.
		h.controller.pause();
		// Read back in the same order save() wrote the file.
		DataInputStream in = new DataInputStream(h.controller.get().openFileInput("PyramidStore"));
		int version = in.readInt();
		new Settings().readFrom(in, version);
		assertTrue(in.readBoolean());
		PuzzleGame saved = new PuzzleGame(null);
		saved.restoreState(in, version);
		assertEquals(0, saved.getStats(1)[0]);
		// Only the shown variant was cleared, so Classic keeps its 3 wins.
		assertEquals(3, saved.getStats(0)[0]);
	}

	/** Ending a game counts a loss: a winning streak turns into a losing one that grows. */
	@Test
	public void endedGamesCountAsLossesAndTurnTheStreak () throws Exception {
		// Classic starts with 1 lost, a longest losing streak of 1 and a current streak of 2 won;
		// two ended games must make that 3 lost, a longest losing streak of 2 and a current streak
		// of 2 lost, with the times unchanged.
		save(3, 1, 2, 1, 2, 75, 300, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		Harness h = Harness.start();
		for (int i = 0; i < 2; i++) {
			// Each round selects 402 and runs two frames, then selects 400 and clicks view 0 of
			// the dialog that opens.
			h.view.onMenuItemSelected(402, null);
			h.frame();
			h.frame();
			h.view.onMenuItemSelected(400, null);
			ShadowDialog.getLatestDialog().findViewById(0).performClick();
			h.frame();
		}
		Dialog d = OptionsTest.open(h, 107);
		assertEquals("Classic|Games won|3|Games lost|3|Longest winning streak|2|Longest losing streak|2|"
				+ "Current streak|2 lost|Best time|1:15|Average time|1:40", stats(d));
	}
}
