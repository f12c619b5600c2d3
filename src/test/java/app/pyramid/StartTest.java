/*
 * Starts the app through the Harness and checks the first state the game shows: phase 0, the
 * drawer open with the KeyboardView in it, and the game view left as the only child of its parent.
 */
package app.pyramid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void logoTurnsIntoTheGameWithItsToolbarOpen () {
		Harness h = Harness.start();
		assertNotNull(h.view);
		assertEquals(0, h.view.gameState.getPhase());
		assertTrue(h.view.drawerView.isDrawerOpen());
		assertTrue(h.view.drawerView.getDrawer() instanceof KeyboardView);
		// The logo layer over the game view is gone after the first frame.
		assertEquals(1, ((android.view.ViewGroup) h.view.getParent()).getChildCount());
	}
}
