/*
 * Lists the kinds of world; LastUsed is the only meta value and stands for the type already in
 * use, and id returns each name's first letter, such as 'S' for Single.
 */
package com.solleza.beyondpool.game;

public enum WorldType {
	Single,
	Challenge,
	Multiplayer,
	LastUsed,
	;
	
	public boolean isMeta() {
		return this == LastUsed;
	}
	
	public char id() {
		return name().charAt(0);
	}
}
