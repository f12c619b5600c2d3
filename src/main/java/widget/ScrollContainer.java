package widget;

import android.content.Context;
import android.widget.ScrollView;

/**
 * A vertical scroller for pages longer than the screen; a short page still fills the height.
 */
public class ScrollContainer extends ScrollView {
	public ScrollContainer(Context context) {
		super(context);
		setFillViewport(true);
		setVerticalFadingEdgeEnabled(true);
	}
}
