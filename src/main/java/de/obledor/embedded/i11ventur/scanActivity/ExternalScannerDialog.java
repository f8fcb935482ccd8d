/*
 * Non-cancellable input dialog that asks for a number in the dialog_inv_number layout and hands
 * the text to a Callback. The caller sets title, hint and callback before showing it; a null title
 * or hint is shown as an empty string. Done passes the field's text to scanned, and Abort calls
 * abort. When no callback is set, both buttons only close the dialog.
 */
package de.obledor.embedded.i11ventur.scanActivity;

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

public class ExternalScannerDialog extends DialogFragment implements DialogInterface.OnClickListener {

    EditText editText;
    TextView textView;

    String title;
    String hint;

    /**
     * Implemented by ScanActivity, which turns both answers into its activity result.
     */
    interface Callback {
        void scanned(String enteredNumber);
        void abort();
    }
    /**
     * Assigned directly or through setCallback before show; it may stay null.
     */
    Callback callback;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()) ;
        // Inflated without a parent because the AlertDialog supplies the container through
        // setView.
        View view = inflater.inflate(R.layout.dialog_inv_number, null);

        editText = view.findViewById(R.id.input);
        textView = view.findViewById(R.id.title);

        // Null fields are replaced so that setHint and setText always get a string.
        if(title==null)
            title="";
        if(hint==null)
            hint="";

        editText.setHint(hint);
        textView.setText(title);

        builder
                .setView(view)
                .setNegativeButton(R.string.abort, this)
                .setPositiveButton(R.string.done, this);
        // Back press and outside taps no longer dismiss the dialog, so it only ends through one of
        // the two buttons.
        setCancelable(false);



        return builder.create();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which identifies the pressed button; each branch also checks for a missing callback, so
        // a null callback reports nothing.
        if(which == DialogInterface.BUTTON_POSITIVE && callback != null)
            callback.scanned(editText.getText().toString());
        if(which == DialogInterface.BUTTON_NEGATIVE && callback != null)
            callback.abort();
    }
}
