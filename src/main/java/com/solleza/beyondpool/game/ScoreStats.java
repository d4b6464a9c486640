/*
 * Adds Key enum access to integer stats keyed by strings, turning each Key into its name before
 * calling the base method.
 */
package com.solleza.beyondpool.game;

import vax.state.IntegerProperty;
import vax.state.IntegerStats;
import vax.util.StringUtils;

public class ScoreStats extends IntegerStats<String> {
	public Integer addToValue(Key key, Integer value) {
		return addToValue(key.toString(), value);
	}

	public void putValue(Key key, int value) {
		putValue(key.toString(), value);
	}

	public Integer getValue(Key key) {
		return getValue(key.toString());
	}

	public IntegerProperty getValueProperty(Key key) {
		return super.getValueProperty(key.toString());
	}

	public ScoreStats() {
		// Each Key's name is registered at construction, so every key in the enum has an entry
		// before any call.
		super(StringUtils.toStrings(Key.values()));
	}

	public enum Key {
		SCORE,
		SHOTS,
		BALLS_LEFT,
		JUMPS,
		OBJECT_BALLS,
		CUE_BALLS,
		COLLISIONS,
		BOUGHTED,
		STARS,
		;
	}
}
