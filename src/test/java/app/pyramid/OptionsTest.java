package app.pyramid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;

import java.io.DataInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import resources.CoreResourceIds;

/** The options dialog, from the toolbar's Options key to the settings it applies and saves. */
@RunWith(RobolectricTestRunner.class)
public class OptionsTest {
	static Dialog open (Harness h, int key) {
		h.view.gameMenu.findViewById(key).performClick();
		Harness.idle(100);
		return ShadowDialog.getLatestDialog();
	}

	static void click (Dialog d, int id, int times) {
		for (int i = 0; i < times; i++)
			d.findViewById(id).performClick();
	}

	@Test
	public void optionsChangeTheVariantColourClockAndVolumeAndAreSaved () throws Exception {
		Harness h = Harness.start();
		Dialog d = open(h, 106);
		assertTrue(d instanceof OptionsDialog && d.isShowing());
		assertEquals("Classic", ((Button) d.findViewById(OptionsDialog.VARIANT)).getText().toString());
		click(d, OptionsDialog.VARIANT, 2);
		assertEquals("Eight Piles", ((Button) d.findViewById(OptionsDialog.VARIANT)).getText().toString());
		click(d, OptionsDialog.COLOR, 5);
		click(d, OptionsDialog.CLOCK, 1);
		((SeekBar) d.findViewById(OptionsDialog.VOLUME)).setProgress(3);
		click(d, 1, 1);
		Harness.idle(100);

		assertFalse(d.isShowing());
		assertNull(h.view.currentDialog);
		// The new variant deals its layout: no stock, eight piles of three.
		PuzzleGame game = h.view.gameState;
		assertEquals(2, game.getVariant());
		assertEquals(37, game.getBoard().stackCount);
		assertEquals(3, game.getBoard().getStack(36).size());
		assertFalse(game.isClockOn());
		// The red theme: the board's background image and the toolbar's colour.
		assertEquals(CoreResourceIds.logo_bg_red, h.view.host.backgroundResourceId);
		Drawable toolbar = ((LayerDrawable) h.view.gameMenu.getBackground()).getDrawable(0);
		assertEquals(ui.ThemeBase.SHADOW_COLORS[5], ((PaintDrawable) toolbar).getPaint().getColor());

		h.controller.pause();
		DataInputStream in = new DataInputStream(h.controller.get().openFileInput("PyramidStore"));
		Settings saved = new Settings();
		saved.readFrom(in, in.readInt());
		in.close();
		assertEquals(2, saved.variant);
		assertFalse(saved.clockOn);
		assertEquals(0.3f, saved.volume, 1e-6);
		assertEquals(5, h.controller.get().getPreferences(Activity.MODE_PRIVATE).getInt("theme", 0));
	}

	/**
	 * A game in play keeps its rules: a new variant and goal wait for the next deal, which "don't ask
	 * again" starts without the confirm dialog. Orientation, the piles' side and the status bar apply
	 * on closing.
	 */
	@Test
	public void aGameInPlayKeepsItsRulesTillTheNextDeal () {
		Harness h = Harness.start();
		h.view.onMenuItemSelected(402, null);
		// The deal's wave turns the cards over two frames.
		h.frame();
		h.frame();
		PuzzleGame game = h.view.gameState;
		assertEquals(1, game.getPhase());
		Dialog d = open(h, 106);
		click(d, OptionsDialog.VARIANT, 1);
		click(d, OptionsDialog.GOAL, 1);
		click(d, OptionsDialog.DONT_ASK, 1);
		click(d, OptionsDialog.ORIENTATION, 1);
		click(d, OptionsDialog.PILES, 1);
		click(d, OptionsDialog.STATUS_BAR, 2);
		// A new size keeps the dialog over the game view.
		h.view.layout(0, 0, 400, 300);
		assertEquals(400, d.getWindow().getAttributes().width);
		assertEquals(300, d.getWindow().getAttributes().height);
		d.dismiss();
		Harness.idle(100);
		assertEquals(0, game.getVariant());
		assertEquals(0, game.getDifficulty());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, h.controller.get().getRequestedOrientation());
		// Side 0 puts the stock left of the foundation.
		assertEquals(0, h.view.board.getSide());
		assertTrue(h.view.board.createLabel(game.getBoard().midIndex, false).x < h.view.board.createLabel(0, false).x);
		assertTrue((h.controller.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

		h.view.onMenuItemSelected(402, null);
		h.frame();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, game.getVariant());
		assertEquals(1, game.getDifficulty());
		assertEquals(1, game.getPhase());
	}
}
