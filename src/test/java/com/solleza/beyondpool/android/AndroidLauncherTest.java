/*
 * Robolectric runs the real launcher activity while a Player drives it through its host by frames,
 * taps, keys and waits. Sign-in refusal and snapshot conflicts are static switches on
 * GoogleApiClient and Games.Snapshots. The app state in VaxApp, the shared preference files and
 * the cloud snapshots outlast a single app run, which lets a test clear preferences and start
 * again as on a fresh device. startSynced() is how most tests begin: it waits through both
 * launches and the main menu.
 */
package com.solleza.beyondpool.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshots;
import com.solleza.beyondpool.game.ScoreStats;
import com.solleza.beyondpool.game.WorldType;
import com.solleza.beyondpool.gui.menu.ExitMenu;
import com.solleza.beyondpool.gui.menu.MainMenu;
import com.solleza.beyondpool.gui.menu.PlayMenu;
import com.solleza.beyondpool.gui.menu.RateMenu;
import com.solleza.beyondpool.host.Player;
import com.solleza.beyondpool.state.LevelNumberDescriptor;
import com.solleza.beyondpool.state.UserSettings;

import vax.app.VaxApp;
import vax.audio.MusicManagerSingleton;

/**
 * The launcher as Android starts it: sign-in with the cloud sync and its restart, a refused sign-in,
 * sign-out, the saved game in the cloud, and the store page of the rate prompt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class AndroidLauncherTest {
	/**
	 * The account name the sign-in reports. The first test expects the profile name "player" from
	 * it, the part before the '@'.
	 */
	private static final String ACCOUNT = "player@localhost";

	/**
	 * JUnit makes a new test instance for each test method, so each test gets its own Player.
	 */
	private final Player player = new Player();

	@After
	public void finish() {
		// Both switches are static, so they are reset after each test to keep a refusal or a
		// conflict from reaching the next one.
		GoogleApiClient.setRefusing(false);
		Games.Snapshots.setConflict(null);
		player.finish();
	}

	@Test
	public void startsSignedInAtTheMainMenuWithMenuMusic() {
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Checks that the manifest's launch entry opens AndroidLauncher.
		assertEquals(AndroidLauncher.class.getName(), launcher.getComponent().getClassName());
		startSynced();
		assertFalse(VaxApp.isUpdateAssets());
		assertEquals("Menu", MusicManagerSingleton.getCurrentMusicAlias());
		assertTrue(MusicManagerSingleton.getCurrentMusic().isPlaying());
		assertTrue(VaxApp.getPlatformAbstractionLayer().isSigned());
		assertEquals(ACCOUNT, VaxApp.getPlatformAbstractionLayer().getGoogleAccountName());
		assertEquals("player", VaxApp.getGameState().currentTextProfileName.get());
	}

	@Test
	public void firstSignInSyncsTheCloudAndRestartsOnce() {
		startSynced();
		player.host.waitSeconds(1.5f);
		// The extra 1.5 seconds shows that the sync restarts only once: the count stays at 2.
		assertEquals(2, player.host.getLaunchCount());
		UserSettings settings = UserSettings.load();
		assertTrue(settings.wasLoaded.get());
		assertEquals(ACCOUNT, settings.lastLoggedAccountName.get());
	}

	@Test
	public void refusedSignInAsksAgainUntilThePlayerCancels() {
		// Set before start, so the first sign-in fails even though its screen answers RESULT_OK.
		GoogleApiClient.setRefusing(true);
		player.start();
		AndroidLauncher activity = player.host.getActivity();
		List<Intent> started = player.host.getStartedIntents();
		assertEquals(1, started.size());
		assertEquals("com.google.android.gms.common.SIGN_IN", started.get(0).getAction());
		// An OK result after a refused sign-in makes the app open a second sign-in screen instead
		// of carrying on.
		shadowOf(activity).receiveResult(started.get(0), Activity.RESULT_OK, null);
		player.waitUntil("the second sign-in screen", () -> started.size() == 2);
		shadowOf(activity).receiveResult(started.get(1), Activity.RESULT_CANCELED, null);
		assertTrue(activity.cancelPressed);
		// Pausing and resuming after the cancel must not ask again, so only two sign-in screens
		// were ever started.
		player.host.leaveAndReturn();
		assertEquals(2, started.size());
		assertFalse(VaxApp.getPlatformAbstractionLayer().isSigned());
		assertEquals("Guest", VaxApp.getGameState().currentTextProfileName.get());
		// With no sign-in there is no sync, so there is no restart either.
		assertEquals(1, player.host.getLaunchCount());
	}

	@Test
	public void signOutAfterYesClearsTheGameAndRestarts() {
		startSynced();
		player.tap("MainMenu_Play");
		player.waitForMenu(PlayMenu.class);
		player.tap("PlayMenu_Sign");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted to the main looper before the state is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(VaxApp.getPlatformAbstractionLayer().isSigned());
		assertEquals("Guest", VaxApp.getUserSettings().lastLoggedAccountName.get());
		assertFalse(VaxApp.getUserSettings().wasLoaded.get());
		// The game settings entry is overwritten, not removed: it reads "PUSTO" rather than the
		// null default.
		assertEquals("PUSTO", prefs("BeyondPool3D_game_settings").getString("game_settings", null));
		assertTrue(player.host.getActivity().isFinishing());
		// One frame lets the host relaunch the finished activity, which is the third launch.
		player.host.frame();
		assertEquals(3, player.host.getLaunchCount());
		// The new launch signs in again (US.autoLogin is never read) and syncs with one more restart.
		player.waitUntil("the sync after sign-out", () -> player.host.getLaunchCount() == 4);
		player.waitForMenu(MainMenu.class);
	}

	@Test
	public void aWonLevelComesBackFromTheCloudOnAFreshDevice() {
		startSynced();
		LevelNumberDescriptor level = new LevelNumberDescriptor(WorldType.Single, 1, 0, 3);
		ScoreStats stats = new ScoreStats();
		stats.putValue(ScoreStats.Key.SCORE, 4321);
		stats.putValue(ScoreStats.Key.STARS, 1);
		VaxApp.getGameState().levelWon(level, stats);
		// Reads the saved bytes straight from the snapshot API, so the check does not depend on
		// the game's own loading.
		String cloud = new String(Games.Snapshots.open(player.host.getActivity().gpgsClient, "BeyondPool3D", true).await()
				.getSnapshot().readFully());
		assertTrue(cloud, cloud.contains("4321"));
		player.finish();
		// With both preference files cleared, only the cloud snapshot still holds the score, as on
		// a fresh device.
		prefs("BeyondPool3D_game_settings").edit().clear().commit();
		prefs("BeyondPool3D_user_settings").edit().clear().commit();
		// The fresh install signs in at start, after the game is created; the sync applies the save.
		startSynced();
		// The score can only have come back through the cloud sync.
		assertEquals(4321, (int) VaxApp.getGameState().getScoreStats(level).getValue(ScoreStats.Key.SCORE));
		VaxApp.getGameState().clearGPGSSave(); // the stand-in's saves outlive the test
	}

	@Test
	public void aWinDuringACloudConflictResolvesItWithThisSave() {
		startSynced();
		Games.Snapshots.setConflict("BeyondPool3D"); // the save was changed on another device
		ScoreStats stats = new ScoreStats();
		stats.putValue(ScoreStats.Key.SCORE, 4321);
		VaxApp.getGameState().levelWon(new LevelNumberDescriptor(WorldType.Single, 1, 0, 3), stats);
		Snapshots.OpenSnapshotResult cloud = Games.Snapshots.open(player.host.getActivity().gpgsClient, "BeyondPool3D", true).await();
		assertTrue(cloud.getStatus().isSuccess());
		// Opening succeeds once the conflict was settled with this device's save, which holds the
		// new score.
		assertTrue(new String(cloud.getSnapshot().readFully()).contains("4321"));
		VaxApp.getGameState().clearGPGSSave(); // the stand-in's saves outlive the test
	}

	@Test
	public void rateOpensTheStorePage() {
		startSynced();
		// Set so that the Back key opens RateMenu instead of ExitMenu.
		VaxApp.getUserSettings().showRateMenuOnActivation.set(true);
		player.host.key("Back");
		player.waitForMenu(RateMenu.class);
		player.tap("RateMenu_Rate");
		player.waitForMenu(ExitMenu.class);
		Intent store = player.host.getStartedIntents().get(0);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("play.google.com", store.getData().getHost());
		// Only the host and path are checked, not the query.
		assertEquals("/store/apps/details", store.getData().getPath());
		assertTrue(VaxApp.getUserSettings().rateWasClickedYes.get());
	}

	/**
	 * Starts the app and waits through the restart that follows the first cloud sync.
	 */
	private void startSynced() {
		// The launch count carries across finish() and a second start in the same test, so the
		// wait is relative to it.
		int launches = player.host.getLaunchCount();
		player.host.start();
		// Two launches: the start itself and the restart after the first sync.
		player.waitUntil("the restart after the cloud sync", () -> player.host.getLaunchCount() == launches + 2);
		player.waitForMenu(MainMenu.class);
	}

	/**
	 * Opens the same private preference files the app writes, by name.
	 */
	private static SharedPreferences prefs(final String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}
}
