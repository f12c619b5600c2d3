package app.pyramid;

import animation.Animator;

/**
 * Animation listener for the first stage of a move on a pair of cells.
 * When it ends, the move is begun in the game state, both cells are refreshed,
 * and the pair is drawn again before {@link HintDoneCallback} finishes the move.
 */
class HintCallback implements Animator.AnimationListener {
    final PyramidGameView gameView;
    final StackTable stackTable;

    HintCallback(PyramidGameView pyramidGame, StackTable stackPair) {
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
     * Called when the animation ends. Begins the move, refreshes both cells and,
     * if the option is set, draws the pair; otherwise finishes at once.
     *
     * @param anim the animator that ended
     */
    @Override
    public void onAnimationEnd(Animator anim) {
        // The game state changes before both cells are refreshed; HintDoneCallback ends the move.
        gameView.gameState.beginMove(false);
        gameView.board.invalidatePile(stackTable.midIndex);
        gameView.board.invalidatePile(stackTable.lastIndex);
        Animator.AnimationListener callback = new HintDoneCallback(this);

        // Unlike ReplayCallback there is no phase check and no sound. Without the option the
        // finish runs at once with a null animator.
        if (PyramidGameView.getSettings(gameView).animations) {
            gameView.board.animateMove(stackTable.midIndex, stackTable.lastIndex, false, callback);
        } else
            callback.onAnimationEnd(null);
    }
}
