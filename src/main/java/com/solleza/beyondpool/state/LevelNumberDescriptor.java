/*
 * Identifies a level by world type, world number, levelpack number and level number. toString
 * writes these as type/world/pack/level, and the String constructor parses that form back, though
 * only when all three numbers are set, since a null part prints as "null". Null numbers passed to
 * filter act as wildcards, and copy(false) drops the level number to give a key for a whole
 * levelpack. The hash code is cached, cleared by every setter and recomputed on the next hashCode
 * call, so changing a descriptor while it is a hash-map key makes that entry unreachable.
 */
package com.solleza.beyondpool.state;

import java.util.Objects;

import com.solleza.beyondpool.game.WorldType;

public class LevelNumberDescriptor
{
	private WorldType worldType;
	private Integer worldNr;
	private Integer levelpackNr;
	private Integer levelNr;
	private Integer hashCode;
	
	public LevelNumberDescriptor(WorldType worldType, Integer worldNr, Integer levelpackNr, Integer levelNr)
	{
		this.worldType = worldType;
		this.worldNr = worldNr;
		this.levelpackNr = levelpackNr;
		this.levelNr = levelNr;
		hashCode = calcHashCode();
	}
	
	/**
	 * Expects four slash-separated parts. Fewer parts throw ArrayIndexOutOfBoundsException, a
	 * non-numeric number throws NumberFormatException, and an unknown type name throws
	 * IllegalArgumentException.
	 */
	public LevelNumberDescriptor(String name)
	{
		String[] coords = name.split("/");
		worldType = WorldType.valueOf(coords[0]);
		worldNr = Integer.valueOf(coords[1]);
		levelpackNr = Integer.valueOf(coords[2]);
		levelNr = Integer.valueOf(coords[3]);
		hashCode = calcHashCode();
	}
	
	public LevelNumberDescriptor(LevelNumberDescriptor source)
	{
		this(source.worldType, source.worldNr, source.levelpackNr, source.levelNr);
	}
	
	public LevelNumberDescriptor(LevelNumberDescriptor source, boolean withLevelNr)
	{
		this(source.worldType, source.worldNr, source.levelpackNr, withLevelNr ? source.levelNr : null);
	}
	
	public LevelNumberDescriptor copy()
	{
		return new LevelNumberDescriptor(this);
	}
	
	public LevelNumberDescriptor copy(boolean withLevelNr)
	{
		return new LevelNumberDescriptor(this, withLevelNr);
	}
	
	private int hashValue(Integer value)
	{
		return value == null ? 42 : value.intValue();
	}
	
	/**
	 * Puts each part in its own byte position, with null counted as 42. For example, level 3, pack
	 * 2, world 1 and a type with ordinal 0 give 3 + 512 + 65536 = 66051. Numbers above 255 spill
	 * into the next position, so different descriptors can share a hash. A null worldType throws a
	 * NullPointerException here.
	 */
	private int calcHashCode()
	{
		return (hashValue(levelNr) << 0) + (hashValue(levelpackNr) << 8) + (hashValue(worldNr) << 16) +
			(worldType.ordinal() << 24);
	}
	
	public void setWorldType(WorldType worldType)
	{
		this.worldType = worldType;
		hashCode = null;
	}
	
	public void setWorldNr(Integer worldNr)
	{
		this.worldNr = worldNr;
		hashCode = null;
	}
	
	public void setLevelpackNr(Integer levelpackNr)
	{
		this.levelpackNr = levelpackNr;
		hashCode = null;
	}
	
	public void setLevelNr(Integer levelNr)
	{
		this.levelNr = levelNr;
		hashCode = null;
	}
	
	/**
	 * Each of these getters unboxes its part, so it throws a NullPointerException when that part
	 * is null, for example the level number after copy(false).
	 */
	public int getLevelNr()
	{
		return levelNr.intValue();
	}
	
	public int getLevelpackNr()
	{
		return levelpackNr.intValue();
	}
	
	public int getWorldNr()
	{
		return worldNr.intValue();
	}
	
	public WorldType getWorldType()
	{
		return worldType;
	}
	
	public boolean filter(WorldType worldType, Integer worldNr, Integer levelpackNr, Integer levelNr)
	{
		// A null argument matches any value. A non-null argument is compared with this
		// descriptor's part after unboxing, so that comparison throws if this descriptor's part is
		// null.
		return (worldType == null || worldType == this.worldType) && (worldNr == null || worldNr.intValue() ==
			this.worldNr.intValue()) && (levelpackNr == null || levelpackNr.intValue() == this.levelpackNr.intValue())
			&& (levelNr == null || levelNr.intValue() == this.levelNr.intValue());
	}
	
	public boolean filter(LevelNumberDescriptor levelNumberDescriptor)
	{
		return filter(levelNumberDescriptor.worldType, levelNumberDescriptor.worldNr, levelNumberDescriptor.levelpackNr,
			levelNumberDescriptor.levelNr);
	}
	
	@Override
	public int hashCode()
	{
		// The field is null after any setter, so the hash is rebuilt here from the current parts.
		if(hashCode == null)
			hashCode = calcHashCode();
		return hashCode.intValue();
	}

	@Override
	public String toString()
	{
		return worldType + "/" + worldNr + "/" + levelpackNr + "/" + levelNr;
	}
	
	/**
	 * Equality compares each part, a null number equal only to null; equal hash codes alone do not
	 * make descriptors equal.
	 */
	public boolean equals(LevelNumberDescriptor levelNumberDescriptor)
	{
		return levelNumberDescriptor.worldType == worldType && Objects.equals(levelNumberDescriptor.worldNr, worldNr)
			&& Objects.equals(levelNumberDescriptor.levelpackNr, levelpackNr) && Objects.equals(levelNumberDescriptor.levelNr, levelNr);
	}

	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof LevelNumberDescriptor ? equals((LevelNumberDescriptor)obj) : false;
	}
}
