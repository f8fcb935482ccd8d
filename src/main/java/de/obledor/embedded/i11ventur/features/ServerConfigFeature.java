/*
 * Menu entry under the settings icon that opens ServerConfigActivity for the server connection; it
 * starts the activity without a request code, so nothing comes back to this feature.
 */
package de.obledor.embedded.i11ventur.features;

import android.content.Intent;

import de.obledor.embedded.i11ventur.R;
import de.obledor.embedded.i11ventur.mainActivity.MainActivity;
import de.obledor.embedded.i11ventur.serverConfigActivity.ServerConfigActivity;

public class ServerConfigFeature implements Feature {

    MainActivity mainActivity;

    public ServerConfigFeature(MainActivity m) {
        mainActivity = m;
    }

    public Integer getImageId() {
        return R.drawable.sharp_settings_24;
    }

    public Integer getTitleId() {
        return R.string.serverConnection;
    }

    public void call() {
        Intent intent = new Intent(mainActivity, ServerConfigActivity.class);
        mainActivity.startActivity(intent);
    }
}
