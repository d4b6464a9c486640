/*
 * Lets a tween fade GameMusic by reading and writing its volume as a single float under VOLUME.
 */
package vax.tween;

import vax.audio.GameMusic;

public class GameMusicAccessor extends VaxTweenAccessor<GameMusic> {
	public static final int VOLUME = 1;

	@Override
	public int getValues(GameMusic target, int tweenType, float[] returnValues) {

		switch (tweenType) {
			case VOLUME:			
				returnValues[0] = target.getVolume();
				return 1;
				
			default:
				throw new IllegalArgumentException();
		}
	}

	@Override
	public void setValues(GameMusic target, int tweenType, float[] newValues) {
		switch (tweenType) {
			case VOLUME:			
				// The engine calls this on every update of a running tween, so the volume changes
				// in small steps each frame.
				target.setVolume(newValues[0]);
				return;
				
			default:
				throw new IllegalArgumentException();
		}
	}

}
