package widget;

import android.content.Context;

/**
 * Shows one of its pages at a time and changes page with the in and out animations set on it.
 */
public class AnimatedFlipper extends android.widget.ViewAnimator {
	public AnimatedFlipper(Context context) {
		super(context);
	}
}
