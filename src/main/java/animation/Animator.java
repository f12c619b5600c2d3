package animation;

import android.os.SystemClock;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.util.ArrayList;

/**
 * A sequence of animations that run together, each from its own start time, and one listener
 * that hears when the whole sequence starts and ends. Subclasses decide where the frames come
 * from.
 */
public abstract class Animator {
	public interface AnimationListener {
		void onAnimationStart(Animator animator);
		void onAnimationEnd(Animator animator);
	}

	private final ArrayList<Animation> animations = new ArrayList<Animation>();
	private final Transformation transformation = new Transformation();
	private AnimationListener listener;
	private boolean running;
	/** Wall-clock time minus uptime, taken when the sequence starts */
	private long clockOffset;

	/** Asks for step() to be called again on a coming frame */
	protected abstract void schedule();

	public void addAnimation(Animation animation) {
		animations.add(animation);
	}

	public void setListener(AnimationListener listener) {
		this.listener = listener;
	}

	public boolean isRunning() {
		return running;
	}

	/**
	 * The animations hold wall-clock start times, but frames are timed on the uptime clock, which
	 * is the one the frame scheduling follows. The offset between the two is fixed here.
	 */
	public void start() {
		running = true;
		clockOffset = System.currentTimeMillis() - SystemClock.uptimeMillis();
		if (listener != null)
			listener.onAnimationStart(this);
		step();
	}

	/**
	 * Brings every animation to the current time. An animation whose end has passed is brought
	 * exactly to its end, so it still gets its start, its last frame and its end. The sequence
	 * ends when all have ended.
	 */
	void step() {
		if (!running)
			return;
		long now = SystemClock.uptimeMillis() + clockOffset;
		for (int i = 0; i < animations.size();) {
			Animation animation = animations.get(i);
			animation.getTransformation(Math.min(now, endTime(animation)), transformation);
			if (animation.hasEnded())
				animations.remove(i);
			else
				i++;
		}
		if (animations.isEmpty())
			finish();
		else
			schedule();
	}

	/** Whether animations of the running sequence are still to end */
	public boolean hasPending() {
		return !animations.isEmpty();
	}

	/**
	 * Runs the next animation to its end at once. After the last, the sequence ends on the coming
	 * frame, so a touch that skips it is queued before the listener hears the end.
	 */
	public void processNext() {
		if (!animations.isEmpty()) {
			Animation animation = animations.remove(0);
			animation.getTransformation(endTime(animation), transformation);
		}
		if (animations.isEmpty() && running)
			schedule();
	}

	/**
	 * Ends the running sequence now: each of its animations jumps to its end, then the listener
	 * hears the end. A sequence that the listener starts runs on.
	 */
	public void cancel() {
		for (int count = animations.size(); count > 0; count--)
			processNext();
		if (running)
			finish();
	}

	private static long endTime(Animation animation) {
		return animation.getStartTime() + animation.getStartOffset() + animation.getDuration();
	}

	private void finish() {
		running = false;
		// The listener may start the next sequence on this animator.
		if (listener != null)
			listener.onAnimationEnd(this);
	}
}
