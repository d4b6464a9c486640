/*
 * Carries out menu-triggered game actions: level actions go to the VaxApp game state, menu changes
 * go to MenuManager, and URIs open through Gdx.net. Each event-name string is an i18n key, a
 * number or "cycle".
 */
package vax.gui.menu;

import com.badlogic.gdx.Gdx;
import com.solleza.beyondpool.gui.menu.LevelSelectMenu;
import com.solleza.beyondpool.ui3d.Level3D;

import vax.app.VaxApp;
import vax.sys.MainLogger;

public class GameActionsDispositor implements IGameActions
{
	private final MenuManager menuManager;
	
	public GameActionsDispositor(MenuManager menuManager)
	{
		this.menuManager = menuManager;
	}
	
	@Override
	public void unpauseLevel() { VaxApp.getGameState().unpauseLevel(); }
	
	@Override
	public void pauseLevel() { VaxApp.getGameState().pauseLevel(true); }
		
	@Override
	public void prevLevel() { VaxApp.getGameState().prevLevel(); }
		
	@Override
	public void getNewBall() { VaxApp.getGameState().getNewBall(); }
	
	@Override
	public void reloadLevel() { VaxApp.getGameState().reloadLevel(); }
	
	@Override
	public void nextLevel() { VaxApp.getGameState().nextLevel(); }
	
	@Override
	public boolean gdxNetOpenURI(String uri) { return Gdx.net.openURI(uri); }
	
	@Override
	public void openURI(String eventName)
	{
		// The event name is an i18n key whose translation is the URI.
		String uri = VaxApp.getI18nString(eventName);
		MainLogger.info("opening URI '", uri, "'...");
		
		if (!gdxNetOpenURI(uri))
		{
			MainLogger.warning("URI '", uri, "' didn't open properly");
		}
	}
	
	@Override
	public void changeCurrentMenuToLevelpack(String eventName)
	{
		// The event name must parse as an integer; otherwise Integer.valueOf throws
		// NumberFormatException, which is not caught here.
		VaxApp.getCurrentWorldDescriptor().setLevelpackNr(Integer.valueOf(eventName));
		// A NullPointerException from the menu change is logged instead of propagated.
		try {
			menuManager.changeCurrentMenu(LevelSelectMenu.class, true);
		} catch (NullPointerException e)
		{
			MainLogger.error("GameAction", e.getMessage());
		}
	}
	
	@Override
	public void setCameraMode(String eventName)
	{
		// "cycle" tweens to the next camera only while a level is loaded; any other value is
		// parsed as a camera number.
		if (eventName.equals("cycle")) 
		{
			Level3D level3d = VaxApp.getGameState().getCurrentLevel();
			if (level3d != null)	level3d.tweenNextCamera();
		}
		else
		{
			VaxApp.getCurrentWorldDescriptor()
					.setCurrentCameraNr(Integer.valueOf(eventName));
		}
	}
	
	@Override
	public void changeCurrentMenu(String eventName, boolean fade)
	{
		try {
			menuManager.changeCurrentMenu(eventName, fade);
		} catch (NullPointerException e)
		{
			MainLogger.error("GameAction", e.getMessage());
		}
	}
}
