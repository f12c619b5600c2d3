package localization;

/** English text. */
class EnglishStrings extends LocalizedStrings {
	private static final String LINK = "https://play.google.com/store/apps/details?id=com.obvora.pyramid.ads";

	public String newGameLabel() { return "New"; }
	public String undoLabel() { return "Undo"; }
	public String redoLabel() { return "Redo"; }
	public String hintLabel() { return "Hint"; }
	public String optionsLabel() { return "Options"; }
	public String statsLabel() { return "Stats"; }
	public String helpLabel() { return "Help"; }
	public String solutionLabel() { return "Solution"; }

	public String newRandomGameText() { return "New random game"; }
	public String chooseGameNumberText() { return "Choose game number"; }
	public String replayGameText() { return "Replay this game"; }
	public String endGameText() { return "End this game"; }
	public String exitText() { return "Exit"; }

	public String getFirstVariantName() { return "Classic"; }
	public String getSecondVariantName() { return "Row of Seven"; }
	public String getThirdVariantName() { return "Eight Piles"; }
	public String getResultText(int withTime) {
		return withTime == 1 ? "I solved Pyramid Solitaire (\u0003) in \u0001!" : "I solved Pyramid Solitaire (\u0003)!";
	}
	public String getTimeText(int form) { return "Your time: \u0002"; }
	public String getGameOverText() { return "Well done, you won!"; }
	public String getNewDealLabel() { return "New game"; }
	public String getNextDealLabel() { return "Next game"; }
	public String getShareLabel() { return "Share"; }
	public String getRateLabel() { return "Rate this game"; }

	public String getShareSubject() { return "My Pyramid Solitaire result"; }
	public String getShareText(int target) {
		switch (target) {
		case 0: return "\u0001 Game number \u0003. Can you beat it?";
		case 1: return "\u0001 Game #\u0003. Can you beat it? " + LINK;
		case 2: return "\u0001<br>Game number: \u0003<br><br>Try it yourself: <a href=\"" + LINK + "\">Pyramid Solitaire</a>";
		default: return "\u0001 Game number \u0003. Get the game: " + LINK;
		}
	}
	public String getShareLink(int target) { return LINK; }
	public String getSharePicture() { return "http://m.cardgames.example/pyramid/icon.png"; }
	public String getChooserTitle() { return "Send with"; }
	public String getFacebookLabel() { return "Facebook"; }
	public String getTwitterLabel() { return "Twitter"; }
	public String getMoreShareLabel() { return "More…"; }

	public String getSearchingText() { return "Looking for a solution…"; }
	public String getSolutionFoundText() { return "Solution found. Press Redo to play it move by move."; }
	public String getNoSolutionText() { return "No solution is known for this game."; }
	public String getConnectionErrorText() { return "Could not reach the server. Check your internet connection and try again."; }
	public String getSolutionConfirmText() { return "Show the solution for this game? The game restarts, and a game played with the solution does not count in the statistics."; }
	public String getCancelLabel() { return "Cancel"; }
	public String getShowSolutionLabel() { return "Show solution"; }

	public String getUpdateText() { return "A new version is available. Update now?"; }
	public String getMandatoryUpdateText() { return "This version is no longer supported. Please update to keep playing."; }
	public String getUpdateLabel() { return "Update"; }
	public String getLaterLabel() { return "Later"; }
	public String getExitLabel() { return "Exit"; }

	public String getAppOfferText() { return "Enjoying \u0002? Try our free \u0001 game too!"; }
	public String getInstallLabel() { return "Install"; }
	public String getNeverLabel() { return "No, thanks"; }
	public String getNotNowLabel() { return "Not now"; }
	public String getRateText() { return "If you enjoy \u0001, please take a moment to rate it. Thank you!"; }

	public String getNewGameConfirmText() { return "Start a new game? The game in progress will count as a loss."; }
	public String getQuitConfirmText() { return "End this game? It will count as a loss."; }
	public String getNotSolvableText() { return "This game cannot be solved."; }
	public String getNoMovesText() { return "There are no moves left."; }
	public String getChooseGameLabel() { return "Select"; }
	public String getRandomGameLabel() { return "Random game"; }
	public String getEndGameLabel() { return "End game"; }
	public String getPlayAnywayLabel() { return "Play it"; }
	public String getDontAskText() { return "Don't ask again"; }
	public String getDontAskHint() { return "Start and end games without this question"; }

	public String getHelpTitle() { return "Help"; }
	public String getHelpUrl() { return "file:///android_asset/help_en.html"; }
	public String getFeedbackSubject() { return "Pyramid Solitaire feedback"; }

	public String getOptionsTitle() { return "Options"; }
	public String getVariantLabel() { return "Game"; }
	public String getGoalLabel() { return "Goal"; }
	public String getGoalText(int difficulty) { return new String[] {"Clear the pyramid", "Remove all cards"}[difficulty]; }
	public String getClockLabel() { return "Show the clock"; }
	public String getSolvableLabel() { return "Solvable games only"; }
	public String getAnimationLabel() { return "Animations"; }
	public String getSoundLabel() { return "Sound"; }
	public String getVolumeLabel() { return "Volume"; }
	public String getOrientationLabel() { return "Screen orientation"; }
	public String getOrientationText(int orientation) { return new String[] {"Automatic", "Landscape", "Portrait"}[orientation]; }
	public String getPilesLabel() { return "Stock and waste"; }
	public String getPilesText(int side) { return new String[] {"Left", "Right"}[side]; }
	public String getFaceLabel() { return "Card faces"; }
	public String getFaceText(int style) { return new String[] {"Automatic", "Classic", "Alternative"}[style]; }
	public String getDetailLabel() { return "Court cards"; }
	public String getDetailText(int level) { return new String[] {"Simple", "Normal", "Detailed"}[level]; }
	public String getBackLabel() { return "Card back"; }
	public String getColorLabel() { return "Colour"; }
	public String getColorText(int theme) { return new String[] {"Green", "Yellow", "Blue", "Dark blue", "Purple", "Red"}[theme]; }
	public String getStatusBarLabel() { return "Status bar"; }
	public String getStatusBarText(int mode) { return new String[] {"Hidden", "In portrait", "Shown"}[mode]; }

	public String getStatsTitle() { return "Statistics"; }
	public String getWinsLabel() { return "Games won"; }
	public String getLossesLabel() { return "Games lost"; }
	public String getWinStreakLabel() { return "Longest winning streak"; }
	public String getLossStreakLabel() { return "Longest losing streak"; }
	public String getStreakLabel() { return "Current streak"; }
	public String getStreakText(int won) { return won == 1 ? "\u0001 won" : "\u0001 lost"; }
	public String getBestTimeLabel() { return "Best time"; }
	public String getAverageTimeLabel() { return "Average time"; }
	public String getClearStatsLabel() { return "Clear"; }
	public String getClearStatsText() { return "Clear the statistics of \u0003?"; }
}
