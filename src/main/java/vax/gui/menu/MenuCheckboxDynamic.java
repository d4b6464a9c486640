package vax.gui.menu;

import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.math.Rectangle;

import vax.engine3d.Batch3D;
import vax.gui.Transition;
import vax.state.GettableProperty;
import vax.sys.MainLogger;

/**
 * This class represents a dynamic button which visibly reacts to modifications outside the its use. It is to be used for
 * external activation/deactivation where suitable. E.g when a button is to automatically show up from other menu events
 * (as opposed to a {@link MenuCheckbox}, which follows a user-invoked menu event).<br> 
 * To be more precise, the <tt>MenuCheckboxDynamic</tt>'s representation, i.e. the image, can be updated by two triggers:
 * <ul>
 * <li> the menu containing it is activated
 * <li> program sequentially calls the render method. This is the main difference with the {@link MenuCheckbox}, which only changes when an event occurs inside the Menu
 * </ul>
 * The checkbox's representation, i.e. the image, will still change according to the {@link Transition} the
 * checkbox is associated with, depending on its <i> checked</i> state.<br>
 * To change the underlying {@link #property}, use the <tt>MenuCheckbox</tt> instead.
 */
public class MenuCheckboxDynamic extends AbstractMenuButton
{
	private final GettableProperty<Boolean> property;
	private Boolean lastState;
	
	/** Constructs a <tt>MenuCheckboxDynamic</tt> with a certain {@link Transition}. */
	public MenuCheckboxDynamic(String id, Rectangle placement, Node visibleNode, Transition transition, GettableProperty<Boolean> property)
	{
		super(id, placement, visibleNode, transition);
		this.property = property;
		
		// current state
		Boolean state = property.get();
		// A null property value is stored as false, so lastState is non-null after construction.
		this.lastState = state != null ? state.booleanValue() : false;
		MainLogger.debug(getId(), " -> ", state);
		
		setInitialNodeState(state);
	}
	
	@Override
	public void render(Batch3D batch)
	{
		super.render(batch);
		// Polled every frame, and only a change since the last poll starts a tween.
		if (updateState())
		{
			MainLogger.debug(getId(), " -> ", lastState);
			// lastState can be null here, which tweenVisibleNodeState treats as a pulse.
			tweenVisibleNodeState(lastState);
		}
	}
	
	@Override
	public void onMenuActivation()
	{
		Boolean state = property.get();
		this.lastState = state != null ? state.booleanValue() : false;
		MainLogger.debug(getId(), " -> ", state);
		// No tween on activation: any pulse is killed and the node snaps to the state.
		setVisibleNodeState(this.lastState);
	}

	/**
	 * The underlying property of this MenuCheckbox. 
	 * @return the property
	 */
	protected GettableProperty<Boolean> getProperty() { return property; }
	
	/**
	 * Updates and remembers the state held in the associated property.
	 * @return whether the state has changed
	 */
	private boolean updateState()
	{
		boolean changed = false;
		Boolean newState = property.get();
		// Null counts as its own state. For example, a last state of false and a new state of null
		// is a change.
		if (newState == null ? lastState != null :
		                         lastState == null  
		                         || newState.booleanValue() != lastState.booleanValue())
		{
			lastState = newState;
			changed = true;
		}
		return changed;
	}
}
