/*
 * Tests the server connection through the config screen and the synchronisation tasks. The server
 * either keeps running, or is replaced by a FailingServer that fails every request whose text
 * holds a given fragment. Most tests first let an admin install upload an inventory, then call
 * newDevice to wipe the local database so a fresh install connects to the same server. Work runs
 * in AsyncTasks, so outcomes are awaited by polling toasts, callback flags or stored fields.
 */
package de.obledor.embedded.i11ventur;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import de.obledor.embedded.i11ventur.data.database.InventurDatabase;
import de.obledor.embedded.i11ventur.data.database.UnorderedFields;
import de.obledor.embedded.i11ventur.data.entity.BaseData;
import de.obledor.embedded.i11ventur.data.synchronisation.CommandIDMessage.Command;
import de.obledor.embedded.i11ventur.data.synchronisation.DownloadDataTask;
import de.obledor.embedded.i11ventur.data.synchronisation.SynchronizeDataTask;
import de.obledor.embedded.i11ventur.data.synchronisation.UploadDataTask;
import de.obledor.embedded.i11ventur.data.types.AttributeId;
import de.obledor.embedded.i11ventur.data.types.ItemId;
import de.obledor.embedded.i11ventur.mainActivity.MainActivity;
import de.obledor.embedded.i11ventur.serverConfigActivity.ServerConfigActivity;
import inventoryserver.FailingServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static de.obledor.embedded.i11ventur.data.synchronisation.CommandIDMessage.ADD_NEW_ATTRIBUTE_UPDATE;
import static de.obledor.embedded.i11ventur.data.synchronisation.CommandIDMessage.ADD_NEW_ITEM_UPDATE;

/** The server connection, and an item marked found on one install reaching another. */
public class ServerConnectionTest extends AppTestCase {
    /** Base data rows the admin device uploads: more than one download page (200) and many upload pages (20). */
    private static final int ROWS = 210;

    @Test
    public void usernameDialogShowsAndStoresTheNewName() throws Exception {
        // No server is needed here, because the username dialog only writes local fields.
        ServerConfigActivity config = openServerConfig(startApp());
        AlertDialog dialog = openDialog(config, R.id.editUsername, "UND");
        ((EditText) dialog.findViewById(R.id.input)).setText("Bob");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the stored name", () -> {
            // Reading the name throws NullValueException while none is stored yet, which counts as
            // not yet done.
            try {
                return "Bob".equals(fields().getUserName());
            } catch (UnorderedFields.NullValueException e) {
                return false;
            }
        });
        settle();
        assertEquals("Bob", text(config, R.id.username));
    }

    @Test
    public void serverInfoDialogRefusesAWrongPasswordAndConnectsAsAdminWithTheRightOnes() throws Exception {
        startServer();
        adminUploadsInventory();
        newDevice();
        MainActivity main = startApp();
        ServerConfigActivity config = openServerConfig(main);

        // A wrong password with an empty admin password fails the handshake, and the status keeps
        // its not-connected text.
        enterServerInformation(config, "wrong", "");
        waitUntil("the refusal", () -> ShadowToast.showedToast("Server Handshake failed"));
        settle();
        assertTrue(text(config, R.id.serverInformation).startsWith(config.getString(R.string.notConnected)));
        assertFalse(query(() -> fields().isConnected()));

        // With both passwords right, the status shows an admin connection. The download then
        // brings all 210 rows, more than one page of 200.
        enterServerInformation(config, PASSWORD, ADMIN_PASSWORD);
        waitUntil("the download and sync", () -> ShadowToast.showedToast("Download done"));
        assertTrue(text(config, R.id.serverInformation).startsWith("localhost\n" + config.getString(R.string.connectedAsAdmin)));
        assertEquals(ROWS, (int) query(() -> daoW().getDao().getAllBaseDataAsRecentData().size()));

        config.finish();
        returnToMain();
        // An admin connection shows ten home cells in this order, upload and synchronizeChanges
        // among them.
        List<String> expected = new ArrayList<>();
        for (int title : new int[]{R.string.export, R.string.serverConnection, R.string.rooms, R.string.startScan,
                R.string.startScanExternalScanner, R.string.importFile, R.string.manageAttributes,
                R.string.clearData, R.string.upload, R.string.synchronizeChanges}) {
            expected.add(main.getString(title));
        }
        assertEquals(expected, homeCells(main));
    }

    @Test
    public void scannedQrCodeConnects() throws Exception {
        startServer();
        adminUploadsInventory();
        newDevice();
        ServerConfigActivity config = openServerConfig(startApp());

        config.findViewById(R.id.scanServerInformation).performClick();
        // The QR text is JSON with only host name and password, so the status shows a plain
        // connection followed by a newline.
        scanWithCamera(config, "{\"hostname\":\"localhost\",\"password\":\"" + PASSWORD + "\"}");
        waitUntil("the download and sync", () -> ShadowToast.showedToast("Download done"));
        assertTrue(text(config, R.id.serverInformation).startsWith("localhost\n" + config.getString(R.string.connected) + "\n"));
        assertTrue(query(() -> fields().isBasedataOnDevice()));
    }

    @Test
    public void aDownloadThatTheServerFailsIsReportedAsFailed() throws Exception {
        FailingServer failing = failingServer();
        ServerConfigActivity config = openServerConfig(startApp());
        // Any request whose text contains this fragment fails, which here stops the download
        // partway.
        failing.failing = "\"id\":210"; // the attributes
        enterServerInformation(config, PASSWORD, "");
        String failed = config.getString(R.string.downloadFailed);
        // Waiting for either toast ends the wait on a wrong outcome too, and the assertion then
        // tells which one came.
        waitUntil("the download's end", () -> ShadowToast.showedToast(failed) || ShadowToast.showedToast("Download done"));
        assertFalse(ShadowToast.showedToast("Download done"));
    }

    @Test
    public void forceSyncButtonSynchronises() throws Exception {
        startServer();
        seedInventory();
        query(() -> {
            // The two-argument form stores a non-admin connection without starting a download.
            fields().connectionOpened("localhost", PASSWORD);
            return null;
        });
        ServerConfigActivity config = openServerConfig(startApp());
        String never = config.getString(R.string.lastSync) + config.getString(R.string.never);
        // Before any sync the label reads lastSync followed by never.
        assertEquals(never, text(config, R.id.synchronisation));

        config.findViewById(R.id.forceSync).performClick();
        waitUntil("the sync", () -> ShadowToast.showedToast(config.getString(R.string.synchonisationDone)));
        settle();
        assertNotEquals(never, text(config, R.id.synchronisation));
        assertTrue(text(config, R.id.synchronisation).startsWith(config.getString(R.string.lastSync)));
    }

    @Test
    public void updatesSentBeforeTheServerFailsAreNotSentAgain() throws Exception {
        FailingServer failing = failingServer();
        seedInventory();
        query(() -> {
            fields().connectionOpened("localhost", PASSWORD);
            return null;
        });
        // Two local updates are stored, with origin times 1000 and 2000.
        storeUpdate(1, R.color.found, 1000);
        storeUpdate(2, R.color.found, 2000);
        failing.failing = "\"origintime\":2000"; // the second update
        // This sync sends the first update, and the server then fails the second.
        synchronise();
        failing.failing = null;
        synchronise();
        assertEquals(2, query(() -> fields().getLastKnowenRemoteItemUpdateId()).longValue());
        // The remote counter reaches 2 and the device holds exactly two item updates, so the
        // second sync sent only the missing one and fetched none of them back as duplicates.
        assertEquals(2, (int) query(() -> daoW().getDao().getItemUpdates().size()));
    }

    @Test
    public void updatesWhoseFetchTheServerFailsAreFetchedWholeByTheNextSync() throws Exception {
        FailingServer failing = failingServer();
        for (int item = 1; item <= 2; item++) { // another device moved items 1 and 2 to R201
            // Before this device connects, the server receives two item updates, each paired with
            // a room attribute update setting R201. The attribute update names the item update by
            // the loop's own number.
            AdminToolsTest.ask(this, new Command(ADD_NEW_ITEM_UPDATE).addParam("user", "Bob").addParam("origintime", 1000)
                            .addParam("itemId", item).addParam("state", R.color.edited).addParam("comment", ""),
                    new Command(ADD_NEW_ATTRIBUTE_UPDATE).addParam("itemUpdateId", item).addParam("itemId", item)
                            .addParam("attributeId", 3).addParam("value", "R201"));
        }
        seedInventory();
        query(() -> {
            fields().connectionOpened("localhost", PASSWORD);
            return null;
        });
        // This makes the first sync fail while fetching attribute updates. The second sync must
        // fetch those item updates again whole, or the rooms would stay R101.
        failing.failing = "\"id\":420"; // the attribute updates of an item update
        synchronise();
        failing.failing = null;
        synchronise();
        for (int item = 1; item <= 2; item++) {
            ItemId id = new ItemId(item);
            assertEquals("R201", query(() -> daoW().getDao().getItemField(id, new AttributeId(3))));
        }
    }

    @Test
    public void itemMarkedFoundOnOneInstallShowsFoundOnASecondAfterItsSync() throws Exception {
        startServer();
        adminUploadsInventory();
        MainActivity main = startApp();
        // Marking item 2 found on the admin install is uploaded by the app itself. The wait ends
        // once the remote counter is 1 and no local update is left unsent.
        main.onItemClicked(new ItemId(2));
        settle();
        main.findViewById(R.id.found).performClick();
        waitUntil("the found mark on the server", () -> fields().getLastKnowenRemoteItemUpdateId() == 1
                && daoW().getDao().findNewItemUpdates().isEmpty());
        settle();

        newDevice();
        boolean[] done = {false};
        query(() -> {
            fields().connectionOpened("localhost", PASSWORD);
            return null;
        });
        // A fresh install runs the download, which the Download done message shows ends with a
        // sync. That sync brings the found mark along with all 210 base rows.
        new DownloadDataTask(app, new DownloadDataTask.Callback() {
            public void downloadDone() { done[0] = true; }
            public void statusInfoDownload(String status) { }
        }).execute();
        waitUntil("the download and sync", () -> done[0]);
        assertEquals(R.color.found, (int) query(() -> daoW().getCurrentState(new ItemId(2))));
        assertEquals(ROWS, (int) query(() -> daoW().getDao().getAllBaseDataAsRecentData().size()));
    }

    /**
     * An admin device with ROWS base data rows (seedInventory plus items 4..70) uploads them with
     * the app's UploadDataTask, which ends with a sync.
     */
    private void adminUploadsInventory() throws Exception {
        seedInventory();
        query(() -> {
            // Items 4 to 70 pass the bound item * 3 <= 210. That gives 67 items times 3
            // attributes, 201 rows, plus the 9 seeded rows for 210.
            for (int item = 4; item * 3 <= ROWS; item++) {
                String[] values = {"" + (100000 + item), "Thing " + item, "R103"};
                for (int a = 0; a < 3; a++) {
                    daoW().getDao().insertBaseData(new BaseData(new ItemId(item), new AttributeId(a + 1), values[a]));
                }
            }
            // Rebuilds so the recent data holds the new rows before upload.
            daoW().rebuildRecentData((value, subject) -> { });
            // The three-argument form opens the connection as admin.
            fields().connectionOpened("localhost", PASSWORD, ADMIN_PASSWORD);
            return null;
        });
        boolean[] done = {false};
        new UploadDataTask(app, () -> done[0] = true).execute();
        waitUntil("the upload", () -> done[0]);
    }

    /** Starts the stand-in that fails the requests the test names. */
    private FailingServer failingServer() throws Exception {
        FailingServer failing = new FailingServer(PASSWORD, ADMIN_PASSWORD);
        // The shared server field refers to it from here on.
        server = failing;
        server.start();
        return failing;
    }

    /** Runs one sync, as the force-sync button does, and waits for its end. */
    private void synchronise() throws Exception {
        boolean[] done = {false};
        new SynchronizeDataTask(app, new SynchronizeDataTask.Callback() {
            public void synchonisationProgress(String progressMessage) { }
            public void synchronisationDone() { done[0] = true; }
        }).execute();
        waitUntil("the sync", () -> done[0]);
    }

    /** A fresh install on another device: the database is deleted and the singletons reset; the server keeps running. */
    private void newDevice() throws Exception {
        // The open database is closed before its file is deleted, then newInstall resets the rest.
        InventurDatabase.getInstance(app).close();
        app.deleteDatabase("inventurDB");
        newInstall();
    }

    private ServerConfigActivity openServerConfig(MainActivity main) {
        tapHomeCell(main, R.string.serverConnection);
        return startNext(main, ServerConfigActivity.class);
    }

    private List<String> homeCells(MainActivity main) {
        GridView grid = main.findViewById(R.id.main_menue);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each cell is built from the adapter, so the titles do not depend on which cells the
            // grid has laid out.
            titles.add(((TextView) grid.getAdapter().getView(i, null, grid)).getText().toString());
        }
        return titles;
    }

    private AlertDialog openDialog(Activity activity, int button, String tag) {
        activity.findViewById(button).performClick();
        settle();
        // The server config dialogs are framework DialogFragments found by tag.
        return (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private void enterServerInformation(ServerConfigActivity config, String password, String adminPassword) {
        AlertDialog dialog = openDialog(config, R.id.editServerInformation, "SID");
        ((EditText) dialog.findViewById(R.id.hostname)).setText("localhost");
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        ((EditText) dialog.findViewById(R.id.passwordAdmin)).setText(adminPassword);
        // Submitting starts the connection attempt, and callers wait for its toast.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
