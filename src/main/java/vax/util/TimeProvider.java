/*
 * Supplies a clock reading in seconds, with a default scaled from the JVM's nanosecond timer.
 */
package vax.util;

public interface TimeProvider {
	/**
	 * The time provided in seconds.
	 */
	public float getTime();
	
	public static TimeProvider SYSTEM_TIME_PROVIDER = new TimeProvider() {
		@Override
		public float getTime() {
			return System.nanoTime() / 1000000000f;
		}
	};
}
