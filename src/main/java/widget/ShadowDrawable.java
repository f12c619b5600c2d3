package widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * A shadow cast onto a view from one edge: a band of the given size at the edge the orientation
 * starts from, dark there and fading out along the orientation.
 */
public class ShadowDrawable extends Drawable {
	private final int size;
	private final GradientDrawable.Orientation orientation;
	private final GradientDrawable shadow;

	public ShadowDrawable(int size, GradientDrawable.Orientation orientation) {
		this.size = size;
		this.orientation = orientation;
		shadow = new GradientDrawable(orientation, new int[] {Color.BLACK, Color.TRANSPARENT});
	}

	@Override
	protected void onBoundsChange(Rect b) {
		switch (orientation) {
		case TOP_BOTTOM:
			shadow.setBounds(b.left, b.top, b.right, b.top + size);
			break;
		case BOTTOM_TOP:
			shadow.setBounds(b.left, b.bottom - size, b.right, b.bottom);
			break;
		case LEFT_RIGHT:
			shadow.setBounds(b.left, b.top, b.left + size, b.bottom);
			break;
		case RIGHT_LEFT:
			shadow.setBounds(b.right - size, b.top, b.right, b.bottom);
			break;
		default:
			shadow.setBounds(b);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		shadow.draw(canvas);
	}

	@Override
	public void setAlpha(int alpha) {
		shadow.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter filter) {
		shadow.setColorFilter(filter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
