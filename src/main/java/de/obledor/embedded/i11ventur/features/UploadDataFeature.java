/*
 * Starts an UploadDataTask with the main activity and itself as callback, and shows a long toast
 * when the task reports completion through uploadDataTaskDone. Each call creates a new task.
 */
package de.obledor.embedded.i11ventur.features;

import android.widget.Toast;

import de.obledor.embedded.i11ventur.R;
import de.obledor.embedded.i11ventur.data.synchronisation.UploadDataTask;
import de.obledor.embedded.i11ventur.mainActivity.MainActivity;

public class UploadDataFeature implements Feature, UploadDataTask.Callback {
    MainActivity mainActivity;

    public UploadDataFeature(MainActivity ma){
        mainActivity = ma;
    }

    public Integer getImageId(){
        return R.drawable.placeholder;
    }

    public Integer getTitleId(){
        return R.string.upload;
    }

    public void call() {
        new UploadDataTask(mainActivity, this).execute();
    }

    public void uploadDataTaskDone(){
        Toast.makeText(mainActivity,"Upload Done",Toast.LENGTH_LONG).show();
    }
}
