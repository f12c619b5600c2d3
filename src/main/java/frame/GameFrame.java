package frame;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import ui.ThemeBase;

/**
 * The window's root: it holds the content (the drawer with the logo, later with the game) and
 * knows the GL game view inside it, which gets a Back key that nothing in the content takes.
 */
public class GameFrame extends FrameLayout {
	private final ThemeBase theme;
	private GLSurfaceView glView;

	public GameFrame (Context context, ThemeBase theme) {
		super(context);
		this.theme = theme;
	}

	public void setContent (View view) {
		removeAllViews();
		addView(view);
	}

	public void setGLView (GLSurfaceView view) {
		glView = view;
	}

	/** Insets reach the frame only where the window lies under the system bars. */
	@Override
	public WindowInsets onApplyWindowInsets (WindowInsets insets) {
		theme.applyInsets = true;
		theme.statusBarHeight = insets.getSystemWindowInsetTop();
		theme.sideInset = Math.max(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetRight());
		return super.onApplyWindowInsets(insets);
	}

	/** Back, when the focused view in the content leaves it, goes to the game: undo or leave. */
	@Override
	public boolean dispatchKeyEvent (KeyEvent event) {
		if (super.dispatchKeyEvent(event))
			return true;
		return event.getKeyCode() == KeyEvent.KEYCODE_BACK && glView != null && !glView.hasFocus()
				&& glView.dispatchKeyEvent(event);
	}
}
