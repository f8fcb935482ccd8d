package de.obledor.embedded.i11ventur.mainActivity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;

import de.obledor.embedded.i11ventur.scanActivity.ScanActivity;

/**
 * Modul um den barcodescanner zu verwenden.
 */
public class ScanModule implements MainActivity.ActivityResultListener {
    /**
     * Default only. The constructor replaces it, and only results carrying this request code are
     * handled.
     */
    private int SCAN_REQUEST = 1;
    static final String USED_CAMERA = "usedCam";

    Activity context;
    Listener listener;

    int usedCamera=0;



    /**
     *
     * @param context MainActivity als Activity
     * @param listener Listener der onActivityResult vom Scan wartet
     * @param scanRequestConstant static Nummer der Klasse in der onActivityResult → #Listener.onSuccessfulScan wie gut gescannt wurde
     */
    public ScanModule(Activity context, Listener listener, int scanRequestConstant){
        this.context=context;
        this.listener=listener;
        this.SCAN_REQUEST=scanRequestConstant;
    }

    /**
     * Cycles through the camera indices and wraps back to 0 after the last one. With 2 cameras: 0
     * → 1 → 0.
     */
    public void nextCamera(){
        usedCamera++;
        if(usedCamera>=Camera.getNumberOfCameras()){
            usedCamera=0;
        }
    }

    /**
     * Restores the chosen camera after recreation. It stays 0 when nothing was saved.
     */
    public void onCreate(Bundle savedInstanceState){
        if(savedInstanceState!=null){
            usedCamera=savedInstanceState.getInt(USED_CAMERA,0);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(USED_CAMERA,usedCamera);
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        if (requestCode == SCAN_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                listener.onSuccessfulScan(data.getExtras());
            }else if(resultCode==ScanActivity.DIFFERENT_CAMERA_DESIRED){
                nextCamera();
                startScan(data.getBundleExtra("INFO"));

            }
        }
    }

    /**
     * Startet Scan mit Daten, well be#onSucessfulScan returned
     * @param bundle data to return
     */
    public void startScan(Bundle bundle) {
        Intent intent = new Intent(context, ScanActivity.class);
        // INFO travels with the scan request so it can be read back from the result.
        intent.putExtra("SCAN_CAMERA_ID",usedCamera);
        intent.putExtra("INFO",bundle);
        context.startActivityForResult(intent, SCAN_REQUEST);
    }

    public interface Listener {
        /**
         *
         * @param bundle Extras des Scan-Ergebnisses
         */
        void onSuccessfulScan(Bundle bundle);
    }
}
