/*
 * Asks for a name for an unknown found item and, whichever button is pressed, starts
 * AddUnknowenItemTask for the bundle's "foundItemId". The bundle also supplies "hint", "title" and
 * an optional neutral button label resource under "neutralButton". Done passes the typed text,
 * while skip and the optional neutral button pass "???".
 */
package de.obledor.embedded.i11ventur.mainActivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import de.obledor.embedded.i11ventur.R;
import de.obledor.embedded.i11ventur.data.operations.AddUnknowenItemTask;

public class ItemNameDialog extends DialogFragment implements DialogInterface.OnClickListener {

    Bundle bundle;
    EditText editText;
    TextView textView;

    /**
     * The bundle is kept in a field instead of the fragment's arguments, so it has to be saved and
     * restored by hand.
     */
    public void setArguments(Bundle arguments){
        bundle = arguments;
    }

    public void onSaveInstanceState(Bundle savedInstanceState){
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBundle("BUNDLE", bundle);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // When the dialog is recreated, the bundle saved under "BUNDLE" replaces the field, which
        // would otherwise be null.
        if(savedInstanceState != null)
            bundle = savedInstanceState.getBundle("BUNDLE");
        LayoutInflater inflater = getActivity().getLayoutInflater();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.dialog_textinput, null);
        editText = view.findViewById(R.id.input);
        textView = view.findViewById(R.id.title);
        editText.setHint(bundle.getCharSequence("hint"));
        textView.setText(bundle.getCharSequence("title"));

        builder.setView(view)
                .setNegativeButton(R.string.skip, this)
                .setPositiveButton(R.string.done, this);
        // A missing key gives 0, which means no neutral button.
        int neutralButton = bundle.getInt("neutralButton", 0);
            if(neutralButton != 0)
                builder.setView(view)
                .setNeutralButton(neutralButton, this);
        // The dialog cannot be cancelled, so a button is always pressed and an item is always
        // added.
        setCancelable(false);
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The typed text is used even when it is empty.
        if(which == DialogInterface.BUTTON_POSITIVE){
            new AddUnknowenItemTask((MainActivity)getActivity(), bundle.getString("foundItemId"), editText.getText().toString()).execute();
        } else {
            new AddUnknowenItemTask((MainActivity)getActivity(), bundle.getString("foundItemId"), "???").execute();
        }
    }
}
