package app.pyramid;

/**
 * One of the 52 playing cards that {@link Deck} builds. Rank runs 1 (ace) to 13 (king); suit
 * 0..3 picks the card's row in the card sheet.
 */
public class Card {
    public final int rank;
    public final int suit;

    /**
     * @param rank  1..13
     * @param color 0 for suits 0 and 3, 1 for suits 1 and 2; no caller reads it back
     * @param suit  0..3
     */
    public Card(int rank, int color, int suit) {
        this.rank = rank;
        this.suit = suit;
    }
}
