/*
 * Shows one text field from the dialog_textinput layout, with a user name hint and title, and only
 * a done button. Pressing done passes the text to the hosting ServerConfigActivity if it is long
 * enough.
 */
package de.obledor.embedded.i11ventur.serverConfigActivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import de.obledor.embedded.i11ventur.R;

/**
 * Asks for a new user name and hands it to ServerConfigActivity.saveUsername, which stores it
 * and refreshes the screen.
 */
public class UsernameDialog extends DialogFragment implements DialogInterface.OnClickListener {
    EditText editText;
    TextView textView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.dialog_textinput, null);

        // Kept in a member so onClick can read the text after the dialog is built.
        this.editText=view.findViewById(R.id.input);
        this.textView=view.findViewById(R.id.title);

        this.editText.setHint(R.string.username);
        this.textView.setText(R.string.enterUsername);
        builder.setView(view)
                .setPositiveButton(R.string.done, this);

        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(which == Dialog.BUTTON_POSITIVE){
            // Names shorter than 3 characters are not saved, and a toast is shown instead.
            if(editText.getText().length()>=3) {
                ((ServerConfigActivity)getActivity()).saveUsername(editText.getText().toString());
            }else{
                Toast.makeText(getActivity(), R.string.usernameShort, Toast.LENGTH_LONG).show();
            }
        }
    }
}
