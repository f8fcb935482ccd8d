/*
 * Sets up each Robolectric test as a fresh install and gives test cases helpers to start
 * activities, reach the database, seed data and drive the main looper. Database work goes through
 * query, which runs it on a new single thread and waits up to 20 seconds. UI waits go through
 * settle and waitUntil, which idle the main looper in 20 ms steps, so results posted by background
 * work get delivered. startApp records mainController, which returnToMain needs. The server field,
 * set by startServer or by a test, is stopped after each test.
 */
package de.obledor.embedded.i11ventur;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import de.obledor.embedded.i11ventur.data.database.InventurDao;
import de.obledor.embedded.i11ventur.data.database.InventurDaoWrapper;
import de.obledor.embedded.i11ventur.data.database.InventurDatabase;
import de.obledor.embedded.i11ventur.data.database.UnorderedFields;
import de.obledor.embedded.i11ventur.data.entity.Attribute;
import de.obledor.embedded.i11ventur.data.entity.AttributeUpdate;
import de.obledor.embedded.i11ventur.data.entity.BaseData;
import de.obledor.embedded.i11ventur.data.entity.ItemUpdate;
import de.obledor.embedded.i11ventur.data.synchronisation.SynchronizeDataTask;
import de.obledor.embedded.i11ventur.data.types.AttributeId;
import de.obledor.embedded.i11ventur.data.types.ItemId;
import de.obledor.embedded.i11ventur.globalListener.GlobalListenerHolder;
import de.obledor.embedded.i11ventur.mainActivity.MainActivity;
import de.obledor.embedded.i11ventur.scanActivity.ScanActivity;
import inventoryserver.InventoryServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: each test starts from a new install (the app's singletons are
 * reset), starts the app as Android does and waits for its background tasks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static final String PASSWORD = "secret";
    protected static final String ADMIN_PASSWORD = "adminsecret";

    protected Application app;
    protected InventoryServer server;
    /** The controller of the MainActivity that startApp() started. */
    protected ActivityController<? extends Activity> mainController;

    @Before
    public void newInstall() throws Exception {
        app = RuntimeEnvironment.getApplication();
        resetStatic(InventurDatabase.class, "instance");
        resetStatic(UnorderedFields.class, "instance");
        resetStatic(GlobalListenerHolder.class, "instance");
        // a sync whose test ended before it finished must not block the syncs of later tests
        Field syncRunning = SynchronizeDataTask.class.getDeclaredField("currentlyRunning");
        syncRunning.setAccessible(true);
        // Cleared for the whole class, so a sync that an earlier test left running does not block
        // this test's syncs.
        syncRunning.setBoolean(null, false);
    }

    @After
    public void stopServer() {
        // Null when the test started no server.
        if (server != null) server.stop();
    }

    /**
     * Sets a static field to null by reflection, whatever its access; an unknown name throws
     * NoSuchFieldException and fails the test.
     */
    private static void resetStatic(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Starts the inventory server stand-in on this machine (port 443, as the app expects). */
    protected InventoryServer startServer() throws Exception {
        // The server is stored before start, so stopServer also stops it when start throws.
        server = new InventoryServer(443, PASSWORD, ADMIN_PASSWORD, "target/localhost.jks", "changeit".toCharArray());
        server.start();
        return server;
    }

    /** Starts MainActivity from the manifest's launcher intent and brings it to resumed. */
    protected MainActivity startApp() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Null when the manifest names no launcher activity, which fails the test.
        assertNotNull(launch);
        // The class comes from the intent, so the test starts whatever the manifest launches; the
        // cast below then fails unless that is MainActivity.
        mainController = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        settle();
        return (MainActivity) mainController.get();
    }

    /** Brings the MainActivity of startApp() back to the front, as when the user returns to it from another screen. */
    protected void returnToMain() {
        // Runs the full pause, stop, restart, resume cycle, so code in onStop and onRestart runs
        // as well as code in onResume.
        mainController.pause().stop().restart().resume();
        settle();
    }

    /** Starts the activity that {@code from} asked for last, and brings it to resumed. */
    protected <T extends Activity> T startNext(Activity from, Class<T> expected) {
        // Takes the intent off the shadow's queue, so each call uses up one started activity.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", next);
        T activity = Robolectric.buildActivity(expected, next).setup().get();
        settle();
        return activity;
    }

    protected UnorderedFields fields() {
        return UnorderedFields.getInstance(daoW());
    }

    protected InventurDaoWrapper daoW() {
        return InventurDatabase.getInventurDaoW(app);
    }

    /**
     * Puts a small inventory on the device as a download leaves it: attributes (1 Inventarnummer,
     * 2 Bezeichnung, 3 Raum, 4 Ausgesondert), three items (1 and 2 in room R101, 3 in R102) and
     * the recent data built from them.
     */
    protected void seedInventory() throws Exception {
        query(() -> {
            InventurDao dao = daoW().getDao();
            dao.insertAttribute(new Attribute(1, "Inventarnummer", 1, true, true, false),
                    new Attribute(2, "Bezeichnung", 2, false, true, true),
                    new Attribute(3, "Raum", 3, false, true, true),
                    new Attribute(4, "Ausgesondert", 4, false, false, true));
            // One row per item, one column per attribute 1 to 3; attribute 4 gets no base data.
            String[][] items = {{"100001", "Desk", "R101"}, {"100002", "Chair", "R101"}, {"100003", "Lamp", "R102"}};
            for (int i = 0; i < items.length; i++) {
                for (int a = 0; a < 3; a++) {
                    // Ids start at 1, so items[0][0] becomes attribute 1 of item 1.
                    dao.insertBaseData(new BaseData(new ItemId(i + 1), new AttributeId(a + 1), items[i][a]));
                }
            }
            // Passed as name and id pairs that match the attributes inserted above.
            fields().basedataImported("Raum", 3, "Ausgesondert", 4, "Inventarnummer", 1, "Bezeichnung", 2);
            // The callback does nothing here.
            daoW().rebuildRecentData((value, subject) -> { });
            return null;
        });
    }

    /**
     * Stores an item update as a save on the device does (new state, origin time in ms, optional
     * attribute values) and applies it to the recent data; returns its local id.
     */
    protected long storeUpdate(int item, int state, long originTime, AttributeUpdate... values) throws Exception {
        return query(() -> {
            ItemUpdate u = new ItemUpdate("Alice", new java.util.Date(originTime), new java.util.Date(), new ItemId(item), state, "");
            // The id Room returns is written into the update before the attribute updates are
            // linked to it.
            u.localItemUpdateId = daoW().getDao().insertItemUpdate(u);
            for (AttributeUpdate a : values) {
                a.setItemUpdateId(u.localItemUpdateId);
                daoW().getDao().insertUpdate(a);
            }
            // Runs last, after every attribute update of this update is stored.
            daoW().updateRecentData(u);
            return u.localItemUpdateId;
        });
    }

    /** Runs database work off the main thread, as Room demands, and returns its result. */
    protected <T> T query(Callable<T> work) throws Exception {
        // A new thread per call, shut down afterwards, so a query nested inside work gets its own
        // thread.
        ExecutorService thread = Executors.newSingleThreadExecutor();
        try {
            // get rethrows a failure of work wrapped in ExecutionException, and throws
            // TimeoutException after 20 seconds.
            return thread.submit(work).get(20, TimeUnit.SECONDS);
        } finally {
            thread.shutdown();
        }
    }

    /** Runs the main looper while background tasks work, for a short while. */
    protected void settle() {
        // 25 rounds at 20 ms of sleep each give about half a second, plus the time the looper
        // takes to run.
        for (int i = 0; i < 25; i++) {
            idle();
        }
    }

    /** Runs the main looper until the condition, checked off the main thread, holds; fails after 20 seconds. */
    protected void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        // The condition is checked before the first idle, so one that already holds returns at
        // once; the deadline is checked only after a false result.
        while (!query(condition)) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            idle();
        }
    }

    private void idle() {
        // Runs every message already posted to the main looper.
        shadowOf(app.getMainLooper()).idle();
        try {
            // The pause gives background threads time to post their results.
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Taps the home screen cell titled with this string resource, as a user does. */
    protected void tapHomeCell(MainActivity main, int title) {
        GridView grid = main.findViewById(R.id.main_menue);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Builds a fresh view for each cell just to read its text; the grid's shown cells are
            // not used.
            View cell = grid.getAdapter().getView(i, null, grid);
            // Compares the cell text with the resolved string, so every cell must be a TextView or
            // the cast throws.
            if (main.getString(title).equals(((TextView) cell).getText().toString())) {
                // The position is passed as the id too, matching what getItemId returns.
                grid.performItemClick(cell, i, i);
                settle();
                return;
            }
        }
        fail("no home cell " + main.getString(title));
    }

    /** The shown row view at this position, after laying the list out. */
    protected static View shownRow(RecyclerView list, int position) {
        // Lays the list out on a 1080 by 1920 area, so a row below that height has no holder, and
        // the next line then throws NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Hands the result of the finished activity back to the one that started it, as Android does. */
    protected void deliverResult(Activity to, Activity finished) {
        assertTrue("not finished", finished.isFinishing());
        // Passes the intent the finished activity was started with, so the receiver can match the
        // result to its request.
        shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        settle();
    }

    /**
     * Plays the camera: opens the ScanActivity that {@code from} started, lets its BarcodeCallback read
     * {@code code} and hands the result back to {@code from}.
     */
    protected ScanActivity scanWithCamera(Activity from, String code) {
        ScanActivity scan = startNext(from, ScanActivity.class);
        ((BarcodeCallback) scan).barcodeResult(new BarcodeResult(new Result(code, null, null, BarcodeFormat.QR_CODE), null));
        deliverResult(from, scan);
        return scan;
    }
}
