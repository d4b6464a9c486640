/*
 * Checks GameState and ScoreStats rules directly on new objects, without starting the app: star
 * thresholds for unlocking levels, rank ordering, merging of best values, and distinct level keys.
 */
package com.solleza.beyondpool.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

import com.solleza.beyondpool.game.ScoreStats;
import com.solleza.beyondpool.game.WorldType;

/**
 * The level-unlock and rank rules that level select and the level end menu rest on.
 */
public class GameStateRulesTest {

	private final GameState gameState = new GameState();

	@Test
	public void starsUnlockLevelsInBlocksOfFour() {
		// Worked numbers: 0 to 3 stars give level 8, 4 give 12 and 8 give 16, so every four stars
		// add four levels beyond the first eight.
		assertEquals(8, gameState.calcHighestLevelUnlocked(0));
		assertEquals(8, gameState.calcHighestLevelUnlocked(3));
		assertEquals(12, gameState.calcHighestLevelUnlocked(4));
		assertEquals(16, gameState.calcHighestLevelUnlocked(8));
		// This is the inverse: levels up to 8 need no stars, 9 to 12 need 4, and 13 needs 8.
		assertEquals(0, gameState.calcStarsRequired(8));
		assertEquals(4, gameState.calcStarsRequired(9));
		assertEquals(4, gameState.calcStarsRequired(12));
		assertEquals(8, gameState.calcStarsRequired(13));
	}

	@Test
	public void rankFollowsCueBallThenStarThenShots() {
		ScoreStats stats = new ScoreStats();
		assertEquals(1, gameState.getScoreRank(stats));
		stats.putValue(ScoreStats.Key.CUE_BALLS, 1);
		assertEquals(2, gameState.getScoreRank(stats));
		stats.putValue(ScoreStats.Key.STARS, 1);
		stats.putValue(ScoreStats.Key.SHOTS, 1);
		assertEquals(4, gameState.getScoreRank(stats));
		stats.putValue(ScoreStats.Key.SHOTS, 2);
		assertEquals(3, gameState.getScoreRank(stats));
	}

	@Test
	public void winsMergeIntoTheBestValues() {
		ScoreStats best = new ScoreStats();
		best.putValue(ScoreStats.Key.SCORE, 500);
		ScoreStats next = new ScoreStats();
		next.putValue(ScoreStats.Key.SCORE, 300);
		next.putValue(ScoreStats.Key.STARS, 1);
		// The merge goes key by key: the score stays 500 because 300 is lower, and the stars rise
		// from 0 to 1.
		best.setToHigherValues(next);
		assertEquals(500, (int) best.getValue(ScoreStats.Key.SCORE));
		assertEquals(1, (int) best.getValue(ScoreStats.Key.STARS));
	}

	@Test
	public void levelsAreKeptApartAndANeverWonLevelIsNotRad() {
		// the score map's keys: a pack without level number, and numbers past 255
		LevelNumberDescriptor level42 = new LevelNumberDescriptor(WorldType.Single, 1, 1, 42);
		assertNotEquals(level42.copy(false), level42);
		assertNotEquals(new LevelNumberDescriptor(WorldType.Single, 1, 0, 298), level42);
		assertFalse(gameState.isRadScore(new LevelNumberDescriptor(WorldType.Single, 1, 0, 3)));
	}
}
