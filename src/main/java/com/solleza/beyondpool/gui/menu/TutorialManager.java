package com.solleza.beyondpool.gui.menu;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

import vax.app.VaxApp;
import vax.gui.menu.Menu;
import vax.sys.MainLogger;

/** Utility methods for Beyond Pool tutorial management & ui.
 */
public class TutorialManager {

	// TWEENS
    public static float TUTORIAL_DISAPPEAR_DELAY_PER_STEP = 1.0F;
	/**
	 * Created once and reused by every switch tween.
	 */
	private static TweenCallback switchToLevelOverlay;

	/** A lazily initialized TweenCallback that changes VaxApp current menu to the Menu of the LevelOverlay. 
	 * (for use in tweens) */
	public static TweenCallback getSwitchToLevelOverlayCallback() {
		if(switchToLevelOverlay == null) {
			switchToLevelOverlay = new TweenCallback() {
				@Override
				public void onEvent(int type, BaseTween<?> source) {
					VaxApp.changeCurrentMenu(LevelOverlayMenu.class);
				}
			};
		}
		return switchToLevelOverlay;
	}

	/** Creates and starts a Tween that switches current VaxApp menu to the Menu of the LevelOverlay after 
	 * delay time has passed.*/
	public static Tween switchToLevelOverlay(float delay) {
		return Tween.call(getSwitchToLevelOverlayCallback()).delay(delay).start(VaxApp.getTweenManager());
	}
	
	// TUTORIAL DISPATCHING
	/** Tutorial menus, indexed by level number - 1. */
	@SuppressWarnings("unchecked")
	private static final Class<? extends Menu>[] tutorials = new Class[]{
		TutorialMenu01.class,
		TutorialMenu02.class,
		TutorialMenu03.class,
		TutorialMenu04.class,
	};
	
	/**
	 * levelNr is 1-based, so level 1 maps to TutorialMenu01.
	 */
	public static Class<? extends Menu> getTutorialMenu(int levelNr) {
		// Levels past the last tutorial get a warning and fall back to the plain level overlay.
		if (levelNr > tutorials.length) {
			MainLogger.warning("level nr '", levelNr, "' in tutorial levelpack [0] has no tutorial menu defined; disabling tutorial");
			return LevelOverlayMenu.class;
		}
		return tutorials[levelNr - 1];
	}

	/**
	 * Throws so that even reflective instantiation fails; only the static members are used.
	 */
	private TutorialManager() {
		throw new UnsupportedOperationException();
	}

}
