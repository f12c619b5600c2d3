/*
 * Runs a card game in which a single rank-13 card, or two uncovered cards whose ranks sum to 13,
 * are carried off, and a win is checked after each removal. Input comes as pairs of calls:
 * selectCard lifts a card into hand and finds its targets, and handleTap places it or carries it
 * off. beginMove and endMove move cards between lastIndex and midIndex. The integer phase decides
 * which of these calls act, and finished moves go into a history that pushMove trims and peekUndo
 * and peekRedo read. Stacks 1 to 28 form seven rows, and columnDepths counts the cards left on
 * each diagonal so that isColumnPlayable and cardIndexInColumn can find uncovered cards. Shuffle
 * seeds come from bit tables loaded at construction, while win, loss and time figures live in a
 * 24-slot stats array that is saved with the game.
 */
package app.pyramid;

import android.content.res.Resources;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import resources.CoreResourceIds;

public class PuzzleGame {
    /**
     * Start index of each row of stacks 1 to 28: row r begins at CUMULATIVE_OFFSETS[r] and holds r
     * + 1 stacks, so row 6 is 22 to 28. The trailing 29 bounds columnOf and is the first stack
     * index past the rows, where computeHints and findHints begin their second pass.
     */
    public static final int[] CUMULATIVE_OFFSETS = {
        1, 2, 4, 7, 11, 16, 22, 29
    };

    /**
     * Set only by this class; restoreState leaves it at 4 until resumeFromRestore moves it to 1.
     */
    private int phase;
    /**
     * Cards still to be carried off in the current removal: selectCard sets 1 for a rank-13 card,
     * handleTap sets 2 for a pair, and each phase-6 tap lowers it by one.
     */
    private byte subState;
    /**
     * Turn-backs done this game, held below 2 by canTurnBack; endMove(true) takes one back and
     * newGame resets it.
     */
    private byte turnBackCount;
    /**
     * Advanced only by incrementSeconds, zeroed by startDeal for a new deal, and saved and
     * restored with the game.
     */
    private int elapsedSeconds;
    private StackTable board;
    /**
     * Stack index the card in hand was taken from; handleTap returns the card there when no hint
     * matches.
     */
    private int selected;
    /**
     * Moves offered for the lifted card, refilled by computeHints. findHints also calls
     * computeHints, so it replaces this list too.
     */
    private SnapshotStack hints;
    /**
     * Position in history of the last applied move, or -1 for none; entries after it are the ones
     * peekRedo can offer.
     */
    private int historyIndex;
    /**
     * Cards left on each of the seven diagonals. Column c spans rows c to 6, so newGame starts it
     * at 7 - c, and its uncovered card sits in row c + depth - 1.
     */
    private final int[] columnDepths = new int[7];
    /**
     * One bit per seed 0 to 999999, since 125000 bytes hold 8 bits each. isSolvable and startDeal
     * read the primary tables and hasBitB reads the secondary ones.
     */
    private byte[] primaryBitsVariant0 = new byte[125000];
    private byte[] primaryBitsVariant1 = new byte[125000];
    private byte[] primaryBitsVariant2 = new byte[125000];
    private byte[] secondaryBitsVariant0 = new byte[125000];
    private byte[] secondaryBitsVariant1 = new byte[125000];
    private byte[] secondaryBitsVariant2 = new byte[125000];
    private Random random;
    private final Deck deck;
    private final IntStack hand;
    /**
     * Result list of findHints, which stops at 10 entries.
     */
    private final SnapshotStack hintBuffer;
    /**
     * Recorded moves in play order, capped at 500 entries by pushMove; a pair removal takes two
     * consecutive entries with to 0.
     */
    private final Vector history;
    // 8 slots per variant
    private long[] stats;
    private boolean clockOn;
    private boolean solvableOnly;
    private int variant;
    private int difficulty;
    private boolean paused;

    /**
     * loadTables runs and stats is allocated before newGame, which reads the variant and may write
     * stats. phase starts at 0, so this first newGame counts no loss.
     */
    public PuzzleGame(Resources res) {
        super();
        loadTables(res);
        random = new Random(System.currentTimeMillis());
        deck = new Deck();
        hand = new IntStack(1, 1);
        hintBuffer = new SnapshotStack(10);
        history = new Vector(300);
        stats = new long[24];
        clockOn = true;
        solvableOnly = true;
        variant = 0;
        difficulty = 0;
        paused = false;
        resetBoard();
        newGame();
    }
    /**
     * Fills each 125000-byte table in turn from its raw resource. A null Resources skips loading,
     * and any exception ends it, so tables not yet read keep their initial contents.
     */
    private void loadTables(Resources res) {
        if (res == null) {
            return;
        }
        try {
            DataInputStream s;
            s = new DataInputStream(res.openRawResource(CoreResourceIds.primary_bits_variant_0));
            s.readFully(primaryBitsVariant0);
            s.close();
            s = new DataInputStream(res.openRawResource(CoreResourceIds.primary_bits_variant_1));
            s.readFully(primaryBitsVariant1);
            s.close();
            s = new DataInputStream(res.openRawResource(CoreResourceIds.primary_bits_variant_2));
            s.readFully(primaryBitsVariant2);
            s.close();
            s = new DataInputStream(res.openRawResource(CoreResourceIds.secondary_bits_variant_0));
            s.readFully(secondaryBitsVariant0);
            s.close();
            s = new DataInputStream(res.openRawResource(CoreResourceIds.secondary_bits_variant_1));
            s.readFully(secondaryBitsVariant1);
            s.close();
            s = new DataInputStream(res.openRawResource(CoreResourceIds.secondary_bits_variant_2));
            s.readFully(secondaryBitsVariant2);
            s.close();
        } catch (Exception e) {
        }
    }
    /**
     * Version 6 and later streams hold all 24 longs. Older ones hold 15 ints, five per variant,
     * which go into slots 0 to 4 of that variant's eight (offset i << 3, so variant 1 uses 8 to
     * 12); slots 5 to 7 keep their values.
     */
    private void readStats(DataInputStream s, int v) throws IOException {
        if (v >= 6) {
            for (int i = 0; i < stats.length; i++) {
                stats[i] = s.readLong();
            }
            return;
        }
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 5; j++) {
                stats[(i << 3) + j] = s.readInt();
            }
        }
    }
    /**
     * Drops the old board and hint list before building new ones for the current variant, with a
     * hint capacity of 8, 15 or 14 by variant. It deals nothing, so callers follow it with
     * newGame.
     */
    private void resetBoard() {
        board = null;
        hints = null;
        System.gc();
        board = new StackTable(variant);
        hints = (variant == 0) ?
            new SnapshotStack(8)
            : (variant == 1) ?
            new SnapshotStack(15)
            : new SnapshotStack(14);
    }
    /**
     * Writes all 24 slots as longs, the layout readStats expects from version 6 on.
     */
    private void writeStats(DataOutputStream s) throws IOException {
        for (int i = 0; i < stats.length; i++) {
            s.writeLong(stats[i]);
        }
    }
    /**
     * Records m at historyIndex + 1. If that slot already holds an equal move, the call only steps
     * forward and keeps the later redo entries; a different move first cuts off everything after
     * historyIndex. Example: with size 3, historyIndex 0 and m equal to entry 1, historyIndex
     * becomes 1 and the size stays 3.
     */
    private void pushMove(Move m) {
        if (historyIndex < (history.size() - 1)) {
            Move top = (Move) history.elementAt(historyIndex + 1);
            if ((top.from != m.from) || (top.to != m.to) || (top.index != m.index)) {
                history.setSize(historyIndex + 1);
                history.addElement(new Move(m.from, m.to, m.index));
            }
        } else {
            // At 500 entries the oldest goes. A to-0 entry for a card whose rank is not 13 is
            // taken as the first of a removal pair, so its partner is dropped too, keeping the
            // pairing that peekUndo and peekRedo read; historyIndex falls by one with each drop.
            if (history.size() >= 500) {
                Move first = (Move) history.firstElement();
                history.removeElementAt(0);
                historyIndex--;
                if (first.to == 0 && deck.getCard(first.index).rank != 13) {
                    history.removeElementAt(0);
                    historyIndex--;
                }
            }
            history.addElement(new Move(m.from, m.to, m.index));
        }
        // Both branches reach this line, so a replayed redo and a fresh move each advance the
        // index.
        historyIndex++;
    }
    /**
     * Changes the depth of the diagonal that holds the stack, but only for stacks of type 1.
     * Decrements stop at 0.
     */
    private void adjustColumnCount(int index, boolean add) {
        if (board.getStack(index).getType() == 1) {
            int column = columnOf(index);
            if (!add) {
                if (columnDepths[column] > 0) {
                    columnDepths[column]--;
                }
            } else {
                columnDepths[column]++;
            }
        }
    }
    /**
     * Pushes count cards from deck.deal() onto one stack, in deal order.
     */
    private void dealCards(int stackIndex, int count) {
        IntStack stack = board.getStack(stackIndex);
        for (int i = 0; i < count; i++) {
            stack.push(deck.deal());
        }
    }
    /**
     * The arguments are card indices as kept on the stacks; true for ranks such as 6 and 7, or 1
     * and 12.
     */
    private boolean pairMakesThirteen(int aIndex, int bIndex) {
        return ((deck.getCard(aIndex).rank + deck.getCard(bIndex).rank) == 13);
    }
    /**
     * Fills and returns the shared hints list with targets for fromIndex's top card. Nothing is
     * offered outside phases 1 and 2 or for an empty stack, and each move is left with index 0.
     */
    private SnapshotStack computeHints(int fromIndex) {
        hints.clear();
        if ((phase != 1) && (phase != 2)) {
            return hints;
        }
        if(board.getStack(fromIndex).size() == 0) {
            return hints;
        }
        IntStack stack = board.getStack(fromIndex);
        Move m = new Move(0, 0, 0);
        int top = stack.peek();
        // First pass: the uncovered card of each playable diagonal, skipping fromIndex itself, is
        // a target when the ranks sum to 13.
        for (int i = 0; i < 7; i++) {    
            if (isColumnPlayable(i)) {   
                int cardIndex = cardIndexInColumn(i);
                if (cardIndex != fromIndex) {
                    if (pairMakesThirteen(top, board.getStack(cardIndex).peek())) {
                        m.from = fromIndex;
                        m.to = cardIndex;
                        hints.push(m);
                    }
                }
            }
        }
        IntStack s2 = null;
        // Second pass, from stack 29 up. A type-4 target with a type-3 source is offered even when
        // empty and without a rank check; any other target needs a top card that sums to 13.
        for (int i = 29; i < board.stackCount; i++) {
            if (i != fromIndex) {
                boolean makeHint = ((board.getStack(i).getType() == 4) && (stack.getType() == 3));
                if (!makeHint) {
                    if (board.getStack(i).size() == 0) {
                        continue;
                    }
                }
                s2 = board.getStack(i);
                makeHint = makeHint || pairMakesThirteen(top, s2.peek());
                if (makeHint) {
                    m.from = fromIndex;
                    m.to = i;
                    hints.push(m);
                }
            }
        }
        return hints;
    }
    public int getElapsedSeconds() {
        return elapsedSeconds;
    }
    /**
     * Reads all 24 longs into a scratch array and copies them in only after every read succeeds,
     * so a short stream leaves stats unchanged.
     */
    public void loadStats(DataInputStream s) throws IOException {
        long[] n = new long[stats.length];
        for (int i = 0; i < n.length; i++) {
            n[i] = s.readLong();
        }
        System.arraycopy(n, 0, stats, 0, stats.length);
    }
    public int incrementSeconds() {
        return ++elapsedSeconds;
    }
    /**
     * True when column 0 has only stack 1 left, since depth 1 there gives row 0, and column 1 is
     * empty.
     */
    public boolean hasSingleOpenPair() {
        return (columnDepths[0] == 1) && (columnDepths[1] == 0);
    }
    /**
     * Same test for column 0, but with column 2 empty.
     */
    public boolean hasSecondPairOpen() {
        return (columnDepths[0] == 1) && (columnDepths[2] == 0);
    }
    public boolean isClockOn() {
        return clockOn;
    }
    /**
     * Stack index of a diagonal's uncovered card, in row column + depth - 1. Example: column 2 at
     * depth 3 is row 4, so 11 + 2 = 13; column 0 at depth 1 gives stack 1. computeHints and
     * findHints call it only after isColumnPlayable, so depth is at least 1.
     */
    public int cardIndexInColumn(int column) {
        return CUMULATIVE_OFFSETS[column + columnDepths[column] - 1] + column;
    }
    /**
     * Finishes a step that selectCard began; only phases 2 and 6 act, and column is the tapped
     * stack.
     */
    public void handleTap(int column, boolean pop) {
        IntStack selectedStack = board.getStack(column);
        switch (phase) {
            case 2:
                // pop puts the card in hand back on the tapped stack, raises that diagonal's
                // depth, steps historyIndex back one, and returns to phase 1.
                if (pop) {
                    historyIndex--;
                    selectedStack.push(hand.pop());
                    adjustColumnCount(column, true);
                    phase = 1;
                    return;
                }
                Move t = new Move(0, 0, 0);
                int hintCount = hints.size();
                for (int i = 0; i < hintCount; i++) {
                    hints.getAt(i, t);
                    if (t.to == column) {
                        int cardToPlace = hand.pop();
                        // A midIndex-to-lastIndex hint is a plain move that is recorded at once.
                        // Any other match is a pair, so both diagonals lose a card and phase 5
                        // begins.
                        if ((t.from == board.midIndex) && (t.to == board.lastIndex)) {
                            pushMove(t);
                            phase = 1;
                        } else {
                            adjustColumnCount(column, false);
                            adjustColumnCount(selected, false);
                            phase = 5;
                        }
                        // First of the pair's two history entries, with to 0 and index the
                        // target's top card, read before the lifted card is pushed over it.
                        // subState 2 means two cards must then be carried off.
                        if (phase == 5) {
                            t.index = selectedStack.peek();
                            t.to = 0;
                            pushMove(t);
                            subState = 2;
                        }
                        selectedStack.push(cardToPlace);
                        return;
                    }
                }
                // No hint targets the tapped stack, so the card returns to where it was taken
                // from.
                board.getStack(selected).push(hand.pop());
                phase = 1;
                return;
            // Each phase-6 tap puts the carried card on the tapped stack and lowers subState.
            // While cards remain, play goes back to phase 5 for selectCard to take the next one.
            case 6:
                subState--;
                selectedStack.push(hand.pop());
                if (subState == 0) {
                    // Second entry of a pair, or the only entry for a rank-13 card, indexed by the
                    // card just placed.
                    pushMove(new Move(selected, 0, selectedStack.peek()));
                    // Won when stack 0 holds all 52 cards, or at difficulty 0 as soon as stack 1
                    // is empty.
                    if ((board.getStack(0).size() == 52) || ((difficulty == 0) && (board.getStack(1).size() == 0))) {
                        phase = 3;
                        // A paused game still ends in phase 3 but adds nothing to stats.
                        if (paused) {
                            return;
                        }
                        // Per-variant slots: 0 wins, 2 longest win streak, 4 current streak
                        // (restarting at 1 after losses), 5 best time of a win in seconds (0 means
                        // none yet), 6 total seconds and 7 count of recorded wins.
                        int offset = variant << 3;
                        stats[offset]++;
                        int streakSlot = offset + 4;
                        // Example: a streak of 2 becomes 3 and lifts slot 2 if it held 2, while a
                        // streak of -3 becomes 1.
                        if (stats[streakSlot] >= 0) {
                            stats[streakSlot]++;
                        } else {
                            stats[streakSlot] = 1;
                        }
                        if (stats[streakSlot] > stats[offset+2]) {
                            stats[offset+2] = stats[streakSlot];
                        }
                        // Times count only with the clock on, so slot 7 can trail slot 0, and slot
                        // 6 divided by slot 7 is the mean time of timed wins.
                        if (clockOn) {
                            if ((stats[offset + 5] > elapsedSeconds) || (stats[offset + 5] == 0)) {
                                stats[offset + 5] = elapsedSeconds;
                            }
                            stats[offset + 6] += elapsedSeconds;
                            stats[offset + 7]++;
                        }
                    } else {
                        phase = 1;
                    }
                } else {
                    phase = 5;
                }
                return;
            default:
                return;
        }
    }
    /**
     * Reads what saveState wrote, with the first int choosing the short or full layout.
     * applySettings runs before board.readFrom because a variant change rebuilds and redeals the
     * board, which the stream then overwrites.
     */
    public void restoreState(DataInputStream s, int version) throws IOException {
        int p = s.readInt();
        // A phase 0 or 3 stream carries no board. solvableOnly becomes true, difficulty becomes 1,
        // and the phase returns to 0.
        if ((p == 0) || (p == 3)) {
            readStats(s, version);
            if (version >= 6) {
                clockOn = s.readBoolean();
                elapsedSeconds = s.readInt();
            }
            int v = s.readInt(); // variant
            applySettings(v, clockOn, true, 1);
            if (version >= 6) {
                deck.readFrom(s, version);
            }
            phase = 0;
            return;
        }
        // Older versions take defaults: solvableOnly is true before version 9, and difficulty is 1
        // before version 11. The read order must mirror saveState.
        boolean r = true;
        if (version >= 6) {
            clockOn = s.readBoolean();
            if (version >= 9) {
                r = s.readBoolean();
            }
            elapsedSeconds = s.readInt();
        }
        int v = s.readInt(); // variant
        int diff = 1;
        if (version >= 11) {
            diff = s.readInt();
        }
        applySettings(v, clockOn, r, diff);
        board.readFrom(s);
        deck.readFrom(s, version);
        // historyIndex must lie between -1 and count - 1 for peekUndo and peekRedo to index the
        // restored entries.
        historyIndex = s.readInt();
        int count = s.readInt();
        for (int i = 0; i < count; i++) {
            Move m = new Move(0, 0, 0);
            m.readFrom(s);
            history.addElement(m);
        }
        turnBackCount = s.readByte();
        for (int i = 0; i < 7; i++) {
            columnDepths[i] = s.readInt();
        }
        // Stats come last in the full layout, matching writeStats at the end of saveState.
        readStats(s, version);
        phase = 4;
    }
    /**
     * With hand set, the top card of lastIndex goes into hand; otherwise a turn-back runs if
     * allowed. phase becomes 7 either way, even when nothing moved, and endMove must follow.
     */
    public void beginMove(boolean hand) {
        if (hand) {
            IntStack cards = board.getStack(board.lastIndex);
            this.hand.push(cards.pop());
            selected = board.lastIndex;
        } else {
            // canTurnBack caps this at two per game. All of lastIndex is turned back onto midIndex,
            // reversing its order, and the new top goes into hand.
            if (canTurnBack()) {
                turnBackCount++;
                IntStack cards = board.getStack(board.lastIndex);
                IntStack midden = board.getStack(board.midIndex);
                int cardCount = cards.size();
                // Example: lastIndex a, b, c with c on top becomes midIndex c, b, a, and a then
                // goes into hand.
                for (int i = 0; i < cardCount; i++) {
                    midden.push(cards.pop());
                }
                this.hand.push(midden.pop());
                selected = board.midIndex;
            }
        }
        phase = 7;
    }
    /**
     * Acts only in phase 7, and always ends in phase 1.
     */
    public void endMove(boolean b) {
        if (phase != 7) {
            return;
        }
        // b undoes a turn-back: the hand card goes back onto lastIndex and midIndex is popped onto
        // it. With c, b on midIndex and a in hand, lastIndex becomes a, b, c again.
        if (b) {
            turnBackCount--;
            IntStack cards = board.getStack(board.lastIndex);
            IntStack midden = board.getStack(board.midIndex);
            cards.push(hand.pop());
            int cardCount = midden.size();
            for (int i = 0; i < cardCount; i++) {
                cards.push(midden.pop());
            }
            historyIndex--;
        } else {
            // Otherwise the hand card lands on lastIndex and the step is recorded with index -1;
            // to is midIndex rather than 0, so peekUndo and peekRedo never look that index up.
            board.getStack(board.lastIndex).push(hand.pop());
            pushMove(new Move(board.lastIndex, board.midIndex, -1));
        }
        phase = 1;
    }
    public void newGame() {
        // Leaving a live game counts a loss unless paused. Slot 1 counts losses, the streak in
        // slot 4 goes to -1 or one lower, and slot 3 keeps the longest losing run. Example: a
        // streak of 4 becomes -1, and -2 becomes -3, which sets slot 3 to 3 if it was lower.
        if (((phase != 0) && (phase != 3)) && !paused) {
            int offset = variant << 3;
            stats[offset + 1]++;
            int streakSlot = offset + 4;
            if (stats[streakSlot] <= 0) {
                stats[streakSlot]--;
            } else {
                stats[streakSlot] = -1;
            }
            if (-stats[streakSlot] > stats[offset + 3]) {
                stats[offset + 3] = -stats[streakSlot];
            }
        }
        phase = 0;
        subState = 0;
        turnBackCount = 0;
        // Passing the current variant means applySettings does not call back into newGame.
        applySettings(variant, clockOn, solvableOnly, difficulty);
        hand.clear();
        history.removeAllElements();
        historyIndex = -1;
        for (int i = 0; i < 7; i++) {
            columnDepths[i] = 7 - i;
        }
        board.clearAll();
        // Every variant deals 52 cards: 23 + 1 + 28 for variant 0, 16 + 1 + 28 + 7 for variant 1,
        // and 28 + 8 × 3 otherwise. startDeal repeats this deal and must stay in step with it.
        deck.shuffle(false, 0);
        switch (variant) {
            case 0:
                dealCards(board.midIndex, 23);
                dealCards(board.lastIndex, 1);
                for (int i = 0; i < 28; i++) {
                    dealCards(i+1, 1);
                }
                return;
            case 1:
                dealCards(board.midIndex, 16);
                dealCards(board.lastIndex, 1);
                for (int i = 0; i < 28; i++) {
                    dealCards(i+1, 1);
                }
                for (int i = 0; i < 7; i++) {
                    dealCards(board.separatorIndex + i, 1);
                }
                return;
            default:
                for (int i = 0; i < 28; i++) {
                    dealCards(i+1, 1);
                }
                for (int i = 0; i < 8; i++) {
                    dealCards(board.separatorIndex + i, 3);
                }
                return;
        }
    }
    /**
     * Zeroes one variant's eight slots, e.g. 16 to 23 for variant 2.
     */
    public void clearStats(int selectedVariant) {
        for (int i = 0; i < 8; i++) {
            stats[i + (selectedVariant << 3)] = 0;
        }
    }
    public void resumeFromRestore() {
        if (phase == 4) {
            phase = 1;
        }
    }
    /**
     * A different variant rebuilds the board and hint list and starts a new game, which counts a
     * loss if a game was under way. The settings are stored after that, so that newGame still runs
     * with the previous ones.
     */
    public void applySettings(int newVariant, boolean clockOn, boolean solvableOnly, int difficulty) {
        if (newVariant != variant) {
            this.variant = newVariant;
            resetBoard();
            newGame();
        }
        this.clockOn = clockOn;
        this.solvableOnly = solvableOnly;
        this.difficulty = difficulty;
    }
    public void pause() {
        paused = true;
    }
    public void startDeal(boolean newGame, int initialState) {
        // Setting phase 0 first stops newGame from counting the current game as a loss when it is
        // only being redealt.
        if (!newGame) {
            phase = 0;
        }
        // newGame resets the counters and deals once. The board is then cleared and redealt below
        // from the chosen seed. elapsedSeconds is kept when newGame is false.
        newGame();
        board.clearAll();
        if ( newGame ) {
            elapsedSeconds = 0;
        }
        phase = 1;
        int seed = 0;
        // A new deal with initialState 0 searches for a seed; otherwise newGame and initialState
        // go straight to deck.shuffle.
        if (solvableOnly && newGame && (initialState == 0)) {
            seed = random.nextInt(1000000);
            int a;
            // walk forward (wrapping) to the first seed whose bit is set in the variant's table
            do {
                // Byte seed / 8, bit seed % 8, so seed 13 reads bit 5 of byte 1.
                int b = seed / 8;
                int c = seed % 8;
                switch (variant) {
                    case 0:
                        a = ((primaryBitsVariant0[b] & (1 << c)) != 0 ? 1 : 0);
                        break;
                    case 1:
                        a = ((primaryBitsVariant1[b] & (1 << c)) != 0 ? 1 : 0);
                        break;
                    case 2:
                        a = ((primaryBitsVariant2[b] & (1 << c)) != 0 ? 1 : 0);
                        break;
                    default:
                        a = 0;
                }
                if (a == 0) {
                    if (seed == 999999) {
                        seed = 0;
                    } else {
                        seed++;
                    }
                }
            } while (a == 0);
            // Seed 0 is passed on as 1000000. isSolvable and hasBitB map 1000000 back to bit 0, so
            // both values name the same table entry.
            if (seed == 0) {
                seed = 1000000;
            }
            deck.shuffle(newGame, seed);
        } else {
            // Without solvableOnly, a new deal walks instead to a seed whose secondary bit is
            // clear.
            if (newGame && (initialState == 0)) {
                seed = random.nextInt(1000000);
                boolean g = false;
                // walk forward (wrapping) to the first seed whose bit is clear in the variant's table
                do {
                    g = hasBitB(seed, variant);
                    if (g) {
                        if (seed == 999999) {
                            seed = 0;
                        } else {
                            seed++;
                        }
                    }
                } while (g);
                if (seed == 0) {
                    seed = 1000000;
                }
                deck.shuffle(newGame, seed);
            } else {
                deck.shuffle(newGame, initialState);
            }
        }
        switch (variant) {
            case 0:
                dealCards(board.midIndex, 23);
                dealCards(board.lastIndex, 1);
                for (int i = 0; i < 28; i++) {
                    dealCards(i+1, 1);
                }
                break;
            case 1:
                dealCards(board.midIndex, 16);
                dealCards(board.lastIndex, 1);
                for (int i = 0; i < 28; i++) {
                    dealCards(i+1, 1);
                }
                for (int i = 0; i < 7; i++) {
                    dealCards(board.separatorIndex + i, 1);
                }
                break;
            default:
                for (int i = 0; i < 28; i++) {
                    dealCards(i+1, 1);
                }
                for (int i = 0; i < 8; i++) {
                    dealCards(board.separatorIndex + i, 3);
                }
                break;
        }
        // Only a new deal clears the pause, so a win in it counts in stats again.
        if (newGame) {
            paused = false;
        }
    }
    /**
     * Writes phase, then either the short layout of stats, clock, seconds, variant and deck for
     * phases 0 and 3, or the full one with board, history and depths. solvableOnly and difficulty
     * appear only in the full layout, and restoreState reads both layouts in this order.
     */
    public void saveState(DataOutputStream s) throws IOException {
        s.writeInt(phase);
        if ((phase == 0) || (phase == 3)) {
            writeStats(s);
            s.writeBoolean(clockOn);
            s.writeInt(elapsedSeconds);
            s.writeInt(variant);
            deck.writeTo(s);
        } else {
            s.writeBoolean(clockOn);
            s.writeBoolean(solvableOnly);
            s.writeInt(elapsedSeconds);
            s.writeInt(variant);
            s.writeInt(difficulty);
            board.writeTo(s);
            deck.writeTo(s);
            s.writeInt(historyIndex);
            int count = history.size();
            s.writeInt(count);
            for (int i = 0; i < count; i++) {
                ((Move) history.elementAt(i)).writeTo(s);
            }
            s.writeByte(turnBackCount);
            for (int i = 0; i < 7; i++) {
                s.writeInt(columnDepths[i]);
            }
            writeStats(s);
        }
    }
    /**
     * Diagonal c's uncovered card can be covered only through diagonal c + 1, which reaches that
     * row while its depth is at least as large. Example: at the start, depth 7 against 6 is
     * playable; after that card goes, 6 against 6 is not. Column 6 has no neighbour.
     */
    public boolean isColumnPlayable(int column) {
        int depth = columnDepths[column];
        if (depth == 0) {
            return false;
        }
        if (column == 6) {
            return true;
        }
        return ((depth - columnDepths[column + 1]) >= 1);
    }
    public boolean canTurnBack() {
        return (turnBackCount < 2);
    }
    /**
     * Walks the row starts until the next one exceeds i, then returns i minus the current row's
     * start, which is the diagonal. Example: i 5 stops at 5 < 7, so the row start is 4 and the
     * result is column 1. i must be from 1 to 28.
     */
    public int columnOf(int i) {
        int j = -1;
        while (true) {
            if (i < CUMULATIVE_OFFSETS[j+1]) {
                return i - CUMULATIVE_OFFSETS[j];
            }
            j++;
        }
    }
    /**
     * Reads bit i % 8 of byte i / 8 in the variant's primary table, mapping 1000000 back to 0 as
     * startDeal passes it. Variants other than 0 to 2 return false.
     */
    public boolean isSolvable(int i, int v) {
        boolean b = false;
        if (i == 1000000) {
            i = 0;
        }
        int a = i / 8;
        int c = i % 8;
        if (v == 0) {
            b = ((1 << c) & primaryBitsVariant0[a]) != 0;
        } else {
            if (v == 1) {
                b = ((1 << c) & primaryBitsVariant1[a]) != 0;
            } else {
                if (v == 2) {
                    b = ((1 << c) & primaryBitsVariant2[a]) != 0;
                }
            }
        }
        return b;
    }
    /**
     * Variants other than 0 to 2 return false.
     */
    public boolean hasBitB(int i, int v) {
        boolean b = false;
        // Same lookup as isSolvable, but in the secondary tables.
        if (i == 1000000) {
            i = 0;
        }
        int a = i / 8;
        int c = i % 8;
        if (v == 0) {
            b = ((1 << c) & secondaryBitsVariant0[a]) != 0;
        } else {
            if (v == 1) {
                b = ((1 << c) & secondaryBitsVariant1[a]) != 0;
            } else {
                if (v == 2) {
                    b = ((1 << c) & secondaryBitsVariant2[a]) != 0;
                }
            }
        }
        return b;
    }
    /**
     * Writes the same 24 longs as writeStats, the layout loadStats reads back.
     */
    public void exportStats(DataOutputStream s) throws IOException {
        for (int i = 0; i < stats.length; i++) {
            s.writeLong(stats[i]);
        }
    }
    /**
     * Returns the live list, which the next computeHints call refills.
     */
    public SnapshotStack getHints() {
        return hints;
    }
    public StackTable getBoard() {
        return board;
    }
    /**
     * Only phases 1 and 5 accept a pick, and an empty stack is ignored. lift takes the top card
     * into hand at once, without hints or a rank check.
     */
    public void selectCard(int column, boolean lift) {
        if ((phase != 1) && (phase != 5)) {
            return;
        }
        IntStack boardStack = board.getStack(column);
        if (boardStack.size() == 0) 
            return;
        Card card = getDeck().getCard(boardStack.peek());
        if (lift) {
            hand.clear();
            hints.clear();
            hand.push(boardStack.pop());
            selected = column;
            phase = 2;
            return;
        }
        // Picking stack 0 clears hand and hints and leaves the phase unchanged.
        if (column == 0) {
            hand.clear();
            hints.clear();
            return;
        } else {
            // A rank-13 card is removed alone: its diagonal loses a card, and subState 1 means one
            // card to carry.
            if (card.rank == 13) {
                phase = 5;
                adjustColumnCount(column, false);
                subState = 1;
            }
        }
        // In phase 5, set just above or by handleTap for a pair, the card goes into hand and phase
        // 6 waits for the tap that carries it off.
        if (phase == 5) {
            hand.push(boardStack.pop());
            selected = column;
            phase = 6;
            return;
        }
        // Otherwise the card is lifted only when computeHints finds at least one target.
        hints = computeHints(column);
        if (hints.size() == 0) {
            phase = 1;
            return;
        } else {
            phase = 2;
            hand.push(boardStack.pop());
            selected = column;
        }
    }
    public int getSubState() {
        return subState;
    }
    public int getVariant() {
        return variant;
    }
    public int getDifficulty() {
        return difficulty;
    }
    /**
     * Gathers up to 10 moves in phase 1, checking diagonals first and then stacks from the last
     * down to 29. An uncovered rank-13 card gives a move to stack 0; otherwise computeHints is
     * asked, which also replaces the hints list.
     */
    public SnapshotStack findHints() {
        hintBuffer.clear();
        if (phase != 1) {
            return hintBuffer;
        }
        Move t = new Move(0, 0, 0);
        Move u = new Move(0, 0, 0);
        for (int i = 0; i < 7; i++) {
            if (isColumnPlayable(i)) {
                int column = cardIndexInColumn(i);
                Card kingCheck = deck.getCard(board.getStack(column).peek());
                if (kingCheck.rank == 13) {
                    t.from = column;
                    t.to = 0;
                    hintBuffer.push(t);
                    if (hintBuffer.size() == 10) {
                        return hintBuffer;
                    } else {
                        continue;
                    }
                }
                SnapshotStack tmpHints = computeHints(column);
                int hintCount = tmpHints.size();
                for (int j = 0; j < hintCount; j++) {
                    tmpHints.getAt(j, t);
                    int bufferSize = hintBuffer.size();
                    boolean contains = false;
                    // A pair found from both ends, A to B and B to A, is kept once.
                    for (int k = 0; k < bufferSize; k++) {
                        hintBuffer.getAt(k, u);
                        if ((t.from == u.to) && (t.to == u.from)) {
                            contains = true;
                            break;
                        }
                    }
                    if (!contains) {
                        hintBuffer.push(t);
                    }
                    if (hintBuffer.size() == 10) {
                        return hintBuffer;
                    }
                }
            }
        }
        for (int i = board.stackCount - 1; i >= 29; i--) {
            IntStack boardStack = board.getStack(i);
            if (boardStack.size() > 0) {
                Card kingCheck = deck.getCard(boardStack.peek());
                if (kingCheck.rank == 13) {
                    t.from = i;
                    t.to = 0;
                    hintBuffer.push(t);
                    if (hintBuffer.size() == 10) {
                        return hintBuffer;
                    } else {
                        continue;
                    }
                }
                SnapshotStack tmpHints = computeHints(i);
                int hintCount = tmpHints.size();
                for (int j = 0; j < hintCount; j++) {
                    tmpHints.getAt(j, t);
                    int bufferSize = hintBuffer.size();
                    boolean contains = false;
                    for (int k = 0; k < bufferSize; k++) {
                        hintBuffer.getAt(k, u);
                        if ((t.from == u.to) && (t.to == u.from)) {
                            contains = true;
                            break;
                        }
                    }
                    if (!contains) {
                        hintBuffer.push(t);
                    }
                    if (hintBuffer.size() == 10) {
                        return hintBuffer;
                    }
                }
            }
        }
        // With no pair found, a midIndex-to-midIndex entry is offered. It is offered first when
        // midIndex is empty, lastIndex is not, and canTurnBack allows; otherwise when midIndex still
        // holds cards. Variant 2 gets neither.
        if ((hintBuffer.size() == 0) && (variant != 2)) {
            if ((board.getStack(board.midIndex).size() == 0) && (board.getStack(board.lastIndex).size() > 0)) {
                if (canTurnBack()) {
                    t.to = t.from = board.midIndex;
                    hintBuffer.push(t);
                    return hintBuffer;
                }
            }
            if (board.getStack(board.midIndex).size() != 0) {
                t.to = t.from = board.midIndex;
                hintBuffer.push(t);
            }
        }
        return hintBuffer;
    }
    public int getSelected() {
        return selected;
    }
    public Vector getHistory() {
        return history;
    }
    public IntStack getHand() {
        return hand;
    }
    /**
     * Returns the next move or moves after historyIndex without advancing it, or null at the end.
     * A to-0 entry for a card whose rank is not 13 comes with the entry after it, the second of
     * its pair; to is tested first, so an index of -1 never reaches getCard.
     */
    public Move[] peekRedo() {
        if ((history.size() - 1) == historyIndex) {
            return null;
        }
        Move top = (Move) history.elementAt(historyIndex + 1);
        if ((top.to != 0) || (deck.getCard(top.index).rank == 13)) {
            return new Move[] { new Move( top.from, top.to, top.index) };
        }
        Move retrieve[] = new Move[2];
        retrieve[0] = new Move( top.from, top.to, top.index);
        Move next = (Move) history.elementAt(historyIndex + 2);
        retrieve[1] = new Move( next.from, next.to, next.index);
        return retrieve;
    }
    public Deck getDeck() {
        return deck;
    }
    /**
     * Works like peekRedo in reverse: it returns the entry at historyIndex and, for a non-13
     * removal, the one before it, so historyIndex 1 yields entries 1 and 0.
     */
    public Move[] peekUndo() {
        if (historyIndex == -1) {
            return null;
        }
        Move top = (Move) history.elementAt(historyIndex);
        if ((top.to != 0) || (deck.getCard(top.index).rank == 13)) {
            return new Move[] { new Move( top.from, top.to, top.index) };
        }
        Move retrieve[] = new Move[2];
        retrieve[0] = new Move( top.from, top.to, top.index);
        Move next = (Move) history.elementAt(historyIndex - 1);
        retrieve[1] = new Move( next.from, next.to, next.index);
        return retrieve;
    }
    public int getPhase() {
        return phase;
    }
    /**
     * Returns a new array holding one variant's eight slots, so changing it does not touch stats.
     */
    public long[] getStats(int selectedVariant) {
        long[] r = new long[8];
        for (int i = 0; i < r.length; i++) {
            r[i] = stats[i + (selectedVariant << 3)];
        }
        return r;
    }
}
