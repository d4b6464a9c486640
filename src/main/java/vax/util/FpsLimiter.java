package vax.util;

public class FpsLimiter {
	/** number of nanosecond by frame */
	private final int delayNano;
	private boolean enabled;
	/** time in format supplied by {@link System#nanoTime()} at which the loop starts */
	private long time;

	public FpsLimiter(final int fpsLimit) {
		// For example, 60 fps gives 16666666 ns per frame; an fpsLimit of 0 throws
		// ArithmeticException.
		this.delayNano = 1000000000 / fpsLimit;
	}

	public void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}
	public boolean isEnabled() {
		return this.enabled;
	}
	public void startClock() {
		this.time = System.nanoTime();
	}
	public void sleep() {
		if(!this.isEnabled()) return;
		// Time left in the frame since startClock(); zero or less means the frame overran, so no
		// sleep.
		final long sleepTime = this.delayNano - System.nanoTime() + this.time;
		if(sleepTime > 0) {
			try {
				// Splits nanoseconds into millis plus the remainder, e.g. 16666666 becomes 16 ms
				// and 666666 ns.
				Thread.sleep(sleepTime / 1000000L, (int)(sleepTime % 1000000L));
			} catch (InterruptedException e) {
			}
		}
	}
}
