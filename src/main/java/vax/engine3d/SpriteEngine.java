/*
 * Contract for an engine that accepts sprites to add and remove.
 */
package vax.engine3d;

import vax.gui.GenericSprite;

public interface SpriteEngine
{

	 public void addSprite(GenericSprite sprite);
	 public void removeSprite(GenericSprite sprite);

}
