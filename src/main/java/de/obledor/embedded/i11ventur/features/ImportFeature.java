/*
 * Lets the user pick an Excel file and hands it to ImportActivity. The constructor registers with
 * MainActivity to get a request code. call opens a content picker with that code, and
 * onActivityResult forwards the picked URI both as the intent data and as the key_filename extra.
 */
package de.obledor.embedded.i11ventur.features;

import android.app.Activity;
import android.content.Intent;

import de.obledor.embedded.i11ventur.R;
import de.obledor.embedded.i11ventur.importActivity.ImportActivity;
import de.obledor.embedded.i11ventur.mainActivity.MainActivity;

public class ImportFeature implements Feature, MainActivity.ActivityResultListener {
    MainActivity mainActivity;
    int requestCode;

    public ImportFeature(MainActivity m) {
        mainActivity = m;
        requestCode = mainActivity.registerActivityResultListener(this);
    }

    public Integer getImageId() {
        return R.drawable.baseline_description_24;
    }

    public Integer getTitleId() {
        return R.string.importFile;
    }

    public void call() {

        // The picker offers only content that reports the registered .xls type,
        // application/vnd.ms-excel.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("application/vnd.ms-excel");
        mainActivity.startActivityForResult(intent, requestCode);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores other request codes and cancelled picks.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            // set uri
            Intent i = new Intent(android.content.Intent.ACTION_VIEW, data.getData());
            // setClass makes the VIEW intent explicit, so it goes to ImportActivity and not to
            // whatever viewer handles the URI.
            i.setClass(mainActivity, ImportActivity.class);
            i.putExtra("key_filename", data.getData());
            mainActivity.startActivity(i);
        }
    }

}
