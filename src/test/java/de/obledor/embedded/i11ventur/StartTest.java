/*
 * Drives the app's first start. It checks that the home grid offers only the server connection
 * entry, that no room is selected and that the stored fields report no connection. It then answers
 * the user-name dialog tagged "SID" twice. A two-character name is refused with a toast and a new
 * dialog. A five-character name is stored, and the test polls for it with waitUntil because it may
 * be written later.
 */
package de.obledor.embedded.i11ventur;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import de.obledor.embedded.i11ventur.data.database.UnorderedFields;
import de.obledor.embedded.i11ventur.mainActivity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/** The start shows the home screen and asks a first user for a name. */
public class StartTest extends AppTestCase {

    @Test
    public void firstStartShowsHomeGridAndStoresAUserNameOfThreeOrMoreCharacters() throws Exception {
        MainActivity main = startApp();

        GridView grid = main.findViewById(R.id.main_menue);
        assertEquals(1, grid.getAdapter().getCount());
        TextView cell = (TextView) grid.getAdapter().getView(0, null, grid);
        assertEquals(main.getString(R.string.serverConnection), cell.getText().toString());
        assertEquals(main.getString(R.string.currentRoom) + main.getString(R.string.none),
                ((TextView) main.findViewById(R.id.currentRoom)).getText().toString());
        assertFalse(query(() -> fields().isConnected()));

        DialogFragment first = answerUserNameDialog(main, "ab");
        assertEquals(main.getString(R.string.usernameShort), ShadowToast.getTextOfLatestToast());
        DialogFragment again = (DialogFragment) main.getFragmentManager().findFragmentByTag("SID");
        // A different fragment instance shows that a new dialog was opened after the refusal,
        // rather than the refused one staying up.
        assertNotSame(first, again);
        assertTrue(again.getDialog().isShowing());

        answerUserNameDialog(main, "Alice");
        waitUntil("the user name", () -> {
            try {
                // getUserName throws NullValueException while no name is stored yet, which here
                // only means keep waiting.
                return "Alice".equals(fields().getUserName());
            } catch (UnorderedFields.NullValueException e) {
                return false;
            }
        });
    }

    /**
     * Types the name into the "SID" dialog's input field and clicks the positive button. settle
     * lets the click's effects run before the answered fragment is returned, so the caller can
     * compare it with whatever dialog follows.
     */
    private DialogFragment answerUserNameDialog(MainActivity main, String name) {
        DialogFragment ask = (DialogFragment) main.getFragmentManager().findFragmentByTag("SID");
        AlertDialog dialog = (AlertDialog) ask.getDialog();
        ((EditText) dialog.findViewById(R.id.input)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        return ask;
    }
}
