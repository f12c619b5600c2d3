package localization;

/** Bulgarian text. */
class BulgarianStrings extends LocalizedStrings {
	private static final String LINK = "https://play.google.com/store/apps/details?id=com.obvora.pyramid.ads";

	public String undoLabel() { return "Нова"; }
	public String clearLabel() { return "Отмени"; }
	public String shiftLabel() { return "Повтори"; }
	public String hintLabel() { return "Подсказка"; }
	public String redoLabel() { return "Настройки"; }
	public String exitLabel() { return "Статистика"; }
	public String solveLabel() { return "Помощ"; }
	public String commitLabel() { return "Решение"; }

	public String shuffleText() { return "Нова случайна игра"; }
	public String randomizeText() { return "Избор на номер на игра"; }
	public String newGameText() { return "Играй тази игра отново"; }
	public String cancelText() { return "Край на тази игра"; }
	public String completeText() { return "Изход"; }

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
	public String getShowSolutionLabel() { return "Покажи решението"; }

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
	public String getChooseGameLabel() { return "Избери игра"; }
	public String getRandomGameLabel() { return "Случайна игра"; }
	public String getEndGameLabel() { return "Прекрати"; }
	public String getPlayAnywayLabel() { return "Играй въпреки това"; }
	public String getDontAskText() { return "Не питай повече"; }
	public String getDontAskHint() { return "Започвай и прекратявай игри без този въпрос"; }

	public String getHelpTitle() { return "Помощ"; }
	public String getHelpUrl() { return "file:///android_asset/help_bg.html"; }
	public String getFeedbackSubject() { return "Мнение за пасианса Пирамида"; }
}
