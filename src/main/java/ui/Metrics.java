package ui;

/** Screen measures that gestures are scaled by. */
public class Metrics {
	/** Pixels a pinch must spread to zoom across the whole range: the shorter screen side. */
	public final float scale;

	public Metrics (float scale) {
		this.scale = scale;
	}
}
