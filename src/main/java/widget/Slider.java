/*
 * A wheel view for one value from 0 to count - 1. Every change goes through setValue, which wraps
 * the value into range and tells the listener only when asked to and only when the value really
 * changed. Drags, taps and D-pad keys all call it with notify set, while callers in the package
 * may set it silently. onDraw shows the value and both neighbours, so the neighbour above is value
 * - 1 and the one below is value + 1.
 */
package widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * A wheel of the values 0 to count - 1 that wraps around: the value in the middle, its
 * neighbours above and below. A drag turns it a value per row, a tap on a neighbour and the up and
 * down keys turn it by one.
 */
public class Slider extends View {
	public interface ChangeListener {
		void onValueChanged(Slider slider, int state);
	}

	private final int count;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bandPaint = new Paint();
	private int value;
	private ChangeListener listener;
	private float downY;
	private int downValue;
	private boolean dragged;

	/**
	 * count must not be zero, since every wrap divides by it.
	 */
	Slider(Context context, int count) {
		super(context);
		this.count = count;
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		setFocusable(true);
		setClickable(true);
	}

	void setTextSize(float size) {
		textPaint.setTextSize(size);
		requestLayout();
	}

	void setTint(int color) {
		bandPaint.setColor(color);
		invalidate();
	}

	void setChangeListener(ChangeListener listener) {
		this.listener = listener;
	}

	int getValue() {
		return value;
	}

	void setValue(int newValue, boolean notify) {
		// Wraps in both directions, e.g. with count 10, -1 gives ((-1 % 10) + 10) % 10 = 9, and 10
		// gives 0.
		newValue = ((newValue % count) + count) % count;
		// An unchanged value neither redraws nor notifies.
		if (newValue == value)
			return;
		value = newValue;
		invalidate();
		if (notify && listener != null)
			listener.onValueChanged(this, value);
	}

	private float rowHeight() {
		return textPaint.getFontSpacing() * 1.2f;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Two and a half digit widths across and three rows high, one for the value and one for
		// each neighbour.
		int width = (int) (textPaint.measureText("0") * 2.5f) + getPaddingLeft() + getPaddingRight();
		int height = (int) (rowHeight() * 3) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float row = rowHeight();
		float x = getWidth() / 2f;
		float middle = getHeight() / 2f;
		// The middle band is fully opaque while focused and about three quarters opaque otherwise.
		bandPaint.setAlpha(isFocused() ? 0xff : 0xbf);
		canvas.drawRect(0, middle - row / 2, getWidth(), middle + row / 2, bandPaint);
		// The baseline that centres a digit on a row
		float base = -(textPaint.ascent() + textPaint.descent()) / 2;
		for (int i = -1; i <= 1; i++) {
			textPaint.setAlpha(i == 0 ? 0xff : 0x60);
			int shown = ((value + i) % count + count) % count;
			canvas.drawText(String.valueOf(shown), x, middle + i * row + base, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			downValue = value;
			dragged = false;
			// Keeps a scrolling parent from taking the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			// Upward drag turns the wheel up, truncated toward zero, e.g. rows of 40 px and an 85
			// px upward move give 2, so the value becomes downValue + 2.
			int rows = (int) ((downY - event.getY()) / rowHeight());
			if (rows != 0)
				dragged = true;
			// Once a drag passes a row it stays a drag, so moving back near the start restores
			// downValue and the release is not a tap.
			if (dragged)
				setValue(downValue + rows, true);
			return true;
		case MotionEvent.ACTION_UP:
			// A tap on the upper third steps to the neighbour shown above, on the lower third to
			// the one below; the middle does nothing.
			if (!dragged) {
				float third = getHeight() / 3f;
				if (event.getY() < third)
					setValue(value - 1, true);
				else if (event.getY() > getHeight() - third)
					setValue(value + 1, true);
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			setValue(value - 1, true);
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			setValue(value + 1, true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
