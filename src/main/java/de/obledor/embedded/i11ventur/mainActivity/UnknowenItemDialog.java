/*
 * Asks whether an inventory number that was scanned but is missing from the database should be
 * added. Yes opens an ItemNameDialog whose arguments carry the hint, the title and the number,
 * Scan again starts a new scan through MainActivity, and No only shows a toast. The number comes
 * from setEverything and is carried across recreation in the saved state.
 */
package de.obledor.embedded.i11ventur.mainActivity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import de.obledor.embedded.i11ventur.R;

/**
 * Dialog wenn eine inventar nummer eingescannt wurde, welche nicht in der Datenbank ist.
 */
public class UnknowenItemDialog extends DialogFragment implements DialogInterface.OnClickListener {
    private static final String FOUND_ITEMID = "foundItemId";
    String foundItemId;
    private String normalized;

    public void setEverything(String id) {
        foundItemId = id;

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A recreated dialog restores the number from its saved state; on first creation the value
        // from setEverything is kept.
        if(savedInstanceState!=null&&savedInstanceState.containsKey(FOUND_ITEMID)){
            foundItemId=savedInstanceState.getString(FOUND_ITEMID);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(this.getActivity().getString(R.string.reallyNewInventarNumber) + " '" + foundItemId + "'")
                .setPositiveButton(R.string.yes, this)
                .setNeutralButton(R.string.scanAgain, this)
                .setNegativeButton(R.string.no, this);
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored here so onCreateDialog can read it back after the fragment is recreated.
        outState.putString(FOUND_ITEMID,foundItemId);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == Dialog.BUTTON_POSITIVE) {
            ItemNameDialog inp = new ItemNameDialog();
            Bundle b = new Bundle();
            b.putString("hint", getString(R.string.itemNameHint));
            b.putString("title", getString(R.string.enterItemName));
            // The new dialog gets the number under the same key that this dialog uses for its
            // saved state.
            b.putString("foundItemId", foundItemId);
            inp.setArguments(b);
            inp.show(getActivity().getFragmentManager(), "FRD");
        }

        if (which == Dialog.BUTTON_NEGATIVE) {
            Toast.makeText(this.getActivity(), "Ignoring it", Toast.LENGTH_LONG).show();
        }
        if (which == Dialog.BUTTON_NEUTRAL) {
            ((MainActivity) getActivity()).startScan();
        }
    }


}
