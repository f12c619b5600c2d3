package app.pyramid;

import android.app.Dialog;
import android.content.Context;

/**
 * The statistics dialog (menu 107); its content comes with a later change.
 */
public class StatsDialog extends Dialog {
    public StatsDialog(Context context, PyramidGameView owner) {
        super(context);
    }

    /** Lays the content out again for a new screen size. */
    public void updateLayout() {
    }
}
