/*
 * Data-free marker attribute registered under the alias renderFlag; a material either has it or
 * not. One lazily created instance is shared and copy returns it. Every instance compares equal,
 * shares a constant hash, and compareTo returns zero against another instance.
 */
package vax.engine3d;

import com.badlogic.gdx.graphics.g3d.Attribute;

public class RenderDisabledAttribute extends Attribute
{
	public final static String ALIAS = "renderFlag";
	public final static long TYPE = register(ALIAS);

	private static RenderDisabledAttribute instance;

	private RenderDisabledAttribute()
	{
		super(TYPE);
	}

	public static RenderDisabledAttribute getInstance()
	{
		// Created on first request; later calls return the same object.
		if(instance == null)
			instance = new RenderDisabledAttribute();
		return instance;
	}

	@Override
	public boolean equals(Object other)
	{
		return other == null ? false : other == this ? true : other instanceof RenderDisabledAttribute;
	}

	@Override
	protected boolean equals(Attribute other)
	{
		return equals((Object)other);
	}

	@Override
	public int hashCode()
	{
		return 42;
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName();
	}

	@Override
	public Attribute copy()
	{
		return getInstance();
	}

	@Override
	public int compareTo(Attribute o)
	{
		RenderDisabledAttribute attribute = (RenderDisabledAttribute)o;
		return 0;
	}
}
