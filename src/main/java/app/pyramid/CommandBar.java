/*
 * Builds a vertical layout with a header row of icon buttons around a centered title, and a
 * content frame below that fills the rest. Each button is cut from the theme's icon sheet. A null
 * listener routes its clicks to this bar, which forwards the button id to the MenuListener given
 * to setCommandListener. firstButton and secondButton hold the last buttons added on each side,
 * and Back, Menu, focus entry and setContent's focus links all use them, so buttons are best added
 * before setContent. In TV mode the theme margins pad the row and the frame.
 */
package app.pyramid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import ui.CardSize;
import ui.ThemeBase;
import widget.BorderDrawable;
import widget.ButtonBackground;
import widget.ButtonFrame;
import widget.MenuListener;
import widget.ShadowDrawable;
import widget.TitleTextView;

/**
 * Command bar: a row of buttons around a title, above a content frame
 */
public class CommandBar extends LinearLayout implements View.OnClickListener
{
    /**
     * Set by each addLeftButton call; since left buttons are inserted at index 0, this is the
     * leftmost button. Back clicks it and focus falls back to it.
     */
    private Button firstButton;
    
    /**
     * Set by each addRightButton call, so it is the rightmost button; while it is still null,
     * addRightButton keeps the new cell's left padding.
     */
    private Button secondButton;
    
    private LinearLayout buttonRow;
    
    private FrameLayout contentFrame;
    
    private ThemeBase theme;
    
    /**
     * Null until setCommandListener is called; until then, clicks routed to this bar are dropped.
     */
    private MenuListener commandListener;
    
    public CommandBar (Context context, ThemeBase theme, 
    		String primaryButtonLogo)
    {
    	// Passes the same logo string as both title labels.
    	this (context, theme, primaryButtonLogo, primaryButtonLogo);
    }
    
    public CommandBar (Context context, ThemeBase theme, 
    		String primaryButtonLogo, String secondaryButtonLogo)
    {
    	super(context); 
    	this.theme = theme;
    	
		// Focusable so that onFocusChanged runs and can pass focus on to the content or the first
		// button.
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
    	this.setOrientation(LinearLayout.VERTICAL);
        
        // Top Button row
        buttonRow = new LinearLayout(context);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        buttonRow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        if (theme.tvMode) {
            buttonRow.setPadding(theme.marginX, theme.marginY, theme.marginX, 0);
        }
        // Theme shadow color under a BorderDrawable; setBarColor rebuilds this same two-layer
        // stack with another color.
        Drawable[] buttonRowLayer = new Drawable[] {
                        new PaintDrawable(theme.shadowColor),
                        new BorderDrawable(10, 
                                true, 
                                false)
        };
        LayerDrawable buttonRowDrawable = new LayerDrawable(buttonRowLayer);
        buttonRow.setBackgroundDrawable(buttonRowDrawable);
        
        // Title
        TitleTextView logoDecoration = new TitleTextView(context);
        logoDecoration.setTextColor(Color.WHITE);
        logoDecoration.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.theme.textSize);
        logoDecoration.setLabels(primaryButtonLogo, secondaryButtonLogo);
        logoDecoration.setTypeface(Typeface.DEFAULT);
        logoDecoration.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // Weight 1 lets the title take the free width, while buttons use weight 0. addLeftButton
        // inserts at index 0, left of the title. addRightButton appends, right of it.
        buttonRow.addView(logoDecoration, new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
        
        // Top button row
        buttonRow.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        addView(buttonRow);
        
        // Current page
        contentFrame = new FrameLayout(context);
        if (theme.tvMode) {
            contentFrame.setPadding(theme.marginX, 0, theme.marginX, theme.marginY);
        }
        // A 4 dp top-to-bottom shadow at alpha 192 of 255, set as the foreground so it draws over
        // whatever content is added.
        Drawable insetShadow = new ShadowDrawable(this.theme.dpToPx(4), GradientDrawable.Orientation.TOP_BOTTOM);
        insetShadow.setAlpha(192);
        contentFrame.setForeground(insetShadow);
        addView(contentFrame, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
    }

    /**
     * Replaces the whole row background, so the theme shadow color is no longer used afterwards.
     */
    public void setBarColor(final int color) {
        Drawable[] buttonRowLayer = new Drawable[] {
                new PaintDrawable(color),
                new BorderDrawable(10, true, false)
        };
        final LayerDrawable buttonRowDrawable = new LayerDrawable(buttonRowLayer);
        buttonRow.setBackgroundDrawable(buttonRowDrawable);
    }

    public Button addLeftButton(Context context, String command, int id, int flags,
            View.OnClickListener listener)
    {
        // Without a listener the click goes to onClick here, which reports the id to
        // commandListener.
        if (listener == null) {
            listener = this;
        }
        ViewGroup buttonCell = createButtonCell(context, command, 
        		theme.iconSheet, theme.iconCellSize, id, flags, listener);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0);
        // Index 0 places each new left button before the earlier ones and the title, so the last
        // one added ends up leftmost.
        buttonRow.addView(buttonCell, 0, params);
        return firstButton = (Button)buttonCell.getChildAt(0);
    }
    
    public Button addRightButton(Context context, String command, int id, int flags,
            View.OnClickListener listener)
    {
        if (listener == null) {
            listener = this;
        }
        ViewGroup buttonCell = createButtonCell(context, command,
        		theme.iconSheet, theme.iconCellSize, id, flags, listener);
        // From the second right button on, the left padding is dropped, so the gap to the previous
        // cell is only that cell's right padding.
        if (secondButton != null) {
            buttonCell.setPadding(0, buttonCell.getPaddingTop(), buttonCell.getPaddingRight(), buttonCell.getPaddingBottom());
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0);
        // No index, so the cell is appended after the title and any earlier right buttons.
        buttonRow.addView(buttonCell, params);
        return secondButton = (Button)buttonCell.getChildAt(0);
    }    
    
    public void addSpacer(Context context) {
        // Uses the same 4 dp frame padding and icon cell size as a button cell, so the spacer
        // takes up the width of one button.
        ViewGroup buttonCell = createSpacer(context, theme.iconCellSize);
        buttonCell.setLayoutParams(new LinearLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0));
        buttonRow.addView(buttonCell);
    }
    
    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event)
    {
        final int action = event.getAction();
        final int keyCode = event.getKeyCode();
        // Back presses the first button
        if (keyCode == KeyEvent.KEYCODE_BACK && firstButton != null) {
            // Down only shows the pressed state; the click fires on up, as with a touch press.
            // Every Back action is consumed while a left button exists.
            if (action == KeyEvent.ACTION_DOWN) {
                firstButton.setPressed(true);
            } else if (action == KeyEvent.ACTION_UP) {
                firstButton.setPressed(false);
                firstButton.performClick();
            }
            // When there is no left button, Back is not handled here and goes to super.
            return true;
        }
        // Menu moves the focus to the buttons
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Focus moves only on key up, but the down event is consumed as well, so nothing below
            // sees Menu.
            if (action == KeyEvent.ACTION_UP) {
                if (firstButton != null) {
                    firstButton.requestFocus();
                } else if (secondButton != null) {
                    secondButton.requestFocus();
                }
            }
            return true;
        }
        return super.dispatchKeyEventPreIme(event);
    }
    
    @Override
    public void onClick(View view)
    {
        if (commandListener != null) {
            // The id is the one that createButtonCell set on the button.
            commandListener.onMenuItemSelected(view.getId(), view);
        }
    }

    @Override
    protected void onFocusChanged(boolean hasFocus, 
            int direction, Rect previouslyFocusedRect)
    {
        // On gaining focus, this hands it to the content frame; if the frame is absent or takes no
        // focus, the first button gets it instead.
        if (hasFocus && (contentFrame != null ? !contentFrame.requestFocus() : true)) {
            if (firstButton != null)
                firstButton.requestFocus();
        }
    }
    
    public void setCommandListener(MenuListener listener) {
        this.commandListener = listener;
    }
    
    public void setContent(View view) {
        // Earlier content is not removed, so calling this again stacks another view in the frame.
        contentFrame.addView(view);
        final int viewId = view.getId();
        // Left, right and down all point back at the view itself, so directional focus leaves the
        // content only upward.
        view.setNextFocusLeftId(viewId);
        view.setNextFocusRightId(viewId);
        view.setNextFocusDownId(viewId);
        // Up leads to the first button, or to the second when there is no left button; each
        // existing button leads down to the view.
        if (firstButton != null) {
 	        view.setNextFocusUpId(firstButton.getId());
 	        firstButton.setNextFocusDownId(viewId);
        } else if (secondButton != null){
 	        view.setNextFocusUpId(secondButton.getId());              
        }
        if (secondButton != null) {
        	secondButton.setNextFocusDownId(viewId);
        }
    }
    
    private ViewGroup createSpacer(Context context, final CardSize cellSize) {
        final int padding = theme.dpToPx(4);
        final int contentPadding = theme.dpToPx(4);
        final ButtonFrame buttonFrame = new ButtonFrame(context);
        buttonFrame.setPadding(padding, padding, padding, padding);
        View spacer = new View(context);
        spacer.setPadding(contentPadding, contentPadding, contentPadding, contentPadding);
        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(cellSize.width, cellSize.height);
        spacer.setLayoutParams(lparams);
        buttonFrame.addView(spacer);
        return buttonFrame;
    }
    
    private ViewGroup createButtonCell(Context context, String command, Bitmap cellBitmap,
            final CardSize cellSize, int id, int flags, View.OnClickListener listener)
    {
    	final int padding = theme.dpToPx(4);
    	final int contentPadding = theme.dpToPx(4);
        final ButtonBackground buttonBackground = new ButtonBackground(theme, 
                        0, 
                        0x5F000000, 
                        0x7F000000);
        final ButtonFrame buttonFrame = new ButtonFrame(context);
        buttonFrame.setPadding(padding, padding, padding, padding);
        
        Button buttonSurface = new Button(context);
        buttonSurface.setFocusable(true);
        // Reachable by keys and D-pad but does not take focus on touch, so a single tap clicks it.
        buttonSurface.setFocusableInTouchMode(false);
        buttonSurface.setBackgroundDrawable(buttonBackground);
        // The id is also the command id reported by onClick.
        buttonSurface.setId(id);
        buttonSurface.setOnClickListener(listener);
        buttonSurface.setSingleLine(false); // Allow newlines
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setPadding(contentPadding, contentPadding, contentPadding, contentPadding);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        
        // The cell bitmap holds the button images in rows of six
        final int index = id - flags;
        final int col = index % 6;
        final int row = index / 6;
        ImageView logo = new ImageView(context);
        logo.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        logo.setImageBitmap(Bitmap.createBitmap(cellBitmap, col * cellSize.width, 
                        row * cellSize.height, cellSize.width, cellSize.height));
        linearLayout.addView(logo);
        
        // The button and the icon layout both fill the frame; the layout is added second, so the
        // icon draws over the button background.
        buttonSurface.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        buttonFrame.addView(buttonSurface);
        linearLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        buttonFrame.addView(linearLayout);
        return buttonFrame;
    }

}
