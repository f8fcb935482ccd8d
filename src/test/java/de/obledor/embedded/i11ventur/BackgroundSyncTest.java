/*
 * Robolectric tests of the background refresh. Resuming the app schedules a repeating wake-up
 * alarm aimed at RefreshBroadcstReceiver, and firing that alarm starts RefreshService, which
 * uploads pending item updates to a local test server; pausing cancels the alarm. A boot broadcast
 * schedules the same alarm. CheckServerClock raises a warning dialog when the server clock is off
 * by more than three minutes. Each test builds its state through AppTestCase helpers in a fixed
 * order: inventory, server, connection, stored updates, and only then startApp.
 */
package de.obledor.embedded.i11ventur;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import de.obledor.embedded.i11ventur.broadcastReceiver.RefreshBroadcstReceiver;
import de.obledor.embedded.i11ventur.broadcastReceiver.RefreshService;
import de.obledor.embedded.i11ventur.data.synchronisation.CheckServerClock;
import de.obledor.embedded.i11ventur.mainActivity.MainActivity;
import inventoryserver.ShiftedClockServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 15-minute refresh alarm, its receiver and service, the alarm after boot, and the clock check. */
public class BackgroundSyncTest extends AppTestCase {
    /**
     * 15 × 60 × 1000 = 900000 ms, the repeat interval the alarm must carry.
     */
    private static final long FIFTEEN_MINUTES = 15 * 60 * 1000;

    @Test
    public void resumeSchedulesTheFifteenMinuteAlarmWhoseServiceSynchronisesAndPauseCancelsIt() throws Exception {
        seedInventory();
        startServer();
        connectAs("Alice");
        // A found update for item 2 at 1000 ms, kept only locally until a synchronisation uploads
        // it.
        storeUpdate(2, R.color.found, 1000);
        startApp();

        ScheduledAlarm alarm = refreshAlarm();
        assertEquals(FIFTEEN_MINUTES, alarm.getIntervalMs());
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // Clears the services started so far, so the next started service can only be the one the
        // fired alarm caused.
        shadowOf(app).clearStartedServices();
        alarms().fireAlarm(alarm);
        settle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(RefreshService.class.getName(), service.getComponent().getClassName());

        // Robolectric does not run a started service by itself, so the test builds RefreshService
        // from the captured intent and delivers one start command.
        Robolectric.buildService(RefreshService.class, service).create().startCommand(0, 1);
        // The update counts as uploaded once it carries a remote id, which is 1 for the first
        // update on a fresh server.
        waitUntil("the update uploaded", () -> daoW().getDao().getItemUpdates().get(0).remoteItemUpdateId == 1);
        waitUntil("the sync recorded", () -> fields().getLastServerSynchronisation().getTime() > 0);

        mainController.pause();
        // A null next alarm proves that pause cancelled the alarm rather than leaving it due.
        assertNull("the alarm runs only while the app is in front", alarms().peekNextScheduledAlarm());
    }

    @Test
    public void bootCompletedSchedulesTheRefreshAlarm() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        settle();
        assertEquals(FIFTEEN_MINUTES, refreshAlarm().getIntervalMs());
    }

    @Test
    public void serverClockMoreThanThreeMinutesOffInEitherDirectionIsWarnedAbout() throws Exception {
        ShiftedClockServer shifted = new ShiftedClockServer(PASSWORD, ADMIN_PASSWORD);
        server = shifted;
        // A shift of −300500 ms (5 minutes and half a second) is reported as 300 whole seconds in
        // the message below.
        shifted.shift = -(5 * 60 * 1000 + 500);
        server.start();
        connectAs("Alice");
        MainActivity main = startApp();
        waitUntil("the clock warning", () -> ShadowDialog.getLatestDialog() != null);
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertEquals(main.getString(R.string.serverTimeAndLocalTimeDiffersBy) + " 300 " + main.getString(R.string.seconds) + ".\n"
                        + main.getString(R.string.pleaseAdjustYourTimeOrContactTheServerAdministrator),
                ((TextView) warning.findViewById(android.R.id.message)).getText().toString());

        // 175 s is inside the three-minute limit, so this check must not open a new dialog and the
        // latest dialog stays the first warning.
        shifted.shift = 3 * 60 * 1000 - 5000;
        CheckServerClock check = new CheckServerClock(main);
        check.execute();
        waitUntil("the clock check", () -> check.getStatus() == AsyncTask.Status.FINISHED);
        settle();
        assertSame(warning, ShadowDialog.getLatestDialog());

        // 185 s is past the limit, so a new warning dialog replaces the first as the latest.
        shifted.shift = 3 * 60 * 1000 + 5000;
        new CheckServerClock(main).execute();
        waitUntil("the second warning", () -> ShadowDialog.getLatestDialog() != warning);
    }

    private void connectAs(String user) throws Exception {
        // Stores the connection and the user name through query, like the other database work in
        // these tests.
        query(() -> {
            fields().connectionOpened("localhost", PASSWORD);
            fields().setUserName(user);
            return null;
        });
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** The next scheduled alarm, which must be the refresh alarm for RefreshBroadcstReceiver. */
    private ScheduledAlarm refreshAlarm() {
        ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertNotNull("no alarm scheduled", alarm);
        // The alarm's PendingIntent is unwrapped to its saved intent, so a foreign alarm at the
        // head of the queue fails here.
        assertEquals(RefreshBroadcstReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        return alarm;
    }
}
