/*
 * Builds a row of toggle actors in a widget group that together show an integer from 0 to the
 * number of steps. The first value buttons use the on drawable and the rest use the off one.
 * Clicking button i sets the value to i + 1, notifies every registered listener and plays the menu
 * click sound. setValue notifies listeners even when the value is unchanged, while the constructor
 * applies its initial value without notifying.
 */
package vax.gui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import vax.libgdx.GdxArrayList;
import vax.state.IntegerValueChangeListener;

public class DiscreteTrackBar {

    private int value;
    private final GdxArrayList<IntegerValueChangeListener> integerValueChangeListeners;
    private final Drawable drawableOff, drawableOn;
    private final int steps;
    private final EnumerableButton[] buttons;

    public DiscreteTrackBar(Drawable drawableOff, Drawable drawableOn, int steps, int value, float sizeX, float sizeY,
	    float posX, float posY, float padding, WidgetGroup widgetGroup) {

	integerValueChangeListeners = new GdxArrayList<IntegerValueChangeListener>();
	this.drawableOff = drawableOff;
	this.drawableOn = drawableOn;
	this.steps = steps;
	buttons = new EnumerableButton[steps];
	// Buttons run left to right, each shifted from the previous one by its width plus the padding.
	final float posX_step = sizeX + padding;

	for (int i = 0; i < steps; ++i) {
	    final EnumerableButton b = new EnumerableButton(i);
	    b.setSize(sizeX, sizeY);
	    b.setPosition(posX, posY);
	    posX += posX_step;
	    widgetGroup.addActor(b);
	    buttons[i] = b;
	}
	// value is still 0 here, so this checks the first value buttons.
	internal_setValue(value);
    }

    /**
     * Only the buttons between the old and new value change state: going from 2 to 4 checks
     * buttons 2 and 3, and going from 4 to 1 unchecks buttons 1 to 3. A value above steps throws
     * before any button changes.
     */
    private void internal_setValue(final int newValue) {
	if (newValue != value) {
	    if (newValue > steps) {
		throw new IllegalArgumentException(" value [" + newValue + "] > steps [" + steps + "]");
	    }
	    if (newValue > value) {
		for (int i = value; i < newValue; ++i) {
		    buttons[i].setChecked(true);
		}
	    } else {
		for (int i = newValue; i < value; ++i) {
		    buttons[i].setChecked(false);
		}
	    }
	    value = newValue;
	}
    }

    public void setValue(final int newValue) {
	internal_setValue(newValue);
	for (IntegerValueChangeListener ivcl : integerValueChangeListeners) {
	    ivcl.valueChanged(newValue);
	}
    }

    public int getValue() {
	return value;
    }

    public void addIntegerValueChangeListener(IntegerValueChangeListener ivcl) {
	integerValueChangeListeners.add(ivcl);
    }

    private class EnumerableButton extends Actor {

	Drawable currentDrawable;
	private boolean checked;

	private EnumerableButton(final int nr) {
	    currentDrawable = drawableOff;
	    addListener(new ClickListener() {

		@Override
		public void clicked(InputEvent event, float x, float y) {
		    setValue(nr + 1);
		    GuiUtils.getClickSound().play();
		}
	    });
	}

	public void setChecked(boolean state) {
	    this.checked = state;
	    this.currentDrawable = checked ? drawableOn : drawableOff;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
	    currentDrawable.draw(batch, getX(), getY(), getWidth(), getHeight());
	}
    }
}
