package app.pyramid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import localization.LocalizedStrings;

/** The system locale picks the texts, the help page and the resources. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
	static String texts (View v) {
		if (v instanceof TextView)
			return "[" + ((TextView) v).getText() + "]";
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	@Test
	public void theSystemLocalePicksSpanishOrBulgarian () throws Exception {
		String[][] cases = {
			{ "es", "[Nuevo][Deshacer][Rehacer][Pista][Ajustes][Estadísticas][Ayuda]", "Versión 1.0" },
			{ "bg", "[Нова][Отмени][Повтори][Съвет][Опции][Статистика][Помощ]", "Версия 1.0" } };
		for (String[] c : cases) {
			RuntimeEnvironment.setQualifiers(c[0]);
			Locale.setDefault(new Locale(c[0]));
			Harness h = Harness.start();
			assertTrue(texts(h.view.gameMenu).replace("[]", "").startsWith(c[1]));
			h.view.onMenuItemSelected(11, null); // About: the resources, with the version filled in
			Harness.idle(100);
			Dialog about = ShadowDialog.getLatestDialog();
			assertTrue(texts(about.getWindow().getDecorView()).contains(c[2]));
			about.dismiss();
			h.view.onMenuItemSelected(109, null);
			Harness.idle(100);
			WebView help = Harness.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
			assertEquals("file:///android_asset/help_" + c[0] + ".html", shadowOf(help).getLastLoadedUrl());
			h.controller.pause().stop().destroy(); // a locale change ends the activity
		}
	}

	/** Each text is written for each language and keeps the markers its callers fill in. */
	@Test
	public void spanishAndBulgarianHoldEveryTextWithItsMarkers () throws Exception {
		LocalizedStrings en = LocalizedStrings.forLanguage("en");
		List<String> same = Arrays.asList("getFacebookLabel", "getTwitterLabel", "getShareLink", "getSharePicture");
		for (String lang : new String[] { "es", "bg" }) {
			LocalizedStrings l = LocalizedStrings.forLanguage(lang);
			for (Method m : LocalizedStrings.class.getDeclaredMethods()) {
				if (!Modifier.isAbstract(m.getModifiers()))
					continue;
				for (int arg : new int[] { 0, 1, 2, 4 }) {
					Object[] args = m.getParameterCount() == 0 ? new Object[0] : new Object[] { arg };
					String a;
					try {
						a = (String) m.invoke(en, args);
					} catch (java.lang.reflect.InvocationTargetException outOfRange) {
						continue; // a value the English texts have no entry for
					}
					String b = (String) m.invoke(l, args);
					for (char marker = '\u0001'; marker <= '\u0003'; marker++)
						assertEquals(lang + " " + m.getName(), a.indexOf(marker) < 0, b.indexOf(marker) < 0);
					if (!same.contains(m.getName()))
						assertNotEquals(lang + " " + m.getName(), a, b);
				}
			}
			String page = l.getHelpUrl().replace("file:///android_asset/", "");
			assertTrue(RuntimeEnvironment.getApplication().getAssets().open(page).available() > 0);
		}
	}
}
