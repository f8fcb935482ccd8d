/*
 * Exercises the scan flow end to end. Codes come from the camera screen, from manual input, from
 * the external-scanner dialog, or straight through onSuccessfulScan. Each code either marks a
 * known item found, asks whether to move it into the selected room, or asks whether to add it as
 * an unknown item. Results pass from ScanActivity to MainActivity only through deliverResult.
 * Database effects are polled with waitUntil, and settle is called before views are read.
 */
package de.obledor.embedded.i11ventur;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import de.obledor.embedded.i11ventur.data.entity.BaseData;
import de.obledor.embedded.i11ventur.data.types.AttributeId;
import de.obledor.embedded.i11ventur.data.types.ItemId;
import de.obledor.embedded.i11ventur.mainActivity.MainActivity;
import de.obledor.embedded.i11ventur.scanActivity.ScanActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Scanning codes with the camera, by hand and with an external scanner. */
public class ScanTest extends AppTestCase {

    @Test
    public void scansMarkItemsFoundOfferToMoveThemAddUnknownCodesAndSwitchCamera() throws Exception {
        seedInventory();
        // The selected room is the target when a found item stands elsewhere. The user name is
        // needed for adding unknown codes, as the last test shows.
        query(() -> { fields().setUserName("Alice"); fields().setSelectedRoom("R101"); return null; });
        // Two cameras are registered, so switching away from camera 0 can land on camera 1.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        MainActivity main = startApp();

        tapHomeCell(main, R.string.startScan);
        ScanActivity scan = scanWithCamera(main, "100001");
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals("100001", shadowOf(scan).getResultIntent().getStringExtra("RESULT"));
        // A camera scan of a known number sets the state to found and opens the details tab headed
        // by that number.
        waitForState(1, R.color.found);
        assertEquals(R.id.navigation_details, ((BottomNavigationView) main.findViewById(R.id.navigation)).getSelectedItemId());
        RecyclerView details = main.getSupportFragmentManager().findFragmentByTag("entryPage").getView().findViewById(R.id.details);
        assertEquals("Inventarnummer: 100001", ((TextView) shownRow(details, 0).findViewById(R.id.head)).getText().toString());

        addItem(main);
        scan = startNext(main, ScanActivity.class);
        scan.findViewById(R.id.button_manual_input).performClick();
        settle();
        // Manual input goes through the "NFid" dialog, and an item found this way gets
        // foundManually instead of found.
        answer((DialogFragment) scan.getFragmentManager().findFragmentByTag("NFid"), "100002");
        deliverResult(main, scan);
        waitForState(2, R.color.foundManually);

        addItem(main);
        scanWithCamera(main, "100003"); // Lamp stands in R102
        // The lamp stands in R102 while R101 is selected, so the "FRD" move question appears.
        // Saying yes writes R101 to room attribute 3.
        pressYes(main, "FRD");
        waitUntil("Lamp moved to R101", () -> "R101".equals(daoW().getDao().getItemField(new ItemId(3), new AttributeId(3))));

        addItem(main);
        scanWithCamera(main, "4711");
        // 4711 matches no item, so "UIIDWN" asks whether to add it. A second dialog, also tagged
        // "FRD" but held by the framework fragment manager, then asks for the name.
        pressYes(main, "UIIDWN");
        answer((DialogFragment) main.getFragmentManager().findFragmentByTag("FRD"), "Printer");
        waitUntil("the foreign item", () -> daoW().getDao().findItems("Bezeichnung", "Printer").size() == 1);
        ItemId printer = query(() -> daoW().getDao().findItems("Inventarnummer", "4711").get(0));
        // The added item is marked foreign and placed in the selected room.
        assertEquals(R.color.foreign, (int) query(() -> daoW().getCurrentState(printer)));
        assertEquals("R101", query(() -> daoW().getDao().getItemField(printer, new AttributeId(3))));

        addItem(main);
        scan = startNext(main, ScanActivity.class);
        scan.findViewById(R.id.button_switch_camera).performClick();
        // The switch button ends the scan with DIFFERENT_CAMERA_DESIRED, and the main activity
        // restarts scanning with the next camera id, 1.
        assertEquals(MainActivity.DIFFERENT_CAMERA_DESIRED, shadowOf(scan).getResultCode());
        deliverResult(main, scan);
        Intent again = shadowOf(main).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(1, again.getIntExtra("SCAN_CAMERA_ID", 0));
    }

    @Test
    public void externalScannerTextIsHandledAsAScan() throws Exception {
        seedInventory();
        MainActivity main = startApp();
        tapHomeCell(main, R.string.startScanExternalScanner);
        ScanActivity scan = startNext(main, ScanActivity.class);
        // With the external scanner, the code is typed into the "exsd" dialog and is then handled
        // like a camera result.
        answer((DialogFragment) scan.getFragmentManager().findFragmentByTag("exsd"), "100002");
        deliverResult(main, scan);
        waitForState(2, R.color.found);
    }

    /** A code is looked up raw, then as Anlagen number (part before '-', no leading zeros), then as Inventar number (11 digits). */
    @Test
    public void scansMatchAfterNormalisingAsAnlagenOrInventarNumber() throws Exception {
        seedInventory();
        query(() -> {
            // Item 4 gets an 11-digit inventory number with leading zeros, and the rebuild is
            // needed so the recent data holds it.
            daoW().getDao().insertBaseData(new BaseData(new ItemId(4), new AttributeId(1), "00000012345"));
            daoW().rebuildRecentData((value, subject) -> { });
            return null;
        });
        MainActivity main = startApp();
        // The part before '-' is 100001, which matches item 1.
        main.onSuccessfulScan("100001-0815", false);
        waitForState(1, R.color.found);
        // Stripping leading zeros gives 100002.
        main.onSuccessfulScan("00100002", false);
        waitForState(2, R.color.found);
        // Padding to 11 digits gives 00000012345, which matches item 4.
        main.onSuccessfulScan("12345", false);
        waitForState(4, R.color.found);
        // The part before '-' is "X", so nothing matches and the add question appears. Item 3
        // keeps state 0.
        main.onSuccessfulScan("X-100003", false);
        waitForDialog(main, "UIIDWN");
        assertEquals(0, (int) query(() -> daoW().getCurrentState(new ItemId(3))));
    }

    @Test
    public void aNumberTypedAfterTheScreenTurnedIsHandedBack() throws Exception {
        seedInventory();
        MainActivity main = startApp();
        tapHomeCell(main, R.string.startScan);
        ActivityController<ScanActivity> scan = Robolectric.buildActivity(ScanActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        scan.get().findViewById(R.id.button_manual_input).performClick();
        settle();
        // The scan screen is recreated as on a rotation while the input dialog is open. The dialog
        // is then found again by tag on the new instance, and the result must land there.
        scan.recreate();
        settle();
        answer((DialogFragment) scan.get().getFragmentManager().findFragmentByTag("NFid"), "100002");
        assertEquals("100002", shadowOf(scan.get()).getResultIntent().getStringExtra("RESULT"));
    }

    /** The menu's "add item" starts a scan. */
    private void addItem(MainActivity main) {
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_item));
    }

    private void waitForState(long item, int state) throws Exception {
        // Polls the stored state, then settles so views reflect it.
        waitUntil("state of item " + item, () -> daoW().getCurrentState(new ItemId(item)) == state);
        settle();
    }

    private void waitForDialog(MainActivity main, String tag) throws Exception {
        waitUntil(tag, () -> main.getSupportFragmentManager().findFragmentByTag(tag) != null);
    }

    private void answer(DialogFragment ask, String text) {
        // These input dialogs are framework DialogFragments, unlike the support dialogs answered
        // in pressYes.
        AlertDialog dialog = (AlertDialog) ask.getDialog();
        ((EditText) dialog.findViewById(R.id.input)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private void pressYes(MainActivity main, String tag) throws Exception {
        waitForDialog(main, tag);
        // The move and add questions live in the support fragment manager, so they are looked up
        // there and not with getFragmentManager.
        android.support.v4.app.DialogFragment ask = (android.support.v4.app.DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
        ((android.support.v7.app.AlertDialog) ask.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Without a stored user name an unknown code is not added, and the scan says so; codes that differ only in trailing zeros become two items. */
    @Test
    public void unknownCodesAreNotAddedWithoutAUserNameAndBecomeTwoItemsWhenOnlyTrailingZerosDiffer() throws Exception {
        seedInventory();
        MainActivity main = startApp();
        // The first 4711 is refused because no user name is stored. The second 4711 is then added,
        // and 47110 is added as a separate item.
        String[][] codes = {{"4711", "Printer"}, {"4711", "Printer"}, {"47110", "Scanner"}};
        for (String[] code : codes) {
            main.onSuccessfulScan(code[0], false);
            pressYes(main, "UIIDWN");
            answer((DialogFragment) main.getFragmentManager().findFragmentByTag("FRD"), code[1]);
            // Every round ends with a toast, and the reset makes the next round wait for a fresh
            // one.
            waitUntil("the added code", () -> ShadowToast.getLatestToast() != null);
            // Reference comparison picks out the first row only.
            if (code == codes[0]) {
                assertEquals(main.getString(R.string.addingNewNumberFailed), ShadowToast.getTextOfLatestToast());
                query(() -> { fields().setUserName("Alice"); return null; });
            }
            ShadowToast.reset();
        }
        // One Printer proves the refused first attempt left nothing behind.
        assertEquals(1, (int) query(() -> daoW().getDao().findItems("Bezeichnung", "Printer").size()));
        assertEquals(1, (int) query(() -> daoW().getDao().findItems("Bezeichnung", "Scanner").size()));
    }
}
