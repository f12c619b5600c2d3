package app.pyramid;

import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

/**
 * Represents a deck of 52 playing cards, handling deterministic shuffling by game number
 * and dealing from the shuffled order.
 */
public class Deck {
    private final Card[] cards;
    private final int[] order;
    private final Random random;
    private long seed;
    private int remaining;
    private int gameNumber;

    /**
     * Constructs a new Deck with all 52 standard cards unshuffled.
     */
    public Deck() {
        seed = 1;
        cards = new Card[52];
        int cardIndex = 0;

        // 13 cards of suit 0
        for (int rank = 1; rank <= 13; ++rank)
            cards[cardIndex++] = new Card(rank, 0, 0);

        // 13 cards of suit 1
        for (int rank = 1; rank <= 13; ++rank)
            cards[cardIndex++] = new Card(rank, 1, 1);

        // 13 cards of suit 2
        for (int rank = 1; rank <= 13; ++rank)
            cards[cardIndex++] = new Card(rank, 1, 2);

        // 13 cards of suit 3
        for (int rank = 1; rank <= 13; ++rank)
            cards[cardIndex++] = new Card(rank, 0, 3);

        order = new int[52];

        for (cardIndex = 0; cardIndex < 52; ++cardIndex)
            order[cardIndex] = cardIndex;

        // This time-seeded Random only picks a game number when none is given; the card order
        // depends solely on the game number.
        random = new Random(System.currentTimeMillis());
        gameNumber = 0;
    }

    /**
     * Generates the next pseudo-random number using a linear congruential generator.
     *
     * @return a non-negative integer pseudo-random value
     */
    private int nextRandom() {
        // Linear congruential step that keeps bits 16..30, giving 0..32767. For example, seed 1
        // becomes 2745024, and 2745024 >> 16 = 41. The long wraps silently on overflow, but these
        // bits depend only on the low 31 bits, so results match a 32-bit computation.
        return (int) ((seed = seed * 214013L + 2531011L) >> 16 & 32767L);
    }

    /**
     * Seeds the internal pseudo-random number generator.
     *
     * @param seed the seed value used for deterministic shuffling
     */
    private void setSeed(int seed) {
        this.seed = seed;
    }

    /**
     * Draws the next card from the deck.
     *
     * @return the index of the dealt card
     */
    public int deal() {
        // Cards come off the end: the first deal after a shuffle returns order[51]. More than 52
        // deals without a shuffle index below zero.
        return order[--remaining];
    }

    /**
     * Gets the game number assigned to the current shuffle.
     *
     * @return game number between 1 and 1,000,000, or 0 if none was assigned yet
     */
    public int getNumber() {
        return gameNumber;
    }

    /**
     * Returns a card by its index in the deck.
     *
     * @param index the card index (0-51)
     * @return the {@link Card} object at the specified index
     */
    public Card getCard(int index) {
        return cards[index];
    }

    /**
     * Reads the deck state (card order and optional game number) from a data stream.
     *
     * @param source  the input stream to read from
     * @param version save format version
     * @throws IOException if an I/O error occurs
     */
    public void readFrom(DataInputStream source, int version) throws IOException {

        // remaining is not stored, so it keeps its current value until shuffle resets it.
        for (int cardIndex = 0; cardIndex < 52; ++cardIndex)
            order[cardIndex] = source.readInt();

        // Saves before version 6 have no game number, so the previous one is kept.
        if (version >= 6)
            gameNumber = source.readInt();
    }

    /**
     * Shuffles the deck using a Fisher-Yates algorithm, or resets the remaining card count.
     *
     * @param shuffle if {@code true}, perform a full shuffle and assign (or reuse) the game number;
     *                if {@code false}, only reset the remaining count
     * @param gameNo  game number to use when shuffling (0 = random number between 1 and 1000000)
     */
    public void shuffle(boolean shuffle, int gameNo) {
        if (shuffle) {
            if (gameNo == 0)
                gameNo = random.nextInt(1000000) + 1;

            Log.i("Pyramid", "gameNo: " + gameNo);
            gameNumber = gameNo;
            // A given game number always produces the same order.
            setSeed(gameNo);
            int[] pool = new int[52];

            for (int x = 0; x < 52; ++x)
                pool[x] = x;

            int selection = 52;

            for (int position = 0; position < 52; ++position) {
                // Picks from the unused pool and moves the last unused value into the taken slot,
                // so each card index appears exactly once.
                int rand = nextRandom() % selection;
                order[position] = pool[rand];
                pool[rand] = pool[--selection];
            }
        }

        // With shuffle false the order is kept and the same sequence is dealt again.
        remaining = 52;
    }

    /**
     * Writes the deck state (card order and game number) to a data stream.
     *
     * @param dest the output stream to write to
     * @throws IOException if an I/O error occurs
     */
    public void writeTo(DataOutputStream dest) throws IOException {

        for (int cardIndex = 0; cardIndex < 52; ++cardIndex)
            dest.writeInt(order[cardIndex]);

        dest.writeInt(gameNumber);
    }
}
