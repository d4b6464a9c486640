/*
 * Android activity that puts the libGDX game view and a bottom banner ad into one fullscreen
 * layout, keeps an interstitial ad loaded, and runs Play Games sign-in and cloud saves through
 * GameHelper. The inner AndroidAbstractionLayer is the platform layer the shared game code calls
 * for logging, preferences, dialogs, brightness, accounts, ads and snapshots, and it also receives
 * sign-in results. onCreate must build the game view first, because that creates the layer that
 * GameHelper is set up with. A successful sign-in opens the progress dialog and starts a
 * background load of the single snapshot. Sign-in, sign-out and reset clear the saved state and
 * restart the activity.
 */
package com.solleza.beyondpool.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidPreferences;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.solleza.beyondpool.android.gpgs.loading.GPGSLoadingCloudManager;
import com.solleza.beyondpool.android.gpgs.utils.GameHelper;
import com.solleza.beyondpool.gui.menu.LevelEndMenu;
import com.solleza.beyondpool.state.UserSettings;
import com.solleza.beyondpool.util.BpConstantProvider;

import vax.app.VaxApp;
import vax.sys.Logger;
import vax.sys.MainLogger;
import vax.sys.PlatformAbstractionLayer;
import vax.sys.PlatformLogger;

/**
 * The Android launcher. Hosts the libGDX game view, AdMob banner and interstitial ads,
 * and Google Play Games sign-in with cloud saves.
 */
public class AndroidLauncher extends AndroidApplication
{

	/**
	 * Request code for the saved-games picker. Its result is not matched by request code;
	 * onActivityResult acts on the snapshot extras of whatever intent comes back.
	 */
	private static final int			RC_SAVED_GAMES	= 9009;
	public static final int			RC_LOGOUT		= 10001;

	/**
	 * Snapshot name used for every load and write made through the platform layer. A pick in the
	 * saved-games picker also loads by this name.
	 */
	private static final String		snapshotId		= "BeyondPool3D";
	/**
	 * RC_RATED_GAME has the same value, 10001, as RC_LOGOUT, which the achievements screen is
	 * started with. The reset branch in onActivityResult therefore matches either request, and it
	 * also needs resultCode 10001.
	 */
	private static final int		RC_RATED_GAME	= 10001;

	private static final CharSequence DIALOG_MESSAGE =
			"Synchronizing with cloud. It can take a few minutes. App will restart.";

	private static final String dialogLogOffMessage =
			"Are You sure You want to log off?\nYour progresss won't be synchronized.\n"
					+ "Local changes will be lost.";
	private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

	/**
	 * In order to enable Admob Ads.
	 */
	protected AdView adView;

	/**
	 * libGDX game view
	 */
	protected View gameView;

	/**
	 * Load Dialog. Shown if cloud data was not loaded yet.
	 */
	private ProgressDialog prgDialog;

	/**
	 * Reference to this activity, so the inner class and the anonymous runnables can reach it
	 * without AndroidLauncher.this.
	 */
	Activity activity = this;

	/**
	 * Google Play Games API client
	 */
	GoogleApiClient gpgsClient;

	/**
	 * Created in createGameView. onCreate later casts it to AndroidAbstractionLayer to pass it to
	 * gameHelper.setup.
	 */
	private PlatformAbstractionLayer pal;

	/**
	 * Created in onCreate only if it is still null, then set up with pal as its listener. Its API
	 * client becomes gpgsClient.
	 */
	GameHelper gameHelper;

	private static final String TAG = "Beyond Pool Android";

	/**
	 * Shown by showAdvertisment only once it has loaded. Its listener requests the next ad each
	 * time one closes.
	 */
	protected InterstitialAd mInterstitialAd;

	/**
	 * Set when an activity result comes back cancelled; stops the automatic sign-in retry.
	 */
	boolean cancelPressed = false;

	/**
	 * Create Interstitial Ad
	 */
	private void createInterstitialAd()
	{
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
		// Closing the ad queues the next load, so a later showAdvertisment has one ready, and then
		// moves the game to the level-end menu. The menu switch waits until the player dismisses
		// the ad.
		mInterstitialAd.setAdListener(new AdListener() {

			@Override
			public void onAdClosed()
			{
				requestNewInterstitial();
				VaxApp.changeCurrentMenu(LevelEndMenu.class);
			}
		});
		// First load happens at creation. Every later load comes from onAdClosed.
		requestNewInterstitial();
	}

	/**
	 * Load a new interstitial ad
	 */
	private void requestNewInterstitial()
	{
		// The builder lists this device id as a test device. The banner request in onCreate lists
		// none.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice("android_id").build();
		mInterstitialAd.loadAd(adRequest);
	}

	/**
	 * Create Ad View for banner
	 * 
	 * @return the banner ad view
	 */
	private AdView createAdView()
	{
		adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(AD_UNIT_ID);
		adView.setId(8675309);
		// Sized to the smart banner's own dimensions and anchored bottom-centre, so it lies over
		// the lower edge of the game view, which is anchored to the top.
		RelativeLayout.LayoutParams params =
				new RelativeLayout.LayoutParams(adView.getAdSize().getWidth(), adView.getAdSize().getHeight());
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		adView.setLayoutParams(params);
		adView.setBackgroundColor(Color.TRANSPARENT);

		return adView;
	}

	/**
	 * Creates the libGDX game view together with the platform abstraction layer
	 * 
	 * @return game view
	 */
	private View createGameView()
	{
		// One frame more than Logger's default of 4, set rather than added to, as a restart in the
		// same process creates the view again.
		Logger.DEFAULT_STACK_OFFSET = 5;
		// The app instance exists before the layer is built. The layer's constructor registers
		// itself with VaxApp and loads the settings that cfg reads next.
		VaxApp.Instance appInstance = VaxApp.initInstance(new BpConstantProvider());
		AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
		pal = new AndroidAbstractionLayer();
		// The sample count is read only here, when the view is created, so a changed antialiasing
		// setting applies once the activity is created again, for instance after restartApp.
		cfg.numSamples = pal.getUserSettings().antialiasingSamples.get();

		// initializeForView returns the view instead of setting it as content, which lets onCreate
		// put it into its own layout next to the banner.
		gameView = initializeForView(appInstance, cfg);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		gameView.setLayoutParams(params);
		return gameView;
	}

	@Override
	public void onResume()
	{
		// The banner follows the activity life cycle. It resumes after the base class here and
		// pauses before it in onPause.
		super.onResume();
		if (adView != null)
		{
			adView.resume();
		}
	}

	@Override
	public void onPause()
	{
		if (adView != null)
		{
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		// Each result goes to exactly one branch: the reset when both codes are 10001, the cancel
		// flag for any cancelled result, and GameHelper for all others.
		if (requestCode == RC_RATED_GAME && resultCode == RC_RATED_GAME)
		{
			resetApp();
		}
		else if (resultCode == RESULT_CANCELED)
		{
			// A cancelled result never reaches GameHelper. The flag is never cleared in this
			// activity, so it stops every later retry in onSignInFailed.
			cancelPressed = true;
		}
		else
		{
			gameHelper.onActivityResult(requestCode, resultCode, intent);
		}

		// The snapshot extras are checked for every result, whichever branch above ran, so one
		// result can both reset the app and start a load.
		if (intent != null)
		{
			if (intent.hasExtra(Snapshots.EXTRA_SNAPSHOT_METADATA))
			{
				// Load a snapshot.
				SnapshotMetadata snapshotMetadata = intent.getParcelableExtra(Snapshots.EXTRA_SNAPSHOT_METADATA);

				// The load uses the fixed snapshotId, not a name taken from the returned metadata.
				loadFromSnapshot(snapshotId);

			}
			else if (intent.hasExtra(Snapshots.EXTRA_SNAPSHOT_NEW))
			{
				// Write a placeholder snapshot
				writeShapshot("empty", "empty", "empty");
			}
		}

	}

	/**
	 * Clearing wasLoaded and the game state before the restart makes the restarted launcher treat
	 * the cloud data as not loaded, so createDialog shows the sync dialog again. The app instance
	 * is dropped and the client disconnected afterwards.
	 */
	private void resetApp()
	{
		pal.getUserSettings().wasLoaded.set(false);
		VaxApp.getGameState().clear();
		pal.restartApp();
		VaxApp.initInstance((VaxApp.Instance) null);
		gameHelper.disconnect();
	}

	/**
	 * Write to the cloud
	 */
	public void writeShapshot(final String data, final String snapshotId, final String description)
	{
		// With createIfNotFound set to true, a missing snapshot is created instead of failing. The
		// call returns at once and the outcome arrives in the callback.
		PendingResult<Snapshots.OpenSnapshotResult> snapshotOpenResult =
				Games.Snapshots.open(gpgsClient, snapshotId, true);

		snapshotOpenResult.setResultCallback(new ResultCallback<Snapshots.OpenSnapshotResult>() {

			@Override
			public void onResult(Snapshots.OpenSnapshotResult openSnapshotResult)
			{
				// A conflict resolves to the data written here, so it wins over the save changed
				// elsewhere. Any other failure drops the write without notice.
				if (openSnapshotResult.getStatus().isSuccess())
				{
					Snapshot snapshot = openSnapshotResult.getSnapshot();

					// saveSnapshot writes the bytes, sets the description and commits. getBytes
					// uses the platform default charset.
					saveSnapshot(snapshot, data.getBytes(), description);

				}
				else if (openSnapshotResult.getStatus().getStatusCode() == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT)
				{
					Snapshot snapshot = openSnapshotResult.getSnapshot();
					snapshot.writeBytes(data.getBytes());
					// The resolution stores the local bytes under the conflict id. The description
					// argument is not applied on this path.
					Games.Snapshots.resolveConflict(gpgsClient, openSnapshotResult.getConflictId(), snapshot);
				}
			}

		});
	}

	/**
	 * await blocks the calling thread, so this must not run on the UI thread. As in
	 * writeShapshot, a conflict resolves to the data written here.
	 */
	public void writeSnapshotBlocking(String data, String snapshotId, String description)
	{
		Snapshots.OpenSnapshotResult waitForCloudSave =
				Games.Snapshots.open(gpgsClient, snapshotId, true).await();

		if (waitForCloudSave.getStatus().isSuccess())
		{
			Snapshot snapshot = waitForCloudSave.getSnapshot();
			saveSnapshot(snapshot, data.getBytes(), description);
		}
		else if (waitForCloudSave.getStatus().getStatusCode() == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT)
		{
			Snapshot snapshot = waitForCloudSave.getSnapshot();
			snapshot.writeBytes(data.getBytes());
			// The resolution is awaited, so this path returns only after the conflict is settled.
			// On the success path, the commit returned by saveSnapshot is not awaited.
			Games.Snapshots.resolveConflict(gpgsClient, waitForCloudSave.getConflictId(), snapshot).await();
		}
	}

	/**
	 * Save the snap shot
	 * 
	 * @param snapshot opened snapshot
	 * @param data contents to write
	 * @param desc snapshot description
	 * @return pending commit result
	 */
	private PendingResult<Snapshots.CommitSnapshotResult> saveSnapshot(Snapshot snapshot, byte[] data,
			String desc)
	{
		// byte array
		snapshot.writeBytes(data);

		// snapshot metadata' changes
		SnapshotMetadataChange snapshotMetadataChange =
				new SnapshotMetadataChange.Builder().setDescription(desc).build();

		// commitAndClose both stores the data and closes the snapshot, so the snapshot cannot be
		// used after this call.
		return Games.Snapshots.commitAndClose(gpgsClient, snapshot, snapshotMetadataChange);
	}

	/**
	 * Starts the cloud load on a background task and returns null straight away. The task receives
	 * the client, the current prgDialog and the application context.
	 */
	public String loadFromSnapshot(String currentSaveName)
	{
		// The loading process is encapsulated in a separate thread.
		AsyncTask<Void, String, Integer> loadingTask =
				new GPGSLoadingCloudManager(currentSaveName, gpgsClient, prgDialog, getApplicationContext());

		// prgDialog is passed as it stands at this moment. onSignInSucceeded creates it before
		// calling here.
		loadingTask.execute();

		return null;

	}

	/**
	 * Creates the progress dialog shown while synchronizing with the cloud.
	 */
	private Dialog createDialog()
	{
		// Each call builds a new dialog and replaces prgDialog. Its progress range runs from 0 to
		// 100, and the player cannot cancel it.
		prgDialog = new ProgressDialog(this);

		// Set Progress Dialog Text
		prgDialog.setMessage(DIALOG_MESSAGE);

		// determinate progress
		prgDialog.setIndeterminate(false);

		// Set Maximat progress to 100.
		prgDialog.setMax(100);

		// Set progress style horizontal.
		prgDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

		// Set false for not cancalable.
		prgDialog.setCancelable(false);

		// Show progress Dialog only if not loaded.
		if (!VaxApp.getUserSettings().wasLoaded.get())
		{
			// Shown only while cloud data counts as not loaded. resetApp, signIn and the Yes
			// branch of signOut all force this by clearing wasLoaded.
			prgDialog.show();
		}

		return prgDialog;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// gameHelper is always set by this point, because onCreate creates it and runs before
		// onStart.
		gameHelper.onStart(activity);
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onRestart()
	{
		super.onRestart();
	}

	@Override
	public void onDestroy()
	{
		if (adView != null)
		{
			adView.destroy();
		}

		super.onDestroy();
	}

	/**
	 * Sets up a fullscreen layout with the game view and the banner, creates the ads
	 * and the Google Play Games helper.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// requestWindowFeature must come before setContentView, which this method calls near its
		// end.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		final RelativeLayout layout = new RelativeLayout(this);
		RelativeLayout.LayoutParams params =
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);

		layout.setLayoutParams(params);

		// Order matters. createGameView builds pal, which setup below casts. Both ad views must
		// exist before they are added, and the banner is added last so it is drawn above the game
		// view.
		createGameView();
		createAdView();
		createInterstitialAd();
		layout.addView(gameView);
		layout.addView(adView);

		if (gameHelper == null)
		{
			gameHelper = new GameHelper(this, GameHelper.CLIENT_GAMES);
			gameHelper.enableDebugLog(true);
		}

		// AndroidAbstractionLayer implements GameHelperListener, so the sign-in results arrive in
		// its onSignInSucceeded and onSignInFailed.
		gameHelper.setup((AndroidAbstractionLayer) pal);

		// Every snapshot, achievement and account call in this class goes through this one client.
		gpgsClient = gameHelper.getApiClient();

		setContentView(layout);

		AdRequest adRequest = new AdRequest.Builder().build();
		// The banner request is made only after the layout has been set as content.
		adView.loadAd(adRequest);

	}

	/**
	 * Android implementation of the platform abstraction layer, also receiving sign-in results.
	 */
	public class AndroidAbstractionLayer implements PlatformAbstractionLayer, GameHelper.GameHelperListener
	{
		/**
		 * Maps the six PlatformLogger levels onto android.util.Log, with critical going to
		 * Log.wtf.
		 */
		private final PlatformLogger platformLogger = new PlatformLogger() {

			@Override
			public void verbose(String tag, String message)
			{
				Log.v(tag, message);
			}

			@Override
			public void debug(String tag, String message)
			{
				Log.d(tag, message);
			}

			@Override
			public void info(String tag, String message)
			{
				Log.i(tag, message);
			}

			@Override
			public void warning(String tag, String message)
			{
				Log.w(tag, message);
			}

			@Override
			public void error(String tag, String message)
			{
				Log.e(tag, message);
			}

			@Override
			public void critical(String tag, String message)
			{
				Log.wtf(tag, message);
			}

		};

		private final UserSettings userSettings;

		public AndroidAbstractionLayer()
		{
			// The layer registers itself before the settings are loaded, so VaxApp already holds
			// this layer when createGameView reads the settings.
			VaxApp.setPlatformAbstractionLayer(this);
			MainLogger.info("loading user settings");
			userSettings = UserSettings.load();
		}

		@Override
		public String getPhoneName()
		{
			// A fixed string, the same one the interstitial request lists as a test device.
			return "android_id";
		}

		@Override
		public void setBrightness(final float value)
		{
			// The window attributes are changed on the UI thread, so callers on any thread can use
			// this. The value goes directly into screenBrightness.
			AndroidLauncher.this.runOnUiThread(new Runnable() {

				@Override
				public void run()
				{
					android.view.WindowManager.LayoutParams layout = getWindow().getAttributes(); // get your window
					layout.screenBrightness = value;
					getWindow().setAttributes(layout);
				}
			});
		}

		@Override
		public void showMsgBox(final String message, final MsgBoxType msgBoxType)
		{
			// Built and shown on the UI thread, so any thread can call this. The OK button only
			// closes the dialog.
			AndroidLauncher.this.runOnUiThread(new Runnable() {

				@Override
				public void run()
				{
					final AlertDialog.Builder dlgAlert = new AlertDialog.Builder(AndroidLauncher.this);
					dlgAlert.setMessage(message);
					dlgAlert.setTitle("Beyond Pool");
					dlgAlert.setCancelable(true);
					dlgAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface, int i)
						{
						};
					});
					dlgAlert.create().show();
				}
			});
		}

		@Override
		public String getBackendInfo()
		{
			return "Android v" + android.os.Build.VERSION.RELEASE + " (API level "
					+ android.os.Build.VERSION.SDK_INT + ")";

		}

		@Override
		public AndroidPreferences getPreferences(String name)
		{
			// Each call wraps the named private SharedPreferences file in a new
			// AndroidPreferences.
			return new AndroidPreferences(AndroidLauncher.this.getSharedPreferences(name,
					Context.MODE_PRIVATE));
		}

		@Override
		public PlatformLogger getPlatformLogger()
		{
			return platformLogger;
		}

		@Override
		public void signIn()
		{
			// Clears the loaded flag, signs out of GameHelper and restarts, so after the restart
			// the cloud data counts as not loaded.
			VaxApp.getUserSettings().wasLoaded.set(false);
			gameHelper.signOut();
			pal.restartApp();
		}

		@Override
		public void signOut()
		{
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run()
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle(dialogLogOffMessage);
					builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id)
						{
							// Only Yes changes state: auto-login and the loaded flag are cleared,
							// the name becomes Guest and the game state is emptied, and only then
							// does the restart and sign-out follow.
							VaxApp.getUserSettings().autoLogin.set(false);
							VaxApp.getUserSettings().wasLoaded.set(false);
							VaxApp.getUserSettings().lastLoggedAccountName.set("Guest");
							VaxApp.getGameState().clear();
							pal.restartApp();
							gameHelper.signOut();
							dialog.dismiss();
						}
					});
					builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.dismiss();
						}
					});

					AlertDialog dialog = builder.create();
					dialog.show();

				}
			});
		}

		@Override
		public boolean isSigned()
		{
			// Signed in means the shared client is currently connected.
			return gpgsClient.isConnected();
		}

		@Override
		public void getAchievementsUI()
		{
			Intent achievements = Games.Achievements.getAchievementsIntent(gpgsClient);
			// Started with RC_LOGOUT, value 10001, so its result meets the first test in
			// onActivityResult with that request code.
			activity.startActivityForResult(achievements, RC_LOGOUT);
		}

		@Override
		public String getGoogleAccountName()
		{
			// Returns Guest when the client is not connected, the same name signOut stores.
			return gpgsClient.isConnected() ? Games.getCurrentAccountName(gpgsClient) : "Guest";
		}

		@Override
		public void getSavedGamesUI()
		{

			// Currently only show one result
			int maximumNumberOfSavedGamesToShow = 1;

			// Shows one snapshot at most, with both the add button and the delete option turned
			// off.
			Intent savedGamesIntent =
					Games.Snapshots.getSelectSnapshotIntent(gpgsClient, "SavedGames", false, false,
							maximumNumberOfSavedGamesToShow);

			activity.startActivityForResult(savedGamesIntent, RC_SAVED_GAMES);
		}

		@Override
		public void restartApp()
		{
			// finish followed by startActivity with the same intent relaunches the activity fresh.
			// setResult then sets the result this instance returns to its caller.
			activity.finish();
			activity.startActivity(activity.getIntent());
			setResult(RESULT_OK);
		}

		@Override
		public String loadSnapshot()
		{
			return loadFromSnapshot(snapshotId);
		}

		@Override
		public void writeSnapshot(String data)
		{
			// Every write goes to the single snapshotId with a fixed description.
			writeShapshot(data, snapshotId, "One To Rule Them All");
		}

		@Override
		public void writeSnapshotBlock(String data)
		{
			writeSnapshotBlocking(data, snapshotId, "One To Rule Them All");
		}

		@Override
		public void showAdvertisment()
		{
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run()
				{
					// If no ad has loaded, the call does nothing, and the level-end menu switch in
					// onAdClosed does not happen.
					if (mInterstitialAd.isLoaded())
					{
						mInterstitialAd.show();
					}
				}
			});
		}

		@Override
		public void showRateWindow()
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);

			// Sets this activity's result to 10001 before the store page is opened in another
			// activity.
			setResult(RC_RATED_GAME);
			intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=APP_PACKAGE_ID"));
			startActivity(intent);
		}

		@Override
		public String getLastLoggedUser()
		{
			return VaxApp.getUserSettings().lastLoggedAccountName.get();
		}

		@Override
		public UserSettings getUserSettings()
		{
			return userSettings;
		}

		@Override
		public void onSignInFailed()
		{
			// Unless a result was cancelled, a failed sign-in disconnects and starts the
			// user-initiated sign-in again. After one cancel, this activity makes no further
			// retries.
			if (!cancelPressed)
			{
				gameHelper.disconnect();
				gameHelper.beginUserInitiatedSignIn();
			}
		}

		@Override
		public void onSignInSucceeded()
		{
			// createDialog must run before loadSnapshot, because loadFromSnapshot hands prgDialog
			// to the loading task. The account name is then stored for getLastLoggedUser.
			createDialog();
			loadSnapshot();
			String accountName = getGoogleAccountName();
			VaxApp.getUserSettings().lastLoggedAccountName.set(accountName);
		}

	}

}
