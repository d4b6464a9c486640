/*
 * Checks that, on a running first level, the physics handler's internal time advances by one fixed
 * physics step per drawn frame, scaled by the actual game speed.
 */
package vax.physics.bullet;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.solleza.beyondpool.host.Player;

import vax.app.VaxApp;
import vax.physics.PhysicsHandler;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class BulletHandlerTest {
	private final Player player = new Player();

	@After
	public void finish() {
		player.finish();
	}

	/** Jump detection, the collision debounce and the tray-ball hint time themselves by it. */
	@Test
	public void internalTimeAdvancesWithTheSimulatedTimeOfARunningLevel() {
		player.startLevel1();
		PhysicsHandler physics = VaxApp.getPhysicsHandler();
		// The expected time per frame is the step times the speed. For example, a 1/60 s step at
		// speed 1 gives about 0.0167 s, so 30 frames add about 0.5 s.
		float frameStep = VaxApp.getEngineSettings().getFixedPhysicsTimeStep() * VaxApp.getUserSettings().calcActualGameSpeed();
		float start = physics.getInternalTime();
		player.host.frames(30);
		assertEquals(30 * frameStep, physics.getInternalTime() - start, 0.01f);
	}
}
