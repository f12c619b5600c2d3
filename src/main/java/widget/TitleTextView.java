package widget;

import android.content.Context;
import android.widget.TextView;

/**
 * A title with a long and a short form: it shows the long one where it fits the width it is
 * given, else the short one.
 */
public class TitleTextView extends TextView {
	private String primary = "", secondary = "";

	public TitleTextView(Context context) {
		super(context);
		setSingleLine();
	}

	public void setLabels(String primary, String secondary) {
		this.primary = primary;
		this.secondary = secondary;
		setText(primary);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int room = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		String label = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				|| getPaint().measureText(primary) <= room ? primary : secondary;
		if (!label.contentEquals(getText()))
			setText(label);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
