/*
 * Builds a settings screen as a dialog laid exactly over the game view. The constructor copies the
 * nine stepped values into values[], indexed by view id minus VARIANT, then adds one row per
 * setting to a vertical list inside a scroll container under the command bar. Taps and checks
 * write at once into the Settings object taken from the game view. Colour and status bar go to the
 * theme instead. Each dismissal calls the game view back with item 201, and the game view applies
 * the settings.
 */
package app.pyramid;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import localization.LocalizedStrings;
import resources.SetResourceIds;
import ui.ThemeBase;
import widget.ButtonBackground;
import widget.CheckRow;
import widget.ScrollContainer;

/**
 * The options dialog (menu 106), laid over the game view like the help page: a command bar with
 * Back above a scrolling list of the settings. A value button steps to the next value on each
 * tap. A change goes to the settings at once, the colour and the status bar to the theme; closing
 * reports 201 to the game view, which applies the settings.
 */
public class OptionsDialog extends Dialog implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener,
        DialogInterface.OnDismissListener {
    // View ids of the value buttons, in the order of values[], and of the check boxes
    static final int VARIANT = 601, GOAL = 602, ORIENTATION = 603, PILES = 604, FACES = 605,
            DETAIL = 606, BACK = 607, COLOR = 608, STATUS_BAR = 609;
    /**
     * Check boxes and the seek bar report through their own listeners, so onClick never gets these
     * ids.
     */
    static final int CLOCK = 621, SOLVABLE = 622, ANIMATIONS = 623, SOUND = 624, DONT_ASK = 625,
            VOLUME = 627;

    private final PyramidGameView owner;
    private final ThemeBase host;
    private final Settings settings;
    private final CommandBar commandBar;
    private final LinearLayout list;
    /**
     * Current index of each stepped setting, in id order 601..609.
     */
    private final int[] values;

    public OptionsDialog(Context context, PyramidGameView owner) {
        super(context, SetResourceIds.helpTheme);
        this.owner = owner;
        host = owner.host;
        settings = owner.getOptions();
        LocalizedStrings strings = settings.strings;
        // Must be filled before the first addChoice, which reads it to pick each button's first
        // label. The last two entries come from the theme, not from Settings.
        values = new int[] {settings.variant, settings.difficulty, settings.orientation,
                settings.pilesSide, settings.faceStyle, settings.detail, settings.backStyle,
                host.themeIndex, host.statusBarMode};
        commandBar = new CommandBar(context, host, strings.getOptionsTitle());
        commandBar.setBackgroundDrawable(host.backgroundDrawable);
        // This left button has id 1, which onClick treats as close.
        commandBar.addLeftButton(context, "", 1, 0, this);
        commandBar.addSpacer(context);
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);

        addChoice(VARIANT, strings.getVariantLabel(), strings.getFirstVariantName(),
                strings.getSecondVariantName(), strings.getThirdVariantName());
        addChoice(GOAL, strings.getGoalLabel(), strings.getGoalText(0), strings.getGoalText(1));
        addCheck(CLOCK, strings.getClockLabel(), null, settings.clockOn);
        addCheck(SOLVABLE, strings.getSolvableLabel(), null, settings.solvableOnly);
        addCheck(ANIMATIONS, strings.getAnimationLabel(), null, settings.animations);
        addCheck(SOUND, strings.getSoundLabel(), null, settings.soundOn);
        SeekBar volume = new SeekBar(context);
        volume.setId(VOLUME);
        volume.setMax(10);
        // Volume 0..1 maps to steps 0..10 with rounding, so 0.35 shows as round(3.5) = 4. The
        // progress is set before the listener is attached, so building the bar writes nothing
        // back.
        volume.setProgress(Math.round(settings.volume * 10));
        volume.setOnSeekBarChangeListener(this);
        addRow(strings.getVolumeLabel(), volume, 1);
        addChoice(ORIENTATION, strings.getOrientationLabel(), strings.getOrientationText(0),
                strings.getOrientationText(1), strings.getOrientationText(2));
        addChoice(PILES, strings.getPilesLabel(), strings.getPilesText(0), strings.getPilesText(1));
        addChoice(FACES, strings.getFaceLabel(), strings.getFaceText(0), strings.getFaceText(1),
                strings.getFaceText(2));
        addChoice(DETAIL, strings.getDetailLabel(), strings.getDetailText(0),
                strings.getDetailText(1), strings.getDetailText(2));
        addChoice(BACK, strings.getBackLabel(), "1", "2", "3");
        addChoice(COLOR, strings.getColorLabel(), strings.getColorText(0), strings.getColorText(1),
                strings.getColorText(2), strings.getColorText(3), strings.getColorText(4),
                strings.getColorText(5));
        addChoice(STATUS_BAR, strings.getStatusBarLabel(), strings.getStatusBarText(0),
                strings.getStatusBarText(1), strings.getStatusBarText(2));
        addCheck(DONT_ASK, strings.getDontAskText(), strings.getDontAskHint(), settings.dontAsk);

        ScrollContainer scroll = host.createScrollContainer(context);
        scroll.setId(62001);
        scroll.addView(list);
        commandBar.setContent(scroll);
        setContentView(commandBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setOnDismissListener(this);
    }

    /** A button that shows the value's name; each tap steps to the next value. */
    private void addChoice(int id, String label, String... names) {
        // The first text is names[values[index]]. The whole names array goes into the tag, so
        // onClick can step through it without knowing which setting it is.
        Button button = createButton(getContext(), host, names[values[id - VARIANT]], id, this);
        button.setTag(names);
        addRow(label, button, 0);
    }

    private void addCheck(int id, String title, String hint, boolean checked) {
        CheckRow row = new CheckRow(getContext(), host, false, hint != null, 0);
        LinearLayout name = new LinearLayout(getContext());
        name.setOrientation(LinearLayout.VERTICAL);
        name.addView(createText(title, host.textSize, Color.WHITE));
        if (hint != null)
            name.addView(createText(hint, host.smallTextSize, 0xafffffff));
        row.setName(name);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setMinimumHeight(host.menuHeight);
        int padding = host.dpToPx(8);
        row.setRowPadding(padding, 0, padding, 0);
        // The box is checked before its listener is attached, so the initial state is not written
        // back to settings.
        row.getCheckBox().setChecked(checked);
        row.getCheckBox().setId(id);
        row.getCheckBox().setOnCheckedChangeListener(this);
        list.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /** The name on the left, the control on the right, or across the rest of the row by weight. */
    private void addRow(String label, View control, float weight) {
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setMinimumHeight(host.menuHeight);
        int padding = host.dpToPx(8);
        row.setPadding(padding, 0, padding, 0);
        row.addView(createText(label, host.textSize, Color.WHITE), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        // With weight 0 the control keeps its own width and the label takes the rest. With weight
        // 1, as for the volume bar, label and control split the row evenly.
        row.addView(control, new LinearLayout.LayoutParams(weight > 0 ? 0 : LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, weight));
        list.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    private TextView createText(String text, float size, int color) {
        TextView view = new TextView(getContext());
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        view.setText(text);
        return view;
    }

    /** A text button in the style of the game's buttons. */
    static Button createButton(Context context, ThemeBase host, String text, int id, View.OnClickListener listener) {
        Button button = new Button(context);
        button.setBackgroundDrawable(new ButtonBackground(host, 0x40000000, 0x5f000000, 0x7f000000));
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.textSize);
        button.setText(text);
        button.setId(id);
        button.setFocusableInTouchMode(false);
        button.setOnClickListener(listener);
        return button;
    }

    /** Places the dialog window exactly over the game view, as the help page does. */
    static void placeOver(Dialog dialog, PyramidGameView view) {
        int[] location = new int[2];
        // Screen coordinates are used unless the host is full-screen only, where coordinates
        // within the window are used.
        if (!view.host.isFullScreenOnly())
            view.getLocationOnScreen(location);
        else
            view.getLocationInWindow(location);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = view.getWidth();
        params.height = view.getHeight();
        params.x = location[0];
        params.y = location[1];
        // Top-left gravity makes x and y offsets from the top-left corner, so the window takes the
        // view's exact position and size.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        // Touches outside the dialog's window go to the windows behind it instead of being held by
        // the dialog.
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        dialog.getWindow().setAttributes(params);
    }

    /** Lays the content out again for a new screen size. */
    public void updateLayout() {
        commandBar.setBackgroundDrawable(host.backgroundDrawable);
        placeOver(this, owner);
    }

    @Override
    protected void onStart() {
        // Placement runs each time the dialog starts, so the window follows the view's position
        // and size at that moment.
        placeOver(this, owner);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == 1) {
            dismiss();
            return;
        }
        String[] names = (String[]) view.getTag();
        // Steps the value and wraps after the last name. With six colour names, 5 becomes (5 + 1)
        // % 6 = 0. values[] and the button text change before the setting is written.
        int value = values[id - VARIANT] = (values[id - VARIANT] + 1) % names.length;
        ((Button) view).setText(names[value]);
        switch (id) {
        case VARIANT: settings.variant = value; break;
        case GOAL: settings.difficulty = value; break;
        case ORIENTATION: settings.orientation = value; break;
        case PILES: settings.pilesSide = value; break;
        case FACES: settings.faceStyle = value; break;
        case DETAIL: settings.detail = value; break;
        case BACK: settings.backStyle = value; break;
        // The theme is applied at once, and the bar and the game menu are repainted from the new
        // background and shadow colour, so the change shows while the dialog is open.
        case COLOR:
            host.applyTheme(value);
            commandBar.setBackgroundDrawable(host.backgroundDrawable);
            commandBar.setBarColor(host.shadowColor);
            owner.gameMenu.updateBackground();
            break;
        // Only STATUS_BAR reaches here: it is the last value-button id, and id 1 has already
        // returned above.
        default: host.applyStatusBar(value);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton box, boolean checked) {
        // Ids not listed leave the settings unchanged.
        switch (box.getId()) {
        case CLOCK: settings.clockOn = checked; break;
        case SOLVABLE: settings.solvableOnly = checked; break;
        case ANIMATIONS: settings.animations = checked; break;
        case SOUND: settings.soundOn = checked; break;
        case DONT_ASK: settings.dontAsk = checked; break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Progress 0..10 becomes 0.0..1.0 in tenths, so 7 gives 0.7. This runs for every change,
        // whether or not the user made it.
        settings.volume = progress / 10f;
    }

    /**
     * Nothing is needed when a drag begins or ends, since the volume is stored on each progress
     * change.
     */
    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every dismissal, whether from the Back button or any other close, and passes the
        // command bar along with item 201.
        owner.onMenuItemSelected(201, commandBar);
    }
}
