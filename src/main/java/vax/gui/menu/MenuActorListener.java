package vax.gui.menu;

/**
 * Menu specific <tt>PointerListener</tt>, which handles events differently.
 */
public interface MenuActorListener
{
	/**
	 * Called when a menu actor fires an event.
	 * @param actor	the menu actor that fired the event.
	 */
	public void onPointerEvent(MenuActor actor);
}
