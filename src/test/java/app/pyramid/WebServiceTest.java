/*
 * Starts GameServer.java as a separate java process, points the JVM's http proxy at its port, and
 * asserts on the lines that the process prints, which a daemon thread collects into served. Each
 * test builds the app through start(), which waits for the update check, and then drives menu
 * items, dialogs and touches while until() runs the main looper and gives the request threads real
 * time. The no-service test points the proxy at a port where nothing listens, so every request
 * fails. stopServer() kills the process and restores the proxy properties after each test.
 */
package app.pyramid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import localization.LocalizedStrings;
import resources.StatsTracker;
import reward.RewardManager;

/**
 * Show solution, the update check and the prompts' posts against the stand-in web service
 * (stubs/server/GameServer.java), which each test starts on a free port and reaches through the
 * JVM's proxy settings, as the app's URLs stay as they are.
 */
@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {
	/**
	 * Written by the reader thread and read by the test thread, so count() and field() lock on it.
	 */
	private final List<String> served = new ArrayList<String>();
	/**
	 * Stays null in the test that starts no server, so stopServer() skips destroy.
	 */
	private Process server;
	private Harness h;
	private PyramidGameView v;
	private LocalizedStrings text;

	// The proxy that the JVM was started with (the README's -Dserver.proxy), put back after each test.
	private static final String HOST = System.getProperty("http.proxyHost"), PORT = System.getProperty("http.proxyPort");

	@After
	public void stopServer () {
		if (server != null)
			server.destroy();
		if (HOST == null)
			System.clearProperty("http.proxyHost");
		else
			System.setProperty("http.proxyHost", HOST);
		if (PORT == null)
			System.clearProperty("http.proxyPort");
		else
			System.setProperty("http.proxyPort", PORT);
	}

	@Test
	public void showSolutionLoadsTheAnswerAndRedoPlaysItToAWinThatIsNotCounted () throws Exception {
		serve();
		start();
		// At the start the update check got "0": no dialog, the next check a week on.
		assertTrue(until(() -> nextCheck() > System.currentTimeMillis() + 6 * 86400000L));
		assertNull(dialog());
		deal(17);
		v.drawerView.openDrawer(true);
		Harness.idle(1000);
		View key = v.gameMenu.findViewById(132);
		assertTrue(key.isEnabled());
		key.performClick();
		assertEquals(text.getSolutionConfirmText(), text(dialog()));
		// Clicking view 32 in the confirm starts the request, and the searching text shows until
		// the answer arrives.
		click(32);
		assertEquals(text.getSearchingText(), text(dialog()));
		assertTrue(until(() -> text.getSolutionFoundText().equals(text(dialog()))));
		assertTrue(served.contains("solution asked: deal 17, variant 0, type 1"));
		// The served solution is loaded as 60 moves into the history.
		assertEquals(60, v.gameState.getHistory().size());
		dialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Selects item 119 once per frame while the game is still in phase 1, at most 60 times,
		// matching the 60 loaded moves. The result must be phase 3 with all 52 cards on stack 0.
		for (int i = 0; i < 60 && v.gameState.getPhase() == 1; i++) {
			v.onMenuItemSelected(119, null);
			h.frame();
		}
		assertEquals(3, v.gameState.getPhase());
		assertEquals(52, v.gameState.getBoard().getStack(0).size());
		// All eight Classic stats stay 0: a win reached through a loaded solution is not counted.
		assertEquals("[0, 0, 0, 0, 0, 0, 0, 0]", Arrays.toString(v.gameState.getStats(0)));
		assertNotNull(dialog());
		// postSolvableGames sends nothing after 2016.
		quiet();
		assertEquals(0, count("/solvable_games.jsp"));
	}

	@Test
	public void solutionRequestErrorPathsAndTheAdStep () throws Exception {
		serve();
		start();
		deal(18);
		// No stored solution: the service answers "0".
		v.onMenuItemSelected(32, null);
		assertTrue(until(() -> text.getNoSolutionText().equals(text(dialog()))));
		assertEquals(0, v.gameState.getHistory().size());
		dialog().dismiss();
		// An ad that is not watched to its end asks nothing.
		RewardManager.offer(false);
		v.onMenuItemSelected(32, null);
		Harness.idle(100);
		assertNull(dialog());
		// A watched ad asks as type 0.
		RewardManager.offer(true);
		v.onMenuItemSelected(32, null);
		assertTrue(until(() -> text.getNoSolutionText().equals(text(dialog()))));
		// Two requests so far, the one with no ad and the one after the watched ad, which is asked
		// as type 0.
		assertEquals(2, count("solution asked"));
		assertTrue(served.contains("solution asked: deal 18, variant 0, type 0"));
		dialog().dismiss();
		// Without the ad service no request is made.
		StatsTracker.getInstance().destroy();
		v.onMenuItemSelected(32, null);
		Harness.idle(100);
		assertEquals(text.getConnectionErrorText(), text(dialog()));
		assertEquals(2, count("solution asked"));
		assertEquals(1, v.gameState.getPhase());
	}

	@Test
	public void updateOfferedOpensTheDialogAndIsAskedOnceAWeek () throws Exception {
		// The update arguments follow the port and the solutions folder on the server's command
		// line; with "0" as the second argument the plain update text is shown, and with "1" the
		// mandatory one.
		serve("2.0", "0", "http://example.org/pyramid");
		start();
		assertTrue(until(() -> dialog() != null));
		assertEquals(text.getUpdateText(), text(dialog()));
		// The optional update dialog has no view 3, the exit that the mandatory one offers; here
		// view 1 closes it and view 2 opens the link.
		assertNull(dialog().findViewById(3));
		click(1);
		assertNull(dialog());
		// Started again within the week, the app asks nothing and shows the stored update.
		h.controller.pause().stop();
		start();
		assertTrue(until(() -> dialog() != null));
		assertEquals(1, count("checkupdate"));
		click(2);
		// The update key starts an ACTION_VIEW intent on the served link and, unlike the mandatory
		// exit, leaves the activity running.
		Intent intent = shadowOf(v.host.context).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://example.org/pyramid", intent.getDataString());
		assertFalse(v.host.context.isFinishing());
	}

	@Test
	public void updateLinkThatIsNeitherWebNorStoreIsNotOffered () throws Exception {
		// A link that is neither web nor store must give no dialog and must not set
		// updateAvailable in the preferences.
		serve("2.0", "0", "ftp://example.org/pyramid.apk");
		start();
		quiet();
		assertNull(dialog());
		assertFalse(v.host.context.getPreferences(Context.MODE_PRIVATE).getBoolean("updateAvailable", false));
	}

	@Test
	public void mandatoryUpdateLeavesOnlyExitOrUpdate () throws Exception {
		serve("2.0", "1", "http://example.org/pyramid");
		start();
		assertTrue(until(() -> dialog() != null));
		assertEquals(text.getMandatoryUpdateText(), text(dialog()));
		assertNull(dialog().findViewById(1));
		// Back does not close the mandatory dialog; only view 3 does, and it finishes the
		// activity.
		dialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertNotNull(dialog());
		click(3);
		assertTrue(v.host.context.isFinishing());
	}

	@Test
	public void promptAnswersArePosted () throws Exception {
		serve();
		start();
		v.getRateDialog().show();
		click(23);
		// Clicking view 23 in the rate prompt posts to /rate.jsp on a request thread, so until()
		// waits for the line.
		assertTrue(until(() -> count("/rate.jsp") == 1));
		v.getAppOfferDialog().show();
		click(4);
		assertTrue(until(() -> count("/campain/app.jsp") == 1));
		// "1 <time> <version> <answer> <bit count of time>": rated 1, app offer declined for good 2.
		assertEquals("1", field("/rate.jsp", 3));
		assertEquals("2", field("/campain/app.jsp", 3));
		// Field 2 of the posted form is the app's version.
		assertEquals(v.getVersion(), field("/rate.jsp", 2));
	}

	@Test
	public void withNoServiceEachRequestFailsIntoItsDialogAndPlayGoesOn () throws Exception {
		// freePort() closes its socket again, so nothing listens on that port and every request
		// fails to connect.
		proxy(freePort());
		// A mandatory update stored by an older version of the app is not shown when the check fails.
		RuntimeEnvironment.getApplication().getSharedPreferences("Launcher", Context.MODE_PRIVATE).edit()
				.putBoolean("updateAvailable", true).putBoolean("updateMandatory", true).putString("updateVersion", "2.0")
				.putString("updateURL", "http://example.org/pyramid").putInt("updateAppVersion", 0).commit();
		start();
		quiet();
		assertNull(dialog());
		// A failed check stores no next check time, so the preference reads as its default 0.
		assertEquals(0, nextCheck());
		deal(17);
		v.onMenuItemSelected(32, null);
		assertTrue(until(() -> text.getConnectionErrorText().equals(text(dialog()))));
		dialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		v.getRateDialog().show();
		click(1);
		assertNull(dialog());
		// Play still works with no service: the drag leaves two history entries.
		drag(25, 26);
		assertEquals(2, v.gameState.getHistory().size());
	}

	private void serve (String... update) throws Exception {
		int port = freePort();
		// Runs the server source file directly with the JDK's own java launcher, passing the port
		// and the solutions folder; the update arguments are appended after them.
		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"stubs/server/GameServer.java", "" + port, "src/test/resources/solutions"));
		cmd.addAll(Arrays.asList(update));
		// Merging stderr into stdout lets the single reader drain both, so the server's error
		// output is collected into served too.
		server = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		final BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
		// A daemon thread does not keep the JVM alive; its read ends with an exception or at end
		// of stream once destroy() kills the process, and either way the thread ends quietly.
		Thread reader = new Thread(() -> {
			try {
				for (String line; (line = out.readLine()) != null;)
					synchronized (served) {
						served.add(line);
					}
			} catch (Exception e) {
			}
		});
		reader.setDaemon(true);
		reader.start();
		// Polls up to 300 × 50 ms = 15 s for a line starting with "listening", then sets the proxy
		// whether or not that line came.
		for (int i = 0; i < 300 && count("listening") == 0; i++)
			Thread.sleep(50);
		proxy(port);
	}

	private static int freePort () throws Exception {
		// Port 0 lets the system pick a free port; the socket is closed on return so the server
		// can bind that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	private static void proxy (int port) {
		// These system properties send the http connections of the whole JVM through the server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port);
	}

	/** Starts the app and lets its update check end. */
	private void start () throws Exception {
		h = Harness.start();
		v = h.view;
		text = v.getOptions().strings;
		// Waits for the update check only when a server runs; without one, the test waits itself.
		if (server != null)
			until(() -> count("checkupdate") > 0);
	}

	/** Gives the request threads a second of real time. */
	private static void quiet () throws Exception {
		// The real sleep lets the request threads end, and idling then runs what they posted to
		// the main looper.
		Thread.sleep(1000);
		Harness.idle(100);
	}

	private long nextCheck () {
		// 0 when no check time has been stored.
		return v.host.context.getPreferences(Context.MODE_PRIVATE).getLong("updateCheckTime", 0);
	}

	private void deal (int number) {
		// The game number is set before item 405 and the click on view 502, and then 3 s of looper
		// time are idled.
		v.getOptions().gameNumber = number;
		v.onMenuItemSelected(405, null);
		click(502);
		h.frame();
		Harness.idle(3000);
	}

	private void drag (int from, int to) {
		int[] p = center(from), q = center(to);
		touch(MotionEvent.ACTION_DOWN, p);
		touch(MotionEvent.ACTION_MOVE, q);
		touch(MotionEvent.ACTION_UP, q);
		Harness.idle(2000);
	}

	private int[] center (int stack) {
		ui.Point p = v.board.createLabel(stack, false);
		// The label point is taken as the card's top-left corner, so half the card size gives its
		// centre.
		return new int[] { p.x + BoardRenderer.cardSize.width / 2, p.y + BoardRenderer.cardSize.height / 2 };
	}

	private void touch (int action, int[] p) {
		long t = android.os.SystemClock.uptimeMillis();
		// Down time and event time are the same, and the meta state is 0; idling after each event
		// lets its handling run.
		v.onTouchEvent(MotionEvent.obtain(t, t, action, p[0], p[1], 0));
		Harness.idle(20);
	}

	/** Lets the main looper and the request threads run until the condition holds, up to 10 s. */
	private static boolean until (BooleanSupplier condition) throws Exception {
		// Each round idles the looper 100 ms and tests the condition before a real 100 ms sleep,
		// so it returns as soon as the condition holds and gives up after 100 rounds.
		for (int i = 0; i < 100; i++) {
			Harness.idle(100);
			if (condition.getAsBoolean())
				return true;
			Thread.sleep(100);
		}
		return false;
	}

	private long count (String prefix) {
		synchronized (served) {
			// Counts the lines that start with the prefix.
			return served.stream().filter(line -> line.startsWith(prefix)).count();
		}
	}

	/** Field i of the form that the service printed for the path. */
	private String field (String path, int i) {
		synchronized (served) {
			// Uses the first line that starts with the path; get() throws NoSuchElementException
			// when no such line exists. The text after the first '=' is split on spaces, so in the
			// form "1 T V 1 N", field 3 is "1".
			String line = served.stream().filter(l -> l.startsWith(path)).findFirst().get();
			return line.substring(line.indexOf('=') + 1).split(" ")[i];
		}
	}

	private static Dialog dialog () {
		Dialog d = ShadowDialog.getLatestDialog();
		// The latest dialog only counts while it is showing, so a dismissed one reads as null.
		return d != null && d.isShowing() ? d : null;
	}

	private static void click (int id) {
		// Throws NullPointerException when no dialog is showing.
		dialog().findViewById(id).performClick();
		Harness.idle(100);
	}

	/** The dialog's first text. */
	private static String text (Dialog d) {
		// Harness.find returns the first TextView in the window's decor view; a null dialog gives
		// null.
		return d == null ? null : Harness.find(d.getWindow().getDecorView(), TextView.class).getText().toString();
	}
}
