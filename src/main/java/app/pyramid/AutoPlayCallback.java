package app.pyramid;

import animation.Animator;

/**
 * Animation listener for the first stage of a single-cell move.
 * When it ends, the move is ended in the game state, the cell is refreshed,
 * and the cell is drawn again before {@link AutoPlayDoneCallback} finishes.
 */
class AutoPlayCallback implements Animator.AnimationListener {
    final PyramidGameView gameView;
    final StackTable stackTable;

    AutoPlayCallback(PyramidGameView pyramidGame, StackTable stackPair) {
        gameView = pyramidGame;
        stackTable = stackPair;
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
     * Called when the animation ends. Ends the move, refreshes the cell and,
     * if the option is set, draws it again; otherwise finishes at once.
     *
     * @param anim the animator that ended
     */
    @Override
    public void onAnimationEnd(Animator anim) {
        // Passes true, whereas the pair callbacks pass false to both beginMove and endMove.
        gameView.gameState.endMove(true);
        gameView.board.invalidatePile(stackTable.midIndex);
        Animator.AnimationListener callback = new AutoPlayDoneCallback(this);

        if (PyramidGameView.getSettings(gameView).animations) {
            // Both indices are midIndex, so only that one cell is drawn.
            gameView.board.animateMove(stackTable.midIndex, stackTable.midIndex, true, callback);
        } else
            callback.onAnimationEnd(null);

    }
}
