package localization;

/** Spanish text. */
class SpanishStrings extends LocalizedStrings {
	private static final String LINK = "https://play.google.com/store/apps/details?id=com.obvora.pyramid.ads";

	public String newGameLabel() { return "Nuevo"; }
	public String undoLabel() { return "Deshacer"; }
	public String redoLabel() { return "Rehacer"; }
	public String hintLabel() { return "Pista"; }
	public String optionsLabel() { return "Ajustes"; }
	public String statsLabel() { return "Estadísticas"; }
	public String helpLabel() { return "Ayuda"; }
	public String solutionLabel() { return "Solución"; }

	public String newRandomGameText() { return "Nueva partida al azar"; }
	public String chooseGameNumberText() { return "Elegir número de partida"; }
	public String replayGameText() { return "Repetir esta partida"; }
	public String endGameText() { return "Terminar esta partida"; }
	public String exitText() { return "Salir"; }

	public String getFirstVariantName() { return "Clásica"; }
	public String getSecondVariantName() { return "Fila de siete"; }
	public String getThirdVariantName() { return "Ocho montones"; }
	public String getResultText(int withTime) {
		return withTime == 1 ? "¡He resuelto el Solitario Pirámide (\u0003) en \u0001!" : "¡He resuelto el Solitario Pirámide (\u0003)!";
	}
	public String getTimeText(int form) { return "Tu tiempo: \u0002"; }
	public String getGameOverText() { return "¡Muy bien, has ganado!"; }
	public String getNewDealLabel() { return "Nueva partida"; }
	public String getNextDealLabel() { return "Siguiente partida"; }
	public String getShareLabel() { return "Compartir"; }
	public String getRateLabel() { return "Valorar el juego"; }

	public String getShareSubject() { return "Mi resultado en el Solitario Pirámide"; }
	public String getShareText(int target) {
		switch (target) {
		case 0: return "\u0001 Partida número \u0003. ¿Puedes superarlo?";
		case 1: return "\u0001 Partida n.º \u0003. ¿Puedes superarlo? " + LINK;
		case 2: return "\u0001<br>Partida número: \u0003<br><br>Pruébalo tú también: <a href=\"" + LINK + "\">Solitario Pirámide</a>";
		default: return "\u0001 Partida número \u0003. Consigue el juego: " + LINK;
		}
	}
	public String getShareLink(int target) { return LINK; }
	public String getSharePicture() { return "http://m.cardgames.example/pyramid/icon.png"; }
	public String getChooserTitle() { return "Enviar con"; }
	public String getFacebookLabel() { return "Facebook"; }
	public String getTwitterLabel() { return "Twitter"; }
	public String getMoreShareLabel() { return "Más…"; }

	public String getSearchingText() { return "Buscando una solución…"; }
	public String getSolutionFoundText() { return "Solución encontrada. Pulsa Rehacer para verla jugada a jugada."; }
	public String getNoSolutionText() { return "No se conoce ninguna solución para esta partida."; }
	public String getConnectionErrorText() { return "No se pudo conectar con el servidor. Comprueba tu conexión a internet e inténtalo de nuevo."; }
	public String getSolutionConfirmText() { return "¿Mostrar la solución de esta partida? La partida vuelve a empezar y, jugada con la solución, no cuenta en las estadísticas."; }
	public String getCancelLabel() { return "Cancelar"; }
	public String getShowSolutionLabel() { return "Ver solución"; }

	public String getUpdateText() { return "Hay una versión nueva. ¿Actualizar ahora?"; }
	public String getMandatoryUpdateText() { return "Esta versión ya no es compatible. Actualiza para seguir jugando."; }
	public String getUpdateLabel() { return "Actualizar"; }
	public String getLaterLabel() { return "Más tarde"; }
	public String getExitLabel() { return "Salir"; }

	public String getAppOfferText() { return "¿Te gusta \u0002? ¡Prueba también nuestro juego gratuito \u0001!"; }
	public String getInstallLabel() { return "Instalar"; }
	public String getNeverLabel() { return "No, gracias"; }
	public String getNotNowLabel() { return "Ahora no"; }
	public String getRateText() { return "Si te gusta \u0001, dedica un momento a valorarlo. ¡Gracias!"; }

	public String getNewGameConfirmText() { return "¿Empezar una partida nueva? La partida en curso contará como perdida."; }
	public String getQuitConfirmText() { return "¿Terminar esta partida? Contará como perdida."; }
	public String getNotSolvableText() { return "Esta partida no tiene solución."; }
	public String getNoMovesText() { return "No quedan movimientos."; }
	public String getChooseGameLabel() { return "Elegir"; }
	public String getRandomGameLabel() { return "Partida al azar"; }
	public String getEndGameLabel() { return "Terminar"; }
	public String getPlayAnywayLabel() { return "Jugarla"; }
	public String getDontAskText() { return "No volver a preguntar"; }
	public String getDontAskHint() { return "Empezar y terminar partidas sin esta pregunta"; }

	public String getHelpTitle() { return "Ayuda"; }
	public String getHelpUrl() { return "file:///android_asset/help_es.html"; }
	public String getFeedbackSubject() { return "Comentarios sobre el Solitario Pirámide"; }

	public String getOptionsTitle() { return "Opciones"; }
	public String getVariantLabel() { return "Juego"; }
	public String getGoalLabel() { return "Objetivo"; }
	public String getGoalText(int difficulty) { return new String[] {"Despejar la pirámide", "Quitar todas las cartas"}[difficulty]; }
	public String getClockLabel() { return "Mostrar el reloj"; }
	public String getSolvableLabel() { return "Solo partidas con solución"; }
	public String getAnimationLabel() { return "Animaciones"; }
	public String getSoundLabel() { return "Sonido"; }
	public String getVolumeLabel() { return "Volumen"; }
	public String getOrientationLabel() { return "Orientación de la pantalla"; }
	public String getOrientationText(int orientation) { return new String[] {"Automática", "Horizontal", "Vertical"}[orientation]; }
	public String getPilesLabel() { return "Mazo y descarte"; }
	public String getPilesText(int side) { return new String[] {"Izquierda", "Derecha"}[side]; }
	public String getFaceLabel() { return "Caras de las cartas"; }
	public String getFaceText(int style) { return new String[] {"Automáticas", "Clásicas", "Alternativas"}[style]; }
	public String getDetailLabel() { return "Figuras"; }
	public String getDetailText(int level) { return new String[] {"Sencillas", "Normales", "Detalladas"}[level]; }
	public String getBackLabel() { return "Reverso"; }
	public String getColorLabel() { return "Color"; }
	public String getColorText(int theme) { return new String[] {"Verde", "Amarillo", "Azul", "Azul oscuro", "Morado", "Rojo"}[theme]; }
	public String getStatusBarLabel() { return "Barra de estado"; }
	public String getStatusBarText(int mode) { return new String[] {"Oculta", "En vertical", "Visible"}[mode]; }

	public String getStatsTitle() { return "Estadísticas"; }
	public String getWinsLabel() { return "Partidas ganadas"; }
	public String getLossesLabel() { return "Partidas perdidas"; }
	public String getWinStreakLabel() { return "Racha más larga de victorias"; }
	public String getLossStreakLabel() { return "Racha más larga de derrotas"; }
	public String getStreakLabel() { return "Racha actual"; }
	public String getStreakText(int won) { return won == 1 ? "\u0001 ganadas" : "\u0001 perdidas"; }
	public String getBestTimeLabel() { return "Mejor tiempo"; }
	public String getAverageTimeLabel() { return "Tiempo medio"; }
	public String getClearStatsLabel() { return "Borrar"; }
	public String getClearStatsText() { return "¿Borrar las estadísticas de \u0003?"; }
}
