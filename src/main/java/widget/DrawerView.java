package widget;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import animation.Animator;
import ui.ThemeBase;

/**
 * The screen's container: the content fills it, and a drawer (a toolbar) slides up over the
 * bottom of the content when opened and down out of sight when closed.
 */
public class DrawerView extends FrameLayout {
	private static final long SLIDE_TIME = 250L;

	private View content, drawer;
	private boolean open;
	private Animator sequence;

	/**
	 * @param themeResId the theme of the views made with this view's context
	 */
	public DrawerView(Context context, int themeResId, ThemeBase theme) {
		super(new ContextThemeWrapper(context, themeResId));
	}

	public View getContent() {
		return content;
	}

	/** Puts the view in place of the content; null only removes the content */
	public void setContent(View view) {
		if (content != null)
			removeView(content);
		content = view;
		if (view != null)
			addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public View getDrawer() {
		return drawer;
	}

	/** Puts the view in place of the drawer, closed */
	public void setDrawer(View view) {
		if (drawer != null)
			removeView(drawer);
		drawer = view;
		open = false;
		if (view != null) {
			view.setVisibility(GONE);
			addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		}
	}

	/** The animations whose end a touch on the drawer waits for */
	public void setAnimationSequence(Animator sequence) {
		this.sequence = sequence;
	}

	public boolean isDrawerOpen() {
		return open;
	}

	/** Shows the drawer, sliding it up when animate is set. Without touch, it takes the focus. */
	public void openDrawer(boolean animate) {
		setDrawerOpen(true);
		if (drawer != null && animate)
			drawer.startAnimation(slide(1.0f, 0.0f));
	}

	/** Slides the drawer down out of sight */
	public void closeDrawer() {
		boolean wasOpen = open;
		setDrawerOpen(false);
		// A hidden view with an animation is still drawn until the animation ends.
		if (drawer != null && wasOpen)
			drawer.startAnimation(slide(0.0f, 1.0f));
	}

	/** Shows or hides the drawer at once */
	public void setDrawerOpen(boolean open) {
		this.open = open;
		if (drawer == null)
			return;
		drawer.clearAnimation();
		if (open) {
			drawer.setVisibility(VISIBLE);
			if (!isInTouchMode())
				drawer.requestFocus();
		} else {
			if (drawer.hasFocus() && content != null)
				content.requestFocus();
			drawer.setVisibility(GONE);
		}
	}

	private static Animation slide(float from, float to) {
		Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, to);
		slide.setDuration(SLIDE_TIME);
		slide.setInterpolator(new DecelerateInterpolator());
		return slide;
	}

	/**
	 * A touch that lands on the open drawer while the animations run plays them to their end at
	 * once, as a touch on the board does, so the key it reaches acts on the finished board.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && open && drawer != null
				&& sequence != null && event.getY() >= drawer.getTop()) {
			while (sequence.hasPending())
				sequence.processNext();
		}
		return super.onInterceptTouchEvent(event);
	}
}
