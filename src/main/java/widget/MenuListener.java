package widget;

import android.view.View;

/**
 * Receives the command of a menu, bar or dialog button: its id and the view that sent it.
 */
public interface MenuListener {
	void onMenuItemSelected(int menuItemId, View view);
}
