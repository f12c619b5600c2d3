package ui;

/** A rectangle in pixels: its top-left corner and its size. */
public class Rect2 {
	public int x, y, width, height;

	public Rect2 (int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
