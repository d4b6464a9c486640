/*
 * Lets the tween engine read and write a scene2d Actor's position, centre, rotation, scale and
 * colour as float arrays so a tween can interpolate them. The engine calls getValues once to
 * capture start values and learn how many floats a type uses. It then calls setValues on each
 * update with interpolated floats in the same slot order, so both switches must agree on order and
 * count for every type constant.
 */
package vax.tween;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class ActorAccessor<T extends Actor> extends VaxTweenAccessor<T> {

	public static final int POS_XY = 100;
	/**
	 * Centre position is the corner plus half the size: an actor at (10, 20) sized 40x30 is
	 * tweened as (30, 35).
	 */
	public static final int CPOS_XY = 101;
	
	public static final int ROTATION = 200;
	public static final int SCALE_X = 201;
	public static final int SCALE_Y = 202;
	public static final int SCALE_XY = 203;
	
	
	
	public static final int RGB = 1;
	public static final int ALPHA = 2;
	
	public static final int ACTOR_LAST = 299; // Last valid "Actor" value
	

	@Override
	public int getValues(T target, int tweenType, float[] returnValues) {
		int values;

		switch (tweenType) {
			case POS_XY:
				returnValues[0] = target.getX();
				returnValues[1] = target.getY();
				values = 2;
				break;

			case CPOS_XY:
				returnValues[0] = target.getX() + (target.getWidth() / 2);
				returnValues[1] = target.getY() + (target.getHeight() / 2);
				values = 2;
				break;

			case ROTATION:
				returnValues[0] = target.getRotation();
				values = 1;
				break;

			case SCALE_X:
				returnValues[0] = target.getScaleX();
				values = 1;
				break;

			case SCALE_Y:
				returnValues[0] = target.getScaleY();
				values = 1;
				break;

			case SCALE_XY:
				returnValues[0] = target.getScaleX();
				returnValues[1] = target.getScaleY();
				values = 2;
				break;

			case RGB:
				returnValues[0] = target.getColor().r;
				returnValues[1] = target.getColor().g;
				returnValues[2] = target.getColor().b;
				values = 3;
				break;

			case ALPHA:
				returnValues[0] = target.getColor().a;
				values = 1;
				break;
				
			default:
				// An unknown tween type throws instead of returning a count the engine would then
				// trust.
				throw new IllegalArgumentException();
		}
		return values;
	}

	@Override
	public void setValues(T target, int tweenType, float[] newValues) {
		switch (tweenType) {
			case POS_XY:
				target.setPosition(newValues[0], newValues[1]);
				break;

			case CPOS_XY:
				// Inverts the centre offset using the actor's current size, so changing width or
				// height mid-tween moves the corner this writes.
				target.setPosition(newValues[0] - (target.getWidth() / 2), newValues[1] - (target.getHeight() / 2));				
				break;

			case ROTATION:
				target.setRotation(newValues[0]);
				break;

			case SCALE_X:
				target.setScaleX(newValues[0]);
				break;

			case SCALE_Y:
				target.setScaleY(newValues[0]);
				break;

			case SCALE_XY:
				target.setScale(newValues[0], newValues[1]);
				break;

			case RGB:
					// Actor.getColor hands back the actor's own Color, so writing its channels
					// changes the actor in place; alpha is left as it was.
					Color color = target.getColor();
					color.r = newValues[0];
					color.g = newValues[1];
					color.b = newValues[2];
				break;

			case ALPHA:
				target.getColor().a = newValues[0];
				break;
				
			default:
				throw new IllegalArgumentException();
		}
	}

}
