/*
 * Builds a button background from three fills with rounded corners, picked by the view's state,
 * each with a 4 dp corner radius converted through the theme.
 */
package widget;

import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

import ui.ThemeBase;

/**
 * The background of a button: one rounded fill for each state, pressed, focused and normal.
 */
public class ButtonBackground extends StateListDrawable {
	public ButtonBackground(ThemeBase theme, int normalColor, int focusedColor, int pressedColor) {
		float radius = theme.dpToPx(4);
		// States match in the order added, so pressed wins over focused, and the wild card added
		// last catches every other state.
		addState(new int[] {android.R.attr.state_pressed}, fill(pressedColor, radius));
		addState(new int[] {android.R.attr.state_focused}, fill(focusedColor, radius));
		addState(StateSet.WILD_CARD, fill(normalColor, radius));
	}

	private static PaintDrawable fill(int color, float radius) {
		PaintDrawable drawable = new PaintDrawable(color);
		drawable.setCornerRadius(radius);
		return drawable;
	}
}
