package de.obledor.embedded.i11ventur.broadcastReceiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Creates a BroadcastReceiver that fires after boot to schedule the refresh Service
 */
public class BootBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        scheduleAlarm(context);
    }

    /**
     * Registers an inexact repeating RTC_WAKEUP alarm that broadcasts to RefreshBroadcstReceiver
     * about every 15 minutes, like MainActivity's alarm. The system may batch or delay deliveries.
     */
    public void scheduleAlarm(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), RefreshBroadcstReceiver.class);
        // Uses the shared request code with FLAG_UPDATE_CURRENT, so calling this again replaces
        // the existing alarm instead of adding a second one.
        final PendingIntent pIntent = PendingIntent.getBroadcast(context.getApplicationContext(), RefreshBroadcstReceiver.REQUEST_CODE,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        long firstMillis = System.currentTimeMillis(); // alarm is set right away

        AlarmManager alarm = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP, firstMillis,
                AlarmManager.INTERVAL_FIFTEEN_MINUTES, pIntent);
    }
}
