/*
 * Asks for the user name in a dialog that cannot be cancelled and has only a done button. A name
 * of at least three characters is stored by SaveUsernameTask off the main thread through
 * UnorderedFields, and its onPostExecute then calls checkName on the activity given to
 * setMainActivity. Separately, onClick calls checkName on the hosting MainActivity right away for
 * short and valid names alike, so for a saved name it runs twice, the first time before the save
 * has finished.
 */
package de.obledor.embedded.i11ventur.mainActivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import de.obledor.embedded.i11ventur.R;
import de.obledor.embedded.i11ventur.data.database.InventurDatabase;
import de.obledor.embedded.i11ventur.data.database.UnorderedFields;

public class MainUsernameDialog extends DialogFragment implements DialogInterface.OnClickListener {
    EditText editText;
    TextView textView;

    /**
     * Both are null unless set from outside; onCreateDialog then fills them from the string
     * resources.
     */
    String title, hint;

    MainActivity mainActivity;

    /**
     * Needed before a save completes, because saveUsernameDone calls checkName on this reference.
     */
    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    private void saveUsernameDone() {
        mainActivity.checkName();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)  {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.dialog_textinput, null);

        this.editText=view.findViewById(R.id.input);
        this.textView=view.findViewById(R.id.title);

        if(title == null) title = getResources().getString(R.string.enterUsername);
        if(hint == null) hint = getResources().getString(R.string.username);

        this.editText.setHint(hint);
        this.textView.setText(title);
        builder.setView(view)
                .setPositiveButton(R.string.done, this);

        // Back presses and outside touches do not dismiss it, so done is the only way to leave the
        // dialog.
        setCancelable(false);

        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(which == Dialog.BUTTON_POSITIVE){
            // A two-letter name such as "ab" only shows the usernameShort toast and nothing is
            // stored; "abc" is saved.
            if(editText.getText().length()>=3) {
                SaveUsernameTask su = new SaveUsernameTask(getActivity().getApplicationContext(), editText.getText().toString());
                su.execute();
            }else{
                Toast.makeText(getActivity(), R.string.usernameShort, Toast.LENGTH_LONG).show();
            }
            MainActivity ma=(MainActivity)getActivity();
            ma.checkName();
        }
    }

    class SaveUsernameTask extends AsyncTask<Void, Void, Void> {
        Context context;
        String name;

        public SaveUsernameTask(Context c, String name){
            context = c;
            this.name = name;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The database access runs here on a background thread; onPostExecute runs afterwards
            // on the main thread.
            UnorderedFields uf = UnorderedFields.getInstance(
                    InventurDatabase.getInventurDaoW(context)
            );
            uf.setUserName(name);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            saveUsernameDone();
        }
    }

}
