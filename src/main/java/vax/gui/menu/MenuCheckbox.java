package vax.gui.menu;

import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.math.Rectangle;

import vax.gui.Transition;
import vax.state.GettableSettableProperty;

/**
 * This class represents a button which remembers its state inside a menu.<br>
 * The checkbox's representation, i.e. the image, will change according to the {@link Transition} the
 * checkbox is associated with, depending on its <i>checked</i> state.
 */
public class MenuCheckbox extends AbstractMenuButton
{
	private final GettableSettableProperty<Boolean> property;
	
	/** Constructs a <tt>MenuCheckbox</tt> with a certain {@link Transition} */
	public MenuCheckbox(String id, Rectangle placement, Node visibleNode, Transition transition, GettableSettableProperty<Boolean> property)
	{
		super(id, placement, visibleNode, transition);
		
		this.property = property;
		// A null property value starts the node hidden.
		setInitialNodeState(property.get());
	}
	
	@Override
	public boolean onPointerEvent()
	{
		super.onPointerEvent();
		
		// toggle; a null value counts as unchecked, as in the constructor
		boolean toggle = !Boolean.TRUE.equals(property.get());
		// The node tween starts before the property is written, and both use the toggled value.
		tweenVisibleNodeState(toggle);
		
		property.set(toggle);
		return true;
	}
	
	@Override
	public void onMenuActivation()
	{
		// Activation snaps to the stored state without tweening and kills any pulse.
		setVisibleNodeState(property.get());
	}
}
