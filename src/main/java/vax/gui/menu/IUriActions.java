/*
 * Opens URIs, either from event names or directly.
 */
package vax.gui.menu;

public interface IUriActions
{
	void openURI(String eventName);
	boolean gdxNetOpenURI(String uri);
}
