package de.obledor.embedded.i11ventur;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
import de.obledor.embedded.i11ventur.data.entity.BaseData;
import de.obledor.embedded.i11ventur.data.types.AttributeId;
import de.obledor.embedded.i11ventur.data.types.ItemId;
import de.obledor.embedded.i11ventur.globalListener.GlobalListenerHolder;
import de.obledor.embedded.i11ventur.mainActivity.MainActivity;
import inventoryserver.InventoryServer;

import static org.junit.Assert.assertNotNull;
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

    @Before
    public void newInstall() throws Exception {
        app = RuntimeEnvironment.getApplication();
        resetStatic(InventurDatabase.class, "instance");
        resetStatic(UnorderedFields.class, "instance");
        resetStatic(GlobalListenerHolder.class, "instance");
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    private static void resetStatic(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Starts the inventory server stand-in on this machine (port 443, as the app expects). */
    protected InventoryServer startServer() throws Exception {
        server = new InventoryServer(443, PASSWORD, ADMIN_PASSWORD, "target/localhost.jks", "changeit".toCharArray());
        server.start();
        return server;
    }

    /** Starts MainActivity from the manifest's launcher intent and brings it to resumed. */
    protected MainActivity startApp() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        MainActivity main = (MainActivity) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        settle();
        return main;
    }

    /** Starts the activity that {@code from} asked for last, and brings it to resumed. */
    protected <T extends Activity> T startNext(Activity from, Class<T> expected) {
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
            String[][] items = {{"100001", "Desk", "R101"}, {"100002", "Chair", "R101"}, {"100003", "Lamp", "R102"}};
            for (int i = 0; i < items.length; i++) {
                for (int a = 0; a < 3; a++) {
                    dao.insertBaseData(new BaseData(new ItemId(i + 1), new AttributeId(a + 1), items[i][a]));
                }
            }
            fields().basedataImported("Raum", 3, "Ausgesondert", 4, "Inventarnummer", 1, "Bezeichnung", 2);
            daoW().rebuildRecentData((value, subject) -> { });
            return null;
        });
    }

    /** Runs database work off the main thread, as Room demands, and returns its result. */
    protected <T> T query(Callable<T> work) throws Exception {
        ExecutorService thread = Executors.newSingleThreadExecutor();
        try {
            return thread.submit(work).get(20, TimeUnit.SECONDS);
        } finally {
            thread.shutdown();
        }
    }

    /** Runs the main looper while background tasks work, for a short while. */
    protected void settle() {
        for (int i = 0; i < 25; i++) {
            idle();
        }
    }

    /** Runs the main looper until the condition, checked off the main thread, holds; fails after 20 seconds. */
    protected void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!query(condition)) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            idle();
        }
    }

    private void idle() {
        shadowOf(app.getMainLooper()).idle();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
