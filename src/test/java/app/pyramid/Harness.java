package app.pyramid;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.obvora.pyramid.ads.Launcher;

/** Starts the app as a user does and plays the host's part: the looper and the GL thread. */
public final class Harness {
	public ActivityController<Launcher> controller;
	public PyramidGameView view;

	public static Harness start () {
		Harness h = new Harness();
		h.controller = Robolectric.buildActivity(Launcher.class).setup().windowFocusChanged(true);
		idle(300);
		h.view = find(h.controller.get().getWindow().getDecorView(), PyramidGameView.class);
		h.view.onSurfaceCreated(null, null);
		h.view.onSurfaceChanged(null, h.view.getWidth(), h.view.getHeight());
		h.frame();
		return h;
	}

	/** Runs what the main looper holds for the next ms milliseconds. */
	public static void idle (long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Draws one frame, as the GL thread does, then lets the posted work and animations run. */
	public void frame () {
		view.onDrawFrame(null);
		idle(2000);
	}

	public static <T> T find (View v, Class<T> type) {
		if (type.isInstance(v))
			return type.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}
}
