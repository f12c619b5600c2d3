package app.pyramid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewRootImpl;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import localization.LocalizedStrings;

/** The help page from the toolbar's Help key, its Back button, links and About. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {
	@Test
	public void helpLoadsThePageStepsBackThenClosesAndShowsAbout () {
		Harness h = Harness.start();
		Dialog help = OptionsTest.open(h, 109);
		WebView web = (WebView) help.findViewById(62000);
		assertEquals("file:///android_asset/help_en.html", shadowOf(web).getLastLoadedUrl());
		// The shadow keeps no history of its own: the page, then a place in it that the user went to.
		shadowOf(web).pushEntryToHistory("file:///android_asset/help_en.html");
		shadowOf(web).pushEntryToHistory("file:///android_asset/help_en.html#goal");
		OptionsTest.click(help, 1, 1);
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertTrue(help.isShowing());
		OptionsTest.click(help, 1, 1);
		Harness.idle(100);
		assertFalse(help.isShowing());
		assertNull(h.view.currentDialog);

		help = OptionsTest.open(h, 109);
		OptionsTest.click(help, 11, 1);
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about != help && about.isShowing());
		assertEquals("Pyramid|Version 1.0||A solitaire card game.|", NewGameMenuTest.texts(about.getWindow().getDecorView()).replace('\n', '|'));
	}

	/** On a touch screen the system Back reaches the help's CommandBar, which closes it as its back button does. */
	@Test
	public void systemBackOnTheHelpClosesItAndATapOpensTheToolbar () {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		Harness h = Harness.start();
		Dialog help = OptionsTest.open(h, 109);
		ViewRootImpl root = help.getWindow().getDecorView().getViewRootImpl();
		root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Harness.idle(100);
		assertFalse(help.isShowing());
		assertNull(h.view.currentDialog);
		assertFalse(h.view.drawerView.isDrawerOpen());
		long t = SystemClock.uptimeMillis();
		h.view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 380, 0));
		h.view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 160, 380, 0));
		Harness.idle(1000);
		assertTrue(h.view.drawerView.isDrawerOpen());
	}

	/** The mail link starts a mail chooser, the privacy link the browser except on a TV; other links do nothing. */
	@Test
	public void helpLinksStartTheirIntents () {
		Harness h = Harness.start();
		WebView web = (WebView) OptionsTest.open(h, 109).findViewById(62000);
		WebViewClient client = shadowOf(web).getWebViewClient();
		ShadowActivity activity = shadowOf(h.controller.get());

		assertTrue(client.shouldOverrideUrlLoading(web, "mailto:support@cardgames.example?subject=x"));
		Intent chooser = activity.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:support@cardgames.example", mail.getDataString());
		assertEquals("Pyramid Solitaire feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		assertTrue(client.shouldOverrideUrlLoading(web, "http://www.cardgames.example/privacy"));
		Intent privacy = activity.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, privacy.getAction());
		assertEquals("http://www.cardgames.example/privacy", privacy.getDataString());

		assertTrue(client.shouldOverrideUrlLoading(web, "http://www.cardgames.example/other"));
		h.view.host.tvMode = true;
		assertFalse(client.shouldOverrideUrlLoading(web, "http://www.cardgames.example/privacy"));
		assertNull(activity.getNextStartedActivity());
	}

	/** Each language's help page is in the assets and names every toolbar key as the toolbar shows it, and its
	 * stats texts keep the markers that the dialogs fill. */
	@Test
	public void eachLanguageHasItsHelpPageAndMarkers () throws Exception {
		for (String language : new String[] {"en", "es", "bg"}) {
			LocalizedStrings strings = LocalizedStrings.forLanguage(language);
			assertEquals("file:///android_asset/help_" + language + ".html", strings.getHelpUrl());
			java.io.InputStream in = RuntimeEnvironment.getApplication().getAssets().open("help_" + language + ".html");
			String page = new String(in.readAllBytes(), "UTF-8");
			in.close();
			for (String key : new String[] {strings.newGameLabel(), strings.undoLabel(), strings.redoLabel(),
					strings.hintLabel(), strings.optionsLabel(), strings.statsLabel(), strings.helpLabel(), strings.solutionLabel()})
				assertTrue(language + " " + key, page.contains("<b>" + key + "</b>") || page.contains("<b>" + key + ":</b>"));
			assertTrue(strings.getStreakText(0).contains("\u0001") && strings.getStreakText(1).contains("\u0001"));
			assertTrue(strings.getClearStatsText().contains("\u0003"));
		}
	}
}
