/*
 * Holds integer resource IDs as public static fields on an abstract class with no methods, so
 * other code reads each value directly by field name. Taken together the values fill 2131427328
 * through 2131427444 with each number used exactly once, though the order of declaration does not
 * follow numeric order. The fields are not final, so a write to one changes the value every later
 * reader sees.
 */
package resources;

public abstract class CoreResourceIds {
	/**
	 * Uppercase run: 2131427355 to 2131427380 in steps of one, with sound_drop taking the slot
	 * between resourceIdT and resourceIdV.
	 */
	public static int resourceIdA = 2131427355;
	public static int resourceIdB = 2131427356;
	public static int resourceIdC = 2131427357;
	public static int resourceIdD = 2131427358;
	public static int resourceIdE = 2131427359;
	public static int resourceIdF = 2131427360;
	public static int resourceIdG = 2131427361;
	public static int resourceIdH = 2131427362;
	public static int resourceIdI = 2131427363;
	public static int resourceIdJ = 2131427364;
	public static int resourceIdK = 2131427365;
	public static int resourceIdL = 2131427366;
	public static int resourceIdM = 2131427367;
	public static int resourceIdN = 2131427368;
	public static int resourceIdO = 2131427369;
	public static int resourceIdP = 2131427370;
	public static int resourceIdQ = 2131427371;
	public static int resourceIdR = 2131427372;
	public static int resourceIdS = 2131427373;
	public static int resourceIdT = 2131427374;
	/**
	 * Sound IDs are spread over the uppercase, lowercase and "0" runs, so no single numeric range
	 * covers only the sounds; this one sits at 2131427375.
	 */
	public static int sound_drop = 2131427375;
	public static int resourceIdV = 2131427376;
	public static int resourceIdW = 2131427377;
	public static int resourceIdX = 2131427378;
	public static int resourceIdY = 2131427379;
	public static int resourceIdZ = 2131427380;
	/**
	 * The lowercase run spans 2131427328 to 2131427354, but no lettered field holds 2131427343. So
	 * resourceIdLowerP is resourceIdLowerA + 16, not + 15; look IDs up by field rather than by
	 * offset.
	 */
	public static int resourceIdLowerA = 2131427328;
	/**
	 * The "0" fields continue straight after resourceIdZ, from 2131427381 for LowerA0 to
	 * 2131427395 for sound_win.
	 */
	public static int resourceIdLowerA0 = 2131427381;
	/**
	 * From here lowercase and "0" fields alternate line by line, and each adjacent pair differs by
	 * 53, for example 2131427382 − 2131427329 = 53 for resourceIdLowerB0 and resourceIdLowerB.
	 */
	public static int resourceIdLowerB = 2131427329;
	public static int resourceIdLowerB0 = 2131427382;
	public static int resourceIdLowerC = 2131427330;
	public static int resourceIdLowerC0 = 2131427383;
	public static int resourceIdLowerD = 2131427331;
	public static int resourceIdLowerD0 = 2131427384;
	public static int resourceIdLowerE = 2131427332;
	public static int resourceIdLowerE0 = 2131427385;
	public static int resourceIdLowerF = 2131427333;
	/**
	 * sound_move and sound_drop_after_pick hold the "0" slots 2131427386 and 2131427387, so
	 * resourceIdLowerF and resourceIdLowerG have no "0" partner field.
	 */
	public static int sound_move = 2131427386;
	public static int resourceIdLowerG = 2131427334;
	public static int sound_drop_after_pick = 2131427387;
	public static int resourceIdLowerH = 2131427335;
	public static int resourceIdLowerH0 = 2131427388;
	public static int resourceIdLowerI = 2131427336;
	public static int resourceIdLowerI0 = 2131427389;
	public static int resourceIdLowerJ = 2131427337;
	public static int resourceIdLowerJ0 = 2131427390;
	public static int resourceIdLowerK = 2131427338;
	public static int resourceIdLowerK0 = 2131427391;
	/**
	 * sound_remove and the three sound_deal fields take 2131427339 to 2131427342, the lowercase
	 * slots straight after resourceIdLowerK.
	 */
	public static int sound_remove = 2131427339;
	public static int resourceIdLowerL0 = 2131427392;
	public static int sound_deal_0 = 2131427340;
	public static int resourceIdLowerM0 = 2131427393;
	public static int sound_deal_1 = 2131427341;
	public static int resourceIdLowerN0 = 2131427394;
	public static int sound_deal_2 = 2131427342;
	public static int sound_win = 2131427395;
	public static int resourceIdLowerP = 2131427344;
	/**
	 * Five sound fields take 2131427345 to 2131427349, between resourceIdLowerP and
	 * resourceIdLowerV, so no resourceIdLowerQ to resourceIdLowerU fields exist.
	 */
	public static int sound_flip_after_pick = 2131427345;
	public static int sound_flip = 2131427346;
	public static int sound_turn = 2131427347;
	public static int sound_turn_after_pick = 2131427348;
	public static int sound_pick = 2131427349;
	public static int resourceIdLowerV = 2131427350;
	public static int resourceIdLowerW = 2131427351;
	public static int resourceIdLowerX = 2131427352;
	public static int resourceIdLowerY = 2131427353;
	public static int resourceIdLowerZ = 2131427354;
	/**
	 * The named raw resources take 2131427343, then run on from 2131427396.
	 */
	public static int main_image = 2131427343;
	public static int main_image_hd = 2131427396;
	public static int logo = 2131427397;
	public static int logo_bg = 2131427398;
	public static int logo_bg_yellow = 2131427399;
	public static int logo_bg_blue = 2131427400;
	public static int logo_bg_dark_blue = 2131427401;
	public static int logo_bg_purple = 2131427402;
	public static int logo_bg_red = 2131427403;
	/**
	 * Size-suffixed sets: cardback has five sizes reaching 144, while emptyslot, focusbox and
	 * selectedbox stop at 72 with four sizes each.
	 */
	public static int cardback_24 = 2131427404;
	public static int cardback_36 = 2131427405;
	public static int cardback_54 = 2131427406;
	public static int cardback_72 = 2131427407;
	public static int cardback_144 = 2131427408;
	public static int emptyslot_24 = 2131427409;
	public static int emptyslot_36 = 2131427410;
	public static int emptyslot_54 = 2131427411;
	public static int emptyslot_72 = 2131427412;
	public static int focusbox_24 = 2131427413;
	public static int focusbox_36 = 2131427414;
	public static int focusbox_54 = 2131427415;
	public static int focusbox_72 = 2131427416;
	public static int selectedbox_24 = 2131427417;
	public static int selectedbox_36 = 2131427418;
	public static int selectedbox_54 = 2131427419;
	public static int selectedbox_72 = 2131427420;
	/**
	 * The alternative card sets come in large and medium only; there is no altCardsSmall field.
	 */
	public static int cardsLarge = 2131427421;
	public static int cardsMedium = 2131427422;
	public static int cardsSmall = 2131427423;
	public static int altCardsLarge = 2131427424;
	public static int altCardsMedium = 2131427425;
	/**
	 * Detail IDs go by size and by level from 0 to 2, but the large and medium sets start at level
	 * 1 while the alt and small sets start at level 0.
	 */
	public static int largeDetail1 = 2131427426;
	public static int largeDetail2 = 2131427427;
	public static int altLargeDetail0 = 2131427428;
	public static int altLargeDetail1 = 2131427429;
	public static int altLargeDetail2 = 2131427430;
	public static int mediumDetail1 = 2131427431;
	public static int mediumDetail2 = 2131427432;
	public static int altMediumDetail0 = 2131427433;
	public static int altMediumDetail1 = 2131427434;
	public static int altMediumDetail2 = 2131427435;
	public static int smallDetail0 = 2131427436;
	public static int smallDetail1 = 2131427437;
	public static int smallDetail2 = 2131427438;
	/**
	 * Three primary and three secondary fields, each indexed 0 to 2, end the class at 2131427444.
	 */
	public static int primary_bits_variant_0 = 2131427439;
	public static int primary_bits_variant_1 = 2131427440;
	public static int primary_bits_variant_2 = 2131427441;
	public static int secondary_bits_variant_0 = 2131427442;
	public static int secondary_bits_variant_1 = 2131427443;
	public static int secondary_bits_variant_2 = 2131427444;
}
