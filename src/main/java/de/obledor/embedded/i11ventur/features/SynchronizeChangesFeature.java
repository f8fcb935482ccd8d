/*
 * Starts a SynchronizeDataTask with the main activity and itself as callback, then answers the
 * task's callbacks: progress text is dropped, and completion shows a short toast.
 */
package de.obledor.embedded.i11ventur.features;

import android.widget.Toast;

import de.obledor.embedded.i11ventur.R;
import de.obledor.embedded.i11ventur.data.synchronisation.SynchronizeDataTask;
import de.obledor.embedded.i11ventur.mainActivity.MainActivity;

public class SynchronizeChangesFeature implements Feature, SynchronizeDataTask.Callback {
    MainActivity mainActivity;

    public SynchronizeChangesFeature(MainActivity ma){
        mainActivity = ma;
    }

    public Integer getImageId(){
        return R.drawable.placeholder;
    }

    public Integer getTitleId(){
        return R.string.synchronizeChanges;
    }

    public void call(){
        (new SynchronizeDataTask(mainActivity, this)).execute();
    }

    /**
     * Left empty, so progress messages from the task are not shown anywhere.
     */
    public void synchonisationProgress(String s) {

    }

    public void synchronisationDone() {
        Toast.makeText(mainActivity,"Synchronisation done", Toast.LENGTH_SHORT)
                .show();
    }
}
