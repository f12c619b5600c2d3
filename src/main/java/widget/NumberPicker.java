package widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * A number of a fixed count of decimal digits, one wheel per digit, the highest on the left.
 * A value with more digits keeps its lowest ones.
 */
public class NumberPicker extends LinearLayout {
	private final Slider[] wheels;
	private Slider.ChangeListener listener;

	public NumberPicker(Context context, int digits) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		// Focus sent to the picker goes on to a wheel
		setFocusable(true);
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
		Slider.ChangeListener forward = new Slider.ChangeListener() {
			@Override
			public void onValueChanged(Slider slider, int state) {
				if (listener != null)
					listener.onValueChanged(slider, state);
			}
		};
		wheels = new Slider[digits];
		for (int i = 0; i < digits; i++) {
			wheels[i] = new Slider(context, 10);
			wheels[i].setChangeListener(forward);
			addView(wheels[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
		}
	}

	public void setChangeListener(Slider.ChangeListener listener) {
		this.listener = listener;
	}

	public void setTextSize(float size) {
		for (Slider wheel : wheels)
			wheel.setTextSize(size);
	}

	public void setTint(int color) {
		for (Slider wheel : wheels)
			wheel.setTint(color);
	}

	public int getValue() {
		int value = 0;
		for (Slider wheel : wheels)
			value = value * 10 + wheel.getValue();
		return value;
	}

	/** Sets the wheels without telling the listener */
	public void setValue(int value) {
		setDigits(value);
	}

	/** Turns the wheels to the value and tells the listener once, if the value changed */
	public void setWrappedValue(int value) {
		Slider changed = setDigits(value);
		if (changed != null && listener != null)
			listener.onValueChanged(changed, changed.getValue());
	}

	/** Returns the last wheel whose digit changed, or null */
	private Slider setDigits(int value) {
		Slider changed = null;
		for (int i = wheels.length - 1; i >= 0; i--) {
			int digit = value % 10;
			value /= 10;
			if (wheels[i].getValue() != digit) {
				wheels[i].setValue(digit, false);
				changed = wheels[i];
			}
		}
		return changed;
	}
}
