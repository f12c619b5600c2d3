package app.pyramid;

import animation.ViewAnimator;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import ui.CardSize;
import ui.Point;
import ui.Rect2;
import ui.ThemeBase;
import animation.Animator;

/**
 * AbstractScreen
 */
public abstract class AbstractScreen {
    /** The PyramidGameView object that owns this instance */
    protected final PyramidGameView view;

    /** The model object */
    protected final PuzzleGame model;

    /** Animator of this screen */
    protected final Animator sprites;

    /** The stage of this screen */
    protected int stage;
    
    /** The current mode */
    protected int selection;

    protected int orientation;
    
    /** The card zoom, 0..1 */
    private float zoom;

    /** Whether the screen has 'focus' */
    protected boolean focused;

    /** The current theme */
    public final ThemeBase theme;

    /** The size of this screen */
    private final CardSize bounds;
    
    /**
     * Constructor
     * 
     * @param view the owning PyramidGameView object
     * @param model the PuzzleGame
     * @param theme the PuzzleGame theme
     */
    public AbstractScreen(final PyramidGameView view, final PuzzleGame model, final ThemeBase theme) {
        this.zoom = 1.0f;
        this.view = view;
        this.model = model;
        this.theme = theme;
        // Stays 0x0 until updateSize runs, which happens only when setMode changes the mode.
        this.bounds = new CardSize(0, 0);
        sprites = new ViewAnimator(view);
        focused = false;        
    }

    /**
     * Generate a string representation of a time value.
     * 
     * @param time the time in seconds
     * @param alwaysTwoDigits 'true' to pad minutes below 10 with a leading '0'
     * @return a string representation of the method parameter
     */
    public static String formatTime(final int time, final boolean alwaysTwoDigits) {
        // Minutes wrap at 1000: 60061 s gives 1001 minutes, shown as 1. For example 61 s gives
        // "1:01", or "01:01" when alwaysTwoDigits is set.
        final int numMinutes = (time / 60) % 1000;
        final int numSeconds = time % 60;

        // Add a '0' for small minute values if fixed width result is needed
        String text = "";
        if (!alwaysTwoDigits || (numMinutes >= 10)) {
            text = "";
        } else {
            text += "0";
        }
        text += numMinutes + ":";
        if (numSeconds < 10) {
            text += "0";
        }
        text += numSeconds;

        return text;
    }

    /**
     * Check whether the given rectangle contains the given point
     * @param x point x value
     * @param y point y value
     * @param clip the rectangle
     * @return true when the rectangle contains the point {@code (x,y)} 
     */
    public static boolean containsPoint(final int x, final int y, final Rect2 clip) {
    	// Right and bottom edges are exclusive: x 0 with width 10 covers x 0 to 9.
    	return (clip.x <= x) &&
    			(clip.y <= y) &&
    			(x < (clip.x + clip.width)) &&
    			(y < (clip.y + clip.height));
    }
    
    /**
     * Refresh the entire PyramidGameView
     */
    public void clear() {
        view.refreshView();
    }

    /**
     * Requests a redraw of the PyramidGameView
     */
    public void requestRedraw() {
        view.redraw();
    }

    /**
     * Checks whether or not the view is focused and its window has focus
     * @return true when this screen is the active
     */
    public boolean hasFocus() {
        // Needs both view focus and window focus, so this turns false while a dialog or other
        // window is on top.
        return view.isFocused() && view.hasWindowFocus();
    }

    // ---------------------------------------------------------------

    /**
     * Update the focused flag
     * @param newFocus the new focus flag value
     * @return 'true' if the focused flag is changing
     */
    public boolean setFocused(final boolean newFocus) {
        // Returns whether the flag changed, so callers can react only to transitions.
        boolean oldFocus = focused;
        focused = newFocus;
        return (oldFocus != newFocus);
    }

    /**
     * @param newStage the new stage, only applied in puzzle phases 1, 2 and 6
     */
    public void setStage(final int newStage) {
        final int puzzlePhase = model.getPhase();
        // In any other phase the new stage is ignored without notice.
        if ((puzzlePhase != 1) &&
        	(puzzlePhase != 2) &&
        	(puzzlePhase != 6))
        {
                return;
        }
        this.stage = newStage;
    }
    
    /**
     * Set a new mode, updating the size when it changes
     * @param newMode new mode
     */
    public void setMode(final int newMode) {
    	// The size is stored only on a real change. Setting the same mode again leaves bounds
    	// untouched.
    	final boolean modeChanged = (this.selection != newMode)?true:false;
		this.selection = newMode;
		if (modeChanged) {
			updateSize();
		}
    }
    
    /**
     * Sets the card zoom, clamped to 0..1
     * @param newZoom new zoom
     * @return the stored zoom
     */
    public float setZoom(float newZoom) {
    	// Out-of-range values are clamped: 1.5 gives 1.0 and -0.2 gives 0.0. NaN passes through
    	// both calls and is stored.
    	newZoom = Math.max(0.0f, Math.min(newZoom, 1.0f));
    	zoom = newZoom;
    	return zoom;
    }

    /**
     * Reads the stored size; has no further effect
     * @param newWidth
     * @param newHeight
     */
    public void checkSize(final int newWidth, final int newHeight) {
    	if (bounds.width == newWidth) {
    		int height = bounds.height;
    	}
    }

    /**
     * Runs all pending animations
     */
    public final void skipAnimations() {
        // Runs every queued step on the calling thread before returning.
        while (sprites.hasPending()) {
            sprites.processNext();
        }
    }

    public final Animator getQueue() {
        return sprites;
    }

    public int getStage() {
        return stage;
    }

    public int getViewHeight() {
        return view.getHeight();
    }

    public int getSide() {
        return selection;
    }

    public int getViewWidth() {
        return view.getWidth();
    }

    public float getZoom() {
        return zoom;
    }

    /**
     * Stores the current view size
     */
    protected void updateSize() {
        bounds.width = getViewWidth();
        bounds.height = getViewHeight();
    }

    // ---------------------------------------------------------------

    public abstract void onPointerPressed(int x, int y);

    public abstract void setBackStyle(int imageIndex);
    
    public abstract void onActivated();

    public abstract void redrawBoard(boolean invalidate);

    public abstract void invalidatePile(int index);
    
    public abstract void setPaused(boolean newPaused);

    public abstract void onStart();

    public abstract void onStop();

    public abstract void loadTextures();

    public abstract void cancelAnimations();

    public abstract void refresh();
    
    public abstract void invalidateTextures(); 

    public abstract void animateBoardReveal(Animator.AnimationListener listener);

    public abstract void animateMoves(SnapshotStack stack, 
    		int[] indexes, Animator.AnimationListener listener);
    
    public abstract void animateMove(int from, int to, 
    		boolean compact, Animator.AnimationListener listener);

    public abstract void onSurfaceCreated(GL10 gl, EGLConfig config);

    public abstract void onSurfaceChanged(GL10 gl, int width, int height);

    public abstract void drawFrame(GL10 gl);
    
    public abstract Point createLabel(int pos, boolean full);
    
    public abstract void onPointerDragged(int x, int y);
    
    public abstract void returnCards(int x, int y);
    
    public abstract int hitTest(int x, int y, boolean fineGrain);

    public abstract boolean isDragging();

    public abstract boolean isReady();

    public abstract void stopDrag();

    public abstract void releaseResources();
}
