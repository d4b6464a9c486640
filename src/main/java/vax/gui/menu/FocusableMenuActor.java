/*
 * A MenuActor that also implements Focusable; both constructors only forward, and the no-argument
 * one leaves id, rectangle and fadeColor unset.
 */
package vax.gui.menu;

import com.badlogic.gdx.math.Rectangle;

import vax.gui.Focusable;

/**
 * Menu Actor that can be focused
 */
public abstract class FocusableMenuActor extends MenuActor implements Focusable
{
	public FocusableMenuActor()
	{
		super();
	}

	public FocusableMenuActor(String id, Rectangle placement)
	{
		super(id, placement);
	}
}
