/*
 * Shows a dialog with host name, password and admin password fields from the dialog_server_info
 * layout. When the done button is pressed, their text goes to the hosting ServerConfigActivity.
 * The fields are kept in members when the dialog is built, so that onClick, which serves both
 * buttons, can read them later.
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

import de.obledor.embedded.i11ventur.R;

/**
 * Asks for host name, password and optional admin password and hands them to
 * ServerConfigActivity.establishConnection. Abort changes nothing.
 */
public class ServerInfoDialog extends DialogFragment implements DialogInterface.OnClickListener {
    EditText hostname;
    EditText password;
    EditText passwordAdmin;
    TextView textView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.dialog_server_info, null);

        // Kept in members so onClick can read what was typed after onCreateDialog has returned.
        this.hostname=view.findViewById(R.id.hostname);
        this.password=view.findViewById(R.id.password);
        this.passwordAdmin=view.findViewById(R.id.passwordAdmin);
        this.textView=view.findViewById(R.id.title);

        this.textView.setText(R.string.enterServerInformation);
        // This fragment listens to both buttons; onClick tells them apart by which.
        builder.setView(view)
                .setNegativeButton(R.string.abort, this)
                .setPositiveButton(R.string.done, this);

        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the done button acts. The cast below throws ClassCastException if the dialog is
        // shown from any activity other than ServerConfigActivity. Host name and password are
        // passed even when empty, and only the admin password is turned into null: an empty field
        // becomes null, while "x" stays "x".
        if(which == Dialog.BUTTON_POSITIVE){
            // An empty admin password means none, so the connection is opened without admin access.
            String admin = passwordAdmin.getText().toString();
            ((ServerConfigActivity)getActivity()).establishConnection(
                    hostname.getText().toString(),
                    password.getText().toString(),
                    admin.isEmpty() ? null : admin);
        }
    }
}
