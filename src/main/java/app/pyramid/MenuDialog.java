/*
 * Builds and runs a modal menu of five buttons, each with an icon and a label, stacked in a column
 * and centred over the game view. The constructor lays out the buttons and disables some of them
 * according to the game phase. It wraps them in a frame and keeps the dialog's fullscreen flag in
 * step with the host window. Picking a button closes the dialog and passes that button's id to the
 * owning view's onMenuItemSelected. Closing it any other way, by the back key or a touch outside,
 * passes 401 instead, and the dismissed flag tells the two cases apart.
 */
package app.pyramid;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import localization.LocalizedStrings;
import resources.SetResourceIds;
import ui.CardSize;
import ui.ThemeBase;
import widget.ButtonBackground;
import widget.DialogFrame;

/**
 * Modal menu dialog with five action buttons, each showing an icon and a label.
 * The chosen button's id is reported to the owning {@link PyramidGameView}.
 */
public class MenuDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {
    /**
     * Set only by onClick, before dismiss, so that onDismiss can tell a chosen item from a plain
     * close and does not also report 401.
     */
    private boolean dismissed;
    private final PyramidGameView listener;
    private final int buttonPadding;
    private final int buttonSpacing;
    private final ThemeBase activity;

    public MenuDialog(Context context, ThemeBase host, PyramidGameView owner) {
        // Pick theme based on whether the host window is fullscreen at the time
        // the dialog is created.
        super(context, (host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN)
                == 0 ? SetResourceIds.windowedTheme : SetResourceIds.fullScreenTheme);
        activity = host;
        listener = owner;
        dismissed = false;
        // This is the padding around each KeyView, and the spacing below is the padding around its
        // icon-and-label row; both are four density-independent pixels converted to pixels by the
        // host.
        buttonPadding = host.dpToPx(4);
        buttonSpacing = host.dpToPx(4);
        LinearLayout columnLayout = new LinearLayout(context);
        columnLayout.setOrientation(LinearLayout.VERTICAL);
        Bitmap icons = host.iconSheet;
        CardSize cardLayout = host.iconCellSize;
        LocalizedStrings messages = owner.getOptions().strings;
        PuzzleGame gameState = owner.gameState;
        // Both flags come from the same test, so while the game is in phase 0 the items at
        // positions three and four (ids 404 and 400) are disabled.
        boolean gameStarted = gameState.getPhase() != 0;
        boolean autoPlayAvailable = gameState.getPhase() != 0;

        // View ids of the items; each id also selects its icon
        int[] buttonIds = {
            402,
            405,
            404,
            400,
            403
        };

        // Labels line up with buttonIds by index, so reordering one array without the other pairs
        // a label with the wrong id and icon.
        String[] buttonLabels = {
            messages.newRandomGameText(),
            messages.chooseGameNumberText(),
            messages.replayGameText(),
            messages.endGameText(),
            messages.exitText()
        };

        boolean[] buttonEnabled = {
            true, true, gameStarted, autoPlayAvailable, true
        };

        // Each button gets weight 0.2, so with five buttons the weights total 1.0 and any extra
        // column height is shared evenly.
        for (int i = 0; i < buttonIds.length; i++) {
            View buttonView = createButton(context, buttonLabels[i], icons, cardLayout, buttonIds[i]);
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    0.2f);
            columnLayout.addView(buttonView, buttonParams);
            // Disabling is applied to the KeyView wrapper after it has been added; enabled items
            // are left in their default state.
            if (!buttonEnabled[i])
                buttonView.setEnabled(false);
        }

        // The frame reports every touch it receives as handled. Taps on its padding or on disabled
        // items therefore count as consumed and never trigger the dismiss check in this dialog's
        // dispatchTouchEvent.
        DialogFrame container = new DialogFrame(activity.context, activity) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                super.dispatchTouchEvent(event);
                return true;
            }
        };
        container.addView(columnLayout);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // The theme chosen in the constructor is fixed, so on every resize the wrapper copies the
        // host window's current fullscreen flag onto the dialog window, keeping the two in step if
        // the host changes fullscreen while the menu is open.
        LinearLayout centerWrapper = new LinearLayout(activity.context) {
            @Override
            protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
                super.onSizeChanged(width, height, oldWidth, oldHeight);
                if ((activity.window.getAttributes().flags
                        & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0)
                    MenuDialog.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                else
                    MenuDialog.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        };
        centerWrapper.setGravity(Gravity.CENTER);
        centerWrapper.addView(container);

        // The casts hold because createButton returns a KeyView for every child. Linking first-up
        // to last and last-down to first makes directional focus wrap around the column, here
        // between ids 402 and 403.
        KeyView firstButton = (KeyView) columnLayout.getChildAt(0);
        KeyView lastButton = (KeyView) columnLayout.getChildAt(columnLayout.getChildCount() - 1);
        firstButton.button.setNextFocusUpId(lastButton.button.getId());
        lastButton.button.setNextFocusDownId(firstButton.button.getId());
        setContentView(centerWrapper);
        // Registers onDismiss so that every close, whatever caused it, passes through the 401
        // check.
        setOnDismissListener(this);
    }

    /**
     * Builds one item: a KeyView frame holding a full-size button, which carries the id, the click
     * listener and the pressed/focused background, with an icon-and-label row laid over it.
     */
    private View createButton(Context context, String label, Bitmap iconSheet, CardSize cardObj, int buttonId) {
        ButtonBackground focusStateDrawable = new ButtonBackground(activity,
                Color.TRANSPARENT, 0x5F000000, 0x7F000000);

        // Icons sit in a grid six cells wide, each iconCellSize wide and high, indexed by id minus
        // 400. For example, 405 gives offset 5, column 5, row 0, and 400 gives column 0, row 0.
        final int ICON_FIRST = 400;
        KeyView keyView = new KeyView(context);
        keyView.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
        keyView.button.setFocusable(true);
        // Buttons can take focus from keys but not from touch, so tapping does not leave a focus
        // highlight behind.
        keyView.button.setFocusableInTouchMode(false);
        keyView.button.setBackgroundDrawable(focusStateDrawable);
        keyView.button.setId(buttonId);
        keyView.button.setOnClickListener(this);
        keyView.button.setSingleLine(false);
        LinearLayout horizontalLayout = new LinearLayout(context);
        horizontalLayout.setPadding(buttonSpacing, buttonSpacing, buttonSpacing, buttonSpacing);
        horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
        horizontalLayout.setGravity(Gravity.CENTER_VERTICAL);
        int iconIndex = buttonId - ICON_FIRST;
        int iconX = iconIndex % 6;
        int iconY = iconIndex / 6;
        keyView.icon.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The icon is cut out of the shared sheet, and createBitmap throws
        // IllegalArgumentException if the cell lies outside the sheet, so the sheet must cover
        // every id used here.
        keyView.icon.setImageBitmap(Bitmap.createBitmap(iconSheet, iconX * cardObj.width, iconY * cardObj.height,
                cardObj.width, cardObj.height));
        keyView.label.setTextColor(Color.WHITE);
        keyView.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.textSize);
        keyView.label.setText(label.subSequence(0, label.length()));
        keyView.label.setSingleLine();
        keyView.label.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        keyView.label.setPadding(buttonSpacing, 0, buttonSpacing, 0);
        horizontalLayout.addView(keyView.icon);
        horizontalLayout.addView(keyView.label);
        keyView.button.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The button is added first and the row second, so the row is drawn on top. The row, icon
        // and label are not made clickable here, so taps pass through to the button beneath.
        keyView.addView(keyView.button);
        horizontalLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        keyView.addView(horizontalLayout);
        return keyView;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is consumed on both press and release, so the default dialog handling never sees
        // it. The dialog closes on release, which then reports 401 through onDismiss.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP)
                dismiss();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A false result means nothing in the window consumed the touch, which the frame override
        // limits to touches outside it, and the menu then closes.
        boolean result = super.dispatchTouchEvent(event);
        if (!result)
            dismiss();
        return result;
    }

    @Override
    public void onClick(View view) {
        // The flag must be set before dismiss so that onDismiss skips its 401 report; the chosen
        // id is passed on once the dialog is closing.
        dismissed = true;
        dismiss();
        listener.onMenuItemSelected(view.getId(), view);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Closing without choosing an item reports id 401
        if (!dismissed)
            listener.onMenuItemSelected(401, findViewById(401));
    }
}
