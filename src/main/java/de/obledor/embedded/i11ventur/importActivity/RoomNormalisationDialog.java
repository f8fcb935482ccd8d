/*
 * Shows two similar room values and asks which one to keep. "Merge to" the first value reports 1,
 * "merge to" the second reports 2, and the neutral "leave as it is" button reports 0. Each report
 * goes to the Callback given through setCallback. setAB must be called before the dialog is
 * created, because onCreateDialog builds the title and button labels from those two values.
 */
package de.obledor.embedded.i11ventur.importActivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.obledor.embedded.i11ventur.R;
import de.obledor.embedded.i11ventur.data.entity.Attribute;
import de.obledor.embedded.i11ventur.mainActivity.listScreen.AttributeSelectAdapter;

import java.util.List;

public class RoomNormalisationDialog extends DialogFragment implements DialogInterface.OnClickListener, View.OnClickListener {

    Button buttonA;
    Button buttonB;
    int result = 0;
    String title;
    String first;
    String second;
    TextView textView;
    AttributeSelectAdapter adapter;
    Callback callback;
    List<Attribute> attributes;

    /**
     * The buttons come from the inflated layout, not from the builder, so they do not close the
     * dialog themselves; hence the explicit dismiss(). A view that is neither button keeps the
     * previous result.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(buttonA))
            result = 1;
        if (v.equals(buttonB))
            result = 2;
        callback.roomNormalisationDialogResult(result);
        dismiss();
    }

    interface Callback {
        void roomNormalisationDialogResult(int i);
    }


    void setAB(String a, String b) {
        first = a;
        second = b;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = inflater.inflate(R.layout.dialog_merge_rooms, null);
        textView = view.findViewById(R.id.title);
        buttonA = view.findViewById(R.id.buttonA);
        buttonB = view.findViewById(R.id.buttonB);
        buttonA.setOnClickListener(this);
        buttonB.setOnClickListener(this);
        // The title is built only once, so a title set earlier is kept.
        if (title == null)
            title = getActivity().getString(R.string.SimilarRoomValues) + " \"" + first + "\" " + getActivity().getString(R.string.and) + " \"" + second + "\"\n" + getActivity().getString(R.string.ShouldTheyBeMerged);

        buttonA.setText(getActivity().getString(R.string.MergeTo) + " " + first);
        buttonB.setText(getActivity().getString(R.string.MergeTo) + " " + second);
        textView.setText(title);
        builder.setView(view)
                .setNeutralButton(getActivity().getString(R.string.LeaveAsItIs), this);
        // The dialog cannot be cancelled, so exactly one answer always reaches the callback and
        // the pair walk never stalls.
        setCancelable(false);


        return builder.create();
    }

    public void setCallback(Callback rnc) {
        callback = rnc;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // The builder's neutral button closes the dialog by itself after this handler runs.
        if (which == DialogInterface.BUTTON_NEUTRAL)
            result = 0;

        callback.roomNormalisationDialogResult(result);
    }
}
