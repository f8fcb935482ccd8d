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

/**
 * Generic text-input dialog configured by a bundle with "hint", "question" and an optional
 * "neutralButton" string resource id. Every listener callback gets the same bundle back, so the
 * caller can tell which question was answered.
 */
public class TextInputDialog extends DialogFragment implements DialogInterface.OnClickListener {
    EditText editText;
    TextView textView;
    Bundle bundle;
    Listener listener;

    /**
     * The bundle is handed to the superclass as well, which keeps it when the dialog is recreated
     * (e.g. on rotation) and sets it again through this method.
     */
    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
        this.bundle = bundle;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.dialog_textinput, null);

        this.editText=view.findViewById(R.id.input);
        this.textView=view.findViewById(R.id.title);

        this.editText.setHint(bundle.getCharSequence("hint"));
        this.textView.setText(bundle.getCharSequence("question"));
        builder.setView(view)
                .setNegativeButton(R.string.abort,this)
                .setPositiveButton(R.string.done,this);
        // 0 means no neutral button. Any other value is used as the button's string resource id.
        int neutral=bundle.getInt("neutralButton",0);
        if(neutral!=0){
            builder.setView(view)
                    .setNeutralButton(neutral,this);
        }
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A dialog recreated by the framework (e.g. on rotation) has lost its listener. It then
        // answers the details screen that MainActivity shows now, which is the screen that asks.
        if(listener==null) listener=((MainActivity)getActivity()).fracDetails;
        if(which==Dialog.BUTTON_POSITIVE) listener.onTextInput(bundle,this.editText.getText().toString());
        if(which==Dialog.BUTTON_NEGATIVE) listener.onAbort(bundle);
        if(which==Dialog.BUTTON_NEUTRAL) listener.onNeutalButton(bundle,this.editText.getText().toString());
    }

    public interface Listener {
        void onTextInput(Bundle b, String s);
        void onAbort(Bundle b);
        void onNeutalButton(Bundle b, String s);
    }
}
