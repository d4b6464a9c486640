/*
 * Base for tutorial overlays shown during a level. Fade-in keeps the menu transparent and only
 * waits the fade time; once it completes, a delayed tween is scheduled to switch to the level
 * overlay and taps start being handled. On an active level the first tap sets the level start time
 * to zero and marks the tutorial shown, and the next tap switches to the level overlay at once.
 * Deactivation kills the pending switch and sets the game state's level start time to
 * Long.MAX_VALUE.
 */
package com.solleza.beyondpool.gui.menu;

import aurelienribon.tweenengine.Tween;

import com.solleza.beyondpool.ui3d.Level3D;

import vax.app.VaxApp;
import vax.engine3d.GameLevel;
import vax.gui.menu.Menu;

public abstract class TutorialMenu extends Menu {

	protected Tween tweenOutMajor;
	protected boolean active;

	@Override
	public String getMenuMusicAlias() {
		return null;
	}

	@Override
	public boolean onActivation() {
		this.tutorialShown = false;
		active = false;
		return true;
	}

	@Override
	public boolean onDeactivation() {
		active = false;
		tweenOutMajor.kill();
		VaxApp.getGameState().setLevelStartMillis(Long.MAX_VALUE);
		return true;
	}

	@Override
	public Class<? extends Menu> getPreviousMenu() {
		return LevelOverlayMenu.class;
	}

	protected boolean tutorialShown;

	@Override
	public Tween fadeIn() {
		// stay invisible; only wait for the fade time
		setAlpha(0.0F);
		return Tween.mark().delay(VaxApp.getEngineSettings().getFadeTime()).start(VaxApp.getTweenManager());
	}

	@Override
	public Tween fadeOut() {
		active = false;
		return super.fadeOut();
	}

	@Override
	public void onFadeInCompleted() {
		// With 3 menu actors the switch fires after (3 + 4) * 1.0 = 7 time units unless
		// deactivation kills it first.
		tweenOutMajor = (TutorialManager.switchToLevelOverlay((getMenuActors().size() + 4) * TutorialManager.TUTORIAL_DISAPPEAR_DELAY_PER_STEP));
		active = true;
	}
	
	protected class TutorialMenuInputProcessor extends MenuGestureDetector {

		protected TutorialMenuInputProcessor() {
			super();
		}

		@Override
		public boolean touchDown(int x, int y, int pointer, int button) {
			boolean res = false;
			if (active) {
				final Level3D lev = VaxApp.getGameState().getCurrentLevel();
				if (lev != null && lev.getLevelState() == GameLevel.State.ACTIVE) {
					if (tutorialShown) {
						VaxApp.changeCurrentMenu(LevelOverlayMenu.class);
					} else {
						lev.setLevelStartMillis(0L);
						tutorialShown = true;
					}
					res = true;
				}
			}
			return res;
		}
	}
	
	@Override
	protected MenuGestureDetector createMenuGestureDetector() {
		return new TutorialMenuInputProcessor();
	}
	
}
