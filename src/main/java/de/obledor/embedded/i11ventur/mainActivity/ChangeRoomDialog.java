/*
 * Asks whether a scanned item's room should be changed to the room currently filtered, because the
 * two do not match. The "adjust" button saves an AttributeUpdate through SaveDetailsTask, and
 * "abort" or cancelling does nothing. setEverything must be called before the dialog is shown. The
 * three values survive recreation through onSaveInstanceState and are read back in onCreateDialog.
 */
package de.obledor.embedded.i11ventur.mainActivity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import de.obledor.embedded.i11ventur.R;
import de.obledor.embedded.i11ventur.data.entity.AttributeUpdate;
import de.obledor.embedded.i11ventur.data.operations.SaveDetailsTask;
import de.obledor.embedded.i11ventur.data.types.AttributeId;
import de.obledor.embedded.i11ventur.data.types.ItemId;

public class ChangeRoomDialog extends DialogFragment implements DialogInterface.OnClickListener{
    public static final String ITEM = "ITEM";
    public static final String ROOM = "ROOM";
    ItemId itemId;
    String room;
    AttributeId attributeId;
    public static final String ATTRIBUTE = "ATTRIBUTE";

    public void setEverything(ItemId itemId, AttributeId attributeId, String room) {
        this.itemId = itemId;
        this.room = room;
        this.attributeId = attributeId;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // All three fields must be set here, because .value is read from itemId and attributeId.
        bundle.putLong(ITEM, itemId.value);
        bundle.putString(ROOM, room);
        bundle.putInt(ATTRIBUTE, attributeId.value);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.roomFilterDoesNotMatch)
                .setPositiveButton(R.string.adjust, this)
                .setNegativeButton(R.string.abort, this)
                .setCancelable(true);
        // After recreation setEverything is not called again, so the fields come only from the
        // saved bundle.
        if(savedInstanceState != null){
            itemId = new ItemId(savedInstanceState.getLong(ITEM));
            attributeId = new AttributeId(savedInstanceState.getInt(ATTRIBUTE));
            room = savedInstanceState.getString(ROOM);

        }
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int action) {
        if (action == DialogInterface.BUTTON_POSITIVE) {
            // The host must be MainActivity, whose details fragment is passed to the task. The
            // update is marked edited, with a fixed reason text.
            SaveDetailsTask saveDetailsTask = new SaveDetailsTask(getContext(), ((MainActivity) getActivity()).fracDetails, itemId, R.color.edited, "found in different room");
            saveDetailsTask.addAttributeUpdate(new AttributeUpdate(itemId, attributeId, room));
            saveDetailsTask.execute();
        }
    }
}
