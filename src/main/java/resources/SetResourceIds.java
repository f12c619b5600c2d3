package resources;

public abstract class SetResourceIds {
	/**
	 * Three consecutive IDs, 2131558408 through 2131558410, distinct from the other classes.
	 */
	public static int resourceIdSetA = 2131558408;
	public static int resourceIdSetB = 2131558409;
	public static int resourceIdSetC = 2131558410;
}
