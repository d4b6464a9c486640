package vax.gui.menu;

import aurelienribon.tweenengine.Tween;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;

import java.util.Objects;

import vax.app.VaxApp;
import vax.engine3d.Batch3D;
import vax.gui.GenericSprite;
import vax.input.PointerListener;
import vax.util.GfxUtils;
import vax.util.MiscUtils;

/**
 * Base menu element with an id, a rectangle and a fade color. It draws nothing itself.
 */
public class MenuActor implements GenericSprite
{
	private String pointerEventString, id;
	private Rectangle rectangle;
	protected Color fadeColor;
	
	/**
	 * This leaves fadeColor null, so fadeTo and setAlpha throw until a subclass sets it.
	 */
	public MenuActor() {}
	
	public MenuActor(String id, Rectangle placement)
	{
		this.id = id;
		this.rectangle = placement;
		this.fadeColor = new Color(1f, 1f, 1f, 1f);
	}
	
	public Color getFadeColor() { return fadeColor; }
	public String getId() { return id; }
	public Rectangle getRectangle() { return rectangle; }
	public void setId(String id) { this.id = id; }
	public void setRectangle(Rectangle rectangle) { this.rectangle = rectangle; }
	public PointerListener getPointerListener() { return null; }
	public void setPointerEventString(String pointerEventString) { this.pointerEventString = pointerEventString; }
	public String getPointerEventString() { return pointerEventString; }
	
	/**
	 * Fades this actor's color to a target alpha.
	 * @return the fade tween
	 */
	public Tween fadeTo(float targetAlpha) { return GfxUtils.fadeTo(fadeColor, targetAlpha); } 
	
	/**
	 * Called when a pointer event occurs on this menu actor. 
	 * Default behavior is to fire an event in MenuManager if the MenuManager is set (it should always be set though).
	 * @return whether this menu actor was the intended target of the pointer event
	 */
	public boolean onPointerEvent()
	{
		// Without a menu manager, the event reports false.
		return VaxApp.getMenuManager() != null ? VaxApp.getMenuManager().handlePointerEvent(this) : false;
	}
	
	@Override
	public boolean equals(Object o)
	{
		// Equal only with the same id and rectangle; null ones are equal only to null.
		return o != null && o instanceof MenuActor ? Objects.equals(((MenuActor) o).id, id) && Objects.equals(((MenuActor) o).rectangle, rectangle) : false;
	}
	
	/**
	 * Executed when the menu containing this actor is activated.
	 */
	public void onMenuActivation() {}
	
	/**
	 * Executed when the fade-in of this actor completes.
	 */
	public void onFadeInCompleted() {}
	
	@Override
	public void render(Batch3D batch)
	{
	}
	
	@Override
	public String toString()
	{
		return "[" + MiscUtils.getClassSimpleName(this) + "]" + " id = \'" + id + "'";
	}
	
	/**
	 * Sets the alpha of this actor's fade color.
	 */
	public void setAlpha(float alpha, boolean preFade) { this.fadeColor.a = alpha; }
}
