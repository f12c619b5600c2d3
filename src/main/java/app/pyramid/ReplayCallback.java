package app.pyramid;

import animation.Animator;

/**
 * Animation listener for the first stage of a move on a pair of cells.
 * When it ends, the move is begun in the game state, both cells are refreshed,
 * and either the pair is drawn again or a sound is played before
 * {@link ReplayDoneCallback} finishes the move.
 */
class ReplayCallback implements Animator.AnimationListener {
    final PyramidGameView gameView;
    final StackTable stackTable;

    ReplayCallback(PyramidGameView pyramidGame, StackTable stackPair) {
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
     * if the option is set and the game is in phase 7, draws the pair; otherwise
     * plays sound 2 and finishes at once.
     *
     * @param anim the animator that ended
     */
    @Override
    public void onAnimationEnd(Animator anim) {
        // The game state changes first, and only then are both cells refreshed.
        gameView.gameState.beginMove(false);
        gameView.board.invalidatePile(stackTable.midIndex);
        gameView.board.invalidatePile(stackTable.lastIndex);
        int gamePhase = gameView.gameState.getPhase();
        Animator.AnimationListener callback = new ReplayDoneCallback(this);

        // The pair is drawn only when the animations option is set and the game is in phase 7.
        // Otherwise sound 2 plays and the finishing callback runs at once with a null animator.
        if (PyramidGameView.getSettings(gameView).animations && gamePhase == 7) {
            gameView.board.animateMove(stackTable.midIndex, stackTable.lastIndex, false, callback);
        } else {
            PyramidGameView.getSoundOf(gameView).playSound(2);
            callback.onAnimationEnd(null);
        }
    }
}
