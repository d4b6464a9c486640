package vax.gui;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;

import org.junit.Test;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TableEx;

public class TableExTest {
	/**
	 * The removed actor's cell leaves the table, so a new table that takes it from the pool does not
	 * share it.
	 */
	@Test
	public void removedActorsCellLeavesTheTable() {
		// cell defaults are built once per Gdx.files, which the app sets
		Gdx.files = (Files) Proxy.newProxyInstance(Files.class.getClassLoader(), new Class<?>[] { Files.class }, (p, m, a) -> null);
		TableEx table = new TableEx();
		Actor removed = new Actor();
		table.add(removed);
		table.add(new Actor());
		table.removeActorCell(removed);
		new Table().add(new Actor());
		assertEquals(1, table.getCells().size);
		assertEquals(table, table.getCells().first().getTable());
	}
}
