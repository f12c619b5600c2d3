package ui;

/** A width and a height in pixels: a card, an icon cell or the screen. */
public class CardSize {
	public int width, height;

	public CardSize (int width, int height) {
		this.width = width;
		this.height = height;
	}
}
