/*
 * Immutable per-level input for LevelPreview.start(): the tile model and the flags and score that
 * decide which overlays it gets.
 */
package com.solleza.beyondpool.ui3d;

import com.badlogic.gdx.graphics.g3d.Model;

public class LevelPreviewModel {
	private final Model levelModel;
	private final boolean locked;
	private final boolean starred;
	private final int score;
	private final boolean isBought;

	public LevelPreviewModel(final Model levelModel, final boolean locked, final boolean starred, final int score, boolean isBought) {
		super();
		this.levelModel = levelModel;
		this.locked = locked;
		this.starred = starred;
		this.score = score;
		this.isBought = isBought;
	}

	public Model getLevelModel() {
		return levelModel;
	}

	public boolean isLocked() {
		return locked;
	}

	public boolean isStarred() {
		return starred;
	}

	/**
	 * Returns the score, may be 0 if not set.
	 */
	public int getScore() {
		return score;
	}
	
	/**
	 * LevelPreview tests this before isLocked(), so an unbought level shows the buy badge instead
	 * of a padlock.
	 */
	public boolean isBought() {
		return isBought;
	}

	/**
	 * Returns a string reflecting this instance's properties.
	 */
	@Override
	public String toString() {
		// The bought flag is not included in this text.
		return "score: " + score + " locked: " + isLocked() + " starred: " + isStarred();
	}
}
