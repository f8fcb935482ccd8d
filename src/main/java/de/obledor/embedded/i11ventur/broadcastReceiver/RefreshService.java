/*
 * Handles each start on the IntentService worker thread. It releases any wake lock attached to the
 * intent, then launches SynchronizeDataTask with itself as callback, and only logs the task's
 * progress messages and completion.
 */
package de.obledor.embedded.i11ventur.broadcastReceiver;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import de.obledor.embedded.i11ventur.data.synchronisation.SynchronizeDataTask;

public class RefreshService extends IntentService implements SynchronizeDataTask.Callback {

    public RefreshService() {
        super("RefreshService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i("RefreshService", "Service running");
        // Runs before the task starts, so any wake lock tied to this intent is released right
        // away, not when synchronisation finishes.
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
        new SynchronizeDataTask(getApplicationContext(), this).execute();
    }

    @Override
    public void synchronisationDone() {
        Log.i("RefreshService", "Synchonisation done");
    }

    @Override
    public void synchonisationProgress(String s) {
        Log.i("RefreshService", s);
    }

}
