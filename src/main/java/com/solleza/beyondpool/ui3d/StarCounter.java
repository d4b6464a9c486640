/*
 * Counter with the same cycle as MenuCounter: reset sets 1, increment wraps modulo valueReset, and
 * full means valueReset - 1. RateMenuManager uses it to space out the rate prompt.
 */
package com.solleza.beyondpool.ui3d;

import vax.sys.MainLogger;

public class StarCounter extends Counter {
	private static final String STAR_COUNTER_TAG = "StarCounter";

	public StarCounter(final int valueReset) {
		super(valueReset);
	}
	
	@Override
	public void reset() {
		setNumberOfStars(1);
	}

	/**
	 * Wraps to 0 after valueReset - 1; reset() would set 1 instead.
	 */
	@Override
	public void increment() {
		int iterateNumber = getNumberOfStars();
		iterateNumber++;
		iterateNumber %= getValueReset();
		setNumberOfStars(iterateNumber);
		
		MainLogger.debug(STAR_COUNTER_TAG, "numberOfStars -> " + getNumberOfStars() + " valueReset -> " + getValueReset());
	}

	/**
	 * Logs every check, so each RateMenuManager.Run() emits one debug line here.
	 */
	@Override
	public boolean isFull() {
		boolean full = (getNumberOfStars() == getValueReset() - 1);
		MainLogger.debug(STAR_COUNTER_TAG, "isFull() -> " + full);
		return full;
	}
}
