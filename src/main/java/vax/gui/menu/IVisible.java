package vax.gui.menu;

/**
 * An interface for menu elements that need to be visually updated a special way.
 */
public interface IVisible
{
	/**
	 * Updates the representation of this object.
	 * @return Whether the representation has updated successfully
	 */
	public boolean setVisible();
}
