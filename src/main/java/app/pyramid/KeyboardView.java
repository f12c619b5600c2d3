package app.pyramid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import localization.LocalizedStrings;
import ui.CardSize;
import ui.ThemeBase;
import widget.BorderDrawable;
import widget.ButtonBackground;
import widget.DefaultFocusLayout;
import widget.DrawerView;

public final class KeyboardView extends DefaultFocusLayout implements View.OnClickListener {
	/**
	 * Key ids are also the buttons' view ids and their icons' sprite-sheet positions, so changing
	 * a value moves its icon.
	 */
	private static final int KEY_NEW_GAME = 102, KEY_OPTIONS = 106, KEY_STATS = 107, KEY_HINT = 108,
			KEY_HELP = 109, KEY_UNDO = 118, KEY_REDO = 119, KEY_SOLUTION = 132;

	public KeyboardView(Context context, ThemeBase settings, DrawerView anim, PyramidGameView controller) {
		super(context);
		this.settings = settings;
		this.feedback = anim;
		this.host = controller;

		this.padding = settings.dpToPx(4);
		this.gap = settings.dpToPx(4);
		updateBackground();

		this.setGravity(Gravity.CENTER_VERTICAL);

		// ---- single-row keyboard

		Bitmap buttonIcons = settings.iconSheet;
		CardSize icoSize = settings.iconCellSize;
		LocalizedStrings strings = controller.getOptions().strings;
		String[] labels = new String[] { strings.newGameLabel(),
			strings.undoLabel(), strings.redoLabel(),
			strings.hintLabel(), strings.optionsLabel(),
			strings.statsLabel(),
			strings.helpLabel(), };
		int[] iconIndex = new int[] { KEY_NEW_GAME, KEY_UNDO, KEY_REDO, KEY_HINT, KEY_OPTIONS,
				KEY_STATS, KEY_HELP };
		// Only keys marked false here get the theme's styleView, and only in the single row. The
		// table keys are never styled.
		boolean[] nooverlay = new boolean[] { true, false, false, false, true, true,
				true };

		LinearLayout row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER_VERTICAL);

		for (int j=0; j < labels.length; j++) { // add keys
			View someButton = createKey(context, labels[j], buttonIcons, icoSize, iconIndex[j]);
			if (!nooverlay[j]) settings.styleView(someButton);
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.2f);
			// The redo slot later switches to the solution label, so its width is set to the wider
			// of the two to keep the row from reflowing. The solution key built here serves only
			// this measurement.
			if (iconIndex[j] == KEY_REDO) {
				someButton.measure(0, 0);
				int ww = someButton.getMeasuredWidth();

				View someLButton = createKey(context, strings.solutionLabel(), buttonIcons, icoSize, KEY_SOLUTION);
				someLButton.measure(0, 0);
				int wl = someLButton.getMeasuredWidth();

				int max = Math.max(ww, wl);
				p = new LinearLayout.LayoutParams(max, LinearLayout.LayoutParams.WRAP_CONTENT, 0.2f);
			}
			row.addView(someButton, p);
			// This must run after addView, because the button is found by the id createKey gave
			// it.
			View viewById = row.findViewById(iconIndex[j]);
			// Focus wraps: right from the last key goes to the first, and left from the first goes
			// to the last.
			viewById.setNextFocusRightId(iconIndex[((j+1)>=labels.length?0:j+1)]);
			int jm = j - 1; if (jm < 0) jm = labels.length - 1;
			viewById.setNextFocusLeftId(iconIndex[jm]);
			viewById.setNextFocusDownId(iconIndex[j]);
			viewById.setNextFocusUpId(65535);
		}

		View dummy = new View(context); // add margin
		dummy.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
		// The spacer is inserted at position 4, between hint and redo. Its weight of 1 takes the
		// spare width and pushes redo, exit and solve to the right end.
		row.addView(dummy, labels.length - 3);

		this.rowLayout = row;
		// ---- two-row table keyboard

		TableLayout tw = new TableLayout(context);
		tw.setStretchAllColumns(true);
		TableRow r1 = new TableRow(context);
		TableRow r2 = new TableRow(context);
		TableRow cr = r1;

		for (int j=0; j < labels.length; j++) { // add keys
			View someButton = createKey(context, labels[j], buttonIcons, icoSize, iconIndex[j]);
			TableRow.LayoutParams p = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			if (iconIndex[j] == KEY_REDO) {
				someButton.measure(0, 0);
				int ww = someButton.getMeasuredWidth();

				View someLButton = createKey(context, strings.solutionLabel(), buttonIcons, icoSize, KEY_SOLUTION);
				someLButton.measure(0, 0);
				int wl = someLButton.getMeasuredWidth();

				int max = Math.max(ww, wl);
				p = new TableRow.LayoutParams(max, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			cr.addView(someButton, p);
			// Keys 0-3 go in the first row and the other three in the second.
			cr = (j==3) ? r2 : cr; // break into two rows
		}

		dummy = new View(context); // add margin
		dummy.setLayoutParams(new TableRow.LayoutParams(0, 0, 1.0f));
		// This puts the spacer between exit and solve in the second row.
		r2.addView(dummy, 2);

		tw.addView(r1);
		tw.addView(r2);

		this.tableLayout = tw;

		setDefaultView(KEY_NEW_GAME);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		updatePadding();
	}

	private View createKey(Context context, String label, Bitmap buttonIcons, CardSize icoSize, int id) {
		ThemeBase settings = host.host;

		ButtonBackground background = new ButtonBackground(settings, 0, 0x5F000000, 0x7F000000);

		// On losing focus, a disabled key also becomes non-focusable, so keyboard navigation skips
		// it.
		KeyView key = new KeyView(context, new Button(context) {
			protected void onFocusChanged(
				boolean gainFocus,
				int direction,
				Rect previouslyFocusedRect) {
				super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
				if (!gainFocus) { // drop the pressed state when focus leaves
					setPressed(false);
					if (!isEnabled()) {
						setFocusable(false);
					}
				}
			}
			/** Cancels any pending press when the key gets disabled */
			public void setEnabled(boolean enabled) {
				if (!enabled) {
					cancelLongPress();
					setPressed(false);
				}
				super.setEnabled(enabled);
			}
		});

		Button entry = key.button;
		entry.setFocusable(true);
		entry.setFocusableInTouchMode(false);
		entry.setBackgroundDrawable(background);
		entry.setId(id);
		entry.setOnClickListener(this);
		entry.setSingleLine(false);

		key.setPadding(padding, padding, padding, padding);

		LinearLayout column = new LinearLayout(context);
		column.setPadding(gap, gap, gap, gap);
		column.setOrientation(LinearLayout.VERTICAL);
		column.setGravity(Gravity.CENTER_HORIZONTAL);

		// icon is cut from the sprite sheet, six icons per row, ids start at 100

		int index = id - 100;
		// KEY_SOLUTION 132 gives index 32, which is column 2, row 5. KEY_NEW_GAME 102 gives column 2,
		// row 0.
		int xx = index % 6, yy = index / 6;

		ViewGroup.LayoutParams tlp = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
		key.icon.setLayoutParams(tlp);
		key.icon.setImageBitmap(Bitmap.createBitmap(buttonIcons, xx
				* icoSize.width, yy * icoSize.height, icoSize.width, icoSize.height));

		TextView labelView = key.label;
		labelView.setTextColor(Color.WHITE);
		labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.textSize);
		labelView.setText(label.subSequence(0, label.length()));
		labelView.setSingleLine();

		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
		labelView.setLayoutParams(lp);

		column.addView(key.icon);
		column.addView(labelView);

	        // change the child's layout
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT);
		entry.setLayoutParams(flp);
		// The button goes in first and fills the frame. The icon and label column is added after
		// it, so it is drawn on top.
		key.addView(entry);

		flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT);
		column.setLayoutParams(flp);
		key.addView(column);
		return(key);
	}

	private void updateKey(KeyView key, String label, Bitmap buttonIcons, CardSize icoSize, int id) {
		int index = id - 100;
		int xx = index % 6, yy = index / 6;
		key.icon.setImageBitmap(Bitmap.createBitmap(buttonIcons, xx * icoSize.width, yy * icoSize.height, icoSize.width, icoSize.height));
		key.label.setText(label.subSequence(0, label.length()));
		// Changing the id also changes what onClick reports to the host.
		key.button.setId(id);
	}

	public void updateBackground() {
		BorderDrawable stroked = new BorderDrawable(10, false, true);

		PaintDrawable backer = new PaintDrawable(host.host.shadowColor);
		setBackgroundDrawable(new LayerDrawable(new Drawable[]{backer, stroked}));
	}

	public void updateState() {
		PuzzleGame gs = host.gameState;

		boolean t = (gs.getPhase() != 0);
		// Key fields stay null until the first onMeasure, hence the null checks. setEnabled is
		// called only when the state differs.
		if (hintKey != null && hintKey.isEnabled() != t)
			hintKey.setEnabled(t);

		t = gs.getPhase() != 0 && gs.peekUndo() != null;
		if (undoKey != null && undoKey.isEnabled() != t)
			undoKey.setEnabled(t);

		// The action key has four states. Phase 0 shows redo, disabled. A pending redo shows
		// redo, enabled. A false hasBit shows redo, disabled. Otherwise it shows solution,
		// enabled. Label and id are swapped only when they differ.
		if (actionKey!=null) {
			LocalizedStrings strings = host.getOptions().strings;

			if (gs.getPhase() == 0) {
				updateKey(actionKey, strings.redoLabel(), settings.iconSheet,
						settings.iconCellSize, KEY_REDO);
				actionKey.setEnabled(false);
			} else if (gs.peekRedo() != null) {
				if (actionKey.button.getId() != KEY_REDO)
					updateKey(actionKey, strings.redoLabel(), settings.iconSheet,
							settings.iconCellSize, KEY_REDO);
				actionKey.setEnabled(true);
			} else if (!gs.isSolvable(gs.getDeck().getNumber(),
					gs.getVariant())) {
				if (actionKey.button.getId() != KEY_REDO)
					updateKey(actionKey, strings.redoLabel(), settings.iconSheet,
							settings.iconCellSize, KEY_REDO);
				actionKey.setEnabled(false);
			} else {
				if (actionKey.button.getId() != KEY_SOLUTION)
					updateKey(actionKey, strings.solutionLabel(), settings.iconSheet,
							settings.iconCellSize, KEY_SOLUTION);
				actionKey.setEnabled(true);
			}
		}
	}

	public void updatePadding() {
		ThemeBase globals = host.host;
		if (globals.tvMode) {
			// Neither case adds top padding.
			rowLayout.setPadding(globals.marginX, 0, globals.marginX, globals.marginY);
			tableLayout.setPadding(globals.marginX, 0, globals.marginX, globals.marginY);
		} else {
			rowLayout.setPadding(0, 0, 0, 0);
			tableLayout.setPadding(0, 0, 0, 0);
		}
	}

	/** Closes the drawer that holds the keyboard. */
	public void hide() {
		feedback.closeDrawer();
	}

	/** ------------ Key click handling -------------------------- */

	public void onClick(View v) { // click Key views
		// Undo and redo leave the drawer open. Every other key closes it before the host handles
		// the id.
		switch (v.getId()) {
		case KEY_UNDO:
		case KEY_REDO: break;
		default: feedback.closeDrawer();
		};
		host.onMenuItemSelected(v.getId(), v);
	}

	/* onMeasure - uses the single row when it fits the available width,
	 * else the two-row table */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// --------- force measurement on row layout
		rowLayout.measure(0, 0);
		// measure(0, 0) passes an unspecified spec, which yields the row's natural width to
		// compare against the available width.
		int w = widthMeasureSpec;
		if (rowLayout.getMeasuredWidth() <= MeasureSpec.getSize(w)) {
			// Key references are taken again on each pass, from the layout about to be shown,
			// because both layouts hold their own keys with the same ids. Both the redo and
			// solution ids are checked, since the action key may carry either.
			for (int j = 0; j < rowLayout.getChildCount(); j++) {
				View buttonView = rowLayout.getChildAt(j);
				if (buttonView.findViewById(KEY_HINT)!=null)
					hintKey = buttonView;
				if (buttonView.findViewById(KEY_UNDO)!=null)
					undoKey = buttonView;
				if (buttonView.findViewById(KEY_REDO)!=null)
					actionKey = (KeyView) buttonView;
				if (buttonView.findViewById(KEY_SOLUTION)!=null)
					actionKey = (KeyView) buttonView;
			}
			if (getChildAt(0) != rowLayout) {
				// The InLayout variant removes children without requesting another layout while
				// measuring.
				removeAllViewsInLayout();
				addView(rowLayout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		} else {
			for (int j = 0; j < tableLayout.getChildCount(); j++) {
				TableRow tableRow = (TableRow) tableLayout.getChildAt(j);
				for (int i = 0; i < tableRow.getChildCount(); i++) {
					View buttonView = tableRow.getChildAt(i);
					if (buttonView.findViewById(KEY_HINT)!=null)
						hintKey = buttonView;
					if (buttonView.findViewById(KEY_UNDO)!=null)
						undoKey = buttonView;
					if (buttonView.findViewById(KEY_REDO)!=null)
						actionKey = (KeyView) buttonView;
					if (buttonView.findViewById(KEY_SOLUTION)!=null)
						actionKey = (KeyView) buttonView;
				}
			}
			if (getChildAt(0) != tableLayout) {
				removeAllViewsInLayout();
				addView(tableLayout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Refreshes the key states after each layout pass.
	 */
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// updateState runs after layout so it acts on the keys picked up in the last onMeasure.
		updateState();
	}

	private View hintKey, undoKey;
	private KeyView actionKey; // switches between two functions depending on game state
	private LinearLayout rowLayout;
	private TableLayout tableLayout;
	private final PyramidGameView host;
	private final ThemeBase settings;
	private final DrawerView feedback;
	private final int padding, gap;
}
