package com.solleza.beyondpool.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.solleza.beyondpool.game.ScoreStats;
import com.solleza.beyondpool.game.WorldManager;
import com.solleza.beyondpool.game.WorldType;
import com.solleza.beyondpool.host.ObjGroups;
import com.solleza.beyondpool.host.Player;

import vax.app.VaxApp;
import vax.util.GfxUtils;

/**
 * The level pack rules the level select, the levels and the score texts rest on, in the started app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class WorldDescriptorTest {
	private final Player player = new Player();

	@After
	public void finish() {
		// the saved game outlives the app in this process; leave it empty for the next test
		if (VaxApp.getInstance() != null) VaxApp.getGameState().clearGPGSSave();
		player.finish();
	}

	@Test
	public void eachPackHasItsOwnLevelFilesAndScoreSum() {
		player.startSynced();
		WorldDescriptor wd = VaxApp.getCurrentWorldDescriptor();
		GameState gameState = VaxApp.getGameState();
		Model tutorialLevel1 = wd.getLevel(1);
		assertEquals("00/L004.obj", wd.getLevelModelName(4));
		wd.setLevelpackNr(1);
		assertEquals(12, wd.getCurrentLevelpackSize());
		assertEquals("01/L012.obj", wd.getLevelModelName(12));
		assertNotSame(tutorialLevel1, wd.getLevel(1));

		// the level as loaded holds the file's groups, in order, where the file puts them
		Model level = wd.getLevel(12);
		Map<String, BoundingBox> groups = ObjGroups.read(wd.getWorldPath() + "01/L012.obj");
		List<String> ids = new ArrayList<String>();
		for (Node node : level.nodes) {
			ids.add(node.id);
			assertTrue(node.id, ObjGroups.same(groups.get(node.id), node.calculateBoundingBox(new BoundingBox())));
		}
		assertEquals(new ArrayList<String>(groups.keySet()), ids);
		// and the names Level3D looks up by prefix find every marker
		List<Node> cueBalls = GfxUtils.getNodes(level, "CueBall");
		assertEquals(1, cueBalls.size());
		assertTrue(GfxUtils.getNodeCenter(cueBalls.get(0)).epsilonEquals(groups.get("CueBall").getCenter(new Vector3()), 1e-4f));
		assertEquals(2, GfxUtils.getNodes(level, "HoleMarker").size());
		assertEquals(2, GfxUtils.getNodes(level, "Star").size());
		assertEquals(2, GfxUtils.getNodes(level, "Camera").size());
		assertEquals(1, GfxUtils.getMeshParts(level, "Surface").size());

		// the pack score sums the pack's levels only, thousands grouped with dots
		ScoreStats high = new ScoreStats();
		high.putValue(ScoreStats.Key.SCORE, 1234000);
		ScoreStats low = new ScoreStats();
		low.putValue(ScoreStats.Key.SCORE, 567);
		gameState.levelWon(wd.getLevelNumberDescriptor(1), high);
		gameState.levelWon(wd.getLevelNumberDescriptor(2), low);
		assertEquals("1.234.567", gameState.getProperty("currentLevelpackScoreString").get());
		wd.setLevelpackNr(0);
		assertEquals("0", gameState.getProperty("currentLevelpackScoreString").get());
	}

	@Test
	public void aWorldOfAnotherTypeWithTheSameNumberReplacesTheLoadedOne() {
		player.start();
		WorldManager worlds = new WorldManager();
		worlds.setCurrentWorld(WorldType.Single, 0);
		// no Challenge world ships, so loading world C00 fails on its files
		GdxRuntimeException missing = assertThrows(GdxRuntimeException.class, () -> worlds.setCurrentWorld(WorldType.Challenge, 0));
		assertTrue(missing.getMessage(), missing.getMessage().contains("worlds/C00/"));
	}
}
