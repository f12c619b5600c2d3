package k0;

import android.app.Activity;

/**
 * Stand-in for the consent SDK's consent information (obfuscated k0.c_2). It asks no server:
 * consent is not required, and the update answers so through the success listener.
 */
public class c_2 {
	/** Listener for a finished consent update. */
	public interface b_2 {
		void a();
	}

	/** Listener for a failed consent update or a closed consent form; the error is null when none. */
	public interface a_2 {
		void a(e_2 error);
	}

	/** Updates the consent information for the request parameters. */
	public void a(Activity activity, d_2 params, b_2 onSuccess, a_2 onFailure) {
		onSuccess.a();
	}

	/** Whether ads may be requested: always, consent not being required. */
	public boolean b() {
		return true;
	}
}
