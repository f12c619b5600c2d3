/*
 * Shows a modal picker for a game number, centred in a frame over the game view. A row of
 * step-down, step-up, current-value and OK controls sits above a number picker. The minus and plus
 * buttons change the picker value by one with wrap-around, a change listener keeps the value text
 * in step, and the owner reads the choice through getGameNumber. OK closes the dialog and reports
 * id 502 to the owning view, and every close, OK included, also reports 501 through onDismiss.
 * Touch, back-key and fullscreen handling follow the same pattern as the menu dialog.
 */
package app.pyramid;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.PaintDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import resources.SetResourceIds;
import ui.CardSize;
import ui.ThemeBase;
import widget.ButtonBackground;
import widget.ButtonFrame;
import widget.DialogFrame;
import widget.NumberPicker;
import widget.Slider;

/**
 * Modal dialog for picking a game number.
 * <p>Contains a numeric input (0..999999, where 0 stands for 1000000) and buttons
 * that step the value down or up by one.  Styled like {@link MenuDialog}.</p>
 */
public class PickerDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {
    /**
     * Shared by the step buttons, the change listener and getGameNumber, all of which treat its
     * value 0 as game 1000000.
     */
    private final NumberPicker picker;
    private final PyramidGameView screen;
    private final TextView valueLabel;
    private final ThemeBase activity;

    public PickerDialog(Context context, ThemeBase host, PyramidGameView owner) {
        // Pick theme based on fullscreen state at construction time.
        super(context, (host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN)
                == 0 ? SetResourceIds.windowedTheme : SetResourceIds.fullScreenTheme);
        activity = host;
        screen = owner;
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        // Gap under the title row: six density-independent pixels, converted to pixels.
        int margin = host.dpToPx(6);

        // Top row: - | + | current value | OK
        LinearLayout titleRow = new LinearLayout(context);
        titleRow.setPadding(0, 0, 0, margin);
        titleRow.setGravity(Gravity.CENTER_VERTICAL);
        titleRow.setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
        // The first text shows the saved game number as stored, without the 0-to-1000000 mapping
        // that the change listener applies later.
        String currentGame = String.valueOf(owner.getOptions().gameNumber);
        TextView label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.labelTextSize);
        label.setText(currentGame.subSequence(0, currentGame.length()));
        label.setTypeface(Typeface.DEFAULT);
        label.setGravity(Gravity.CENTER);
        valueLabel = label;
        // Ids 502, 518 and 519 serve both as the click ids that onClick tests and as icon picks.
        // With start 500, offsets 2, 18 and 19 map to column 2 row 0, column 0 row 3 and column 1
        // row 3 of the six-wide sheet.
        android.view.ViewGroup okButton = createButton(context, host.iconSheet, host.iconCellSize,
                502, 500, this);
        android.view.ViewGroup minusButton = createButton(context, host.iconSheet, host.iconCellSize,
                518, 500, this);
        android.view.ViewGroup plusButton = createButton(context, host.iconSheet, host.iconCellSize,
                519, 500, this);
        // Buttons get weight 0 and the value text weight 1, so the text takes the width left over
        // between the plus and OK buttons.
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
        titleRow.addView(minusButton, buttonParams);
        titleRow.addView(plusButton, buttonParams);
        titleRow.addView(valueLabel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        titleRow.addView(okButton, buttonParams);
        column.addView(titleRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        picker = new NumberPicker(activity.context, 6);
        picker.setBackgroundColor(Color.BLACK);
        picker.setTextSize(host.textSize);
        picker.setTint(host.secondaryColor);
        picker.setValue(owner.getOptions().gameNumber);
        // Every button's down focus points to id 550, so it must match the setNextFocusDownId
        // calls below.
        picker.setId(550);
        // Each reported change refreshes the value text, mapping 0 to 1000000; the state argument
        // is not used.
        picker.setChangeListener(new Slider.ChangeListener() {
            @Override
            public void onValueChanged(Slider slider, int state) {
                int v = picker.getValue();
                String text = String.valueOf(v == 0 ? 1000000 : v);
                valueLabel.setText(text.subSequence(0, text.length()));
            }
        });
        column.addView(picker, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // As in the menu dialog, the frame claims every touch, so only touches outside it can come
        // back unhandled and close the dialog.
        DialogFrame container = new DialogFrame(activity.context, activity) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                super.dispatchTouchEvent(event);
                return true;
            }
        };
        container.addView(column);
        container.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
        // Copies the host window's fullscreen flag onto this dialog on each resize, because the
        // theme picked in the constructor cannot follow later changes.
        LinearLayout outer = new LinearLayout(activity.context) {
            @Override
            protected void onSizeChanged(int w, int h, int ow, int oh) {
                super.onSizeChanged(w, h, ow, oh);
                if ((activity.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0)
                    PickerDialog.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                else
                    PickerDialog.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        };
        outer.setGravity(Gravity.CENTER);
        outer.addView(container);
        setContentView(outer);
        // Left and right cycle through the three buttons in their on-screen order (minus, plus,
        // OK), skipping the value text and wrapping at the ends. Up keeps focus on the same
        // button, and down moves into the picker.
        okButton.setNextFocusUpId(502);
        okButton.setNextFocusLeftId(519);
        okButton.setNextFocusRightId(518);
        okButton.setNextFocusDownId(550);
        minusButton.setNextFocusUpId(518);
        minusButton.setNextFocusLeftId(502);
        minusButton.setNextFocusRightId(519);
        minusButton.setNextFocusDownId(550);
        plusButton.setNextFocusUpId(519);
        plusButton.setNextFocusLeftId(518);
        plusButton.setNextFocusRightId(502);
        plusButton.setNextFocusDownId(550);
        setOnDismissListener(this);
    }

    /**
     * Builds an icon-only button: a ButtonFrame holding a full-size Button, which carries the id,
     * the listener and the pressed/focused background, with an icon column laid over it. The icon
     * is located by subtracting start from key.
     */
    private android.view.ViewGroup createButton(Context context, Bitmap icon, CardSize cardLayout, int key, int start, View.OnClickListener listener) {
        int padding = activity.dpToPx(4);
        ButtonBackground bg = new ButtonBackground(activity, Color.TRANSPARENT, 0x5F000000, 0x7F000000);

        android.view.ViewGroup container = new ButtonFrame(context);
        Button button = new Button(context);
        button.setFocusable(true);
        button.setFocusableInTouchMode(false);
        button.setBackgroundDrawable(bg);
        button.setId(key);
        button.setOnClickListener(listener);
        button.setSingleLine(false);
        LinearLayout inner = new LinearLayout(context);
        inner.setPadding(padding, padding, padding, padding);
        inner.setOrientation(LinearLayout.VERTICAL);
        inner.setGravity(Gravity.CENTER_HORIZONTAL);
        // The icon is picked from a grid six icons wide by the key's offset from start
        int offset = key - start;
        int x = offset % 6;
        int y = offset / 6;
        ImageView iconView = new ImageView(context);
        iconView.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
        // createBitmap throws IllegalArgumentException if the computed cell falls outside the
        // sheet.
        iconView.setImageBitmap(Bitmap.createBitmap(icon, x * cardLayout.width, y * cardLayout.height, cardLayout.width, cardLayout.height));
        inner.addView(iconView);
        button.setLayoutParams(new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(button);
        inner.setLayoutParams(new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(inner);
        return container;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is swallowed on both press and release; the release closes the dialog, which
        // reports 501 through onDismiss.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP)
                dismiss();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Unhandled means nothing in the window took the touch, which the frame override limits to
        // touches outside it; such a touch closes the dialog.
        boolean handled = super.dispatchTouchEvent(event);
        if (!handled)
            dismiss();
        return handled;
    }

    /**
     * Returns the game number currently set in the picker, with 0 read as 1000000.
     */
    public int getGameNumber() {
        // For example, a picker value of 0 gives 1000000 and 42 gives 42, so the result lies from
        // 1 to 1000000 while the picker stays within 0 to 999999.
        return picker.getValue() == 0 ? 1000000 : picker.getValue();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Step down wraps 0 to 999999. Since 0 stands for 1000000, stepping down from game 1000000
        // gives 999999, and stepping down from game 1 gives 0, shown as 1000000.
        if (id == 518) {
            int value = picker.getValue();
            picker.setWrappedValue(value == 0 ? 999999 : value - 1);
        } else if (id == 519) {
            int value = picker.getValue();
            // Step up wraps 999999 to 0, so game 999999 is followed by game 1000000, and game
            // 1000000 (value 0) by game 1.
            picker.setWrappedValue(value == 999999 ? 0 : value + 1);
        } else {
            // Any other id, which in the shown layout is only OK (502), closes the dialog and
            // reports that id; onDismiss then reports 501 as well.
            dismiss();
            screen.onMenuItemSelected(v.getId(), v);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every close with no flag check, so closing by OK, by back or by an outside touch
        // all report 501.
        screen.onMenuItemSelected(501, findViewById(501));
    }
}
