package app.pyramid;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import resources.CoreResourceIds;

/**
 * Plays the game sounds from a sound pool
 */
public class SoundPlayer {
	/** Sound states, remembering the last played sound type */
	private static final int STATE_DEAL				= 0;
	private static final int STATE_CLICK			= 1;
	private static final int STATE_MOVE				= 2;
	private static final int STATE_DRAG				= 3;
	private static final int STATE_DROP				= 4;
	private static final int STATE_REMOVE			= 5;
	private static final int STATE_FLIP				= 7;
	private static final int STATE_TURN				= 8;
	
	/** PyramidGameView that owns this class */
	private final PyramidGameView view;
	/** Settings holding the sound switch and volume */
	private final Settings settings;

	/** The sound pool for game events */
	private final SoundPool soundPool;

    /** Sound id array for the sound pool */
	private final int[][] soundIds;
	
	/** The current state, for the finite state machine around sound transitions */
	private int state;
	
	/**
	 * Loads thirteen sounds, one per row of soundIds. playSound picks rows by fixed index, so the
	 * load order must match the indexes used there. Playback starts from STATE_MOVE.
	 */
	public SoundPlayer(final Context context, final PyramidGameView view, final Settings settings) {
		this.view = view;
		this.settings = settings;
		// Up to 16 streams can play at once on the music stream.
		soundPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 0);
		
		soundIds = new int[][] { 
				new int[] { soundPool.load(context, CoreResourceIds.sound_deal_0, 1) },
				new int[] { soundPool.load(context, CoreResourceIds.sound_pick, 1) },
				new int[] { soundPool.load(context, CoreResourceIds.sound_move, 1) },
				new int[] { soundPool.load(context, CoreResourceIds.sound_drop, 1) },
				new int[] { soundPool.load(context, CoreResourceIds.sound_drop_after_pick, 1) },
				new int[] { soundPool.load(context, CoreResourceIds.sound_remove, 1) },
				new int[] { soundPool.load(context, CoreResourceIds.sound_win, 1) },
				new int[] { soundPool.load(context, CoreResourceIds.sound_flip, 1) },
				new int[] { soundPool.load(context, CoreResourceIds.sound_flip_after_pick, 1) },
				new int[] { soundPool.load(context, CoreResourceIds.sound_deal_1, 1) },
				new int[] { soundPool.load(context, CoreResourceIds.sound_deal_2, 1) },
				new int[] { soundPool.load(context, CoreResourceIds.sound_turn, 1) },
				new int[] { soundPool.load(context, CoreResourceIds.sound_turn_after_pick, 1) }
		};
		state = STATE_MOVE;
	}

	/**
	 * Release the sound pool
	 */
	public void release() {
	    soundPool.release();
	}
	
	/**
	 * Play a sound
	 * @param type the sound type, 0 to 8
	 */
	public void playSound(final int type) {
	    int soundId = 0;
		// The previous state decides which sample plays and whether any plays at all.
		switch (type) {
		case 0:
			if (view.gameState.getVariant() == 0) {
				soundId = soundIds[0][0];
			} else if (view.gameState.getVariant() == 1) {
				soundId = soundIds[9][0];
			} else {
				soundId = soundIds[10][0];
			}
			state = STATE_DEAL;
			break;
		case 1:
			// A click after a drag only updates the state
			if (state == STATE_DRAG) {
				state = STATE_CLICK;
				return;
			}
			soundId = soundIds[1][0];
			state = STATE_CLICK;
			break;
		case 2:
			soundId = soundIds[2][0];
			state = STATE_MOVE;
			break;
		case 3:
			// A repeated drag plays nothing and keeps the state, so a burst of type 3
			// calls sounds once.
			if (state == STATE_DRAG) {
				return;
			}
			soundId = soundIds[1][0];
			state = STATE_DRAG;
			break;
		case 4:
			if (view.getControlType() == 0 && view.getStateOnKeyDown() == 2) {
				soundId = soundIds[1][0];
			} else if (state != STATE_CLICK && state != STATE_DRAG) {
				soundId = soundIds[3][0];
			} else {
				soundId = soundIds[4][0];
			}
			state = STATE_DROP;
			break;
		case 5:
			// Remove sounds once until some other type changes the state.
			if (state == STATE_REMOVE) {
				return;
			}
			soundId = soundIds[5][0];
			state = STATE_REMOVE;
			break;
		case 6:
			soundId = soundIds[6][0];
			state = STATE_MOVE;
			break;
		case 7:
			if (state != STATE_DRAG && state != STATE_CLICK) {
				soundId = soundIds[7][0];
			} else {
				soundId = soundIds[8][0];
			}
			state = STATE_FLIP;
			break;
		case 8:
			if (state != STATE_DRAG && state != STATE_CLICK) {
				soundId = soundIds[11][0];
			} else {
				soundId = soundIds[12][0];
			}
			state = STATE_TURN;
			break;
		// Unknown types play nothing and reset the state to STATE_MOVE.
		default:
			state = STATE_MOVE;
			return;
		}	
		
		// The state above is updated even when nothing is played. A sound plays only when soundOn
		// is set and volume is above zero. That value is used as both the left and right
		// volume, with priority 1, no loop and normal rate.
		if (settings.soundOn) {
			final float volume = settings.volume;
			if (volume > 0.0f) {
			    soundPool.play(soundId, volume, volume, 1, 0, 1.0f);			
			}
		}
	}

}
