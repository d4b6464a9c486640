/*
 * Camera-mode action, driven by a menu event name.
 */
package vax.gui.menu;

public interface ICameraActions
{
	void setCameraMode(String eventName);
}
