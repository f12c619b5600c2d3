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
	 * Some entries come in a no-argument form and a form taking boolean test1, boolean test2 or
	 * int duration. These parameter lists are part of every subclass's signatures, so changing one
	 * breaks each implementation.
	 */
	public abstract String localizedTextA();
	public abstract String localizedTextA1(boolean test1);
	public abstract String localizedTextB();
	public abstract String localizedTextB1(boolean test1);
	public abstract String localizedTextC();
	public abstract String localizedTextC1(boolean test1);
	public abstract String localizedTextD();
	public abstract String localizedTextD1(int duration);
	public abstract String localizedTextE();
	public abstract String localizedTextE1(boolean test1);
	public abstract String localizedTextF();
	public abstract String localizedTextF1();
	public abstract String localizedTextG();
	public abstract String localizedTextG1(boolean test1);
	public abstract String localizedTextH();
	public abstract String localizedTextH0(boolean test2);
	public abstract String localizedTextH1();
	public abstract String localizedTextI();
	public abstract String localizedTextI0(boolean test2);
	public abstract String localizedTextI1();
	public abstract String localizedTextJ();
	public abstract String localizedTextJ0(boolean test2);
	public abstract String localizedTextJ1(int duration);
	public abstract String localizedTextK();
	public abstract String localizedTextK0(boolean test2);
	public abstract String localizedTextK1();
	public abstract String localizedTextL();
	public abstract String localizedTextL0(boolean test2);
	public abstract String localizedTextL1();
	public abstract String localizedTextM();
	public abstract String localizedTextM0(boolean test2);
	public abstract String localizedTextM1();
	public abstract String localizedTextN();
	public abstract String localizedTextN0();
	public abstract String localizedTextN1();
	public abstract String localizedTextO();
	public abstract String localizedTextO0();
	public abstract String localizedTextO1();
	public abstract String localizedTextP();
	public abstract String localizedTextP0();
	public abstract String localizedTextP1();
	public abstract String localizedTextQ();
	public abstract String localizedTextQ0();
	public abstract String localizedTextQ1();
	public abstract String localizedTextR();
	public abstract String localizedTextR0();
	public abstract String localizedTextR1();
	public abstract String localizedTextS();
	public abstract String localizedTextS0();
	public abstract String localizedTextS1();
	public abstract String localizedTextT();
	public abstract String localizedTextT0();
	public abstract String localizedTextT1();
	public abstract String localizedTextU();
	public abstract String localizedTextU0();
	public abstract String localizedTextU1();
	public abstract String localizedTextV();
	public abstract String localizedTextV0();
	public abstract String localizedTextV1();
	public abstract String localizedTextW();
	public abstract String localizedTextW0();
	public abstract String localizedTextW1();
	public abstract String localizedTextX();
	public abstract String localizedTextX0();
	public abstract String localizedTextY();
	public abstract String localizedTextY0();
	public abstract String localizedTextZ();
	public abstract String localizedTextZ0();

	/**
	 * These declarations sit apart from their lettered siblings above, but declaration order has
	 * no effect on how the methods are called or resolved.
	 */
	public abstract String localizedTextA0();
	public abstract String localizedTextB0();
	public abstract String localizedTextC0();
	public abstract String localizedTextD0();
	public abstract String localizedTextE0();
	public abstract String localizedTextF0();
	public abstract String localizedTextG0();
	public abstract String localizedTextLowerA();
	public abstract String localizedTextLowerA0();
	public abstract String localizedTextLowerA1();
	public abstract String localizedTextLowerB();
	public abstract String localizedTextLowerB0();
	public abstract String localizedTextLowerB1();
	public abstract String localizedTextLowerC();
	public abstract String localizedTextLowerC0();
	public abstract String localizedTextLowerC1();
	public abstract String localizedTextLowerD();
	public abstract String localizedTextLowerD0();
	public abstract String localizedTextLowerD1();
	public abstract String localizedTextLowerE();
	public abstract String localizedTextLowerE0();
	public abstract String localizedTextLowerE1();
	public abstract String localizedTextLowerF();
	public abstract String localizedTextLowerF0();
	public abstract String localizedTextLowerF1();
	public abstract String localizedTextLowerG();
	public abstract String localizedTextLowerG0();
	public abstract String localizedTextLowerG1();
	public abstract String localizedTextLowerH();
	public abstract String localizedTextLowerH0();
	public abstract String localizedTextLowerH1();
	public abstract String localizedTextLowerI();
	public abstract String localizedTextLowerI0();
	public abstract String localizedTextLowerI1();
	public abstract String localizedTextLowerJ();
	public abstract String localizedTextLowerJ0();
	public abstract String localizedTextLowerJ1();
	public abstract String localizedTextLowerK();
	public abstract String localizedTextLowerK0();
	public abstract String localizedTextLowerK1();
	public abstract String localizedTextLowerL();
	public abstract String localizedTextLowerL0();
	public abstract String localizedTextLowerL1();
	public abstract String localizedTextLowerM();
	public abstract String localizedTextLowerM0();
	public abstract String localizedTextLowerM1();
	public abstract String localizedTextLowerN();
	public abstract String localizedTextLowerN0();
	public abstract String localizedTextLowerN1(int duration);
	public abstract String localizedTextLowerO();
	public abstract String localizedTextLowerO0();
	public abstract String localizedTextLowerO1();
	public abstract String localizedTextLowerP();
	public abstract String localizedTextLowerP0();
	public abstract String localizedTextLowerP1();
	public abstract String localizedTextLowerQ();
	public abstract String localizedTextLowerQ0();
	public abstract String localizedTextLowerQ1();
	public abstract String localizedTextLowerR();
	public abstract String localizedTextLowerR0();
	public abstract String localizedTextLowerR1();
	public abstract String localizedTextLowerS();
	public abstract String localizedTextLowerS0();
	public abstract String localizedTextLowerS1();
	public abstract String localizedTextLowerT();
	public abstract String localizedTextLowerT0();
	public abstract String localizedTextLowerT1();
	public abstract String localizedTextLowerU();
	public abstract String localizedTextLowerU0();
	public abstract String localizedTextLowerU1();
	public abstract String localizedTextLowerV();
	public abstract String localizedTextLowerV0();
	public abstract String localizedTextLowerV1();
	public abstract String localizedTextLowerW();
	public abstract String localizedTextLowerW0();
	public abstract String localizedTextLowerW1(int duration);
	public abstract String localizedTextLowerX();
	public abstract String localizedTextLowerX0();
	public abstract String localizedTextLowerX1(int duration);
	public abstract String localizedTextLowerY();
	public abstract String localizedTextLowerY0();
	public abstract String localizedTextLowerY1(boolean test1);
	public abstract String localizedTextLowerZ();
	public abstract String localizedTextLowerZ0();
	public abstract String localizedTextLowerZ1(boolean test1);
}
