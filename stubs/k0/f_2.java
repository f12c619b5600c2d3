package k0;

import android.app.Activity;
import android.content.Context;

/** Stand-in for the consent SDK's entry point (obfuscated k0.f_2). */
public class f_2 {
	/** The consent information of the app. */
	public static c_2 a(Context context) {
		return new c_2();
	}

	/** Shows the consent form where one is required; none is, so it closes at once without error. */
	public static void b(Activity activity, c_2.a_2 onDismissed) {
		onDismissed.a(null);
	}
}
