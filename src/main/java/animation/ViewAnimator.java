package animation;

import android.view.View;

/**
 * An Animator whose frames are posted to the message queue of a view, one every FRAME_TIME ms
 * while the sequence runs.
 */
public class ViewAnimator extends Animator {
	private static final long FRAME_TIME = 16L;

	private final View view;
	private boolean posted;
	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			posted = false;
			step();
		}
	};

	public ViewAnimator(View view) {
		this.view = view;
	}

	@Override
	protected void schedule() {
		if (!posted) {
			posted = true;
			view.postDelayed(frame, FRAME_TIME);
		}
	}
}
