/*
 * Decides when the rate prompt should be shown, using a static star counter shared by all
 * instances. Each Run() first raises the user-settings flag if the counter is full. It then
 * advances the counter unless the user already answered yes. A "later" answer resets the counter
 * to 1 and clears that answer.
 */
package com.solleza.beyondpool.ui3d;

import vax.app.VaxApp;

public class RateMenuManager{
	
	/**
	 * With 15, the counter reports full at 14, thirteen increments after a reset.
	 */
	private static final StarCounter counter = new StarCounter(15);

	public RateMenuManager(final int value) {
	}
	
	private boolean isPrepareToShow() {
		final boolean condition = counter.isFull();
		if (condition) {
			VaxApp.getUserSettings().showRateMenuOnActivation.set(condition);
		} 
		return VaxApp.getUserSettings().showRateMenuOnActivation.get();
	}
	
	/**
	 * The fullness check comes before the increment, so the flag is set on the call after the one
	 * that reaches 14.
	 */
	public void Run() {
		isPrepareToShow();
		if (!VaxApp.getUserSettings().rateWasClickedYes.get()) {
			counter.increment();
		}
		
		if (VaxApp.getUserSettings().rateWasClickedLater.get()) {
			counter.reset();
			VaxApp.getUserSettings().rateWasClickedLater.set(false);
		}
		
	}
}
