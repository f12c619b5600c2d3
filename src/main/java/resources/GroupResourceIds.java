/*
 * Two consecutive integer resource IDs held in mutable static fields.
 */
package resources;

public abstract class GroupResourceIds {
	public static int aboutText = 2131492865;
	public static int appName = 2131492866;
}
