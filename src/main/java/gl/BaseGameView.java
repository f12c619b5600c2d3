package gl;

import android.content.Context;
import android.opengl.GLSurfaceView;

import animation.Animator;

/**
 * A GL view that is its own renderer and draws a frame only when asked, or continuously while an
 * animation sequence runs.
 */
public abstract class BaseGameView extends GLSurfaceView implements GLSurfaceView.Renderer {
	private static final long FRAME_TIME = 16L;

	private Animator sequence;
	private final Runnable sequenceCheck = new Runnable() {
		@Override
		public void run () {
			if (sequence.isRunning())
				postDelayed(this, FRAME_TIME);
			else {
				setRenderMode(RENDERMODE_WHEN_DIRTY);
				requestRender();
			}
		}
	};

	public BaseGameView (Context context) {
		super(context);
		setEGLContextClientVersion(2);
		setRenderer(this);
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	/** Runs the task on the GL thread, where the GL context is current. */
	public void runOnGlThread (Runnable task) {
		queueEvent(task);
	}

	public void pauseRendering () {
		onPause();
	}

	public void resumeRendering () {
		onResume();
	}

	/** Asks for one new frame. */
	public void redraw () {
		requestRender();
	}

	/** Asks for the whole view to be drawn again, once the view has readied what it draws. */
	public void refreshView () {
		onViewReady();
		requestRender();
	}

	/** Called before a full redraw: the view loads again what it has marked stale. */
	public abstract void onViewReady ();

	/** Draws frame after frame until the sequence has ended, then one last frame. */
	public void setAnimationSequence (Animator sequence) {
		this.sequence = sequence;
		setRenderMode(RENDERMODE_CONTINUOUSLY);
		removeCallbacks(sequenceCheck);
		post(sequenceCheck);
	}
}
