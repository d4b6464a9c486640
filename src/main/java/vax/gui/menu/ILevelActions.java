/*
 * Level control actions a menu can trigger.
 */
package vax.gui.menu;

public interface ILevelActions
{
	void unpauseLevel();
		
	void pauseLevel();
		
	void prevLevel();
		
	void getNewBall();
		
	void reloadLevel();
		
	void nextLevel();
}
