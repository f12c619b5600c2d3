package widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A layout that hands the focus it is given to one default child, found by its id, and to the
 * first child that takes it when the default does not.
 */
public class DefaultFocusLayout extends LinearLayout {
	private int defaultViewId = View.NO_ID;

	public DefaultFocusLayout(Context context) {
		super(context);
	}

	public void setDefaultView(int id) {
		defaultViewId = id;
	}

	@Override
	protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
		View view = findViewById(defaultViewId);
		if (view != null && view.requestFocus(direction, previouslyFocusedRect))
			return true;
		return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
	}
}
