package vax.gui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import vax.libgdx.GdxArrayList;
import vax.state.StateChangeListener;

/**
 * CheckBox which only states whether it is checked or not, provides no label
 * etc.
 * 
 *
 */
public class SimpleCheckBox extends Actor {
	private final GdxArrayList<StateChangeListener> changeListeners = new GdxArrayList<StateChangeListener>();

	private final ClickListener clickListener = new ClickListener() {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			// State and drawable flip before the listeners run, so each listener is passed the new
			// checked value.
			setChecked(!checked);
			for (StateChangeListener cl : changeListeners) {
				cl.stateChanged(checked);
			}

			// The click sound plays only after every listener has returned.
			GuiUtils.getClickSound().play();
		}
	};

	private final Drawable drawableOff, drawableOn;
	private boolean checked;
	private Drawable currentDrawable;

	/**
	 * Initialize with the ON and OFF drawable state, and a boolean for the
	 * initial checked state.
	 * 
	 * @param drawableOff
	 * @param drawableOn
	 * @param checked
	 *            Checked state
	 */
	public SimpleCheckBox(Drawable drawableOff, Drawable drawableOn,
			boolean checked) {
		this.drawableOff = drawableOff;
		this.drawableOn = drawableOn;
		this.checked = checked;

		this.currentDrawable = !checked ? drawableOff : drawableOn;
		addListener(clickListener);
	}

	/**
	 * Will initialize with an initial state of FALSE (not checked).
	 * @see SimpleCheckBox(Drawable, Drawable, boolean)
	 */
	public SimpleCheckBox(Drawable drawableOff, Drawable drawableOn) {
		this(drawableOff, drawableOn, false);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		currentDrawable.draw(batch, getX(), getY(), getWidth(), getHeight());
	}

	/**
	 * @return Is the checkbox toggled ON
	 */
	public boolean isChecked() {
		return checked;
	}

	/**
	 * Sets the checked state.
	 * 
	 * @param checked
	 *            new checked state
	 */
	public void setChecked(boolean checked) {
		// Changes state and drawable only; listeners and sound fire from clicks alone, so setting
		// the state from code is silent.
		this.checked = checked;
		this.currentDrawable = checked ? drawableOn : drawableOff;
	}

	public void addStateChangeListener(StateChangeListener scl) {
		// Listeners are called in the order added; adding one twice makes it called twice per
		// click.
		changeListeners.add(scl);
	}
}
