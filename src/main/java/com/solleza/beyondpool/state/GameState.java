/*
 * Keeps the player's per-level score statistics and exposes the running level's state to the GUI
 * as named read-only properties. Statistics are keyed by level descriptor and written as JSON to
 * local preferences, and also to a cloud snapshot when the player is signed in. load() rebuilds an
 * instance from that JSON, or builds a default one, and then init() fills the name-to-property map
 * that getProperty() reads. Most other members read the transient current level set through
 * setCurrentLevel(), and they fall back to filler text or false while it is null. Unlocking works
 * on collected stars: every four stars in a levelpack open four more levels beyond the first
 * eight.
 */
package com.solleza.beyondpool.state;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.SerializationException;
import com.solleza.beyondpool.game.EventScoreMap;
import com.solleza.beyondpool.game.ScoreStats;
import com.solleza.beyondpool.game.WorldType;
import com.solleza.beyondpool.gui.menu.LevelOverlayMenu;
import com.solleza.beyondpool.gui.menu.LevelSelectMenu;
import com.solleza.beyondpool.gui.menu.PauseMenu;
import com.solleza.beyondpool.gui.menu.RateMenu;
import com.solleza.beyondpool.gui.menu.TutorialManager;
import com.solleza.beyondpool.ui3d.Level3D;

import java.util.HashMap;
import java.util.Map;

import vax.app.VaxApp;
import vax.gui.menu.Menu;
import vax.state.ExtendedProperty;
import vax.state.GettableSettableProperty;
import vax.state.Property;
import vax.state.StateUtils;
import vax.sys.MainLogger;
import vax.sys.PlatformAbstractionLayer;
import vax.util.StringUtils;

public class GameState {
	
	/**
	 * Only the stored JSON is replaced. This object's statistics stay as they are, so the new data
	 * takes effect at the next load(). preferencesFilename must already have been set by init().
	 */
	public void loadGPGS(String rawData) {
		Preferences prefs = VaxApp.getPreferences(preferencesFilename);
		if (prefs != null) {
			prefs.putString(GAME_STATE_KEY, rawData);
			prefs.flush();
		}
	}
	
	/**
	 * Overwrites the stored JSON with a fixed marker string instead of removing the key. The
	 * in-memory statistics are untouched, so a later save() writes them back.
	 */
	public void clear() {
		Preferences prefs = VaxApp.getPreferences(preferencesFilename);
		prefs.putString(GAME_STATE_KEY, "PUSTO");
		prefs.flush();
		MainLogger.info("GameState cleared");
	}
	
	/**
	 * Only the cloud snapshot is emptied, and only when signed in; the local preferences copy is
	 * left as it is.
	 */
	public void clearGPGSSave() {
		PlatformAbstractionLayer pal = VaxApp.getPlatformAbstractionLayer();
		if (pal.isSigned()) {
			pal.writeSnapshot("");
		}
	}
	
	/**
	 * The cloud snapshot is written before the local copy, and only when signed in. The local
	 * preferences are always written and flushed, so both copies hold the same JSON string.
	 */
	public void save() {
		Preferences prefs = VaxApp.getPreferences(preferencesFilename);
		PlatformAbstractionLayer pal = VaxApp.getPlatformAbstractionLayer();
		String rawData = StateUtils.toJSON(this);
		if (pal.isSigned()) pal.writeSnapshot(rawData);
		prefs.putString(GAME_STATE_KEY, rawData);
		prefs.flush();
		MainLogger.info("GameState saved to " + preferencesFilename);
	}
	
	/**
	 * Used as the key inside the preferences and also as the suffix of the preferences file name
	 * built in load().
	 */
	static private final String GAME_STATE_KEY = "game_settings";
	
	// filler text to return when data isn't available.
	public static String getFillerText() {
		// Every property below returns this when its data is missing, so changing it changes every
		// placeholder at once.
		return "";
	}
	
	/**
	 * The file name is the app name, an underscore and GAME_STATE_KEY, and it matches the name
	 * init() stores for later saves. Both a parse failure and a missing value end with a default
	 * instance, told apart only by the log message.
	 */
	public static GameState load() {
		String preferencesFilename = VaxApp.getAppName() + "_" + GAME_STATE_KEY;
		GameState gameState = null;
		boolean broken = false;
		try {
			String rawGamestate = VaxApp.getPreferences(preferencesFilename).getString(GAME_STATE_KEY);
			
			// GPGS cloud restoring
			PlatformAbstractionLayer pal = VaxApp.getPlatformAbstractionLayer();
			// The cloud snapshot replaces the local copy only when signed in, when this is not the
			// first login and when a snapshot exists. loadSnapshot is asked last: on Android it
			// starts a cloud load, which itself calls load(). Otherwise the locally stored JSON
			// is used.
			if (pal.isSigned() && !VaxApp.getUserSettings().firstLogin.get() && pal.loadSnapshot()!=null) {
				rawGamestate = pal.loadSnapshot();
			}

			// When fromJSON yields null without throwing, the "no data found" branch below
			// supplies defaults.
			gameState = StateUtils.fromJSON(GameState.class, rawGamestate);
		} catch (SerializationException ex) {
			MainLogger.warning(ex);
			// The flag only changes the wording of the warning below; the fallback to defaults is
			// the same.
			broken = true;
		} catch (GdxRuntimeException ex) {
			MainLogger.warning(ex);
			broken = true;
		}
		if (gameState == null) {
			MainLogger.warning(broken ? "data invalid" : "no data found",
					" - using default values");
			gameState = new GameState();
		}
		// Runs for loaded and default instances alike, because the file name and property map are
		// transient and are not restored from JSON.
		gameState.init(preferencesFilename);
		return gameState;
	}

	private transient String preferencesFilename;
	private transient HashMap<String, ExtendedProperty<?>> gameStateMap;

	// transient because never saved
	private transient Level3D currentLevel;

	private transient long lastLevelStartMillis;

	/**
	 * Needs a non-null current level. Compares wall-clock milliseconds since the level's recorded
	 * start with the given duration, inclusive.
	 */
	public Boolean hasElapsed(long elapsedTime) {
		return System.currentTimeMillis()-currentLevel.getLevelStartMillis()>=elapsedTime;
	}

	/**
	 * Without a current level this does nothing; lastLevelStartMillis is a separate value and is
	 * not updated here.
	 */
	public void setLevelStartMillis(long levelStartMillis) {
		if (currentLevel!=null) currentLevel.setLevelStartMillis(levelStartMillis);
	}

	public long getLastLevelStartMillis() {
		return lastLevelStartMillis;
	}

	public void setLastLevelStartMillis(long lastLevelStartMillis) {
		this.lastLevelStartMillis = lastLevelStartMillis;
	}

	// whole score stats incl. stars, for all levels.
	private final ScoreStatsLevelMap scoreStatsMap = new ScoreStatsLevelMap();

	/**
	 * Must run before getProperty(); until then gameStateMap is null.
	 */
	private void init(String preferencesFilename) {
		this.preferencesFilename = preferencesFilename;
		this.gameStateMap = Property.createPropertyMap(this);
	}

	/**
	 * The cast is unchecked. An unknown name gives null, and a wrong T only fails where the value
	 * is used.
	 */
	public <T> GettableSettableProperty<T> getProperty(String name) {
		return (GettableSettableProperty<T>)gameStateMap.get(name);
	}

	/**
	 * Tri-state result: false with no level. While the level hints a player action, the slot whose
	 * number equals the balls left gives null. Otherwise a slot is true if it is at most the balls
	 * left. Example: 3 balls left gives slots 1–3 true and 4–5 false, or slot 3 null while hinted.
	 */
	private Boolean hasCurrentLevelTrayBall(int trayBallNr) {
		Boolean value;
		if (currentLevel==null) {
			value = false;
		} else {
			int balls = getScore(ScoreStats.Key.BALLS_LEFT);
			value = currentLevel.isPlayerActionHinted() && trayBallNr==balls ? null :
				balls>=trayBallNr;
		}
		return value;
	}

	@Override
	public String toString() {
		// Produces the same JSON string that save() stores.
		return StateUtils.toJSON(this);
	}

	// FIXME this is gui-related, due to special-behaviour when no level has been played
	// make sure to call this only when the right data is available!
	public final transient GettableSettableProperty<String> currentLevelpackScoreString =
		new GameStateReadonlyProperty<String>() { public String get() {
			// Needs a current world. Without a current level, the world's levelpack descriptor
			// selects which levels are summed.
			WorldDescriptor wd = VaxApp.getCurrentWorldDescriptor();
			String fillerText;
			if (wd==null) {
				fillerText = getFillerText();
			} else {
				fillerText = StringUtils.toStringDotted(
						(getLevelpackScoreStats().getValue(ScoreStats.Key.SCORE)));
			}
			return fillerText;
		} };

	public final transient GettableSettableProperty<String> currentLevelFinalLevelpackScoreString =
		new GameStateReadonlyProperty<String>() { public String get() {
			// Uses the level's final levelpack score, not the summed stored statistics.
			return currentLevel==null ? getFillerText() : StringUtils.
				toStringDotted(currentLevel.getFinalLevelpackScore().intValue());
		} };

	public final transient GettableSettableProperty<String> currentLevelpackStarsString =
		new GameStateReadonlyProperty<String>() { public String get() {
			WorldDescriptor wd = VaxApp.getCurrentWorldDescriptor();
			String fillerText;
			if (wd==null) {
				fillerText = getFillerText();
			} else {
				ScoreStats ss = getLevelpackScoreStats();
				// Example: 7 stars collected in the levelpack shows "x7".
				fillerText = ss==null ? getFillerText() :
					"x" + ss.getValue(ScoreStats.Key.STARS);
			}
			return fillerText;
		} };

	public final transient GettableSettableProperty<String> currentTimeString =
		new GameStateReadonlyProperty<String>() { public String get() {
			return VaxApp.getAppClock().getTimeShort();
		} };

	public final transient GettableSettableProperty<String> currentLevelNumberString =
		new GameStateReadonlyProperty<String>() { public String get() {
			// Reads the level number through getLevelNumberDescriptor(), which is why the null
			// check on the level comes first.
			return currentLevel==null ? getFillerText() :
				"" + getLevelNumberDescriptor().getLevelNr();
		} };

	/**
	 * This and the paired "Rad" property split one score between two labels: the plain one shows
	 * it only below calcRadScore(), the Rad one only at or above it. Example: threshold 500 and
	 * score 450 puts 450 in the plain label and leaves the Rad label empty.
	 */
	public final transient GettableSettableProperty<String> currentLevelBestScoreString =
		new GameStateReadonlyProperty<String>() { public String get() {
			String fillerText;
			if (currentLevel==null) {
				fillerText = getFillerText();
			} else {
				Integer score = currentLevel.getVisibleHighScore();
				fillerText = score>=calcRadScore() ? "" :
					StringUtils.toStringDotted(score.intValue());
			}
			return fillerText;
		} };

	/**
	 * The counterpart of currentLevelBestScoreString: empty below the rad threshold, filled at or
	 * above it.
	 */
	public final transient GettableSettableProperty<String> currentLevelBestScoreStringRad =
		new GameStateReadonlyProperty<String>() { public String get() {
			String fillerText;
			if (currentLevel==null) {
				fillerText = getFillerText();
			} else {
				Integer score = currentLevel.getVisibleHighScore();
				fillerText = score<calcRadScore() ? "" :
					StringUtils.toStringDotted(score.intValue());
			}
			return fillerText;
		} };

	/**
	 * Same split as above, using the level's final high score.
	 */
	public final transient GettableSettableProperty<String> currentLevelFinalBestScoreString =
		new GameStateReadonlyProperty<String>() { public String get() {
			String fillerText;
			if (currentLevel==null) {
				fillerText = getFillerText();
			} else {
				Integer score = currentLevel.getFinalHighScore();
				fillerText = score>=calcRadScore() ? "" :
					StringUtils.toStringDotted(score.intValue());
			}
			return fillerText;
		} };

	public final transient GettableSettableProperty<String> currentLevelFinalBestScoreStringRad =
		new GameStateReadonlyProperty<String>() { public String get() {
			String fillerText;
			if (currentLevel==null) {
				fillerText = getFillerText();
			} else {
				Integer score = currentLevel.getFinalHighScore();
				fillerText = score<calcRadScore() ? "" :
					StringUtils.toStringDotted(score.intValue());
			}
			return fillerText;
		} };

	/**
	 * Same split as above, using the level's final score of this attempt.
	 */
	public final transient GettableSettableProperty<String> currentLevelFinalScoreString =
		new GameStateReadonlyProperty<String>() { public String get() {
			String fillerText;
			if (currentLevel==null) {
				fillerText = getFillerText();
			} else {
				Integer score = currentLevel.getFinalScore();
				fillerText = score>=calcRadScore() ? "" :
					StringUtils.toStringDotted(score.intValue());
			}
			return fillerText;
		} };

	public final transient GettableSettableProperty<String> currentLevelFinalScoreStringRad =
		new GameStateReadonlyProperty<String>() { public String get() {
			String fillerText;
			if (currentLevel==null) {
				fillerText = getFillerText();
			} else {
				Integer score = currentLevel.getFinalScore();
				fillerText = score<calcRadScore() ? "" :
					StringUtils.toStringDotted(score.intValue());
			}
			return fillerText;
		} };

	/**
	 * Same split as above, using the score currently shown during play.
	 */
	public final transient GettableSettableProperty<String> currentLevelScoreString =
		new GameStateReadonlyProperty<String>() { public String get() {
			String fillerText;
			if (currentLevel==null) {
				fillerText = getFillerText();
			} else {
				Integer score = currentLevel.getVisibleScore();
				fillerText = score>=calcRadScore() ? "" :
					StringUtils.toStringDotted(score.intValue());
			}
			return fillerText;
		} };

	public final transient GettableSettableProperty<String> currentLevelScoreStringRad =
		new GameStateReadonlyProperty<String>() { public String get() {
			String fillerText;
			if (currentLevel==null) {
				fillerText = getFillerText();
			} else {
				Integer score = currentLevel.getVisibleScore();
				fillerText = score<calcRadScore() ? "" :
					StringUtils.toStringDotted(score.intValue());
			}
			return fillerText;
		} };

	public final transient GettableSettableProperty<String> currentCameraNumberString =
		new GameStateReadonlyProperty<String>() { public String get() {
			WorldDescriptor wd = VaxApp.getCurrentWorldDescriptor();
			// Adds 2 to the world's camera number, so camera 0 is shown as "2".
			return wd==null ? getFillerText() : "" + (wd.getCurrentCameraNr() + 2);
		} };

	public final transient GettableSettableProperty<String> currentBallsLeftNumberString =
		new GameStateReadonlyProperty<String>() { public String get() {
			String fillerText;
			if (currentLevel==null) {
				fillerText = getFillerText();
			} else {
				// Only balls above five are shown. Example: 7 balls left gives "+2", and 5 or
				// fewer gives "".
				int ballsLeftExtra = getScore(ScoreStats.Key.BALLS_LEFT) - 5;
				fillerText = ballsLeftExtra<=0 ? "" : "+" + ballsLeftExtra;
			}
			return fillerText;
		} };

	public final transient GettableSettableProperty<String> currentLevelSummary =
		new GameStateReadonlyProperty<String>() { public String get() {
			return currentLevel==null ? getFillerText() : getScoreSummary();
		} };

	public final transient GettableSettableProperty<String> currentLevelTip =
		new GameStateReadonlyProperty<String>() { public String get() {
			return currentLevel==null ? getFillerText() : getScoreTip();
		} };

	public final transient GettableSettableProperty<String> currentTextProfileName =
		new GameStateReadonlyProperty<String>() { public String get() {
			String result;
			if (VaxApp.getPlatformAbstractionLayer().isSigned()) {
				// Everything from the first "@" onward is removed, so only the part of the account
				// name before it is shown.
				result = VaxApp.getUserSettings().lastLoggedAccountName.get().replaceAll("@.*"	, "");
			} else {
				result = "Guest";
			}
			return result;
		} };

	public final transient GettableSettableProperty<String> currentTextProfileButton =
		new GameStateReadonlyProperty<String>() { public String get() {
			String result;
			if (VaxApp.getPlatformAbstractionLayer().isSigned()) {
				result = VaxApp.getI18nString("PlayMenu_Button_Profile");
			} else {
				result = VaxApp.getI18nString("PlayMenu_Button_SignIn");
			}
			return result;
		} };

	// FIXME this is gui-related, due to special-behaviour when last level in levelpack
	public final transient GettableSettableProperty<String> nextLevelRequiredStarCount =
		new GameStateReadonlyProperty<String>() { public String get() {
			// Shows "x" plus the stars needed for the next level only while the levelpack total is
			// below that; on the last level or once enough stars are held it is empty. Example:
			// next level 13 needs 8, so 5 stars shows "x8".
			String fillerText;
			if (currentLevel==null) {
				fillerText = getFillerText();
			} else {
				Integer nextLevelNr = currentLevel.nextLevelNr();
				if (nextLevelNr==null) {
					fillerText = "";
				} else {
					int starsRequired = calcStarsRequired(nextLevelNr);
					fillerText = 
						 starsRequired <= (getLevelpackScoreStats().getValue(ScoreStats.Key.STARS)) ? "" :
							"x" + starsRequired;
				}
			}
			return fillerText;
		} };

	public final transient GettableSettableProperty<String> nextLevelRequiredCaption =
		new GameStateReadonlyProperty<String>() { public String get() {
			// Uses the same test as nextLevelRequiredStarCount, so the caption and the count
			// appear and vanish together.
			String fillerText;
			if (currentLevel==null) {
				fillerText = getFillerText();
			} else {
				Integer nextLevelNr = currentLevel.nextLevelNr();
				if (nextLevelNr==null) {
					fillerText = "";
				} else {
					int starsRequired = calcStarsRequired(nextLevelNr);
					fillerText = 
						 starsRequired <= (getLevelpackScoreStats().getValue(ScoreStats.Key.STARS)) ? "" :
							 "required!";
				}
			}
			return fillerText;
		} };

	public final transient GettableSettableProperty<String> worldTitle =
		new GameStateReadonlyProperty<String>() { public String get() {
			return getWorldTitle();
		} };

	public final transient GettableSettableProperty<String> levelpackTitle =
		new GameStateReadonlyProperty<String>() { public String get() {
			return getLevelpackTitle();
		} };

	// returns false when no star has been collected for the current level, null otherwise
	public final transient GettableSettableProperty<Boolean> currentLevelStarCollected =
		new GameStateReadonlyProperty<Boolean>() { public Boolean get() {
			// A star won in this attempt gives null, and so does a star stored from an earlier
			// win. No level, no stored statistics or zero stored stars give false.
			Boolean value = null;
			if (currentLevel==null) {
				value = false;
			} else {
				if (getScore(ScoreStats.Key.STARS)>0) {
					// if got star this time, not from prev.levels, return null
				} else {
					ScoreStats ss = getScoreStats(currentLevel.getLevelNumberDescriptor());
					if (ss==null) {
						value = false;
					} else if (ss.getValue(ScoreStats.Key.STARS)<=0) {
						value = false;
					}
				}
			}
			return value;
		} };	

	// can be used to hide/show/flicker elements
	public final transient GettableSettableProperty<Boolean> tutorialTimedBoolean1 =
		new TutorialTimedBooleanProperty(1);

	/**
	 * Each step number n turns true once n times the per-step tutorial delay, in seconds, has
	 * passed since the level start.
	 */
	public final transient GettableSettableProperty<Boolean> tutorialTimedBoolean2 =
		new TutorialTimedBooleanProperty(2);

	public final transient GettableSettableProperty<Boolean> tutorialTimedBoolean3 =
		new TutorialTimedBooleanProperty(3);

	public final transient GettableSettableProperty<Boolean> tutorialTimedBoolean4 =
		new TutorialTimedBooleanProperty(4);

	public final transient GettableSettableProperty<Boolean> tutorialTimedBoolean5 =
		new TutorialTimedBooleanProperty(5);

	public final transient GettableSettableProperty<Boolean> tutorialTimedBoolean6 =
		new TutorialTimedBooleanProperty(6);

	public final transient GettableSettableProperty<Boolean> tutorialTimedBoolean7 =
		new TutorialTimedBooleanProperty(7);

	public final transient GettableSettableProperty<Boolean> tutorialTimedBoolean8 =
		new TutorialTimedBooleanProperty(8);

	public final transient GettableSettableProperty<Boolean> tutorialTimedBoolean9 =
		new TutorialTimedBooleanProperty(9);

	/**
	 * Slots 1 to 5 map onto hasCurrentLevelTrayBall with their own number, so each follows the
	 * balls-left count.
	 */
	public final transient GettableSettableProperty<Boolean> hasCurrentLevelTrayBall1 =
		new TrayBallProperty(1);

	public final transient GettableSettableProperty<Boolean> hasCurrentLevelTrayBall2 =
		new TrayBallProperty(2);

	public final transient GettableSettableProperty<Boolean> hasCurrentLevelTrayBall3 =
		new TrayBallProperty(3);

	public final transient GettableSettableProperty<Boolean> hasCurrentLevelTrayBall4 =
		new TrayBallProperty(4);

	public final transient GettableSettableProperty<Boolean> hasCurrentLevelTrayBall5 =
		new TrayBallProperty(5);

	public final transient GettableSettableProperty<Boolean> hasPrevLevel =
		new GameStateReadonlyProperty<Boolean>() { public Boolean get() {
			// On the first level of a levelpack prevLevelNr() is null, which gives false.
			return currentLevel!=null && currentLevel.prevLevelNr()!=null;
		} };

	/**
	 * Inner, non-static class, so each get() reads the live balls-left score of the current level.
	 */
	private class TrayBallProperty extends GameStateReadonlyProperty<Boolean> { private final int nr;
		private TrayBallProperty(int nr) { this.nr = nr; }
		public Boolean get() { return hasCurrentLevelTrayBall(nr); } }

	/**
	 * Example: with a delay of 0.5 per step, step 3 turns true after 3 × 1000 × 0.5 = 1500 ms.
	 */
	private class TutorialTimedBooleanProperty extends GameStateReadonlyProperty<Boolean> { private final int tutorialStep;
		private TutorialTimedBooleanProperty(int tutorialStep) { this.tutorialStep = tutorialStep; }
		public Boolean get() {
			// The null check keeps hasElapsed() from reading a missing level.
			return currentLevel==null ? false :
					hasElapsed((long) (tutorialStep*1000*TutorialManager.TUTORIAL_DISAPPEAR_DELAY_PER_STEP));
		} }

	/**
	 * No previous level gives false, and a lost level or a tutorial levelpack gives true. After a
	 * won non-tutorial level, it is true when the hint logic finds a level below to improve.
	 * Otherwise it stays null. The find methods throw if the level's world is not the current
	 * world.
	 */
	public final transient GettableSettableProperty<Boolean> hasPrevLevelBlinking =
		new GameStateReadonlyProperty<Boolean>() { public Boolean get() {
			Boolean value = null;
			if (currentLevel==null || currentLevel.prevLevelNr()==null) {
				value = false;
			} else if (!isLevelLost() && !isTutorialLevelpack()) {
				Integer nextLevelNr = currentLevel.nextLevelNr();
				if (nextLevelNr==null) {
					// nextLevelNr==null means levelpack won, so only hint if everything reached
					if (findLowestNonstarLevel()==null &&
								findLowestNonradLevel()==null) {
						value = true;
					}
				} else {
					// A locked next level leaves the result null.
					if (!isLocked(nextLevelNr)) {
						int currentLevelNr = getLevelNumberDescriptor().getLevelNr();
						Integer next, lowest;
						// first hint not-gray stars
						// then if none is found, hint not-gray rads.
						lowest = findLowestNonstarLevel();
						next = findNextNonstarLevel();
						if (next!=null) {
							value = true;
						} else if (lowest!=null){
							// No starless level lies above the current one here, so this holds
							// only when the current level itself is the lowest starless level.
							// Example: current 5 with only level 5 starless gives true; with level
							// 3 starless it stays null.
							if (lowest>=currentLevelNr) {
								value = true;
							}
						} else {
							lowest = findLowestNonradLevel();
							next = findNextNonradLevel();
							if (next!=null) {
								value = true;
							} else {
								// No level below rad anywhere also counts as true.
								value = lowest!=null ? lowest>=currentLevelNr : true;
							}
						}
					}
				}
			} else {
				value = true;
			}
			return value;
		} };

	/**
	 * false without a level or with a locked next level. An unlocked next level below the pack
	 * size must also be bought, and its preview sits at index next-1. Example: pack size 24 and
	 * next level 10 read preview 9. An unlocked next level equal to the pack size is true
	 * regardless.
	 */
	public final transient GettableSettableProperty<Boolean> hasNextLevelUnlocked =
		new GameStateReadonlyProperty<Boolean>() { public Boolean get() {
			boolean value;
			if (currentLevel == null)
				value = false;
			else
				value = isUnlocked(currentLevel.nextLevelNr());
			// an unlocked next level also has to be bought, except for the last one
			if (value)
			{
				// The unboxing cannot meet null here, because isUnlocked() returned false for a
				// null level number.
				int next = currentLevel.nextLevelNr();
				int max = VaxApp.getCurrentWorldDescriptor().getCurrentLevelpackSize();
				if (next < max)
				{
					return LevelSelectMenu.getLevelPreviews().get(next-1).isBought();
				}
				else {
					if (next == max) return true;
				}
			}
			return value;
		} };

	public final transient GettableSettableProperty<Boolean> unusedBooleanState =
		new GameStateReadonlyProperty<Boolean>() { public Boolean get() {
			return false;
		} };

	/**
	 * true except on the last level of the tutorial levelpack when that level was not lost.
	 */
	public final transient GettableSettableProperty<Boolean> endMenuLevelSelectionState =
		new GameStateReadonlyProperty<Boolean>() { public Boolean get() {
			return currentLevel==null || !isTutorialLevelpack() ||
					currentLevel.getLevelNumberDescriptor().getLevelNr()!=VaxApp.getCurrentWorldDescriptor().getCurrentLevelpackSize() ||
					isLevelLost();
		} };

	public final transient GettableSettableProperty<Boolean> endMenuLevelSelectionLevelpack =
		new GameStateReadonlyProperty<Boolean>() { public Boolean get() {
			// The ternary binds looser than the || chain, so the whole chain is its condition. The
			// result is false in every case where endMenuLevelSelectionState is true, and null in
			// the one case where it is false.
			return currentLevel==null || !isTutorialLevelpack() ||
					currentLevel.getLevelNumberDescriptor().getLevelNr()!=VaxApp.getCurrentWorldDescriptor().getCurrentLevelpackSize() ||
					isLevelLost() ? false : null;
		} };

	public final transient GettableSettableProperty<Boolean> endMenuReloadState =
		new GameStateReadonlyProperty<Boolean>() { public Boolean get() {
			// false without a level, null after a loss, true otherwise; both tutorial outcomes are
			// true.
			return currentLevel==null ? false :
					isLevelLost() ? null :
							isTutorialLevelpack() ? true : true;
		} };

	public final transient GettableSettableProperty<Boolean> overlayReloadState =
		new GameStateReadonlyProperty<Boolean>() { public Boolean get() {
			// null only while a player action is hinted and no balls are left; false in every
			// other case.
			return currentLevel==null ? false : (currentLevel.isPlayerActionHinted() && getScore(ScoreStats.Key.BALLS_LEFT)==0) ?
					null : false;
		} };

	/**
	 * false without a level. Tutorial packs compare nextLevelNr-1, or the pack size on the last
	 * level, with the pack size. Other packs first let the bought state of an unlocked next level
	 * decide. Only when that gives no answer does the star/rad hint search run.
	 */
	public final transient GettableSettableProperty<Boolean> hasNextLevelUnlockedBlinking =
		new GameStateReadonlyProperty<Boolean>() { public Boolean get() {
			Boolean value = null;
			if (currentLevel==null) {
				value = false;
			} else {
				if (isTutorialLevelpack()) {
					int max = VaxApp.getCurrentWorldDescriptor().getCurrentLevelpackSize();
					int next = (currentLevel.nextLevelNr()!=null) ? (currentLevel.nextLevelNr()-1) : max;
					
					if (isLevelLost()) {
						// Tutorial example: pack size 5 on level 4 gives next 4, so a loss gives
						// true and a win gives null. On level 5 nextLevelNr is null, next becomes
						// 5, and the result is false.
						value = (next==max) ? false : true;
					}
					else
					{
						value = ((next)==max) ? false : null;
					}
				} else {
					// bought state of the next level decides once it is unlocked
					boolean theUnlockedBoolean;
					if (currentLevel==null)
						theUnlockedBoolean = false;
					else
						theUnlockedBoolean = isUnlocked(currentLevel.nextLevelNr());
					
					if (isLevelLost())
					{
						if (theUnlockedBoolean) {
							int max = VaxApp.getCurrentWorldDescriptor().getCurrentLevelpackSize();
							int next = (currentLevel.nextLevelNr()!=null) ? (currentLevel.nextLevelNr()-1) : max;
							// After a loss, an unlocked next level below the pack size returns its
							// preview's bought flag. When next-1 equals the pack size the result
							// is true, and any other case falls through.
							if (next<max)
							{
								return LevelSelectMenu.getLevelPreviews().get(currentLevel.nextLevelNr()-1).isBought();
							}
							else {
								if (next == max) return true;
							}
						}
					} else {
						if (theUnlockedBoolean) {
							int max = VaxApp.getCurrentWorldDescriptor().getCurrentLevelpackSize();
							int next = (currentLevel.nextLevelNr()!=null) ? (currentLevel.nextLevelNr()) : (max+1);
							
							// After a win, an unbought next level below the pack size gives false
							// and a bought one null. A next level equal to the pack size gives
							// null, and any other case falls through.
							if (next<max)
							{
								return !LevelSelectMenu.getLevelPreviews().get(next-1).isBought() ? false : null;
							}
							else {
								if (next == max) return null;
							}
						}
					}
					
					Integer nextLevelNr = currentLevel.nextLevelNr();
					// A missing or locked next level gives false before any hint search runs.
					if (nextLevelNr==null || isLocked(nextLevelNr)) {
						value = false;
					} else {
						if (!isTutorialLevelpack()) {
							int currentLevelNr = getLevelNumberDescriptor().getLevelNr();
							Integer next, lowest;
							// first hint not-gray stars
							// then if none is found, hint not-gray rads.
							lowest = findLowestNonstarLevel();
							next = findNextNonstarLevel();
							// Starless levels are checked first: a found level number makes the
							// result true only when it is at most the current level number. The
							// rad checks apply only when no level lacks a star, and with no gaps
							// at all the result is true.
							if (next!=null) {
								if (next<=currentLevelNr) value = true;
							} else if (lowest!=null){
								if (lowest<=currentLevelNr) value = true;
							} else {
								lowest = findLowestNonradLevel();
								next = findNextNonradLevel();
								if (next!=null) {
									if (next<=currentLevelNr) value = true;
								} else if (lowest!=null){
									if (lowest<=currentLevelNr) value = true;
								} else {
									value = true;
								}
							}
						}
					}
				}
			}
			return value;
		} };

	// can be used to show alternative elements (+blinking).
	public final transient GettableSettableProperty<Boolean> hasNextLevelLocked =
		new GameStateReadonlyProperty<Boolean>() { public Boolean get() {
			// isLocked() is false for null, so the last level of a pack reports not locked.
			return currentLevel==null ? false :
				isLocked(currentLevel.nextLevelNr());
		} };

	/**
	 * true only when the next level is unlocked, below the pack size and its preview is not
	 * bought. The last level and locked levels give false.
	 */
	public final transient GettableSettableProperty<Boolean> hasNextLevelBoughted =
			new GameStateReadonlyProperty<Boolean>() { public Boolean get() {
					boolean value;
					if (currentLevel == null)
						value = false;
					else
						value = isUnlocked(currentLevel.nextLevelNr());
					if (value)
					{
						int next = currentLevel.nextLevelNr();
						int max = VaxApp.getCurrentWorldDescriptor().getCurrentLevelpackSize();
						if (next < max)
						{
							return !LevelSelectMenu.getLevelPreviews().get(next-1).isBought();
						}
						else {
							return false;
						}
					}
					return value;
			} };

	/**
	 * Sums every stored entry whose descriptor passes filter() into a new ScoreStats, so with no
	 * matching entries nothing is added to it.
	 */
	public ScoreStats getFilteredScoreStats(
			WorldType worldType, Integer worldNr, Integer levelpackNr, Integer levelNr
	) {
		ScoreStats result = new ScoreStats();
		for (Map.Entry<LevelNumberDescriptor, ScoreStats> entry : scoreStatsMap.entrySet())
		{	
			if (entry.getKey().filter(worldType, worldNr, levelpackNr, levelNr)) {
				result.addValues(entry.getValue());
			}
		}
		return result;
	}

	// returns null when there is neither a current level nor a current world.
	public ScoreStats getLevelpackScoreStats() {
		ScoreStats stats;
		// With a current level its descriptor chooses the levelpack; otherwise the current world's
		// levelpack descriptor does.
		if (currentLevel==null) {
			WorldDescriptor wd = VaxApp.getCurrentWorldDescriptor();
			stats = wd==null ? null : getLevelpackScoreStats(wd.getLevelpackLevelNumberDescriptor());
		} else {
			stats = getLevelpackScoreStats(getLevelNumberDescriptor());
		}
		return stats;
	}

	// sums the stats of all levels in the descriptor's levelpack.
	public ScoreStats getLevelpackScoreStats(LevelNumberDescriptor levelNumberDescriptor) {
		// Passing null as the level number is what makes the sum cover every level of the pack
		// rather than one.
		return getFilteredScoreStats(
				levelNumberDescriptor.getWorldType(),
				levelNumberDescriptor.getWorldNr(),
				levelNumberDescriptor.getLevelpackNr(),
				null);
	}

	/**
	 * Levels 1–8 need no stars, then each block of four levels needs four more. Example: levels
	 * 9–12 give ((8..11)/4-1)*4 = 4, and levels 13–16 give 8. This matches
	 * calcHighestLevelUnlocked, which turns 4 stars into level 12.
	 */
	public int calcStarsRequired(int levelNr) {
		return levelNr<=8 ? 0 : ((levelNr-1) / 4 - 1) * 4;
	}

	public int calcHighestLevelUnlocked() {
		// Needs a current level or world; the levelpack sum supplies the star count.
		return calcHighestLevelUnlocked(getLevelpackScoreStats().getValue(ScoreStats.Key.STARS));
	}

	public int calcHighestLevelUnlocked(int collectedLevelpackStars) {
		// Integer division drops partial blocks. Example: 0 stars give 8, 5 stars give 12 and 8
		// stars give 16.
		return collectedLevelpackStars/4*4 +8;
	}

	// capped at levelpackSize
	public int calcHighestLevelUnlockedCapped(LevelNumberDescriptor levelNumberDescriptor, int levelpackSize) {
		// Keeps the result inside the pack: 20 stars with a pack size of 24 give min(28, 24) = 24.
		return Math.min(
				calcHighestLevelUnlocked(getLevelpackScoreStats(levelNumberDescriptor).getValue(ScoreStats.Key.STARS)),
				levelpackSize);
	}

	public boolean isLocked(Integer levelNr) {
		// Both isLocked and isUnlocked are false for null, so a missing next level is neither.
		return levelNr!=null && levelNr>calcHighestLevelUnlocked();
	}

	public boolean isUnlocked(Integer levelNr) {
		return levelNr!=null && levelNr<=calcHighestLevelUnlocked();
	}

	public boolean isLevelLost() {
		// Needs a non-null current level.
		return currentLevel.getLevelState().isLost();
	}

	public void levelWon(LevelNumberDescriptor levelNumberDescriptor, ScoreStats newStats) {
		// The first win for a descriptor stores the given stats. Later wins merge into the stored
		// entry through setToHigherValues. Every win then saves straight away, locally and, when
		// signed in, to the cloud.
		ScoreStats oldStats = scoreStatsMap.get(levelNumberDescriptor);
		if (oldStats==null) {
			scoreStatsMap.put(levelNumberDescriptor, newStats);
		} else {
			oldStats.setToHigherValues(newStats);
		}
		this.save();
	}

	public void setPause(boolean pause) {
		if (currentLevel!=null) {
			currentLevel.setPause(pause);
		}
	}

	// returns null when there is no current level
	public Boolean getIsPaused() {
		return currentLevel!=null ? currentLevel.isPaused() : null;
	}

	public void pauseLevel(boolean changeMenu) {
		if (currentLevel!=null) {
			// Won or lost levels are not paused and no menu changes. Other states, or no level at
			// all, carry on to the menus below.
			switch (currentLevel.getLevelState()) {
			case LOST:
			case WON:
				return;
			}
		}
		setPause(true);
		
		// The rate menu replaces the pause menu only while the flag is set, and the flag is
		// cleared at once so it shows a single time.
		if (VaxApp.getUserSettings().showRateMenuOnActivation.get())
		{
			VaxApp.changeCurrentMenu(RateMenu.class);
			VaxApp.getUserSettings().showRateMenuOnActivation.set(false);
		}
		else
		{
			VaxApp.changeCurrentMenu(PauseMenu.class);
		}
	}

	public void unpauseLevel() {
		// Also switches to the overlay menu even when there is no level to resume.
		setPause(false);
		VaxApp.changeCurrentMenu(LevelOverlayMenu.class);
	}

	public Integer getScore(ScoreStats.Key key) {
		// null without a current level, so callers that unbox it must check the level first.
		return currentLevel==null ? null : currentLevel.getScoreStats().getValue(key);
	}

	// returns null when there is no current level
	public ScoreStats getScoreStats() {
		return currentLevel==null ? null : currentLevel.getScoreStats();
	}

	public int getScoreRank() {
		// Needs a current level, because the overload reads values from the stats directly.
		return getScoreRank(getScoreStats());
	}

	// ranks are 1,2,3,4; 1=worst, 4=best. Also ranks for summary/tip.
	public int getScoreRank(ScoreStats scoreStats) {
		// The checks run in order, so zero cue balls ranks 1 even if a star was taken. Example:
		// cue balls 1, stars 1 and shots 1 give rank 4; with 3 shots the rank is 3.
		return scoreStats.getValue(ScoreStats.Key.CUE_BALLS)==0 ? 1 :
				scoreStats.getValue(ScoreStats.Key.STARS)==0 ? 2 :
					scoreStats.getValue(ScoreStats.Key.SHOTS) <= 1 ? 4 : 3;
	}

	public int calcRadScore() {
		WorldDescriptor wd = VaxApp.getCurrentWorldDescriptor();
		EventScoreMap esm = wd.getEventScoreMap();
		// Example: event scores of 100, 200 and 50 with 5 initial tray balls give 100 + 200 + 50 ×
		// 4 = 500.
		return
			esm.getScoreInt(EventScoreMap.Event.CueBallInHole) +
			esm.getScoreInt(EventScoreMap.Event.StarCollected) +
			esm.getScoreInt(EventScoreMap.Event.BallRemaining) * (wd.getInitialTrayBalls()-1);
	}

	// searches by ascending levelnr.
	// precondition: current world.
	public Integer findLowestLevelConditional(WorldType worldType,
			int worldNr, int levelpackNr,
			ScoreStats.Key statKey, int threshold) {
		WorldDescriptor wd = VaxApp.getCurrentWorldDescriptor();
		// Only the current world's pack sizes are known here, so any other world is refused with
		// an exception.
		if (worldType != wd.getWorldType() || worldNr != wd.getWorldNr()) {
			throw new IllegalStateException("can't do 'lowest level' checks on non-current world");
		}
		int currentLowestLevel = 1;
		final int maxLevel = wd.getLevelpackSize(levelpackNr);
		LevelNumberDescriptor selector = new LevelNumberDescriptor(worldType, worldNr, levelpackNr, currentLowestLevel);
		for ( ; currentLowestLevel <= maxLevel; ) {
			// A level with no stored statistics counts as failing the threshold. The selector is
			// only used for lookups and never put into the map, so changing its level number in
			// place leaves stored keys as they are.
			ScoreStats ss = scoreStatsMap.get(selector);
			if (ss==null || ss.getValue(statKey)<threshold) {
				// Example: STARS with threshold 1, where levels 1 and 2 have stars and level 3 has
				// none, returns 3. null means every level up to the pack size meets the threshold.
				return currentLowestLevel;
			} else {
				selector.setLevelNr(++currentLowestLevel);
			}
		}
		return null;
	}

	//
	// nonrad, higherlevel
	//

	public Integer findNextNonradLevel() {
		// Needs a current level, because the search starts just above it.
		return findNextNonradLevel(getLevelNumberDescriptor());
	}

	private Integer findNextNonradLevel(LevelNumberDescriptor levelNumberDescriptor) {
		return findNextNonradLevel(
				levelNumberDescriptor.getWorldType(),
				levelNumberDescriptor.getWorldNr(),
				levelNumberDescriptor.getLevelpackNr());
	}

	private Integer findNextNonradLevel(WorldType worldType,
			int worldNr, int levelpackNr) {
		// A level counts as nonrad when its stored SCORE is below calcRadScore().
		return findNextNonradLevel(worldType, worldNr, levelpackNr, ScoreStats.Key.SCORE, calcRadScore());
	}

	private Integer findNextNonradLevel(WorldType worldType,
			int worldNr, int levelpackNr, ScoreStats.Key statKey, int threshold) {
		WorldDescriptor wd = VaxApp.getCurrentWorldDescriptor();
		if (worldType != wd.getWorldType() || worldNr != wd.getWorldNr()) {
			throw new IllegalStateException("can't do 'lowest level' checks on non-current world");
		}
		// Starts one above the current level, so the current and lower levels are never examined.
		// On the last level the loop does not run and null is returned.
		int currentLowestLevel = getLevelNumberDescriptor().getLevelNr()+1;
		final int maxLevel = wd.getLevelpackSize(levelpackNr);
		LevelNumberDescriptor selector = new LevelNumberDescriptor(worldType, worldNr, levelpackNr, currentLowestLevel);
		for ( ; currentLowestLevel <= maxLevel; ) {
			ScoreStats ss = scoreStatsMap.get(selector);
			if (ss==null || ss.getValue(statKey)<threshold) {
				return currentLowestLevel;
			} else {
				selector.setLevelNr(++currentLowestLevel);
			}
		}
		return null;
	}


	//
	// nonrad, lowerlevel
	//

	// precondition: current world.
	public Integer findLowestNonradLevel() {
		return findLowestNonradLevel(getLevelNumberDescriptor());
	}

	// precondition: current world.
	public Integer findLowestNonradLevel(LevelNumberDescriptor levelNumberDescriptor) {
		return findLowestNonradLevel(
			levelNumberDescriptor.getWorldType(),
			levelNumberDescriptor.getWorldNr(),
			levelNumberDescriptor.getLevelpackNr());
	}

	// precondition: current world.
	public Integer findLowestNonradLevel(WorldType worldType,
			int worldNr, int levelpackNr) {
		// Scans from level 1 for the first level whose score is below the rad threshold or that
		// has no statistics.
		return findLowestLevelConditional(worldType, worldNr, levelpackNr, ScoreStats.Key.SCORE, calcRadScore());
	}


	//
	// nonstar, higherlevel
	//

	public Integer findNextNonstarLevel() {
		return findNextNonstarLevel(getLevelNumberDescriptor());
	}

	private Integer findNextNonstarLevel(LevelNumberDescriptor levelNumberDescriptor) {
		return findNextNonstarLevel(
				levelNumberDescriptor.getWorldType(),
				levelNumberDescriptor.getWorldNr(),
				levelNumberDescriptor.getLevelpackNr());
	}

	private Integer findNextNonstarLevel(WorldType worldType,
			int worldNr, int levelpackNr) {
		// A level counts as nonstar when its stored STARS value is below 1 or it has no
		// statistics.
		return findNextLevelConditional(worldType, worldNr, levelpackNr, ScoreStats.Key.STARS, 1);
	}

	// precondition: current world.
	private Integer findNextLevelConditional(WorldType worldType,
			int worldNr, int levelpackNr, ScoreStats.Key statKey, int threshold) {
		WorldDescriptor wd = VaxApp.getCurrentWorldDescriptor();
		if (worldType != wd.getWorldType() || worldNr != wd.getWorldNr()) {
			throw new IllegalStateException("can't do 'lowest level' checks on non-current world");
		}
		// Same search as findNextNonradLevel, starting above the current level.
		int currentLowestLevel = getLevelNumberDescriptor().getLevelNr()+1;
		final int maxLevel = wd.getLevelpackSize(levelpackNr);
		LevelNumberDescriptor selector = new LevelNumberDescriptor(worldType, worldNr, levelpackNr, currentLowestLevel);
		for ( ; currentLowestLevel <= maxLevel; ) {
			ScoreStats ss = scoreStatsMap.get(selector);
			if (ss==null || ss.getValue(statKey)<threshold) {
				return currentLowestLevel;
			} else {
				selector.setLevelNr(++currentLowestLevel);
			}
		}
		return null;
	}


	//
	// nonstar, lowerlevel
	//

	// precondition: current world.
	public Integer findLowestNonstarLevel() {
		return findLowestNonstarLevel(getLevelNumberDescriptor());
	}

	// precondition: current world.
	public Integer findLowestNonstarLevel(LevelNumberDescriptor levelNumberDescriptor) {
		return findLowestNonstarLevel(
			levelNumberDescriptor.getWorldType(),
			levelNumberDescriptor.getWorldNr(),
			levelNumberDescriptor.getLevelpackNr());
	}

	// precondition: current world.
	public Integer findLowestNonstarLevel(WorldType worldType,
			int worldNr, int levelpackNr) {
		// Scans from level 1 for the first level without a stored star.
		return findLowestLevelConditional(worldType, worldNr, levelpackNr, ScoreStats.Key.STARS, 1);
	}


	//
	// other
	//

	public LevelNumberDescriptor getLevelNumberDescriptor() {
		// Needs a non-null current level; many properties and find methods reach it through here.
		return currentLevel.getLevelNumberDescriptor();
	}

	public boolean isRadScore(LevelNumberDescriptor levelNumberDescriptor) {
		ScoreStats ss = getScoreStats(levelNumberDescriptor);
		// A level that was never won has no stats and is not rad.
		return ss!=null && ss.getValue(ScoreStats.Key.SCORE) >= calcRadScore();
	}

	public String getScoreSummary() {
		return getScoreSummary(getScoreRank());
	}

	public String getScoreSummary(ScoreStats scoreStats) {
		return getScoreSummary(getScoreRank(scoreStats));
	}

	public String getScoreSummary(int scoreRank) {
		// The rank picks the text key: rank 3 reads "LevelEndMenu_SummaryText3". The result is
		// empty until the level state has a final score.
		return currentLevel.getLevelState().hasFinalScore() ?
				VaxApp.getI18nString("LevelEndMenu_SummaryText" + scoreRank) :
				"";
	}

	public String getScoreTip() {
		return getScoreTip(getScoreRank());
	}

	public String getScoreTip(ScoreStats scoreStats) {
		return getScoreTip(getScoreRank(scoreStats));
	}

	// don't show hints on tutorial levels!
	public String getScoreTip(int scoreRank) {
		// Example: rank 2 in a non-tutorial pack with a final score reads "LevelEndMenu_TipText2".
		return !isTutorialLevelpack() && currentLevel.getLevelState().hasFinalScore() ?
				VaxApp.getI18nString("LevelEndMenu_TipText" + scoreRank) :
				"";
	}

	public String getLevelpackTitle() {
		WorldDescriptor wd = VaxApp.getCurrentWorldDescriptor();
		// The levelpack number is appended to the key, so pack 2 reads "PlaySingleMenu_Text02".
		return wd==null ? getFillerText() : VaxApp.getI18nString("PlaySingleMenu_Text0" + wd.getLevelpackNr());
	}

	public String getWorldTitle() {
		WorldDescriptor wd = VaxApp.getCurrentWorldDescriptor();
		String fillerText;
		if (wd==null) {
			fillerText = getFillerText();
		} else {
			// Only world 1 has a title; any other world number throws rather than returning filler
			// text.
			switch (wd.getWorldNr()) {
			case 1:
				fillerText = "Hole-in-one";
				break;
			default:
				throw new IllegalArgumentException("no title for worldNr '" + wd.getWorldNr() + "'");
			}
		}
		return fillerText;
	}

	public ScoreStats getScoreStats(LevelNumberDescriptor levelNumberDescriptor) {
		return scoreStatsMap.get(levelNumberDescriptor);
	}

	public int getLevelScore(LevelNumberDescriptor levelNumberDescriptor) {
		ScoreStats ss = getScoreStats(levelNumberDescriptor);
		// A level never won scores 0.
		return ss==null ? 0 : ss.getValue(ScoreStats.Key.SCORE);
	}

	public boolean getNewBall() {
		return currentLevel==null ? false : currentLevel.getNewBall();
	}

	public void setCurrentLevel(Level3D currentLevel) {
		// Passing null detaches the level, and most properties then return filler text or false.
		this.currentLevel = currentLevel;
	}

	public Level3D getCurrentLevel() {
		return currentLevel;
	}

	public void reloadLevel() {
		if (currentLevel!=null) {
			currentLevel.reload();
			VaxApp.changeCurrentMenu(LevelOverlayMenu.class);
		}
	}

	public void changeLevel(Integer levelNr) {
		// A null number, the end of a pack, leaves the level unchanged; otherwise a current level
		// is needed.
		if (levelNr!=null) {
			currentLevel.changeLevel(Level3D.createGenerator(levelNr));
		}
	}

	public void nextLevel() {
		Integer levelNr = currentLevel.nextLevelNr();
		changeLevel(levelNr);
		// The menu changes even when levelNr is null, while the level itself stays.
		changeMenuToLevelMenu(levelNr);
	}

	public void prevLevel() {
		Integer levelNr = currentLevel.prevLevelNr();
		changeLevel(levelNr);
		changeMenuToLevelMenu(levelNr);
	}

	public void changeMenuToLevelMenu(Integer levelNr) {
		VaxApp.changeCurrentMenu(getLevelMenuClass(levelNr));
	}

	public Class <? extends Menu> getLevelMenuClass(Integer levelNr) {
		// Tutorial packs get a menu chosen per level number from TutorialManager; every other pack
		// uses the level overlay.
		return isTutorialLevelpack() ? TutorialManager.getTutorialMenu(levelNr) : LevelOverlayMenu.class;
	}

	public boolean isTutorialLevelpack() {
		// Levelpack 0 is the tutorial pack. A current world is needed.
		return VaxApp.getCurrentWorldDescriptor().getLevelpackNr()==0;
	}

	public void scheduleLevelChange(int levelNr) {
		// Hands the level generator to the app to apply later instead of changing the current
		// level here, and picks the menu the same way as getLevelMenuClass.
		VaxApp.scheduleLevelChange(Level3D.createGenerator(levelNr));
		VaxApp.changeCurrentMenu(
				isTutorialLevelpack() ? TutorialManager.getTutorialMenu(levelNr) : LevelOverlayMenu.class);
	}

	/**
	 * Inner, non-static class, so every subclass's get() reads this GameState's live fields.
	 * Writing through set() is refused.
	 */
	private abstract class GameStateReadonlyProperty<T> implements GettableSettableProperty<T> {
		public void set(T value) {
			throw new UnsupportedOperationException("Not supported; this Property is read-only.");
		}
		
		public String toString() {
			T t = get();
			// A null value renders as the text "null".
			return t==null ? "null" : t.toString();
		}
	}
}
