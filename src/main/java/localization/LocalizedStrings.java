package localization;

/**
 * Base type for per-language text. EnglishStrings, SpanishStrings and BulgarianStrings are
 * returned as this type, so each must implement every abstract method below. Adding or changing a
 * method here means updating all three.
 */
public abstract class LocalizedStrings {
	/**
	 * Picks the language by a case-sensitive prefix. "en-US" and "en_GB" select English, and
	 * "es-MX" selects Spanish. "EN", "ES" or any code without a listed prefix gets English too. A
	 * null code throws NullPointerException at the first check. Every call builds a new instance.
	 */
	public static LocalizedStrings forLanguage(String languageCode) {
		// No listed prefix is a prefix of another, so the order of these checks does not affect
		// the result. A new prefix that overlaps an existing one would make the first match win.
		if(languageCode.startsWith("en")) return new EnglishStrings();
		if(languageCode.startsWith("es")) return new SpanishStrings();
		if(languageCode.startsWith("bg")) return new BulgarianStrings();

		// Fallback for every code that matched none of the prefixes above.
		return new EnglishStrings();
	}

	/**
	 * Text that holds U+0001, U+0002 or U+0003 keeps them: the callers put the values in their
	 * place (times, variant names, deal numbers, app names).
	 */
	// Toolbar keys, labelled after the ids they carry in KeyboardView: 102 new game menu, 118 undo,
	// 119 redo, 108 hint, 106 options, 107 statistics, 109 help, 132 show solution.
	public abstract String newGameLabel();
	public abstract String undoLabel();
	public abstract String redoLabel();
	public abstract String hintLabel();
	public abstract String optionsLabel();
	public abstract String statsLabel();
	public abstract String helpLabel();
	public abstract String solutionLabel();

	// New game menu (MenuDialog): 402 random deal, 405 deal by number, 404 replay, 400 end, 403 leave.
	public abstract String newRandomGameText();
	public abstract String chooseGameNumberText();
	public abstract String replayGameText();
	public abstract String endGameText();
	public abstract String exitText();

	public abstract String getFirstVariantName();
	public abstract String getSecondVariantName();
	public abstract String getThirdVariantName();
	/** 1: the result with its time at U+0001; 0: without a time. The variant name goes at U+0003. */
	public abstract String getResultText(int withTime);
	/** The won game's time goes at U+0002. */
	public abstract String getTimeText(int form);
	public abstract String getGameOverText();
	public abstract String getNewDealLabel();
	public abstract String getNextDealLabel();
	public abstract String getShareLabel();
	public abstract String getRateLabel();

	public abstract String getShareSubject();
	/**
	 * By share target (0 Facebook, 1 Twitter, 2 mail as HTML, 4 any app): the result goes at
	 * U+0001, the deal number at U+0003.
	 */
	public abstract String getShareText(int target);
	public abstract String getShareLink(int target);
	public abstract String getSharePicture();
	public abstract String getChooserTitle();
	public abstract String getFacebookLabel();
	public abstract String getTwitterLabel();
	public abstract String getMoreShareLabel();

	public abstract String getSearchingText();
	public abstract String getSolutionFoundText();
	public abstract String getNoSolutionText();
	public abstract String getConnectionErrorText();
	public abstract String getSolutionConfirmText();
	public abstract String getCancelLabel();
	public abstract String getShowSolutionLabel();

	public abstract String getUpdateText();
	public abstract String getMandatoryUpdateText();
	public abstract String getUpdateLabel();
	public abstract String getLaterLabel();
	public abstract String getExitLabel();

	/** The offered game goes at U+0001, this app's name at U+0002. */
	public abstract String getAppOfferText();
	public abstract String getInstallLabel();
	public abstract String getNeverLabel();
	public abstract String getNotNowLabel();
	/** The app name goes at U+0001. */
	public abstract String getRateText();

	public abstract String getNewGameConfirmText();
	public abstract String getQuitConfirmText();
	public abstract String getNotSolvableText();
	public abstract String getNoMovesText();
	public abstract String getChooseGameLabel();
	public abstract String getRandomGameLabel();
	public abstract String getEndGameLabel();
	public abstract String getPlayAnywayLabel();
	public abstract String getDontAskText();
	public abstract String getDontAskHint();

	public abstract String getHelpTitle();
	/** The help page in assets for this language, shown in a WebView. */
	public abstract String getHelpUrl();
	public abstract String getFeedbackSubject();

	// Options dialog (106): each row's name, then the names of its values by the value they set.
	public abstract String getOptionsTitle();
	public abstract String getVariantLabel();
	public abstract String getGoalLabel();
	/** 0: the cleared pyramid wins, 1: all cards removed. */
	public abstract String getGoalText(int difficulty);
	public abstract String getClockLabel();
	public abstract String getSolvableLabel();
	public abstract String getAnimationLabel();
	public abstract String getSoundLabel();
	public abstract String getVolumeLabel();
	public abstract String getOrientationLabel();
	/** 0 follows the device, 1 landscape, 2 portrait. */
	public abstract String getOrientationText(int orientation);
	public abstract String getPilesLabel();
	/** The side of the stock and waste: 0 left, 1 right. */
	public abstract String getPilesText(int side);
	public abstract String getFaceLabel();
	/** 0 picks the card set by the card size, 1 the classic set, 2 the alternative set. */
	public abstract String getFaceText(int style);
	public abstract String getDetailLabel();
	/** The court card pictures, 0 to 2. */
	public abstract String getDetailText(int level);
	public abstract String getBackLabel();
	public abstract String getColorLabel();
	/** The six theme colours in ThemeBase's order. */
	public abstract String getColorText(int theme);
	public abstract String getStatusBarLabel();
	/** 0 hidden, 1 shown in portrait, 2 shown. */
	public abstract String getStatusBarText(int mode);

	// Statistics dialog (107)
	public abstract String getStatsTitle();
	public abstract String getWinsLabel();
	public abstract String getLossesLabel();
	public abstract String getWinStreakLabel();
	public abstract String getLossStreakLabel();
	public abstract String getStreakLabel();
	/** The streak's length goes at U+0001; 1: a winning streak, 0: a losing one. */
	public abstract String getStreakText(int won);
	public abstract String getBestTimeLabel();
	public abstract String getAverageTimeLabel();
	public abstract String getClearStatsLabel();
	/** The variant name goes at U+0003. */
	public abstract String getClearStatsText();
}
