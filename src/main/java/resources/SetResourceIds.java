package resources;

public abstract class SetResourceIds {
	/**
	 * Consecutive IDs, 2131558408 through 2131558411, distinct from the other classes.
	 */
	public static int helpTheme = 2131558408;
	public static int windowedTheme = 2131558409;
	public static int fullScreenTheme = 2131558410;
	public static int defaultSet = 2131558411;
}
