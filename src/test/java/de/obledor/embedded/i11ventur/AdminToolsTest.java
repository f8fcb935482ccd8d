/*
 * Checks the admin tools of the home screen end to end under Robolectric. Each test seeds the
 * local database, starts the app connected as admin, taps a home cell, and then waits until the
 * database, the list or a toast shows the result. The upload and synchronisation tests run a local
 * InventoryServer on localhost. They read its state back through ask, which sends a
 * CommandIDMessage batch and returns its results array, holding one JSON array per command in the
 * order sent. adminApp and ask are static and take an AppTestCase, so they work from other test
 * cases too.
 */
package de.obledor.embedded.i11ventur;

import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import de.obledor.embedded.i11ventur.attributeManagementActivity.AttributeManagementActivity;
import de.obledor.embedded.i11ventur.data.entity.AttributeUpdate;
import de.obledor.embedded.i11ventur.data.entity.BaseData;
import de.obledor.embedded.i11ventur.data.entity.ItemUpdate;
import de.obledor.embedded.i11ventur.data.synchronisation.CommandIDMessage;
import de.obledor.embedded.i11ventur.data.synchronisation.Message;
import de.obledor.embedded.i11ventur.data.types.AttributeId;
import de.obledor.embedded.i11ventur.data.types.ItemId;
import de.obledor.embedded.i11ventur.features.Feature;
import de.obledor.embedded.i11ventur.mainActivity.MainActivity;
import de.obledor.embedded.i11ventur.mainActivity.listScreen.ListFragment;
import de.obledor.embedded.i11ventur.serverConfigActivity.ServerConfigActivity;
import inventoryserver.FailingServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The admin tools on the home screen (manage attributes, clear data, upload, synchronise now). */
public class AdminToolsTest extends AppTestCase {
    /**
     * Title string ids of the four admin cells; both the absence check and the presence check loop
     * over this array.
     */
    private static final int[] ADMIN_TOOLS = {R.string.manageAttributes, R.string.clearData, R.string.upload, R.string.synchronizeChanges};

    @Test
    public void homeShowsTheFourAdminToolsOnlyWhenConnectedAsAdmin() throws Exception {
        seedInventory();
        // Connected with only the user password, so none of the four tools may appear.
        query(() -> { fields().connectionOpened("localhost", PASSWORD); return null; });
        List<Integer> titles = cellTitles(startApp());
        for (int tool : ADMIN_TOOLS) assertFalse(titles.contains(tool));

        // Connects again with an admin password and starts a new app, which must now show all four
        // tools.
        query(() -> { fields().connectionOpened("localhost", PASSWORD, ADMIN_PASSWORD); return null; });
        titles = cellTitles(startApp());
        for (int tool : ADMIN_TOOLS) assertTrue(titles.contains(tool));
    }

    @Test
    public void manageAttributesReordersTheListColumnsAndStoresAToggle() throws Exception {
        MainActivity main = adminApp();
        tapHomeCell(main, R.string.manageAttributes);
        AttributeManagementActivity manage = startNext(main, AttributeManagementActivity.class);
        RecyclerView rows = manage.findViewById(R.id.attributeList);
        // The delete button must have a width and must end inside the list, otherwise it is cut
        // off on the right.
        assertTrue("Delete cut off", rows.getChildAt(0).findViewById(R.id.delete).getWidth() > 0 && rows.getChildAt(0).findViewById(R.id.delete).getRight() <= rows.getWidth());

        shownRow(rows, 1).findViewById(R.id.up).performClick(); // Bezeichnung above Inventarnummer
        waitUntil("the new order", () -> "Bezeichnung".equals(daoW().getDao().getAttributes().get(0).attributeName));
        // Lets the list rebind after the reorder, so that row 1 shows Inventarnummer before its
        // toggle is clicked.
        settle();
        shownRow(rows, 1).findViewById(R.id.editable).performClick(); // Inventarnummer, now second
        // The toggle is read from the stored attribute at index 1, where Inventarnummer now is.
        waitUntil("the toggle", () -> daoW().getDao().getAttributes().get(1).editable);
        assertEquals("Inventarnummer", query(() -> daoW().getDao().getAttributes().get(1).attributeName));

        main.switchFragment(R.id.navigation_list);
        settle();
        // Three rows, one per item that seedInventory stored.
        waitUntil("the list", () -> listRows(main).getAdapter().getItemCount() == 3);
        // The first row must show Desk, item 1's Bezeichnung, rather than its Inventarnummer, now
        // that Bezeichnung is the first column.
        assertEquals("Desk", ((TextView) shownRow(listRows(main), 0).findViewWithTag("mainText")).getText().toString());
    }

    @Test
    public void clearDataEmptiesTheLocalTablesAndTheList() throws Exception {
        MainActivity main = adminApp();
        main.switchFragment(R.id.navigation_list);
        settle();
        // The list is opened and filled first, so the clear must also empty a list that is already
        // shown.
        waitUntil("the list", () -> listRows(main).getAdapter().getItemCount() == 3);
        main.switchFragment(R.id.navigation_home);
        settle();
        tapHomeCell(main, R.string.clearData);
        // All three local tables must be empty: attributes, base data, and the recent data built
        // from them.
        waitUntil("the tables to empty", () -> daoW().getDao().getAttributes().isEmpty()
                && daoW().getDao().getAllBaseDataAsRecentData().isEmpty() && daoW().getDao().getAllRecentData().isEmpty());

        // back to the home screen from the server connection screen, with no setting left
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // Exceptions on background threads would not fail the test by themselves, so they are
        // collected through the default handler, and the old handler is restored in finally.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            tapHomeCell(main, R.string.serverConnection);
            // The server screen is closed at once, so the app returns to the home screen with no
            // settings stored.
            startNext(main, ServerConfigActivity.class).finish();
            returnToMain();
            // A task queued on SERIAL_EXECUTOR runs only after every task queued before it, so a
            // zero count means those earlier tasks have finished.
            CountDownLatch tasksDone = new CountDownLatch(1); // runs after the clock check, on the same serial executor
            AsyncTask.SERIAL_EXECUTOR.execute(tasksDone::countDown);
            waitUntil("the clock check", () -> tasksDone.getCount() == 0);
            settle();
            assertTrue("crashed: " + crashes, crashes.isEmpty());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        main.switchFragment(R.id.navigation_list);
        settle();
        // After the clear, an opened list must show no rows.
        waitUntil("an empty list", () -> listRows(main).getAdapter().getItemCount() == 0);
    }

    @Test
    public void uploadSendsAttributesBaseDataAndServerSideFields() throws Exception {
        startServer();
        query(() -> { // more rows than one page of the upload
            // Items 4 to 30 add 27 base data rows for attribute 1 to the nine rows seeded, 36 rows
            // in all.
            for (int i = 4; i <= 30; i++) daoW().getDao().insertBaseData(new BaseData(new ItemId(i), new AttributeId(1), "1000" + i));
            return null;
        });
        MainActivity main = adminApp();
        tapHomeCell(main, R.string.upload);
        waitUntil("the upload", () -> "Upload Done".equals(ShadowToast.getTextOfLatestToast()));

        // Three commands in one request; results holds their answers at indices 0, 1 and 2.
        JSONArray results = ask(new CommandIDMessage.Command(CommandIDMessage.DOWNLOAD_ATTRIBUTE),
                new CommandIDMessage.Command(CommandIDMessage.BASE_DATA_COUNT),
                new CommandIDMessage.Command(CommandIDMessage.DOWNLOAD_UNORDERED_INFORMATION).addParam("name", "roomAttribute"));
        // All four attributes arrive, with Raum third, at index 2, as seeded.
        assertEquals(4, results.getJSONArray(0).length());
        assertEquals("Raum", results.getJSONArray(0).getJSONObject(2).getString("attributeName"));
        // 9 seeded rows plus 27 added rows give 36, so every page of the upload arrived.
        assertEquals(36, results.getJSONArray(1).getJSONObject(0).getInt("COUNT(*)"));
        // The server stores Raum under roomAttribute, as seedInventory passed it to
        // basedataImported.
        assertEquals("Raum", results.getJSONArray(2).getJSONObject(0).getString("value"));
    }

    @Test
    public void anUploadWhosePageTheServerFailsIsReportedAsFailed() throws Exception {
        FailingServer failing = new FailingServer(PASSWORD, ADMIN_PASSWORD);
        // Stored in server, so stopServer stops it after the test.
        server = failing;
        server.start();
        MainActivity main = adminApp();
        for (String page : new String[]{"\"id\":110", "\"id\":120"}) { // an attribute page, a base data page
            // The server fails the request whose body contains this text; each pass then runs a
            // whole upload.
            failing.failing = page;
            // Counted before the tap, so the wait ends on the toast of this upload and not on an
            // earlier one.
            int shown = ShadowToast.shownToastCount();
            tapHomeCell(main, R.string.upload);
            waitUntil("the upload's end", () -> ShadowToast.shownToastCount() > shown);
            assertEquals(main.getString(R.string.uploadFailed), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void synchroniseNowSendsALocalUpdateAndFetchesARemoteOne() throws Exception {
        startServer();
        // Before the app starts, the server gets a remote update for item 3: state edited, comment
        // moved, and attribute 3 (Raum) set to R101 under item update 1.
        ask(new CommandIDMessage.Command(CommandIDMessage.ADD_NEW_ITEM_UPDATE).addParam("user", "Bob")
                .addParam("origintime", new Date().getTime()).addParam("itemId", 3)
                .addParam("state", R.color.edited).addParam("comment", "moved"),
                new CommandIDMessage.Command(CommandIDMessage.ADD_NEW_ATTRIBUTE_UPDATE).addParam("itemUpdateId", 1)
                .addParam("itemId", 3).addParam("attributeId", 3).addParam("value", "R101"));
        MainActivity main = adminApp();
        query(() -> {
            // A local update for item 1 that sets Raum to R102, linked to it through the id
            // insertItemUpdate returned.
            long local = daoW().getDao().insertItemUpdate(new ItemUpdate("Alice", new Date(), new Date(), new ItemId(1), R.color.edited, "local"));
            daoW().getDao().insertUpdate(new AttributeUpdate(new ItemId(1), new AttributeId(3), "R102", local));
            return null;
        });
        tapHomeCell(main, R.string.synchronizeChanges);
        waitUntil("the synchronisation", () -> "Synchronisation done".equals(ShadowToast.getTextOfLatestToast()));

        // Asks for item updates after id 1, which returns the local update as the server's second
        // one, and for the attribute updates of item update 2.
        JSONArray onServer = ask(new CommandIDMessage.Command(CommandIDMessage.GET_NEW_ITEM_UPDATES).addParam("lastKnowenRemoteItemId", 1),
                new CommandIDMessage.Command(CommandIDMessage.GET_BELONGING_ATTRIBUTE_UPDATES).addParam("itemUpdateId", 2));
        assertEquals("local", onServer.getJSONArray(0).getJSONObject(0).getString("comment"));
        assertEquals("R102", onServer.getJSONArray(1).getJSONObject(0).getString("value"));
        // The remote update reached the device: item 3 now has state edited and Raum R101.
        assertEquals(R.color.edited, (int) query(() -> daoW().getCurrentState(new ItemId(3))));
        assertEquals("R101", query(() -> daoW().getDao().getItemField(new ItemId(3), new AttributeId(3))));
        assertEquals(2, (int) query(() -> daoW().getDao().getItemUpdates().size())); // its own update is not fetched back as new
    }

    private MainActivity adminApp() throws Exception {
        return adminApp(this);
    }

    /** Seeds the inventory, stores a user name, connects as admin to the stand-in's host and starts the app. */
    static MainActivity adminApp(AppTestCase test) throws Exception {
        // The user name and the admin connection are stored before startApp, so the app reads them
        // when it starts.
        test.seedInventory();
        test.query(() -> {
            test.fields().setUserName("Alice");
            test.fields().connectionOpened("localhost", PASSWORD, ADMIN_PASSWORD);
            return null;
        });
        return test.startApp();
    }

    /** The titles of the home cells, once they are loaded. */
    private List<Integer> cellTitles(MainActivity main) throws Exception {
        GridView grid = main.findViewById(R.id.main_menue);
        List<Integer> titles = new ArrayList<>();
        // titles is refilled on each check, so the wait ends only when no cell still shows the
        // loading title.
        waitUntil("the home cells", () -> {
            titles.clear();
            for (int i = 0; i < grid.getAdapter().getCount(); i++) titles.add(((Feature) grid.getAdapter().getItem(i)).getTitleId());
            return !titles.contains(R.string.loading);
        });
        return titles;
    }

    private static RecyclerView listRows(MainActivity main) {
        // The list fragment must already have a view, so the list screen has to have been shown
        // first.
        return ((ListFragment) main.getListFragment()).getView().findViewById(R.id.list_list);
    }

    /** Sends commands to the stand-in through the app's Message classes and returns their results. */
    private JSONArray ask(CommandIDMessage.Command... commands) throws Exception {
        return ask(this, commands);
    }

    static JSONArray ask(AppTestCase test, CommandIDMessage.Command... commands) throws Exception {
        return test.query(() -> {
            // Always sends to serverApi.php on localhost with both passwords, the same ones
            // startServer gives the server.
            CommandIDMessage m = new CommandIDMessage(new Message.MessageContext("localhost", "serverApi.php", PASSWORD, ADMIN_PASSWORD));
            for (CommandIDMessage.Command c : commands) m.addCommand(c);
            // results holds one entry per command, in the order the commands were added.
            return m.send().getResponse().getJSONArray("results");
        });
    }
}
