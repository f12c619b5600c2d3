package app.pyramid;

import animation.Animator;

/**
 * Animation listener that finishes the move started by {@link AutoPlayCallback}:
 * it refreshes both cells, updates focus, redraws the board, saves the state,
 * refreshes the view and then the game menu.
 */
class AutoPlayDoneCallback implements Animator.AnimationListener {
    final AutoPlayCallback autoPlayCallback;

    AutoPlayDoneCallback(AutoPlayCallback autoPlay) {
        autoPlayCallback = autoPlay;
    }

    /**
     * Called when the animation begins. No-op.
     *
     * @param anim the animator that started
     */
    @Override
    public void onAnimationStart(Animator anim) {
    }

    /**
     * Called when the animation ends. Refreshes both cells, sets focus,
     * redraws the board, saves state and updates the menu.
     *
     * @param anim the animator that ended
     */
    @Override
    public void onAnimationEnd(Animator anim) {
        // No endMove here, because AutoPlayCallback already ended the move. lastIndex is refreshed
        // too, although the first stage refreshed only midIndex.
        autoPlayCallback.gameView.board.invalidatePile(autoPlayCallback.stackTable.midIndex);
        autoPlayCallback.gameView.board.invalidatePile(autoPlayCallback.stackTable.lastIndex);
        // Focus is shown only for control type 1.
        autoPlayCallback.gameView.board.setFocused(autoPlayCallback.gameView.getControlType() == 1);
        autoPlayCallback.gameView.board.clear();
        PyramidGameView.saveStateFor(autoPlayCallback.gameView);
        PyramidGameView.refreshViewOf(autoPlayCallback.gameView);
        // The menu is refreshed last, after the state is saved and the view refreshed.
        autoPlayCallback.gameView.gameMenu.updateState();
    }
}
