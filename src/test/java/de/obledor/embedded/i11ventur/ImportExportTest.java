/*
 * Robolectric tests of the admin's import and export. Import taps the home cell, answers the
 * system file picker with an .xls built by Apache POI, and runs ImportActivity, which lists the
 * sheet on its console and on confirm stores the rows, asks about similar room names in
 * RoomNormalisationDialog, and uploads to the test server. Export writes
 * Documents/inventur/sheet.xls after the storage permission is granted and reports the outcome in
 * a toast. The pick helper keeps the ImportActivity controller in a field so that a test can
 * rotate the screen, and xls must be called at most once per test.
 */
package de.obledor.embedded.i11ventur;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import de.obledor.embedded.i11ventur.data.entity.Attribute;
import de.obledor.embedded.i11ventur.data.entity.BaseData;
import de.obledor.embedded.i11ventur.data.entity.ItemUpdate;
import de.obledor.embedded.i11ventur.data.synchronisation.CommandIDMessage.Command;
import de.obledor.embedded.i11ventur.data.types.AttributeId;
import de.obledor.embedded.i11ventur.data.types.ItemId;
import de.obledor.embedded.i11ventur.importActivity.ImportActivity;
import de.obledor.embedded.i11ventur.importActivity.RoomNormalisation;
import de.obledor.embedded.i11ventur.mainActivity.MainActivity;

import static de.obledor.embedded.i11ventur.data.synchronisation.CommandIDMessage.BASE_DATA_COUNT;
import static de.obledor.embedded.i11ventur.data.synchronisation.CommandIDMessage.DOWNLOAD_ATTRIBUTE;
import static de.obledor.embedded.i11ventur.data.synchronisation.CommandIDMessage.GET_NEW_ITEM_UPDATES;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Import of a picked .xls sheet, and export of the current data to Documents/inventur/sheet.xls. */
public class ImportExportTest extends AppTestCase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Set by pick, so a test can drive a configuration change on the screen it just opened.
     */
    private ActivityController<ImportActivity> importScreen;

    @Test
    public void importListsTheSheetThenStoresUploadsAndSynchronisesIt() throws Exception {
        startServer();
        // Items take their number from their 0-based sheet row: the header sits in row 2 and the
        // Desk, in row 3, becomes item 3.
        ImportActivity imp = pick(AdminToolsTest.adminApp(this), xls( // items are numbered by their row
                new String[]{"Inventory list"},
                new String[]{},
                new String[]{"Anlagenklasse", "Anlage", "", "Raum", "Deaktivierungsdatum"},
                new String[]{"BGA", "200003", "Desk", "R101", "#"},
                new String[]{"BGA", "200004", "Chair", "R101a", "#"},
                new String[]{"BGA", "200005", "Lamp", "R102", "01.01.2020"},
                new String[]{"BGA", "200006", "R101a", "R102", "#"}));
        String console = ((TextView) imp.findViewById(R.id.console)).getText().toString();
        // The unnamed header column is still listed, as "" between Anlage and Raum.
        assertTrue(console, console.contains("\"Anlage\"\n  \"\"\n  \"Raum\""));
        // Four data rows follow the header.
        assertTrue(console, console.contains(imp.getString(R.string.numberDataRowsInDokument) + " 4"));

        imp.findViewById(R.id.confirm).performClick();
        waitUntil("the room question", () -> imp.getFragmentManager().findFragmentByTag("RoomNormalisationDialog") != null);
        Configuration turned = new Configuration(imp.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The rotation recreates ImportActivity, so the dialog is fetched again from the
        // controller's new activity.
        importScreen.configurationChange(turned); // the screen rotates while the question is open
        DialogFragment rooms = (DialogFragment) importScreen.get().getFragmentManager().findFragmentByTag("RoomNormalisationDialog");
        rooms.getDialog().findViewById(R.id.buttonB).performClick(); // merge "R101a" into "R101"
        waitUntil("the end of the import", () -> imp.findViewById(R.id.confirm).isEnabled());

        List<String> ranked = new ArrayList<>();
        for (Attribute a : query(() -> daoW().getDao().getAttributes())) ranked.add(a.attributeName);
        // getAttributes returns the unnamed label column first, as "Anlage(Lable)", an order other
        // than the sheet's columns.
        assertEquals(List.of("Anlage(Lable)", "Anlage", "Anlagenklasse", "Raum", "Deaktivierungsdatum"), ranked);
        // Item 4 is the Chair placed in "R101a", now merged into R101; attribute 4 is Raum, column
        // index 3 plus 1.
        assertEquals("R101", query(() -> daoW().getDao().getItemField(new ItemId(4), new AttributeId(4))));
        // Item 6 has "R101a" only as its name, so the merge leaves its room R102 untouched.
        assertEquals("R102", query(() -> daoW().getDao().getItemField(new ItemId(6), new AttributeId(4)))); // named, not placed, "R101a"
        // Item 5, the Lamp, has a deactivation date instead of "#" and is stored as
        // deinventarized.
        assertEquals(R.color.deinventarized, (int) query(() -> daoW().getCurrentState(new ItemId(5))));
        // The three answers come back in command order: attributes, the base data count, then item
        // updates from remote id 0.
        JSONArray server = AdminToolsTest.ask(this, new Command(DOWNLOAD_ATTRIBUTE), new Command(BASE_DATA_COUNT),
                new Command(GET_NEW_ITEM_UPDATES).addParam("lastKnowenRemoteItemId", 0));
        assertEquals(5, server.getJSONArray(0).length());
        // 4 items × 5 attributes = 20 base data rows on the server.
        assertEquals(20, server.getJSONArray(1).getJSONObject(0).getInt("COUNT(*)"));
        assertEquals(2, server.getJSONArray(2).length());
    }

    @Test
    public void headerCellsThatWereNeverWrittenStillCountAsColumns() throws Exception {
        startServer();
        ImportActivity imp = pick(AdminToolsTest.adminApp(this), xls(
                new String[]{null, "Anlagenklasse", "Anlage", null, "Raum"},
                new String[]{null, "BGA", "200003", "Desk", "R101"}));
        imp.findViewById(R.id.confirm).performClick();
        waitUntil("the end of the import", () -> imp.findViewById(R.id.confirm).isEnabled());
        // The unwritten header at column 3, beside Anlage, still becomes attribute 4, named
        // "Anlage(Lable)".
        assertEquals(4, query(() -> daoW().getDao().getAttributeIdOf("Anlage(Lable)").get(0).value).intValue());
        assertEquals("Desk", query(() -> daoW().getDao().getItemField(new ItemId(1), new AttributeId(4))));
        assertEquals("R101", query(() -> daoW().getDao().getItemField(new ItemId(1), new AttributeId(5))));
    }

    @Test
    public void roomNormalisationGoesThroughHundredsOfRoomsAndEndsWithoutAUserName() throws Exception {
        seedInventory(); // and no user name
        query(() -> {
            // Adds items 4 to 399 with rooms R004 to R399 in attribute 3, 396 more rooms to
            // compare.
            for (int i = 4; i < 400; i++) daoW().getDao().insertBaseData(new BaseData(new ItemId(i), new AttributeId(3), String.format("R%03d", i)));
            // Rebuilds the recent data from the new base data; the progress callback is a no-op.
            daoW().rebuildRecentData((value, subject) -> { });
            return null;
        });
        MainActivity main = startApp();
        // Runs the normalisation twice, first with no user name, then as Alice; each run must
        // reach its finished callback.
        for (String user : new String[]{null, "Alice"}) {
            if (user != null) query(() -> { fields().setUserName(user); return null; });
            // A one-element array, because the lambda may only capture an effectively final
            // variable.
            boolean[] done = {false};
            new RoomNormalisation(main, () -> done[0] = true);
            waitUntil("the end of the room normalisation", () -> done[0]);
        }
    }

    @Test
    public void anUnreadableFileOrASheetWithoutAHeaderRowReportsThatItFailedToOpen() throws Exception {
        File text = folder.newFile("notes.xls");
        // Plain text under an .xls name, which POI cannot open as a workbook.
        Files.write(text.toPath(), "not a spreadsheet".getBytes());
        MainActivity main = AdminToolsTest.adminApp(this);
        ImportActivity imp = pick(main, text);
        assertTrue(((TextView) imp.findViewById(R.id.console)).getText().toString().contains(imp.getString(R.string.failedToOpenFile)));
        assertFalse(imp.findViewById(R.id.confirm).isEnabled());

        ImportActivity shortSheet = pick(main, xls(new String[]{"no header"})); // nothing in row 8
        assertTrue(((TextView) shortSheet.findViewById(R.id.console)).getText().toString().endsWith(imp.getString(R.string.failedToOpenFile) + "\n"));
        assertFalse(shortSheet.findViewById(R.id.confirm).isEnabled());
    }

    @Test
    public void exportWritesCurrentDataWithTheStatusFirstAndASheetOfUpdates() throws Exception {
        // Granted up front, so the export starts without the permission request that the next test
        // covers.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = AdminToolsTest.adminApp(this);
        // One update for the Desk, found with the comment "seen", which must appear in the updates
        // sheet.
        query(() -> daoW().getDao().insertItemUpdate(new ItemUpdate("Alice", new Date(), new Date(), new ItemId(1), R.color.found, "seen")));
        tapHomeCell(main, R.string.export);
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "inventur/sheet.xls");
        // The toast carries the absolute path of the written file.
        waitUntil("the export", () -> (main.getString(R.string.findExportedFileAt) + file.getAbsolutePath()).equals(ShadowToast.getTextOfLatestToast()));

        try (HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(file))) {
            Sheet current = book.getSheet(main.getString(R.string.recentData));
            // Column 0 holds the status, so the attribute columns start at 1 with Inventarnummer.
            assertEquals("Inventarnummer", current.getRow(0).getCell(1).toString());
            assertEquals("Raum", current.getRow(0).getCell(3).toString());
            // The Desk is in row 2 and the untouched Chair in row 3.
            Row desk = current.getRow(2);
            assertEquals(main.getString(R.string.found), desk.getCell(0).toString());
            assertEquals("100001", desk.getCell(1).toString());
            assertEquals("Desk", desk.getCell(2).toString());
            assertEquals(main.getString(R.string.untouched), current.getRow(3).getCell(0).toString());
            // Row 0 of the updates sheet holds the single update, with its user, status and
            // comment in cells 1 to 3.
            Row update = book.getSheet(main.getString(R.string.updates)).getRow(0);
            assertEquals("Alice", update.getCell(1).toString());
            assertEquals(main.getString(R.string.found), update.getCell(2).toString());
            assertEquals("seen", update.getCell(3).toString());
        }
    }

    @Test
    public void exportWaitsForTheStoragePermissionAndReportsAFileItCouldNotWrite() throws Exception {
        MainActivity main = AdminToolsTest.adminApp(this);
        int toasts = ShadowToast.shownToastCount();
        tapHomeCell(main, R.string.export);
        settle();
        // Without the permission, export asks for it with request code 999 and does nothing else.
        assertEquals(999, shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals(toasts, ShadowToast.shownToastCount()); // nothing runs before the answer
        File documents = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        documents.mkdirs();
        // A file where the inventur folder should be, so the sheet cannot be written.
        new File(documents, "inventur").createNewFile(); // a file stands where the folder goes
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(app).grantPermissions(storage);
        // The answer is delivered by hand, since Robolectric does not answer permission requests;
        // this is what starts the export.
        main.onRequestPermissionsResult(999, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        String failed = main.getString(R.string.exportFailed) + new File(documents, "inventur/sheet.xls").getAbsolutePath();
        waitUntil("the export", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps the import cell and answers the system file picker with this file. */
    private ImportActivity pick(MainActivity main, File file) {
        tapHomeCell(main, R.string.importFile);
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("application/vnd.ms-excel", picker.intent.getType());
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The picker result makes MainActivity start ImportActivity, which Robolectric only
        // records, so the test builds it from that intent.
        importScreen = Robolectric.buildActivity(ImportActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        settle();
        return importScreen.get();
    }

    private File xls(String[]... rows) throws Exception {
        // TemporaryFolder refuses a name that already exists, so this can be called once per test.
        File file = folder.newFile("inventory.xls");
        try (HSSFWorkbook book = new HSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
            Sheet sheet = book.createSheet();
            for (int r = 0; r < rows.length; r++) {
                Row row = sheet.createRow(r);
                for (int c = 0; c < rows[r].length; c++) if (rows[r][c] != null) row.createCell(c).setCellValue(rows[r][c]);
            }
            book.write(out);
        }
        return file;
    }
}
