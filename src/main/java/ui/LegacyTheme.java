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
 * The theme before Android N: there is no multi-window mode, and views are drawn in software
 * layers, which keep a transparent web view transparent on old releases.
 */
public class LegacyTheme extends ThemeBase {
	public LegacyTheme (Activity activity, Timer timer, CardSize screenSize) {
		super(activity, timer, screenSize);
	}

	@Override
	public boolean isFullScreenOnly () {
		return false;
	}

	@Override
	public void styleView (View view) {
		view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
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
		return Bitmap.createBitmap(w, h, config);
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
