package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ActorRemover;
import com.badlogic.gdx.scenes.scene2d.Stage;

/**
 * Helper class for Table that removes child and it's cell if child is child of table.
 * Use it only for Cells created only for one actor otherwise other actors can be removed
 */
public class TableEx extends Table
{
	/**
	 * Removes actor in current Cell in table. It handles all the behavior required to
	 * remove an item from <code>Table</code> correctly.
	 *
	 * @param actor actor to be removed
	 * @return true if actor is child of Table
	 */
	public boolean removeActorCell(Actor actor)
	{
		// Identity match; returns false, leaving the actor untouched, when it is not a direct
		// child.
		if (!getChildren().removeValue(actor, true)) return false;
		Stage stage = getStage();
		// Runs while the actor's parent is still set, so the focus lookup still finds it.
		if (stage != null) stage.unfocus(actor);
		ActorRemover.removeActor(actor);
		childrenChanged();
		// The cell still references the actor here, so getCell can find it before it leaves the
		// cell list and goes back to the pool.
		Cell<?> cell = getCell(actor);
		if (cell != null) {
			getCells().removeValue(cell, true);
			cellPool.free(cell);
		}
		return true;
	}
}
