package app.pyramid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that play rests on, in PuzzleGame (Robolectric only for android.util.Log). Deal 42 of variant 0 has the free cards K 2 4 J K 5 7. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	private final PuzzleGame g = new PuzzleGame(null);

	private int size (int stack) {
		return g.getBoard().getStack(stack).size();
	}

	/** Plays moves as from, to pairs: to 0 takes a king, 29 to 30 draws, 29 to 29 turns the waste back. */
	private void play (int... moves) {
		for (int i = 0; i < moves.length; i += 2) {
			int from = moves[i], to = moves[i + 1];
			if (from == 29 && to == 29) {
				g.beginMove(false);
				g.endMove(false);
				continue;
			}
			g.selectCard(from, false);
			if (g.getPhase() == 2)
				g.handleTap(to, false);
			while (g.getPhase() == 5 || g.getPhase() == 6) {
				if (g.getPhase() == 5)
					g.selectCard(to, false);
				else
					g.handleTap(0, false);
			}
		}
	}

	private void drawAll () {
		while (size(29) > 0)
			play(29, 30);
	}

	@Test
	public void onlyPairsSummingToThirteenGo () {
		g.startDeal(true, 42);
		g.selectCard(24, false); // a 4 with no 9 in play stays
		assertEquals(1, g.getPhase());
		assertEquals(1, size(24));
		g.selectCard(23, false); // a 2, whose partner is the jack on 25
		assertEquals(2, g.getPhase());
		g.handleTap(27, false);
		assertEquals(1, g.getPhase());
		assertEquals(1, size(23));
		assertEquals(1, size(27));
		play(23, 25);
		assertEquals(2, size(0));
		assertEquals(0, size(23) + size(25));
		assertEquals(2, g.getHistory().size());
		assertEquals(2, g.peekUndo().length);
	}

	@Test
	public void aKingGoesAloneAndFreesOnlyWhatItCovered () {
		g.startDeal(true, 42);
		g.selectCard(22, false);
		assertEquals(6, g.getPhase());
		g.handleTap(0, false);
		assertEquals(1, g.getPhase());
		assertEquals(1, size(0));
		assertEquals(1, g.peekUndo().length);
		// 16 is still covered by 23, so column 0 has no free card until 23 goes too.
		assertFalse(g.isColumnPlayable(0));
		play(23, 25);
		assertTrue(g.isColumnPlayable(0));
		assertEquals(16, g.cardIndexInColumn(0));
		assertFalse(g.isColumnPlayable(1)); // 17 is still under 24
	}

	@Test
	public void theWasteTurnsBackAtMostTwiceAndItsUndoGivesTheTurnBack () {
		g.startDeal(true, 42);
		drawAll();
		int waste = size(30);
		play(29, 29);
		assertEquals(1, g.getPhase());
		assertEquals(waste - 1, size(29));
		assertEquals(1, size(30));
		g.beginMove(true);
		g.endMove(true);
		assertEquals(0, size(29));
		assertEquals(waste, size(30));
		play(29, 29);
		assertTrue(g.canTurnBack());
		drawAll();
		play(29, 29);
		assertFalse(g.canTurnBack());
		drawAll();
		SnapshotStack hints = g.findHints(); // no third turn-back is offered
		Move hint = new Move(0, 0, 0);
		for (int i = 0; i < hints.size(); i++) {
			hints.getAt(i, hint);
			assertFalse(hint.from == 29 && hint.to == 29);
		}
	}

	// Deal 301 clears the pyramid with cards left in the stock; deal 44 clears all 52 cards.
	static final int[] PYRAMID_301 = { 22, 28, 26, 30, 25, 29, 23, 19, 29, 0, 29, 30, 29, 0, 24, 29,
			29, 30, 16, 29, 27, 29, 18, 29, 17, 29, 11, 20, 14, 0, 12, 30, 29, 30, 7, 29, 21, 29, 13, 29, 15, 29,
			8, 10, 4, 0, 9, 29, 5, 30, 6, 29, 3, 29, 29, 30, 2, 29, 1, 29 };
	private static final int[] ALL_44 = { 23, 27, 24, 26, 25, 30, 18, 0, 22, 19, 16, 13, 29, 30, 17, 29, 29, 30,
			20, 29, 14, 29, 29, 30, 12, 29, 29, 30, 29, 30, 9, 29, 29, 30, 11, 29, 29, 30, 28, 29, 21, 29, 29, 0,
			15, 29, 10, 0, 8, 29, 7, 29, 6, 29, 30, 29, 5, 30, 4, 30, 2, 0, 3, 29, 30, 29, 29, 29, 1, 29, 30, 29 };

	@Test
	public void difficultyZeroWinsWithThePyramidAndOthersWithAllCards () {
		g.startDeal(true, 301);
		play(PYRAMID_301);
		assertEquals(3, g.getPhase());
		assertEquals(1, g.getStats(0)[0]);
		g.applySettings(0, true, true, 1);
		g.startDeal(true, 301);
		play(PYRAMID_301);
		assertEquals(0, size(1));
		assertEquals(1, g.getPhase());
		g.startDeal(true, 44);
		play(ALL_44);
		assertEquals(52, size(0));
		assertEquals(3, g.getPhase());
		long[] stats = g.getStats(0);
		assertEquals(2, stats[0]); // two wins
		assertEquals(1, stats[1]); // and the deal left unfinished
	}
}
