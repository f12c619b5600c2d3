package app.pyramid;

import android.app.Dialog;
import android.content.Context;

/**
 * The options dialog (menu 106); its content comes with a later change.
 */
public class OptionsDialog extends Dialog {
    public OptionsDialog(Context context, PyramidGameView owner) {
        super(context);
    }

    /** Lays the content out again for a new screen size. */
    public void updateLayout() {
    }
}
