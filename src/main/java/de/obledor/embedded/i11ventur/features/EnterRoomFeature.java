/*
 * Opens the room picker and, when it returns OK, shows the chosen room, switches to the list tab
 * and filters the list to items whose Raum property matches. The request code comes from
 * MainActivity when the feature is built, so results can be matched back to this feature.
 */
package de.obledor.embedded.i11ventur.features;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import de.obledor.embedded.i11ventur.R;
import de.obledor.embedded.i11ventur.data.filter.ItemsWithProperty;
import de.obledor.embedded.i11ventur.mainActivity.MainActivity;
import de.obledor.embedded.i11ventur.roomsActivity.RoomsActivity;

public class EnterRoomFeature implements Feature, MainActivity.ActivityResultListener {

    MainActivity mainActivity;
    int requestCode;

    public EnterRoomFeature(MainActivity ma) {
        mainActivity = ma;
        // The returned code identifies this feature's requests in onActivityResult.
        requestCode = mainActivity.registerActivityResultListener(this);
    }

    public Integer getImageId() {
        return R.drawable.baseline_meeting_room_24;
    }

    public Integer getTitleId() {
        return R.string.rooms;
    }

    public void call() {
        Intent intent = new Intent(mainActivity, RoomsActivity.class);
        mainActivity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores results for other request codes and cancelled picks; on RESULT_OK it reads data
        // without a null check.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            Toast.makeText(mainActivity, "Room Entered: " + data.getStringExtra("ROOM_SELECTED"), Toast
                    .LENGTH_LONG).show();
            mainActivity.switchFragment(R.id.navigation_list);
            // The filter compares the property named Raum with the ROOM_SELECTED extra returned by
            // RoomsActivity.
            mainActivity.setListSelection(new ItemsWithProperty("Raum",data.getStringExtra("ROOM_SELECTED")));
        }
    }
}
