package widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.FrameLayout;

import ui.ThemeBase;

/**
 * The panel of the game's dialogs: a rounded box in the theme colours with a light rim, around
 * the dialog's content.
 */
public class DialogFrame extends FrameLayout {
	public DialogFrame(Context context, ThemeBase theme) {
		super(context);
		GradientDrawable panel = new GradientDrawable();
		panel.setColor(theme.shadowColor);
		panel.setCornerRadius(theme.dpToPx(6));
		panel.setStroke(theme.lineWidth, 0x60ffffff);
		setBackgroundDrawable(panel);
		int padding = theme.dpToPx(6);
		setPadding(padding, padding, padding, padding);
	}
}
