package com.badlogic.gdx.scenes.scene2d;

/**
 * Helper class that detaches an Actor from its parent and stage.
 */
public class ActorRemover
{
	/**
	 * Sits in this package to reach Actor's protected setParent and setStage.
	 */
	public static void removeActor(Actor actor)
	{
		actor.setParent(null);
		actor.setStage(null);
	}
}
