package widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds a button as its first child with the button's icon and label drawn on top of it. Focus
 * links set on the frame go to the button, the view that takes the focus.
 */
public class ButtonFrame extends FrameLayout {
	public ButtonFrame(Context context) {
		super(context);
	}

	private View button() {
		return getChildCount() > 0 ? getChildAt(0) : null;
	}

	@Override
	public void setNextFocusUpId(int id) {
		super.setNextFocusUpId(id);
		if (button() != null)
			button().setNextFocusUpId(id);
	}

	@Override
	public void setNextFocusDownId(int id) {
		super.setNextFocusDownId(id);
		if (button() != null)
			button().setNextFocusDownId(id);
	}

	@Override
	public void setNextFocusLeftId(int id) {
		super.setNextFocusLeftId(id);
		if (button() != null)
			button().setNextFocusLeftId(id);
	}

	@Override
	public void setNextFocusRightId(int id) {
		super.setNextFocusRightId(id);
		if (button() != null)
			button().setNextFocusRightId(id);
	}
}
