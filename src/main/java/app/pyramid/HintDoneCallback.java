package app.pyramid;

import animation.Animator;

/**
 * Animation listener that finishes the move started by {@link HintCallback}:
 * it ends the move in the game state, refreshes both cells, updates focus,
 * redraws the board, saves the state, refreshes the view and then the game menu.
 */
class HintDoneCallback implements Animator.AnimationListener {
    final HintCallback hintCallback;

    HintDoneCallback(HintCallback hint) {
        hintCallback = hint;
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
     * Called when the animation ends. Ends the move, refreshes both cells,
     * sets focus, redraws the board, saves state and updates the menu.
     *
     * @param anim the animator that ended
     */
    @Override
    public void onAnimationEnd(Animator anim) {
        // Ends the move begun with beginMove(false) in HintCallback.
        hintCallback.gameView.gameState.endMove(false);
        hintCallback.gameView.board.invalidatePile(hintCallback.stackTable.midIndex);
        hintCallback.gameView.board.invalidatePile(hintCallback.stackTable.lastIndex);
        // Focus is shown only for control type 1.
        hintCallback.gameView.board.setFocused(hintCallback.gameView.getControlType() == 1);
        hintCallback.gameView.board.clear();
        PyramidGameView.saveStateFor(hintCallback.gameView);
        PyramidGameView.refreshViewOf(hintCallback.gameView);
        // The menu refresh comes last, after the state is saved and the view refreshed.
        hintCallback.gameView.gameMenu.updateState();
    }
}
