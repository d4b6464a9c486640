/*
 * A counter that cycles through values modulo valueReset. It restarts at 1 and counts as full at
 * valueReset - 1; the stored count lives in Counter.
 */
package com.solleza.beyondpool.ui3d;

import vax.sys.MainLogger;

public class MenuCounter extends Counter {

	private static final String LEVEL_END_MENU_COUNTER_TAG = "LevelEndMenuCounter";
	
	public MenuCounter(final int valueReset) {
		super(valueReset);
	}
	
	@Override
	public void reset() {
		setNumberOfStars(1);
	}

	/**
	 * With valueReset 15 the count runs 1, 2, ..., 14 and then wraps to 0.
	 */
	@Override
	public void increment() {
		int iterateNumber = getNumberOfStars();
		iterateNumber++;
		iterateNumber %= getValueReset();
		setNumberOfStars(iterateNumber);
		
		MainLogger.debug(LEVEL_END_MENU_COUNTER_TAG, "numberOfStars -> " + getNumberOfStars() + " valueReset -> " + getValueReset());
	}

	/**
	 * Full is reached one step before the wrap, e.g. at 14 for valueReset 15.
	 */
	@Override
	public boolean isFull() {
		boolean full = (getNumberOfStars() == getValueReset() - 1);
		MainLogger.debug(LEVEL_END_MENU_COUNTER_TAG, "isFull() -> " + full);
		return full;
	}

}
