/*
 * Rate-limits callbacks by forwarding an event only when its time reaches a threshold set
 * eventSpacing after the last accepted event. Simple keeps one threshold for all inputs, while
 * Group keeps one per input object, so different keys are throttled independently. The time comes
 * from the caller or from the injected TimeProvider.
 */
package vax.util;

import com.badlogic.gdx.utils.ObjectFloatMap;

public interface TimeFilter<T> {
	/**
	 * Attempts to do an event for event time determined by the current time.
	 */
	public boolean doEvent(T t);
	
	/**
	 * Attempts to do an event for the provided event time.
	 */
	public boolean doEvent(T t, float eventTime);
	
	public interface Event<T> {
		public void event(T t);
	}
	
	abstract public static class Base<T>
	implements TimeFilter<T> {
		/**
		 * The minimum time between events.
		 */
		protected final float eventSpacing;
		
		protected final Event<T> event;
		
		protected final TimeProvider timeProvider;
		
		public Base(float eventSpacing, Event<T> event, TimeProvider timeProvider) {
			if (eventSpacing <= 0) {
				throw new IllegalArgumentException("eventSpacing <= 0");
			}
			if (event == null) {
				throw new NullPointerException("event == null");
			}
			this.eventSpacing = eventSpacing;
			this.event = event;
			this.timeProvider = timeProvider;
		}

		@Override
		public boolean doEvent(T t) {
			return doEvent(t, timeProvider.getTime());
		}
	}
	
	public static class Simple<T>
	extends Base<T> {
		/**
		 * Starts at 0, so the first call is accepted for any non-negative event time.
		 */
		private float nextEventThresholdTime;
		
		public Simple(float eventSpacing, Event<T> event, TimeProvider timeProvider) {
			super(eventSpacing, event, timeProvider);
		}

		@Override
		public boolean doEvent(T t, float eventTime) {
			boolean accepted;
			if (eventTime < nextEventThresholdTime) {
				accepted = false;
			}
			else {
				// Example: with spacing 0.5, an event accepted at 1.0 sets 1.5; a call at 1.2 is
				// rejected, and one at 1.5 is accepted.
				nextEventThresholdTime = eventTime + eventSpacing;
				event.event(t);
				accepted = true;
			}
			return accepted;
		}
	}
	
	public static class Group<T>
	extends Base<T> {
		private final ObjectFloatMap<T> nextEventThresholdTimes;
		
		public Group(float eventSpacing, Event<T> event, TimeProvider timeProvider) {
			super(eventSpacing, event, timeProvider);
			nextEventThresholdTimes = new ObjectFloatMap<T>();
		}

		@Override
		public boolean doEvent(T t, float eventTime) {
			boolean accepted;
			// Unseen keys read as -1, so their first event passes for any time of at least -1; a
			// time equal to the threshold is accepted.
			if (nextEventThresholdTimes.get(t, -1) > eventTime) {
				accepted = false;
			}
			else {
				nextEventThresholdTimes.put(t, eventTime + eventSpacing);
				event.event(t);
				accepted = true;
			}
			return accepted;
		}
	}
}
