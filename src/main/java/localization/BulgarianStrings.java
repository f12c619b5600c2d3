package localization;

/** Bulgarian text. */
class BulgarianStrings extends LocalizedStrings {
	private static final String LINK = "https://play.google.com/store/apps/details?id=com.obvora.pyramid.ads";

	public String newGameLabel() { return "Нова"; }
	public String undoLabel() { return "Отмени"; }
	public String redoLabel() { return "Повтори"; }
	public String hintLabel() { return "Съвет"; }
	public String optionsLabel() { return "Опции"; }
	public String statsLabel() { return "Статистика"; }
	public String helpLabel() { return "Помощ"; }
	public String solutionLabel() { return "Решение"; }

	public String newRandomGameText() { return "Нова случайна игра"; }
	public String chooseGameNumberText() { return "Избор на номер на игра"; }
	public String replayGameText() { return "Играй тази игра отново"; }
	public String endGameText() { return "Край на тази игра"; }
	public String exitText() { return "Изход"; }

	public String getFirstVariantName() { return "Класическа"; }
	public String getSecondVariantName() { return "Ред от седем"; }
	public String getThirdVariantName() { return "Осем купчини"; }
	public String getResultText(int withTime) {
		return withTime == 1 ? "Реших пасианса Пирамида (\u0003) за \u0001!" : "Реших пасианса Пирамида (\u0003)!";
	}
	public String getTimeText(int form) { return "Твоето време: \u0002"; }
	public String getGameOverText() { return "Браво, спечели!"; }
	public String getNewDealLabel() { return "Нова игра"; }
	public String getNextDealLabel() { return "Следваща игра"; }
	public String getShareLabel() { return "Сподели"; }
	public String getRateLabel() { return "Оцени играта"; }

	public String getShareSubject() { return "Моят резултат в пасианса Пирамида"; }
	public String getShareText(int target) {
		switch (target) {
		case 0: return "\u0001 Игра номер \u0003. Можеш ли по-добре?";
		case 1: return "\u0001 Игра № \u0003. Можеш ли по-добре? " + LINK;
		case 2: return "\u0001<br>Игра номер: \u0003<br><br>Опитай и ти: <a href=\"" + LINK + "\">Пасианс Пирамида</a>";
		default: return "\u0001 Игра номер \u0003. Изтегли играта: " + LINK;
		}
	}
	public String getShareLink(int target) { return LINK; }
	public String getSharePicture() { return "http://m.cardgames.example/pyramid/icon.png"; }
	public String getChooserTitle() { return "Изпрати чрез"; }
	public String getFacebookLabel() { return "Facebook"; }
	public String getTwitterLabel() { return "Twitter"; }
	public String getMoreShareLabel() { return "Още…"; }

	public String getSearchingText() { return "Търсене на решение…"; }
	public String getSolutionFoundText() { return "Решението е намерено. Натискай „Повтори“, за да го видиш ход по ход."; }
	public String getNoSolutionText() { return "За тази игра няма известно решение."; }
	public String getConnectionErrorText() { return "Няма връзка със сървъра. Провери интернет връзката си и опитай отново."; }
	public String getSolutionConfirmText() { return "Да се покаже ли решението на тази игра? Играта започва отначало и, изиграна с решението, не се брои в статистиката."; }
	public String getCancelLabel() { return "Отказ"; }
	public String getShowSolutionLabel() { return "Покажи"; }

	public String getUpdateText() { return "Има нова версия. Да се обнови ли сега?"; }
	public String getMandatoryUpdateText() { return "Тази версия вече не се поддържа. Обнови играта, за да продължиш."; }
	public String getUpdateLabel() { return "Обнови"; }
	public String getLaterLabel() { return "По-късно"; }
	public String getExitLabel() { return "Изход"; }

	public String getAppOfferText() { return "Харесва ли ти \u0002? Опитай и безплатната ни игра \u0001!"; }
	public String getInstallLabel() { return "Инсталирай"; }
	public String getNeverLabel() { return "Не, благодаря"; }
	public String getNotNowLabel() { return "Не сега"; }
	public String getRateText() { return "Ако \u0001 ти харесва, отдели минута да я оцениш. Благодарим!"; }

	public String getNewGameConfirmText() { return "Да започне ли нова игра? Текущата игра ще се брои за загубена."; }
	public String getQuitConfirmText() { return "Да се прекрати ли тази игра? Ще се брои за загубена."; }
	public String getNotSolvableText() { return "Тази игра няма решение."; }
	public String getNoMovesText() { return "Няма повече ходове."; }
	public String getChooseGameLabel() { return "Избор"; }
	public String getRandomGameLabel() { return "Случайна игра"; }
	public String getEndGameLabel() { return "Прекрати"; }
	public String getPlayAnywayLabel() { return "Играй"; }
	public String getDontAskText() { return "Не питай повече"; }
	public String getDontAskHint() { return "Започвай и прекратявай игри без този въпрос"; }

	public String getHelpTitle() { return "Помощ"; }
	public String getHelpUrl() { return "file:///android_asset/help_bg.html"; }
	public String getFeedbackSubject() { return "Мнение за пасианса Пирамида"; }

	public String getOptionsTitle() { return "Настройки"; }
	public String getVariantLabel() { return "Игра"; }
	public String getGoalLabel() { return "Цел"; }
	public String getGoalText(int difficulty) { return new String[] {"Изчисти пирамидата", "Махни всички карти"}[difficulty]; }
	public String getClockLabel() { return "Показвай часовника"; }
	public String getSolvableLabel() { return "Само игри с решение"; }
	public String getAnimationLabel() { return "Анимации"; }
	public String getSoundLabel() { return "Звук"; }
	public String getVolumeLabel() { return "Сила на звука"; }
	public String getOrientationLabel() { return "Ориентация на екрана"; }
	public String getOrientationText(int orientation) { return new String[] {"Автоматична", "Хоризонтална", "Вертикална"}[orientation]; }
	public String getPilesLabel() { return "Тесте и открита купчина"; }
	public String getPilesText(int side) { return new String[] {"Вляво", "Вдясно"}[side]; }
	public String getFaceLabel() { return "Лица на картите"; }
	public String getFaceText(int style) { return new String[] {"Автоматично", "Класически", "Алтернативни"}[style]; }
	public String getDetailLabel() { return "Фигури"; }
	public String getDetailText(int level) { return new String[] {"Прости", "Нормални", "Подробни"}[level]; }
	public String getBackLabel() { return "Гръб на картите"; }
	public String getColorLabel() { return "Цвят"; }
	public String getColorText(int theme) { return new String[] {"Зелен", "Жълт", "Син", "Тъмносин", "Лилав", "Червен"}[theme]; }
	public String getStatusBarLabel() { return "Лента на състоянието"; }
	public String getStatusBarText(int mode) { return new String[] {"Скрита", "Само вертикално", "Видима"}[mode]; }

	public String getStatsTitle() { return "Статистика"; }
	public String getWinsLabel() { return "Спечелени игри"; }
	public String getLossesLabel() { return "Загубени игри"; }
	public String getWinStreakLabel() { return "Най-дълга серия победи"; }
	public String getLossStreakLabel() { return "Най-дълга серия загуби"; }
	public String getStreakLabel() { return "Текуща серия"; }
	public String getStreakText(int won) { return won == 1 ? "\u0001 победи" : "\u0001 загуби"; }
	public String getBestTimeLabel() { return "Най-добро време"; }
	public String getAverageTimeLabel() { return "Средно време"; }
	public String getClearStatsLabel() { return "Изчисти"; }
	public String getClearStatsText() { return "Да се изчисти ли статистиката за \u0003?"; }
}
