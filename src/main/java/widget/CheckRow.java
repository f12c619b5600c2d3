package widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import ui.ThemeBase;

/**
 * A row with a name and a check box, on the left or on the right of the name. A tap anywhere on
 * the row toggles the box. The row is no wider than the given width.
 */
public class CheckRow extends LinearLayout {
	private final CheckBox checkBox;
	private final boolean checkLeft;
	private final int maxWidth, gap;
	private View name;

	/**
	 * @param hasHint the name has a title and a hint line: the box is centred on both, else it
	 *            sits by the first line
	 */
	public CheckRow(Context context, ThemeBase theme, boolean checkLeft, boolean hasHint, float width) {
		super(context);
		this.checkLeft = checkLeft;
		this.maxWidth = (int) width;
		this.gap = theme.dpToPx(8);
		setOrientation(HORIZONTAL);
		setGravity(hasHint ? Gravity.CENTER_VERTICAL : Gravity.TOP);
		checkBox = new CheckBox(context);
		addView(checkBox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				checkBox.toggle();
			}
		});
	}

	public CheckBox getCheckBox() {
		return checkBox;
	}

	public void setRowPadding(int left, int top, int right, int bottom) {
		setPadding(left, top, right, bottom);
	}

	/** The name takes the width the box leaves, a gap away from the box */
	public void setName(View view) {
		if (name != null)
			removeView(name);
		name = view;
		LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
		if (checkLeft)
			params.leftMargin = gap;
		else
			params.rightMargin = gap;
		addView(view, checkLeft ? 1 : 0, params);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (maxWidth > 0 && (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				|| MeasureSpec.getSize(widthMeasureSpec) > maxWidth))
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
