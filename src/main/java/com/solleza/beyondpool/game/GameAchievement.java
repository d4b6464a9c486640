/*
 * Each achievement holds a Condition, and checkCondition defers to it; HoleInOneMaster's condition
 * always returns true.
 */
package com.solleza.beyondpool.game;

import vax.util.Condition;

public enum GameAchievement {
	HoleInOneMaster(
		new Condition() {
			public boolean checkCondition() {
				return true;
			}
		}
	);

	private final Condition cond;

	private GameAchievement(Condition cond) {
		this.cond = cond;
	}

	public boolean checkCondition() {
		return cond.checkCondition();
	}
}
