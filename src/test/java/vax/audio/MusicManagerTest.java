/*
 * Exercises MusicManager on the project's wav tracks after a synced start. It checks that fades
 * and stops issued earlier leave a later track playing, and that starting a file finishes any
 * running fade. It also checks that MusicManagerSingleton loops its only level track.
 */
package vax.audio;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import aurelienribon.tweenengine.Tween;

import com.solleza.beyondpool.host.Player;

import vax.app.VaxApp;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class MusicManagerTest {
	private final Player player = new Player();

	@After
	public void finish() {
		player.finish();
	}

	/** Fades and track switches act on the track they were started for, not on the current one. */
	@Test
	public void fadesActOnTheirOwnTrack() {
		player.startSynced();
		MusicManager music = new MusicManager(0.5f);
		String path = VaxApp.getPathProvider().getMusicPath();
		// A fade-out with nothing playing, another on the menu track, then a stop; Game001 must
		// still be playing once the fade time plus 0.3 s has passed.
		music.fadeOutAndStop();
		music.playFile(path + "Menu.wav");
		music.fadeOutAndStop();
		music.stop();
		GameMusic next = music.playFile(path + "Game001.wav");
		player.host.waitSeconds(VaxApp.getEngineSettings().getFadeTime() + 0.3f);
		assertTrue(next.isPlaying());

		Tween fade = music.fadeTo(0.5f);
		music.playFile(path + "Game002.wav");
		// Starting a new file ends the running fade at once, with the default form and with the
		// false flag alike.
		assertTrue(fade.isFinished());
		fade = music.fadeIn();
		music.playFile(path + "Menu.wav", false);
		assertTrue(fade.isFinished());
	}

	/** With one level track configured, that track loops rather than chaining to itself. */
	@Test
	public void aSingleLevelTrackLoops() throws ReflectiveOperationException {
		player.startSynced();
		Field count = MusicManagerSingleton.class.getDeclaredField("gameMusicCount");
		count.setAccessible(true);
		// setInt with a null target writes the static count, forcing a single level track.
		count.setInt(null, 1);
		assertTrue(MusicManagerSingleton.playRandomLevelTrack().isLooping());
	}
}
