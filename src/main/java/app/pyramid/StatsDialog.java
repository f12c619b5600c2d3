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
import android.widget.LinearLayout;
import android.widget.TextView;

import localization.LocalizedStrings;
import resources.SetResourceIds;
import ui.ThemeBase;
import widget.DialogFrame;
import widget.ScrollContainer;

/**
 * The statistics dialog (menu 107), laid over the game view like the help page: the stats of one
 * variant, at first the one in play; the variant button steps to the next. Clear empties the shown
 * variant's stats once the user confirms. Closing reports 301, which saves them with the game.
 */
public class StatsDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {
    static final int VARIANT = 2, CLEAR = 3, CONFIRM = 4, CANCEL = 5;

    private final PyramidGameView owner;
    private final ThemeBase host;
    private final LocalizedStrings strings;
    private final CommandBar commandBar;
    private final Button variantButton;
    private final TextView[] values = new TextView[7];
    private final String[] variantNames;
    private int variant;
    private Dialog confirmDialog;

    public StatsDialog(Context context, PyramidGameView owner) {
        super(context, SetResourceIds.helpTheme);
        this.owner = owner;
        host = owner.host;
        strings = owner.getOptions().strings;
        variant = owner.gameState.getVariant();
        variantNames = new String[] {strings.getFirstVariantName(), strings.getSecondVariantName(),
                strings.getThirdVariantName()};
        commandBar = new CommandBar(context, host, strings.getStatsTitle());
        commandBar.setBackgroundDrawable(host.backgroundDrawable);
        commandBar.addLeftButton(context, "", 1, 0, this);
        commandBar.addSpacer(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        int padding = host.dpToPx(8);
        list.setPadding(padding, padding, padding, padding);
        variantButton = OptionsDialog.createButton(context, host, "", VARIANT, this);
        list.addView(variantButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        String[] labels = {strings.getWinsLabel(), strings.getLossesLabel(), strings.getWinStreakLabel(),
                strings.getLossStreakLabel(), strings.getStreakLabel(), strings.getBestTimeLabel(),
                strings.getAverageTimeLabel()};
        for (int i = 0; i < labels.length; i++) {
            LinearLayout row = new LinearLayout(context);
            row.setMinimumHeight(host.menuHeight);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.addView(createText(labels[i]), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            row.addView(values[i] = createText(""));
            list.addView(row);
        }
        list.addView(OptionsDialog.createButton(context, host, strings.getClearStatsLabel(), CLEAR, this),
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ScrollContainer scroll = host.createScrollContainer(context);
        scroll.setId(62002);
        scroll.addView(list);
        commandBar.setContent(scroll);
        setContentView(commandBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setOnDismissListener(this);
        showStats();
    }

    private TextView createText(String text) {
        TextView view = new TextView(getContext());
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, host.textSize);
        view.setText(text);
        return view;
    }

    /**
     * The slots as PuzzleGame fills them: 0 wins, 1 losses, 2 and 3 the longest winning and losing
     * streaks, 4 the current streak (below 0 for losses), 5 the best time (0: none yet), 6 and 7
     * the total time and the count of the timed wins.
     */
    private void showStats() {
        long[] stats = owner.gameState.getStats(variant);
        variantButton.setText(variantNames[variant]);
        for (int i = 0; i < 4; i++)
            values[i].setText(String.valueOf(stats[i]));
        long streak = stats[4];
        values[4].setText(streak == 0 ? "0" : PyramidGameView.replaceFirstMatch(
                strings.getStreakText(streak > 0 ? 1 : 0), "\u0001", String.valueOf(Math.abs(streak))));
        values[5].setText(stats[5] > 0 ? AbstractScreen.formatTime((int) stats[5], false) : "-");
        values[6].setText(stats[7] > 0 ? AbstractScreen.formatTime((int) (stats[6] / stats[7]), false) : "-");
    }

    /** Asks before the shown variant's stats are cleared. */
    private Dialog createConfirmDialog() {
        boolean windowed = (host.window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
        Dialog dialog = new Dialog(getContext(), windowed ? SetResourceIds.windowedTheme : SetResourceIds.fullScreenTheme);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView message = createText(PyramidGameView.replaceFirstMatch(strings.getClearStatsText(), "\u0003", variantNames[variant]));
        message.setGravity(Gravity.CENTER);
        message.setPadding(host.padding.x, host.padding.y, host.padding.x, host.padding.y);
        layout.addView(message);
        LinearLayout buttons = new LinearLayout(getContext());
        buttons.addView(OptionsDialog.createButton(getContext(), host, strings.getCancelLabel(), CANCEL, this),
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(OptionsDialog.createButton(getContext(), host, strings.getClearStatsLabel(), CONFIRM, this),
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        DialogFrame frame = new DialogFrame(getContext(), host);
        frame.addView(layout);
        LinearLayout base = new LinearLayout(getContext());
        base.setGravity(Gravity.CENTER);
        base.addView(frame);
        dialog.setContentView(base);
        return dialog;
    }

    /** Lays the content out again for a new screen size. */
    public void updateLayout() {
        commandBar.setBackgroundDrawable(host.backgroundDrawable);
        OptionsDialog.placeOver(this, owner);
    }

    @Override
    protected void onStart() {
        OptionsDialog.placeOver(this, owner);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case VARIANT:
            variant = (variant + 1) % variantNames.length;
            showStats();
            break;
        case CLEAR:
            confirmDialog = createConfirmDialog();
            confirmDialog.show();
            break;
        case CONFIRM:
            owner.gameState.clearStats(variant);
            showStats();
            confirmDialog.dismiss();
            break;
        case CANCEL:
            confirmDialog.dismiss();
            break;
        default:
            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        owner.onMenuItemSelected(301, commandBar);
    }
}
