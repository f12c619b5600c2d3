/*
 * Draws fading light bands along a bar's edges: the constructor makes one gradient per chosen
 * edge, onBoundsChange places each band, and drawing, alpha and filter calls are passed to them.
 */
package widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Light edges of a bar: a band of the given height along the bottom edge, the top edge or both,
 * bright at the edge and fading inwards.
 */
public class BorderDrawable extends Drawable {
	private final int size;
	private final GradientDrawable bottom, top;

	public BorderDrawable(int size, boolean bottomEdge, boolean topEdge) {
		this.size = size;
		// A disabled edge stays null, and each method below skips it; each gradient starts bright
		// at its edge and fades to transparent inwards.
		bottom = bottomEdge ? new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {0x60ffffff, Color.TRANSPARENT}) : null;
		top = topEdge ? new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0x60ffffff, Color.TRANSPARENT}) : null;
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		// Bands stay size pixels inside the bounds: with top 0, bottom 40 and size 4, the bottom
		// band spans 36 to 40 and the top band 0 to 4.
		if (bottom != null)
			bottom.setBounds(bounds.left, bounds.bottom - size, bounds.right, bounds.bottom);
		if (top != null)
			top.setBounds(bounds.left, bounds.top, bounds.right, bounds.top + size);
	}

	@Override
	public void draw(Canvas canvas) {
		if (bottom != null)
			bottom.draw(canvas);
		if (top != null)
			top.draw(canvas);
	}

	@Override
	public void setAlpha(int alpha) {
		if (bottom != null)
			bottom.setAlpha(alpha);
		if (top != null)
			top.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter filter) {
		if (bottom != null)
			bottom.setColorFilter(filter);
		if (top != null)
			top.setColorFilter(filter);
	}

	@Override
	public int getOpacity() {
		// Translucent because the bands fade out and the middle of the bounds is left unpainted.
		return PixelFormat.TRANSLUCENT;
	}
}
