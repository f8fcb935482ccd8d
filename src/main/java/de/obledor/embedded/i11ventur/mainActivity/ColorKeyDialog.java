/*
 * Builds a dialog that lists every item status as one row, showing the status name on the status
 * colour. The rows are taken from STATUS_COLORS and placed in a scroll view.
 */
package de.obledor.embedded.i11ventur.mainActivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import de.obledor.embedded.i11ventur.R;
import de.obledor.embedded.i11ventur.data.types.Status;

/**
 * Shows every item status colour beside its name. The done button only closes the dialog.
 */
public class ColorKeyDialog extends DialogFragment {

    /**
     * Status colour resource ids in the order they are listed.
     */
    static final int[] STATUS_COLORS = {
            R.color.found, R.color.foundManually, R.color.notFound, R.color.edited,
            R.color.commented, R.color.foreign, R.color.foreignRecognized,
            R.color.deinventarized, R.color.untouched
    };

    /**
     * Builds a new view tree on every call, so the rows are recreated each time the dialog is
     * recreated.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // one row per status: the name on the status colour
        LinearLayout list = new LinearLayout(getActivity());
        list.setOrientation(LinearLayout.VERTICAL);
        // Each entry is a colour resource id, and the same id is given to Status.statusToStringId
        // for the row's label, so every status shown must have its colour listed here.
        for (int color : STATUS_COLORS) {
            TextView row = new TextView(getActivity());
            row.setText(Status.statusToStringId(color));
            // ContextCompat turns the resource id into a colour value; passing the id itself to
            // setBackgroundColor would paint an unrelated colour.
            row.setBackgroundColor(ContextCompat.getColor(getActivity(), color));
            // Padding is in pixels, not dp.
            row.setPadding(16, 16, 16, 16);
            list.addView(row);
        }

        // the rows scroll where the screen is too short for all of them
        ScrollView scroll = new ScrollView(getActivity());
        scroll.addView(list);

        // A null listener just closes the dialog.
        builder.setTitle(R.string.colorKey)
                .setView(scroll)
                .setPositiveButton(R.string.done, null);
        return builder.create();
    }
}
