/*
 * A key made of a Button, a label and an icon. setEnabled shows white text and an unfiltered icon
 * when enabled, or faded text and a filtered icon when disabled, then passes the state to the
 * button and the frame.
 */
package app.pyramid;

import android.content.Context;
import android.graphics.Color;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import ui.ThemeBase;
import widget.ButtonFrame;

public class KeyView extends ButtonFrame {
	public final Button button;
	public final TextView label;
	public final ImageView icon;

	public KeyView(Context c) {
		this(c, new Button(c));
	}

	public void setEnabled(boolean enabled) {
		button.setEnabled(enabled);

		if (enabled) {
			label.setTextColor(Color.WHITE);
			icon.setColorFilter(null);
		} else {
			label.setTextColor(0x60000000); // partially
													// transparent
													// black
			icon.setColorFilter(ThemeBase.ICON_FILTER);
		}
		super.setEnabled(enabled);
	}

	/**
	 * Only creates the three views; the caller must add the button and the icon and label to this
	 * frame before the key shows anything.
	 */
	public KeyView(Context c, Button b) {
		super(c);
		button = b;
		label = new TextView(c);
		icon = new ImageView(c);
	}
}
