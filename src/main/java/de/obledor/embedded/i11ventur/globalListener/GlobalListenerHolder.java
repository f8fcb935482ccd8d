/*
 * Keeps one process-wide MultiListener that passes each Progress on to every registered
 * GlobalListener, and also holds the activity used to show dialogs. registerGlobalListener,
 * unregisterGlobalListener and getInstance create it lazily, but showDialog and setCurrentActivity
 * use it directly, so one of the creating methods has to run first.
 */
package de.obledor.embedded.i11ventur.globalListener;

import android.app.Activity;
import android.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

public class GlobalListenerHolder {
    private static MultiListener instance;

    /**
     * Shows the dialog in whichever activity last went through setCurrentActivity, which
     * ImportActivity calls from onResume.
     */
    public static void showDialog(DialogFragment dialog, String tag){
        dialog.show(instance.currentActivity.getFragmentManager(), tag);
    }

    public static void registerGlobalListener(GlobalListener pInstance) {
        if(instance == null){
            instance = new MultiListener();
        }
        instance.add(pInstance);
    }

    public static void unregisterGlobalListener(GlobalListener pInstance) {
        if (instance == null) {
            instance = new MultiListener();
        }else{
            instance.remove(pInstance);
        }
    }
    public static void setCurrentActivity(Activity currentActivity){
        instance.currentActivity=currentActivity;
    }

    static class MultiListener implements GlobalListener{
        Activity currentActivity;
        List<GlobalListener>insts=new ArrayList<>();

        /**
         * After appending, scans backwards so that a removal does not shift indexes still to be
         * visited, dropping every null entry, including a null that was just added.
         */
        public void add(GlobalListener gl){
            insts.add(gl);
            for (int i = insts.size()-1; i >=0 ; i--) {
                if(insts.get(i)==null) insts.remove(i);
            }
        }

        @Override
        public void progress(Progress p) {
            for (int i = 0; i < insts.size(); i++) {
                GlobalListener l = insts.get(i);
                if(l!=null) l.progress(p);
            }
        }

        public void remove(GlobalListener pInstance) {
            insts.remove(pInstance);
        }
    }

    public static GlobalListener getInstance() {
        if (instance != null) return instance;
        instance = new MultiListener();
        return instance;
    }
}
