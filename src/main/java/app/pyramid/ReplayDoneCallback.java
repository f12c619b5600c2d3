package app.pyramid;

import animation.Animator;

/**
 * Animation listener that finishes the move started by {@link ReplayCallback}:
 * it ends the move in the game state, refreshes both cells, updates focus,
 * redraws the board, saves the state and refreshes the view.
 */
class ReplayDoneCallback implements Animator.AnimationListener {
    final ReplayCallback replayCallback;

    ReplayDoneCallback(ReplayCallback replay) {
        replayCallback = replay;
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
     * sets focus, redraws the board, saves state and refreshes the view.
     *
     * @param anim the animator that ended
     */
    @Override
    public void onAnimationEnd(Animator anim) {
        // This ends the move that ReplayCallback began with beginMove(false). It runs once per
        // move, either after the pair drawing or directly with a null animator.
        replayCallback.gameView.gameState.endMove(false);
        replayCallback.gameView.board.invalidatePile(replayCallback.stackTable.midIndex);
        replayCallback.gameView.board.invalidatePile(replayCallback.stackTable.lastIndex);
        // Focus is shown only for control type 1.
        replayCallback.gameView.board.setFocused(replayCallback.gameView.getControlType() == 1);
        replayCallback.gameView.board.clear();
        // State is saved after the board is invalidated and before the view is refreshed.
        PyramidGameView.saveStateFor(replayCallback.gameView);
        PyramidGameView.refreshViewOf(replayCallback.gameView);
        replayCallback.gameView.gameMenu.updateState();
    }
}
