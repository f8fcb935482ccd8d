/*
 * Robolectric tests of an item's details screen, opened for the seeded Desk (item 1) from the
 * list. Status buttons, the comment editor, the "SID" edit dialog and a rescan through
 * ScanActivity each write an item update, and the test polls the DAO until it appears. With no
 * server started, each save still runs a synchronisation, which only reports that it skipped. A
 * second test shows that an edit dialog answered after the activity is recreated still saves its
 * value.
 */
package de.obledor.embedded.i11ventur;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

import java.util.List;

import de.obledor.embedded.i11ventur.data.entity.AttributeUpdate;
import de.obledor.embedded.i11ventur.data.entity.ItemUpdate;
import de.obledor.embedded.i11ventur.data.types.AttributeId;
import de.obledor.embedded.i11ventur.data.types.ItemId;
import de.obledor.embedded.i11ventur.mainActivity.MainActivity;
import de.obledor.embedded.i11ventur.mainActivity.listScreen.ListFragment;
import de.obledor.embedded.i11ventur.scanActivity.ScanActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The details of one item; each change there is saved as an item update and synchronised. */
public class DetailsTest extends AppTestCase {
    /**
     * Item 1 is the seeded Desk: row 0 of the details holds its Inventarnummer and row 1 its
     * Bezeichnung (attribute 2).
     */
    private static final ItemId DESK = new ItemId(1);

    @Test
    public void detailsShowTheItemAndSaveStatusCommentAndEditsAsItemUpdates() throws Exception {
        MainActivity main = openDesk();
        View details = main.getSupportFragmentManager().findFragmentByTag("entryPage").getView();
        RecyclerView rows = details.findViewById(R.id.details);
        assertEquals("Bezeichnung: Desk", head(rows, 1));
        assertEquals(main.getString(R.string.status) + ": " + main.getString(R.string.untouched), text(details, R.id.statusText));

        TextView progress = main.findViewById(R.id.progressText);
        // Blanks the progress text so the wait below can only succeed on text written by the
        // synchronisation after this click.
        progress.setText("");
        details.findViewById(R.id.found).performClick();
        waitForState(R.color.found);
        String skipped = main.getString(R.string.skippingSynchonisationNoServerConnection);
        // No server was started, so the synchronisation ends by reporting that it skipped for lack
        // of a connection.
        waitUntil("the synchronisation", () -> skipped.equals(progress.getText().toString()));
        assertEquals(main.getString(R.string.status) + ": " + main.getString(R.string.found), text(details, R.id.statusText));
        details.findViewById(R.id.notFound).performClick();
        waitForState(R.color.notFound);

        // The comment button is pressed before and after the text is set; only after the second
        // press does the state become commented.
        details.findViewById(R.id.commentButton).performClick();
        ((EditText) details.findViewById(R.id.commentText)).setText("leg broken");
        details.findViewById(R.id.commentButton).performClick();
        waitForState(R.color.commented);
        assertEquals("leg broken", lastUpdate().comment);

        shownRow(rows, 1).findViewById(R.id.edit).performClick();
        settle();
        // The edit dialog is a platform DialogFragment tagged "SID", so it is found through
        // getFragmentManager, not the support manager.
        AlertDialog ask = (AlertDialog) ((DialogFragment) main.getFragmentManager().findFragmentByTag("SID")).getDialog();
        assertEquals("Enter new Value", ((TextView) ask.findViewById(R.id.title)).getText().toString());
        ((EditText) ask.findViewById(R.id.input)).setText("Standing desk");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForValue(2, "Standing desk");
        // An attribute edit is stored as AttributeUpdate rows linked to the item update by its
        // localItemUpdateId.
        List<AttributeUpdate> edit = query(() -> daoW().getDao().getAttributeUpdate(lastUpdate().localItemUpdateId));
        assertEquals(1, edit.size());
        assertEquals(new AttributeId(2), edit.get(0).attributeId);
        // An edit sets the item's state to edited, replacing the earlier commented state.
        assertEquals(R.color.edited, lastUpdate().state);

        shownRow(rows, 0).findViewById(R.id.scanEdit).performClick();
        // Switching the camera ends ScanActivity, and delivering its result makes the main
        // activity ask for the scan again before the code 100009 is delivered.
        ScanActivity scan = startNext(main, ScanActivity.class);
        scan.findViewById(R.id.button_switch_camera).performClick();
        deliverResult(main, scan); // asks for the scan again, on the next camera
        scanWithCamera(main, "100009");
        waitForValue(1, "100009");
        settle();
        assertEquals("Inventarnummer: 100009", head(rows, 0));
        // The history text lists the earlier edit as "Bezeichnung >> Standing desk".
        assertTrue(text(details, R.id.textView3).contains("Bezeichnung >> Standing desk"));
    }

    @Test
    public void anEditAnsweredAfterTheScreenTurnedIsSaved() throws Exception {
        MainActivity main = openDesk();
        shownRow(main.getSupportFragmentManager().findFragmentByTag("entryPage").getView().findViewById(R.id.details), 1).findViewById(R.id.edit).performClick();
        settle();
        // Recreating the activity stands in for a screen turn while the dialog is open, so the
        // dialog is fetched again from the new activity.
        mainController.recreate();
        settle();
        AlertDialog ask = (AlertDialog) ((DialogFragment) mainController.get().getFragmentManager().findFragmentByTag("SID")).getDialog();
        ((EditText) ask.findViewById(R.id.input)).setText("Standing desk");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForValue(2, "Standing desk");
    }

    /** Starts the app as Alice and opens the Desk's details from the list. */
    private MainActivity openDesk() throws Exception {
        seedInventory();
        query(() -> { fields().setUserName("Alice"); return null; });
        MainActivity main = startApp();
        main.switchFragment(R.id.navigation_list);
        settle();
        // Position 0 of the list is the Desk, so clicking it opens the details under the
        // "entryPage" tag.
        shownRow(((ListFragment) main.getListFragment()).getView().findViewById(R.id.list_list), 0).performClick();
        settle();
        return main;
    }

    private void waitForState(int state) throws Exception {
        // Polls the current state of the Desk and then settles, so the UI has caught up before the
        // next assertion.
        waitUntil("the state", () -> daoW().getCurrentState(DESK) == state);
        settle();
    }

    private void waitForValue(int attribute, String value) throws Exception {
        // Polls the stored value of the given attribute of the Desk until it equals the expected
        // text.
        waitUntil(value, () -> value.equals(daoW().getDao().getItemField(DESK, new AttributeId(attribute))));
        settle();
    }

    private ItemUpdate lastUpdate() throws Exception {
        // Element 0 of the Desk's updates is taken as the newest, so these tests depend on that
        // list being ordered newest first.
        return query(() -> daoW().getDao().getItemUpdatesOfItem(DESK).get(0));
    }

    private static String head(RecyclerView rows, int position) {
        return text(shownRow(rows, position), R.id.head);
    }

    private static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }
}
