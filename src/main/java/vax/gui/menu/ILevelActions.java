package vax.gui.menu;

public interface ILevelActions
{
	/**
	 * Each method is named after the game state call it performs.
	 */
	void VaxAppGetGameStateUnpauseLevel();
		
	void VaxAppGetGameStatePauseLevel();
		
	void VaxAppGetGameStatePrevLevel();
		
	void VaxAppGetGameStateGetNewBall();
		
	void VaxAppGetGameStateReloadLevel();
		
	void VaxAppGetGameStateNextLevel();
}
