/*
 * Menu switching actions, keyed by event-name strings.
 */
package vax.gui.menu;

public interface IMenuActions
{
	void changeCurrentMenuToLevelpack(String eventName);
	void changeCurrentMenu(String eventName, boolean fade);
}
