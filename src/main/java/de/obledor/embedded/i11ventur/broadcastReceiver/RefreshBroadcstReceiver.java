/*
 * Receives the periodic refresh broadcast and starts RefreshService to run a synchronisation. If
 * the platform refuses the start with an IllegalStateException, the attempt is logged as a warning
 * and dropped until the next alarm.
 */
package de.obledor.embedded.i11ventur.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Starts the RefreshService to synchronise the Remote and Local Database
 */
public class RefreshBroadcstReceiver extends BroadcastReceiver {
    public static final String ACTION = "de.obledor.embedded.i11ventur.data.operations.refresh";
    /**
     * Request code of the alarm PendingIntent built by BootBroadcastReceiver.
     */
    public static final int REQUEST_CODE = 12345;

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent i = new Intent(context, RefreshService.class);
        try {
            context.startService(i);
            Log.i("RefreshBroadcstReceiver", "Periodic Sync started.");
        } catch (IllegalStateException ex) {
            Log.w("RefreshBroadcstReceiver", "Could not start periodic Sync");
        }
    }
}
