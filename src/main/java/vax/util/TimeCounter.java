/*
 * Measures elapsed wall-clock milliseconds for named clocks, keeping the last and cumulative
 * duration per name. Each clock must alternate begin then end, and the no-argument forms reuse
 * whichever name was most recently begun or ended.
 */
package vax.util;

import java.util.HashMap;

public class TimeCounter {
	/**
	 * Null until a named call happens; HashMap accepts a null key, so begin() before that times a
	 * clock keyed by null.
	 */
	private String lastClockName;
	private final HashMap<String, Counter> counterMap;
	
	public TimeCounter() {
		counterMap = new HashMap<String, Counter>();
	}
	
	public long begin() {
		return begin(lastClockName);
	}
	
	public long end() {
		return end(lastClockName);
	}
	
	public String getLastClockName() {
		return lastClockName;
	}
	
	public long begin(String clockName) {
		Counter c = counterMap.get(clockName);
		if (c == null) {
			c = new Counter();
			counterMap.put(clockName, c);
		}
		else if (c.start != -1L) {
			throw new IllegalStateException("clock '" + clockName + "' already started; call end() first");
		}
		c.start = System.currentTimeMillis();
		lastClockName = clockName;
		return c.start;
	}
	
	/**
	 * @return The time elapsed between the call to the {@link #begin} method and the end of this method.
	 */
	public long end(String clockName) {
		Counter c = counterMap.get(clockName);
		if (c == null) {
			throw new IllegalStateException("clock '" + clockName + "' hasn't started yet; call begin() first");
		}
		else if (c.start == -1L) {
			throw new IllegalStateException("clock '" + clockName + "' already ended; call begin() first");
		}
		// Example: begin at 1000 ms and end at 1250 ms gives 250, which is also added to total.
		long time = System.currentTimeMillis() - c.start;
		c.start = -1L;
		c.last = time;
		c.total += time;
		lastClockName = clockName;
		return time;
	}
	
	public void run(Runnable runnable) {
		run(lastClockName, runnable);
	}
	
	public void run(String clockName, Runnable runnable) {
		begin(clockName);
		runnable.run();
		end(clockName);
	}
	
	public long getTotal(String clockName) {
		return counterMap.get(clockName).total;
	}
	
	public HashMap<String, Counter> getCounterMap() {
		return counterMap;
	}
	
	public class Counter {
		public long last;
		public long start;
		public long total;
		
		public String toString() {
			return "last: " + last + " total: " + total;
		}
	}
}
