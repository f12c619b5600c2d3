package ui;

/** A position in pixels, x to the right and y down. */
public class Point {
	public int x, y;

	public Point (int x, int y) {
		this.x = x;
		this.y = y;
	}
}
