/*
 * Exposes a Sprite3D's position, centre, scale, rotation and colour to the tween engine, with the
 * same slot layout as the Actor accessor but its own constant values. getValues reports how many
 * floats each type fills, and setValues writes them back in that order. Both colour cases push the
 * edited colour back with setColor.
 */
package vax.tween;

import com.badlogic.gdx.graphics.Color;

import vax.engine3d.Sprite3D;

/**
 * Tween Sprite3D properties
 */
public class Sprite3DAccessor extends VaxTweenAccessor<Sprite3D> {

	public static final int POS_XY = 1;
	public static final int CPOS_XY = 2;

	public static final int SCALE_XY = 3;
	public static final int ROTATION = 4;

	public static final int ALPHA = 5;
	public static final int RGB = 6;
	
	
	@Override
	public int getValues(Sprite3D target, int tweenType, float returnValues[]) {
		int count;
		switch (tweenType) {
		case POS_XY: {

			returnValues[0] = target.getX();
			returnValues[1] = target.getY();
			count = 2;
			break;
		}
		case CPOS_XY: {

			// Centre is the corner plus half the size: at (0, 0) with width 64 and height 32 this
			// reports (32, 16).
			returnValues[0] = target.getX() + (target.getWidth() / 2);
			returnValues[1] = target.getY() + (target.getHeight() / 2);
			count = 2;
			break;
		}
		case SCALE_XY: {

			returnValues[0] = target.getScaleX();
			returnValues[1] = target.getScaleY();
			count = 2;
			break;
		}
		case ROTATION: {

			returnValues[0] = target.getRotation();
			count = 1;
			break;
		}
		case ALPHA: {

			returnValues[0] = target.getColor().a;
			count = 1;
			break;
		}
		case RGB: {

			returnValues[0] = target.getColor().r;
			returnValues[1] = target.getColor().g;
			returnValues[2] = target.getColor().b;
			count = 3;
			break;
		}
		default:
			throw new IllegalArgumentException();
		}
		return count;
	}

	@Override
	public void setValues(Sprite3D target, int tweenType, float[] newValues) {
		switch (tweenType) {
		case POS_XY: {
			target.setPosition(newValues[0], newValues[1]);
			break;
		}
		case CPOS_XY: {	
			// Subtracts half the current size to turn the tweened centre back into a corner, so
			// (32, 16) at 64x32 gives (0, 0) again.
			target.setPosition(newValues[0] - (target.getWidth() / 2), newValues[1] - (target.getHeight() / 2));				
			break;
		}
		case SCALE_XY: {
			target.setScale(newValues[0], newValues[1]);
			break;
		}
		case ROTATION: {
			target.setRotation(newValues[0]);
			break;
		}
		case ALPHA: {
			Color color = target.getColor();
			color.a = newValues[0];
			// Each colour case hands the edited colour back through setColor rather than relying
			// only on the object from getColor.
			target.setColor(color);
			break;
		}
		case RGB: {
			Color color = target.getColor();
			color.r = newValues[0];
			color.g = newValues[1];
			color.b = newValues[2];
			target.setColor(color);				
			break;
		}
		default:
			throw new IllegalArgumentException();
		}
	}

}
