/*
 * Builds four loading steps that pass data through the provider's own fields, so they must run in
 * the order getOperations queues them. read copies the snapshot's bytes and parseResults decodes
 * them as UTF-8 into rawData. setGameState gives rawData to the game state, or loads and re-saves
 * the local state when the text is empty or an empty score map. restartApp waits delay
 * milliseconds and restarts the app unless the settings already say a load happened.
 */
package com.solleza.beyondpool.android.gpgs.loading;

import com.google.android.gms.games.snapshot.Snapshot;
import com.solleza.beyondpool.state.GameState;

import java.io.UnsupportedEncodingException;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import vax.app.VaxApp;

public final class GPGSLoadingOperationsProvider {
    private byte[] mSavedGameData;
    private String rawData = null;
    private Snapshot snapshot;
    private final IThreadTask read = new IThreadTask() {
        @Override
        public void run() {
            if (snapshot.readFully() != null) {
                mSavedGameData = snapshot.readFully();
            }
        }
    };
    private final IThreadTask parseResults = new IThreadTask() {
        @Override
        public void run() {
            try {
                rawData = new String(mSavedGameData, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    };
    private final IThreadTask setGameState = new IThreadTask() {
        @Override
        public void run() {
            // An exact text match is used, so the same empty score map written with other spacing
            // counts as real data.
            if (rawData != null
                && !rawData.equals("{\n\"scoreStatsMap\": {}\n}")
                && !rawData.equals("")) {
                if (rawData != null && VaxApp.getGameState() != null) {
                    VaxApp.getGameState().loadGPGS(rawData);
                }
            } else {
                // With no usable cloud data, the local state is loaded and written straight back.
                GameState gameState = GameState.load();
                gameState.save();
            }
        }
    };

    private int delay;

    private final IThreadTask restartApp = new IThreadTask() {
        @Override
        public void run() {
            if (!VaxApp.getUserSettings().wasLoaded.get()) {
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                VaxApp.getPlatformAbstractionLayer().restartApp();
            }
        }
    };


    public GPGSLoadingOperationsProvider(Snapshot snapshot) {
        this.snapshot = snapshot;
        // The default wait is 1000 ms; setDelay only has effect if called before restartApp runs.
        delay = 1000;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public Queue<IThreadTask> getOperations() {
        Queue<IThreadTask> tasks = new LinkedBlockingQueue<IThreadTask>();
        tasks.add(read);
        tasks.add(parseResults);
        tasks.add(setGameState);
        tasks.add(restartApp);
        return tasks;
    }

}
