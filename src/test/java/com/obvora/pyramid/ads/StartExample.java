/*
 * Starts Launcher through Robolectric, idles the main looper 300 ms, then calls the game view's
 * renderer callbacks by hand on the test thread in the order surface created, surface changed,
 * draw frame. After two more seconds of looper time it prints the visible texts, whether the
 * drawer is open, the game phase and any showing dialog. Native graphics mode lets root.draw
 * render real pixels into the bitmap that is written as a PNG.
 */
package com.obvora.pyramid.ads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.pyramid.Harness;
import app.pyramid.PyramidGameView;

/**
 * The start example, not a test (mvn test leaves it out): starts Launcher as Android does, plays
 * the GL thread's part once, prints what is on screen and writes target/start.png.
 * Run: mvn -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
	@Test
	public void start () throws Exception {
		// setup() runs create, start and resume; focus is then given to the window as well.
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().windowFocusChanged(true).get();
		View root = launcher.getWindow().getDecorView();
		System.out.println("before the start delay: " + describe(root));
		// The game view is only looked up after this idle, once the start delay is over.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		PyramidGameView view = Harness.find(root, PyramidGameView.class);
		// The GL argument is null in each callback, as nothing in them is passed a GL object.
		view.onSurfaceCreated(null, null);
		view.onSurfaceChanged(null, view.getWidth(), view.getHeight());
		view.onDrawFrame(null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		System.out.println("on screen: " + describe(root));
		System.out.println("toolbar open: " + view.drawerView.isDrawerOpen());
		System.out.println("game phase: " + view.gameState.getPhase());
		Dialog dialog = ShadowDialog.getLatestDialog();
		System.out.println("open dialog: " + (dialog != null && dialog.isShowing() ? describe(dialog.getWindow().getDecorView()) : "none"));
		// The bitmap takes the root's laid-out size, and createBitmap throws if either side is 0.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// FileOutputStream throws FileNotFoundException if the target folder does not exist.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/start.png");
	}

	/**
	 * A view that is not VISIBLE adds nothing, a TextView adds its text in brackets, a ViewGroup
	 * adds its children in order, a SurfaceView adds "GameView" and any other view adds its class
	 * name.
	 */
	private static String describe (View v) {
		if (v.getVisibility() != View.VISIBLE)
			return "";
		if (v instanceof TextView)
			return "[" + ((TextView) v).getText() + "] ";
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(describe(((ViewGroup) v).getChildAt(i)));
		else if (!(v instanceof android.view.SurfaceView))
			sb.append(v.getClass().getSimpleName()).append(' ');
		else
			sb.append("GameView ");
		return sb.toString();
	}
}
