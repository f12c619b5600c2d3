package ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;

import java.io.InputStream;
import java.util.Timer;

import widget.ScrollContainer;

/**
 * The theme from Android N on: a window in multi-window mode keeps its status bar, and views are
 * drawn in hardware layers.
 */
public class ModernTheme extends ThemeBase {
	public ModernTheme (Activity activity, Timer timer, CardSize screenSize) {
		super(activity, timer, screenSize);
	}

	@Override
	public boolean isFullScreenOnly () {
		// Called from the ThemeBase constructor: it reads only the activity.
		return context.isInMultiWindowMode();
	}

	@Override
	public void styleView (View view) {
		view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
	}

	@Override
	public Bitmap decodeStream (InputStream is) {
		return BitmapFactory.decodeStream(is);
	}

	@Override
	public Bitmap decodeResource (Resources res, int id) {
		// Sheets are cut at their stored pixel size, so no density scaling.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		return BitmapFactory.decodeResource(res, id, options);
	}

	@Override
	public Bitmap createBitmap (int w, int h, Bitmap.Config config) {
		return Bitmap.createBitmap(context.getResources().getDisplayMetrics(), w, h, config);
	}

	@Override
	public BitmapDrawable createDrawable (Resources res, Bitmap bitmap) {
		return new BitmapDrawable(res, bitmap);
	}

	@Override
	public WebView createWebView (Context context) {
		return new WebView(context);
	}

	@Override
	public ScrollContainer createScrollContainer (Context context) {
		return new ScrollContainer(context);
	}
}
