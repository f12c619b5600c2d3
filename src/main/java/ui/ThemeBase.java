/*
 * Holds the sizing, colour and asset values shared across the UI, while subclasses supply bitmap
 * decoding, drawables, web views and scroll containers. The constructor measures the short screen
 * side, sorts the display into a screen class and a width bucket, and derives dpScale and from it
 * every padding and text size. It then loads the icon assets for the computed icon size and
 * restores the saved theme and status-bar mode. applyTheme and applyStatusBar save each choice to
 * the activity's preferences as they apply it, and setScreenSize refreshes the margins and
 * background after a rotation.
 */
package ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import java.io.InputStream;
import java.util.Timer;

import resources.CoreResourceIds;

import widget.ScrollContainer;

public abstract class ThemeBase {
	/**
	 * All three arrays are indexed by themeIndex and need six entries in the same order, so valid
	 * themes are 0 to 5; any other index throws ArrayIndexOutOfBoundsException in applyTheme.
	 */
	public static final int[] PRIMARY_COLORS = {0xff008000, 0xff808000, 0xff008080, 0xff000080, 0xff800080, 0xff800000};
	public static final int[] SECONDARY_COLORS = {0xbf006000, 0xbf606000, 0xbf006060, 0xbf101080, 0xbf800080, 0xbf800000};  
	public static final int[] SHADOW_COLORS= {0xdf006000, 0xdf505000, 0xdf005050, 0xdf202070, 0xdf700070, 0xdf700000};

	/**
	 * Sets every colour channel to 0 and keeps 38% of the source alpha, so an icon drawn through
	 * it becomes a black silhouette; an alpha of 255 comes out near 97.
	 */
	public static final ColorMatrixColorFilter ICON_FILTER = new ColorMatrixColorFilter(new float[] {
		0f,  0f,  0f,  0f, 0f,  // red
		0f,  0f,  0f,  0f, 0f,  // green
		0f,  0f,  0f,  0f, 0f,  // blue
		0f,  0f,  0f, .38f, 0f   // alpha
	});

	public final Activity context;
	public final Window window;
	public final Handler handler;
	public final Thread uiThread;
	public final Timer timer;
	public final CardSize screenSize;
	/**
	 * After the constructor, density is the display density scaled by widthDp over its bucket
	 * width, and dpScale is that value times 1, 1.25, 1.5 or 2, depending on the bucket.
	 */
	public float density, dpScale;
	public int densityDpi;
	public Bitmap background;
	public Drawable backgroundDrawable;
	public int themeIndex;
	/** Set on a TV: the edges get overscan margins and the share, rate and web links are hidden. */
	public boolean tvMode;
	
	public boolean ready;
	public final int menuWidth, menuHeight;
	public int widthDp;
	/**
	 * Ranges from 0 to 10 based on the short side in pixels.
	 */
	public final int screenClass;
	public int marginX, marginY;
	public final int smallPadding, largePadding, iconPadding, buttonPadding, textPadding;
	public final int lineWidth;
	public final Offset shadowOffset;
	public final int cellSpacing;
	public final Offset padding;
	public Bitmap iconSheet;
	public CardSize iconCellSize;
	public final Bitmap emptySlot, focusFrame, selectedFrame;
	public final int gridMargin, gridSpacing;
	public final int cornerRadius;
	public int primaryColor, secondaryColor, shadowColor;
	public int statusBarMode;
	public boolean hasStatusBar;
	/** Set by GameFrame when the window insets reach the game: the status bar and side bars overlap it. */
	public boolean applyInsets;
	public int statusBarHeight, sideInset;
	/** The width both side margins take from a full-width row. */
	public int sidePadding;
	public final float textSize, smallTextSize, labelTextSize;
	public final int webFontSize;
	public final int shadowRadius;
	public final int touchSlop;
	public final Metrics metrics;
	public int backgroundResourceId;
	public boolean confirmExitEnabled, confirmExit;

	public final int minAlpha = -0x80;
	public final int maxAlpha = -1; 
	public final int defaultColor = -0x10000;
	

	/* -- Abstract Methods --------------------------------------------------- */
	public abstract boolean isFullScreenOnly ();
	public abstract void styleView (View view);
	public abstract Bitmap decodeStream (InputStream is);
	public abstract Bitmap decodeResource (Resources res, int id);
	public abstract Bitmap createBitmap (int w, int h, Bitmap.Config config);
	public abstract BitmapDrawable createDrawable (Resources res, Bitmap bitmap);
	public abstract WebView createWebView (Context context);
	public abstract ScrollContainer createScrollContainer (Context context);


	/* -- Internal Methods --------------------------------------------------- */
	private void loadBackground () {
		int resId;
	    switch (themeIndex) {
	    default:
	    	resId = CoreResourceIds.logo_bg;
	    	break;
	    case 1:
	    	resId = CoreResourceIds.logo_bg_yellow;
	    	break;
	    case 2:
	    	resId = CoreResourceIds.logo_bg_blue;
	    	break;
	    case 3:
	    	resId = CoreResourceIds.logo_bg_dark_blue;
	    	break;
	    case 4:
	    	resId = CoreResourceIds.logo_bg_purple;
	    	break;
	    case 5:
	    	resId = CoreResourceIds.logo_bg_red;
	    	break;
	    }
		backgroundResourceId = resId;
		background = decodeStream(context.getResources().openRawResource(resId));

		BitmapDrawable bd = createDrawable(context.getResources(), background);
		bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0x0, 0x7f000000});
		gd.setGradientType(GradientDrawable.RADIAL_GRADIENT);
		gd.setGradientCenter(0.5f, 0.9f);
		gd.setGradientRadius(screenSize.height * 1.1f);
		backgroundDrawable = new LayerDrawable(new Drawable[] {bd, gd});
	}

	/* -- Custom Methods ----------------------------------------------------- */
	public int dpToPx (int dp) {
		return Math.round(dpScale * dp);
	}

	/**
	 * Any exception, such as a failed package lookup, makes this return null, so callers must
	 * handle a missing agent.
	 */
	public String getUserAgent () {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0); 
			return "Dalvik/" + System.getProperty("java.vm.version") + " (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + " Build/" + Build.ID + ")" + " " + context.getPackageName() + "/" + pi.versionName + " " + Build.MANUFACTURER + "/" + Build.BRAND;
		}
		catch (Exception e) {
			return null;
		}
	}

	
	/* -- Constructors ------------------------------------------------------- */
	public ThemeBase (Activity activity, Timer timer, CardSize screenSize) {
		this.context = activity;
		handler = new Handler();
		this.uiThread = Thread.currentThread();
		this.timer = timer;
		this.screenSize = new CardSize(screenSize.width, screenSize.height);
		this.window = activity.getWindow();
		density = dpScale = activity.getResources().getDisplayMetrics().density;
		densityDpi = 160;
		background = null;
		backgroundDrawable = null;
		themeIndex = -1;
		tvMode = false;
		ready = false;
		
		// Measure with the shorter side as height
		if (this.screenSize.height > this.screenSize.width) {
			int height = this.screenSize.height;
			this.screenSize.height = this.screenSize.width;
			this.screenSize.width = height;
		}

		// widthDp is the short side in dp; a density of 3 and a 1080-px short side give 360.
		widthDp = (int)(this.screenSize.height / density);
		// Metrics gets the short side. In the class table below, 720 by 1280 gives 8 because the
		// long side is over 1024, and 1080 by 1920 gives 10.
		metrics = new Metrics(this.screenSize.height);
		// Classify the screen by its short and long sides
		if (this.screenSize.height < 320)
			screenClass = this.screenSize.width > 320 ? 1 : 0;
		else if (this.screenSize.height < 480)
			screenClass = 2;
		else if (this.screenSize.height < 540)
			screenClass = 3;
		else if (this.screenSize.height < 600)
			screenClass = 5;
		else if (this.screenSize.height < 720)
			screenClass = this.screenSize.width > 800 ? 6 : 4;
		else if (this.screenSize.height <= 800)
			screenClass = this.screenSize.width > 1024 ? 8 : 7;
		else if (this.screenSize.height <= 900)
			screenClass = 9;
		else
			screenClass = 10;
		
		// Restore the actual orientation
		this.screenSize.width = screenSize.width;
		this.screenSize.height = screenSize.height;
		// Margins are 2.5% of each side in the real orientation: a width of 1080 gives 27, so
		// sidePadding is 54.
		marginX = (int)(0.025 * this.screenSize.width);
		marginY = (int)(0.025 * this.screenSize.height);
		sidePadding = 2 * marginX;
		
		int iconSize;
		// Each branch rounds widthDp to a bucket of 320, 480, 600 or 800 and folds the remainder
		// into density. For example, density 3 with widthDp 360 gives 3 × 360/320 = 3.375 for both
		// density and dpScale and an iconSize of 121. Density 2 with widthDp 600 gives scale 1,
		// iconSize 108 and dpScale 3.
		if (widthDp <= 360) {
			density *= widthDp / 320f;
			dpScale = density;
			widthDp = 320;
			iconSize = (int)(36f * density);
		}
		else if (widthDp <= 520) {
			density *= widthDp / 480f;
			dpScale = density * 1.25f;
			widthDp = 480;
			iconSize = (int)(dpScale * 36f);
		}
		else if (widthDp <= 660) {
			float scale = widthDp / 600f;
			// At density 1 the icon is exactly 54, whatever the scale.
			iconSize = (density == 1f ? 54 : (int)(54f * density * scale));
			density *= scale;
			dpScale = density * 1.5f;
			widthDp = 600;
		}
		else {
			float scale = widthDp / 800f;
			iconSize = (density == 1f ? 72 : (int)(72f * density * scale));
			density *= scale;
			dpScale = density * 2f;
			widthDp = 800;
		}

		smallPadding = Math.round(dpScale * 12f);
		largePadding = Math.round(dpScale * 25f);
		// Dividing by density leaves 15 times the bucket factor alone, so this is 15 px in the 320
		// bucket and 30 px in the 800 bucket on any display.
		iconPadding = Math.round(dpScale * 15f / density);
		buttonPadding = Math.round(dpScale * 20f);
		textPadding = Math.round(dpScale * 13f);
		lineWidth = Math.round(dpScale * 2f);
		shadowOffset = new Offset(0, Math.round(dpScale * 1f));
		menuWidth = Math.round(dpScale * 40f);
		menuHeight = Math.round(dpScale * 50f);
		cellSpacing = Math.round(dpScale * 10f);
		padding = new Offset(cellSpacing, cellSpacing);
		textSize = dpScale * 16f;
		smallTextSize = dpScale * 12f;
		labelTextSize = dpScale * 24f;
		// CSS pixels already carry the density, so web text grows by the bucket factor only.
		webFontSize = Math.round(16f * dpScale / density);
		shadowRadius = Math.round(dpScale * 2f);
		touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();

		// iconSize picks the asset set; sizes above 72 use the 144-px icon sheet with the 72-px
		// frames.
		if (iconSize <= 27) {
			iconSheet = decodeStream(activity.getResources().openRawResource(CoreResourceIds.cardback_24));
			iconCellSize = new CardSize(24, 24);
			emptySlot = decodeStream(activity.getResources().openRawResource(CoreResourceIds.emptyslot_24));
			focusFrame = decodeStream(activity.getResources().openRawResource(CoreResourceIds.focusbox_24));
			selectedFrame = decodeStream(activity.getResources().openRawResource(CoreResourceIds.selectedbox_24));
			gridMargin = 3;
			gridSpacing = 7;
			cornerRadius = 2;
		}
		else if (iconSize <= 36) {
			// Here and in the 24 and 54 tiers the sheet is used unscaled with fixed cells, so an
			// iconSize of 30 still gets 36-px cells.
			iconSheet = decodeStream(activity.getResources().openRawResource(CoreResourceIds.cardback_36));
			iconCellSize = new CardSize(36, 36);
			emptySlot = decodeStream(activity.getResources().openRawResource(CoreResourceIds.emptyslot_36));
			focusFrame = decodeStream(activity.getResources().openRawResource(CoreResourceIds.focusbox_36));
			selectedFrame = decodeStream(activity.getResources().openRawResource(CoreResourceIds.selectedbox_36));
			gridMargin = 4;
			gridSpacing = 10;
			cornerRadius = 2;
		}
		else if (iconSize <= 54) {
			iconSheet = decodeStream(activity.getResources().openRawResource(CoreResourceIds.cardback_54));
			iconCellSize = new CardSize(54, 54);
			emptySlot = decodeStream(activity.getResources().openRawResource(CoreResourceIds.emptyslot_54));
			focusFrame = decodeStream(activity.getResources().openRawResource(CoreResourceIds.focusbox_54));
			selectedFrame = decodeStream(activity.getResources().openRawResource(CoreResourceIds.selectedbox_54));
			gridMargin = 6;
			gridSpacing = 15;
			cornerRadius = 3;
		}
		else if (iconSize <= 72) {
			iconSheet = decodeStream(activity.getResources().openRawResource(CoreResourceIds.cardback_72));
			iconCellSize = new CardSize(iconSize, iconSize);
			// The integer division runs first, so each 72-px icon cell becomes exactly iconSize
			// wide, and any remainder past a multiple of 72 is dropped.
			if (iconSize != 72)
				iconSheet = Bitmap.createScaledBitmap(iconSheet, (iconSheet.getWidth() / 72) * iconSize, 
						(iconSheet.getHeight() / 72) * iconSize, true);
			emptySlot = decodeStream(activity.getResources().openRawResource(CoreResourceIds.emptyslot_72));
			focusFrame = decodeStream(activity.getResources().openRawResource(CoreResourceIds.focusbox_72));
			selectedFrame = decodeStream(activity.getResources().openRawResource(CoreResourceIds.selectedbox_72));
			gridMargin = 7;
			gridSpacing = 20;
			cornerRadius = 3;
		}
		else {
			iconSheet = decodeStream(activity.getResources().openRawResource(CoreResourceIds.cardback_144));
			// For example, iconSize 121 on a 1440-wide sheet gives 10 cells of 121, 1210 px in
			// all; the frames stay at their 72-px size.
			iconCellSize = new CardSize(iconSize, iconSize);
			if (iconSize != 144)
				iconSheet = Bitmap.createScaledBitmap(iconSheet, (iconSheet.getWidth() / 144) * iconSize, 
						(iconSheet.getHeight() / 144) * iconSize, true);
			emptySlot = decodeStream(activity.getResources().openRawResource(CoreResourceIds.emptyslot_72));
			focusFrame = decodeStream(activity.getResources().openRawResource(CoreResourceIds.focusbox_72));
			selectedFrame = decodeStream(activity.getResources().openRawResource(CoreResourceIds.selectedbox_72));
			gridMargin = 7;
			gridSpacing = 20;
			cornerRadius = 4;
		}

		// screenSize is back in its real orientation by now, which matters because the background
		// gradient and the portrait check in applyStatusBar both read it.
		loadTheme();
		loadStatusBar();
	}


	/* -- Custom Methods ----------------------------------------------------- */
	protected void loadTheme () {
		// Read from this activity's own preferences, defaulting to theme 0; applyTheme saves it
		// again.
		int themeIndex = context.getPreferences(Activity.MODE_PRIVATE).getInt("theme", 0);
	    applyTheme(themeIndex);
	}

	protected void loadStatusBar () {
		// Defaults to mode 1, which shows the status bar only in portrait.
		statusBarMode = context.getPreferences(Activity.MODE_PRIVATE).getInt("statusbar", 1);
		applyStatusBar(statusBarMode);
	}
	
	/**
	 * Mode 2, or a full-screen-only theme, clears FLAG_FULLSCREEN; mode 1 clears it in portrait
	 * and sets it in landscape; any other mode sets it. hasStatusBar is then read back from the
	 * window's flags, and commit writes the mode synchronously.
	 */
	public void applyStatusBar (int statusBarMode) {
		this.statusBarMode = statusBarMode;
		if (statusBarMode == 2 || isFullScreenOnly())
			window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		else if (statusBarMode == 1) {
			if (screenSize.width < screenSize.height)
				window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			else
				window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		else
			window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		hasStatusBar = (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;

	    SharedPreferences.Editor prefEditor = context.getPreferences(Activity.MODE_PRIVATE).edit();
	    prefEditor.putInt("statusbar", statusBarMode);
		prefEditor.commit();
	}

	public void applyTheme (int themeIndex) {
		this.themeIndex = themeIndex;
		SharedPreferences.Editor prefEditor = context.getPreferences(Activity.MODE_PRIVATE).edit();
		prefEditor.putInt("theme", themeIndex);
		prefEditor.commit();
		primaryColor = PRIMARY_COLORS[themeIndex];
		secondaryColor = SECONDARY_COLORS[themeIndex];
		shadowColor = SHADOW_COLORS[themeIndex];
		// loadBackground reads themeIndex and the current height, so both must be set before this
		// call.
		loadBackground();
	}
	
	public void setScreenSize (int width, int height) {
		// Only a real change of size forces a reload; a first call also reloads while there is no
		// background yet. Rotating 1080 by 1920 to 1920 by 1080 gives marginX 48 and sidePadding
		// 96, and in mode 1 hasStatusBar becomes false unless the theme is full-screen-only.
		boolean refresh = screenSize.width != width || screenSize.height != height;
		screenSize.width = width;
		screenSize.height = height;
		marginX = (int)(0.025 * screenSize.width);
		marginY = (int)(0.025 * screenSize.height);
		sidePadding = 2 * marginX;
		// The status bar follows the orientation as the game view sets it on a size change.
		hasStatusBar = statusBarMode == 2 || isFullScreenOnly() || (statusBarMode == 1 && width < height);
		if (background == null || refresh)
			loadTheme();
	}
}
