/*
 * Lists object kinds, each with a display name. contains() tests a string against those names by
 * exact, case-sensitive match, so "Ball" matches and "ball" does not. It builds the lookup set on
 * its first call and reuses it afterwards.
 */
package com.solleza.beyondpool.state;

import java.util.HashSet;

public enum ObjNames
{
	BALL("Ball"),
	SURFACE("Surface"),
	HOLE("Hole"),
	DESTRUCTOR("Destructor"),
	BAND("Band"),
	DEFAULT_OBSTACLE("Obstacle"),
	TEMP("Temp");

	private final String name;
	private static HashSet<String> allNames;
	
	private ObjNames(String name)
	{
		this.name = name;
	}
	
	public String getName()
	{
		return name;
	}
	
	public static boolean contains(String string)
	{
		if(allNames == null)
		{
			ObjNames[] values = values();
			allNames = new HashSet<String>(values.length);
			for(ObjNames value : values)
				allNames.add(value.name);
		}
		
		return allNames.contains(string);
	}
}
