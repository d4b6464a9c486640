/*
 * Loads the player's cloud save on a background thread and reports progress to a dialog.
 * doInBackground opens the named snapshot from Google Play Games, gets the ordered task queue from
 * GPGSLoadingOperationsProvider, and runs each task, publishing a percentage before each one. It
 * then marks the settings as loaded and closes the snapshot without committing changes.
 * onProgressUpdate writes each percentage to the dialog on the UI thread, and onPostExecute
 * dismisses the dialog.
 */
package com.solleza.beyondpool.android.gpgs.loading;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.Snapshots;

import java.util.Queue;

import vax.app.VaxApp;

public class GPGSLoadingCloudManager extends AsyncTask<Void, String, Integer>{
    private String mCurrentSaveName;
    private Context context;
    private ProgressDialog prgDialog;
    private GoogleApiClient gpgsClient;
    private final static String TAG = "Beyond Pool Android";
    private Integer percentageStep;
    private Integer curentPercentage;
    private Queue<IThreadTask> tasks;

    public GPGSLoadingCloudManager(String currentSaveName, GoogleApiClient gpgsClient, ProgressDialog prgDialog, Context context) {
        this.mCurrentSaveName = currentSaveName;
        this.gpgsClient = gpgsClient;
        this.prgDialog = prgDialog;
        this.context = context;
    }

    private void initialize() {
        if (tasks != null) {
            Integer maxPercentage = 100;
            // Integer division leaves room for the initial publish: with four tasks the step is
            // 100 / 5 = 20, so 20 is shown here and runAll then shows 40, 60, 80 and 100.
            percentageStep = maxPercentage / (tasks.size() + 1);
            curentPercentage = percentageStep;
            publishProgress(percentageStep.toString());
        }
    }

    @Override
    protected Integer doInBackground(Void[] params) {
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        // await blocks this worker thread until the open completes, and the true flag creates the
        // snapshot if none exists under this name.
        Snapshots.OpenSnapshotResult open = Games.Snapshots.open(gpgsClient, mCurrentSaveName, true).await();
        // A snapshot conflict is accepted alongside success, so the snapshot is still read.
        if (open.getStatus().isSuccess() || open.getStatus().getStatusCode() == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT ) {
            Snapshot loadedSnapshot = open.getSnapshot();
            GPGSLoadingOperationsProvider operationsProvider = new GPGSLoadingOperationsProvider(loadedSnapshot);
            tasks = operationsProvider.getOperations();
            initialize();
            runAll();
            // runAll has already finished here, so the restart task in the queue read this flag
            // before it was set.
            VaxApp.getUserSettings().wasLoaded.set(true);
            Games.Snapshots.discardAndClose(gpgsClient, loadedSnapshot);
        }
        // The open call's status code is returned on every path, including a conflict that was
        // still loaded.
        return open.getStatus().getStatusCode();

    }

    @Override
    protected void onProgressUpdate(String... params) {
        // The single parameter is the percentage string built by initialize or runAll.
        prgDialog.setProgress(Integer.parseInt(params[0]));
    }

    @Override
    protected void onPostExecute(Integer status) {
        if (prgDialog != null) {
            prgDialog.dismiss();
        }
    }

    private void runAll() {
        for (IThreadTask task : tasks) {
            if (task != null || tasks != null) {
                // Progress is raised before the task runs, so each value marks the start of a
                // step, not its end.
                curentPercentage = curentPercentage + percentageStep;
                publishProgress(curentPercentage.toString());
                task.run();
            }
        }
    }
}
