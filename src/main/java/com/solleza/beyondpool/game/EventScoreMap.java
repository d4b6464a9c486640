/*
 * Stores a float score for each event, keyed by the event's name, and reads it back as an int.
 */
package com.solleza.beyondpool.game;

import java.util.HashMap;

public class EventScoreMap extends HashMap<String, Float> {
	public int getScoreInt(Event event) {
		// The event must have been put first; otherwise get returns null and unboxing it throws
		// NullPointerException.
		return (get(event.toString())).intValue();
	}
	
	public void put(Event event, float score) {
		put(event.toString(), score);
	}
	
	public enum Event {
		CueBallInHole,
		ObjectBallInHole,
		StarCollected,
		BallRemaining,
		Jump,
		Bounce,
		Custom,
		;

		public int getScore(EventScoreMap scoreMap) {
			return scoreMap.getScoreInt(this);
		}
	}
}
