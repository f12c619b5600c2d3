package ui;

/** A fixed distance in pixels along x and y, such as a shadow offset or a padding. */
public class Offset {
	public final int x, y;

	public Offset (int x, int y) {
		this.x = x;
		this.y = y;
	}
}
