/*
 * Union of the camera, level, menu and URI action interfaces.
 */
package vax.gui.menu;

public interface IGameActions extends ICameraActions,
                                      ILevelActions,
                                      IMenuActions,
                                      IUriActions
{
	
}
