/*
 * Starts the game. onCreate sizes a theme for the display, shows a logo splash, picks one of two
 * random variants for the stats tracker and starts a consent request. About 200 ms later,
 * startGame decodes the main image and builds the game view, then hands it to the frame once at
 * least two seconds have passed. When the tracker accepts consent, idleTask is posted to show the
 * menu if the game is idle. Pause and resume pass through to the game view, and destroy ends the
 * whole process.
 */
package com.obvora.pyramid.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Random;
import java.util.Timer;

import frame.GameFrame;

import app.pyramid.PyramidGameView;

import k0.c_2;
import k0.d_2;
import k0.e_2;
import k0.f_2;

import resources.CoreResourceIds;
import resources.SetResourceIds;
import resources.StatsTracker;

import ui.CardSize;
import ui.LegacyTheme;
import ui.ModernTheme;
import ui.ThemeBase;

import widget.DrawerView;

public class Launcher extends Activity {
    private GameFrame gameFrame;
    private StatsTracker tracker;
	private ThemeBase theme;
	private PyramidGameView gameView;
	private DrawerView drawerView;
	private Bundle savedState;
	private Runnable idleTask;
	
	/* -- Custom Methods -------------------------------------------------- */
	private Bitmap loadBitmap (CardSize size, float maxSizeRatio) {
		// The HD image is chosen only for screen class 10, which ThemeBase gives when the short
		// side is over 900 px.
		int resId;
		if (theme.screenClass >= 10)
			resId = CoreResourceIds.main_image_hd;
		else
			resId = CoreResourceIds.main_image;
		
		Bitmap bm = theme.decodeStream(getResources().openRawResource(resId));
		
		// The image shrinks only when decodeSize is below its width, by the largest of 0.8, 0.75
		// and 0.5 that keeps the new width at or under decodeSize; below half, it drops to a third
		// in two steps. For example, a 1000-px image with an 800-px short side and ratio 0.95
		// gives 760, which fails 0.8 but passes 0.75, so the result is 750 px wide; a decodeSize
		// of 400 gives 500 and then 333.
		int decodeSize = (int)(Math.min(size.width, size.height) * maxSizeRatio);
		if (decodeSize < bm.getWidth() && decodeSize >= bm.getWidth() * 0.8f)
			bm = Bitmap.createScaledBitmap(bm, (int)(bm.getWidth() * 0.8f), (int)(bm.getHeight() * 0.8f), true);
		else if (decodeSize < bm.getWidth() && decodeSize >= bm.getWidth() * 0.75f)
			bm = Bitmap.createScaledBitmap(bm, (int)(bm.getWidth() * 0.75f), (int)(bm.getHeight() * 0.75f), true);
		else if (decodeSize < bm.getWidth() && decodeSize >= bm.getWidth() * 0.5f)
			bm = Bitmap.createScaledBitmap(bm, (int)(bm.getWidth() * 0.5f), (int)(bm.getHeight() * 0.5f), true);
		else if (decodeSize < bm.getWidth()) {
			Bitmap new_bm = Bitmap.createScaledBitmap(bm, (int)(bm.getWidth() * 0.5f), (int)(bm.getHeight() * 0.5f), true);
			bm = Bitmap.createScaledBitmap(new_bm, (int)(new_bm.getWidth() * 0.66666667f), (int)(new_bm.getHeight() * 0.66666667f), true);
		}
		
		return bm;
	}
	
	/**
	 * Runs when the consent request succeeds; the tracker is initialized and idleTask is posted
	 * only if applyConsent returns true.
	 */
	private void checkConsent (final c_2 consentInformation) {
		if (tracker.applyConsent(consentInformation, idleTask)) {
			tracker.initialize();
			drawerView.post(idleTask);
		}
	}
	
	/**
	 * Takes the same path as checkConsent, so a failed request can still initialize the tracker,
	 * then logs the error's two values joined by a colon.
	 */
	private void onConsentFailed (final c_2 consentInformation, e_2 formError) {
		if (tracker.applyConsent(consentInformation, idleTask)) {
			tracker.initialize();
			drawerView.post(idleTask);
		}
		Log.e("ConsentInfo", String.format("%s: %s", formError.a(), formError.b()));
	}
	
	public void startGame () {
		long t0 = System.currentTimeMillis();
		Bitmap bm = loadBitmap(theme.screenSize, 0.95f);
		gameView = new PyramidGameView(this, theme, drawerView, bm, savedState);
		System.gc();
		// Pads start-up to at least 2000 ms from entry: 700 ms of loading leaves a 1300 ms sleep,
		// while 2500 ms goes negative and is clamped to 0. An interrupted sleep is ignored.
		long sleep = 2000L - (System.currentTimeMillis() - t0);
		if (sleep <= 0)
			sleep = 0;
		try {
			Thread.sleep(sleep);
		}
		catch (Exception e) {}
		gameView.showGameMenu();
		gameFrame.setGLView(gameView);
	}
	
	
	/* -- Overrides ------------------------------------------------------- */
	@Override()
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFormat(PixelFormat.RGBA_8888);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		CardSize scaledSize = new CardSize(windowManager.getDefaultDisplay().getWidth(),
				windowManager.getDefaultDisplay().getHeight());
		
		// Android 7.0 (API 24) and later get ModernTheme; earlier versions get LegacyTheme.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
			theme = new ModernTheme(this, new Timer(), scaledSize);
		else
			theme = new LegacyTheme(this, new Timer(), scaledSize);
		
		// Determine if Fire TV or Android TV
		if (getPackageManager().hasSystemFeature("amazon.hardware.fire_tv") ||
				getPackageManager().hasSystemFeature("android.hardware.type.television") ||
				getPackageManager().hasSystemFeature("android.software.leanback"))
			theme.tvMode = true;
		
		// The logo is 206 by 32 dp, so with a dpScale of 2 it becomes 412 by 64 px; dpScale is the
		// theme's adjusted scale, not the raw density.
		Bitmap logo = Bitmap.createScaledBitmap(
				theme.decodeStream(getResources().openRawResource(CoreResourceIds.logo)),
				Math.round(206f * theme.dpScale), Math.round(32f * theme.dpScale), true);
		
		drawerView = new DrawerView(this, SetResourceIds.defaultSet, theme);
		
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setGravity(Gravity.CENTER);
		linearLayout.setBackgroundDrawable(theme.backgroundDrawable);
		ImageView image = new ImageView(this);
		image.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		image.setImageDrawable(theme.createDrawable(getResources(), logo));
		linearLayout.addView(image);
		drawerView.setContent(linearLayout);
		
		gameFrame = new GameFrame(this, theme);
		gameFrame.setBackgroundColor(Color.BLACK);
		
		// Randomly pick one of two variants
		Random random = new Random();
		// nextBoolean returns false about half the time, which makes version 1. The same value
		// drives both the tracker and the consent parameters below.
		int version = 0;
		if (!random.nextBoolean())
			++version;
		tracker = new StatsTracker(gameFrame, theme, version);
		
		drawerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		gameFrame.setContent(drawerView);
		setContentView(gameFrame);
		savedState = savedInstanceState;

		Runnable runnable = new Runnable() {
			@Override()
			public void run () {
				startGame();
			}
		};
		// postDelayed runs startGame on the UI thread after onCreate returns, with savedState
		// already stored for the game view.
		drawerView.postDelayed(runnable, 200L);

		// Must exist before the consent request below, whose callbacks pass it to the tracker. It
		// does nothing until startGame has built gameView.
		idleTask = new Runnable() {
			@Override()
			public void run() {
				if (gameView != null)
					gameView.showMenuIfIdle();
			}
		};

		final d_2.a_2 builder = new d_2.a_2();

		// Only variant 1 passes its DEVICE_IDS entry to the builder; variant 0 builds the
		// parameters with nothing added.
		switch (version) {
		case 1:
			builder.b(StatsTracker.DEVICE_IDS[version]);
		}

		final d_2 params = builder.a();
		final c_2 consentInformation = f_2.a(this);
		// The first callback leads to checkConsent and the second, which takes the error, to
		// onConsentFailed; both use the same consentInformation object.
		consentInformation.a(this, params, () -> checkConsent(consentInformation), (e_2 formError) -> onConsentFailed(consentInformation, formError));
	}
	
	@Override()
	protected void onDestroy () {
		if (tracker != null)
			tracker.destroy();
		super.onDestroy();
		if (gameView != null)
			gameView.releaseResources(true);
		// Killing the process makes the next launch start with fresh static state.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override()
	protected void onPause () {
		super.onPause();
		if (gameView != null)
			gameView.onPauseGame();
	}

	@Override()
	protected void onResume () {
		super.onResume();
		if (gameView != null)
			gameView.resumeGame();
	}

	@Override()
	protected void onSaveInstanceState (Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
