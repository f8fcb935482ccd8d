/*
 * Obtains one code and returns it to the calling activity. The code can come from the camera
 * through ZXing's CompoundBarcodeView, from ManualDialog, or from ExternalScannerDialog. onCreate
 * asks for camera permission on Android 6 and later when it is denied, and configures the view
 * from the launching intent. It then arms decodeSingle, so the first decoded code ends the
 * activity. A success gives RESULT_OK with "RESULT", a "MANUAL" flag and the caller's "INFO"
 * bundle echoed back. An abort gives RESULT_CANCELED with "INFO", and the switch button gives
 * DIFFERENT_CAMERA_DESIRED. onResume and onPause start and stop the camera preview.
 */
package de.obledor.embedded.i11ventur.scanActivity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

import de.obledor.embedded.i11ventur.R;
import de.obledor.embedded.i11ventur.globalListener.GlobalListenerHolder;

import java.util.List;

public class ScanActivity extends AppCompatActivity implements BarcodeCallback,
        View.OnClickListener,
        ManualDialog.Callback,
        ActivityCompat.OnRequestPermissionsResultCallback,
        ExternalScannerDialog.Callback
{

    public static final String CAMERA_PERMISSION = android.Manifest.permission.CAMERA;
    /**
     * Request code that onRequestPermissionsResult matches to recognise its own camera request.
     */
    public static final int CAMERA_PERMISSION_REQUEST = 10;
    /**
     * Result code asking the caller for a different camera. It carries the caller's "INFO" back.
     */
    public static final int DIFFERENT_CAMERA_DESIRED = 2;

    private CaptureManager capture;
    private CompoundBarcodeView barcodeView;
    private Button buttonManualInput;
    private Button buttonSwitchCamera;

    /**
     * The caller's "INFO" bundle, returned unchanged with every result so the caller can match the
     * answer to its request; null when the extra is absent.
     */
    Bundle info;

    StringBuilder receivedKeyInputs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);

        // Runtime permissions exist only from API 23. The request is asynchronous, so setup
        // continues while the system prompt is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(CAMERA_PERMISSION) == PackageManager.PERMISSION_DENIED)
            requestPermissions(new String[]{CAMERA_PERMISSION}, CAMERA_PERMISSION_REQUEST);



        barcodeView = findViewById(R.id.barcode_scanner);

        // Configures the scanner view from the launching intent's extras.
        barcodeView.initializeFromIntent(getIntent());

        buttonManualInput = findViewById(R.id.button_manual_input);
        buttonManualInput.setOnClickListener(this);

        buttonSwitchCamera = findViewById(R.id.button_switch_camera);
        buttonSwitchCamera.setOnClickListener(this);

        // The dialog opens only when the "ExternalScanner" extra is present and true. The camera
        // is still armed below, so either input can finish the activity.
        if(getIntent().hasExtra("ExternalScanner"))
        if(getIntent().getExtras().getBoolean("ExternalScanner") == true)
        {
            ExternalScannerDialog externalScannerDialog = new ExternalScannerDialog();
            externalScannerDialog.callback = this;
            externalScannerDialog.show(getFragmentManager(), "exsd");
        }

        // The callback fires for the first decoded barcode only, then decoding stops.
        barcodeView.decodeSingle(this);



        info = getIntent().getBundleExtra("INFO");


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode == CAMERA_PERMISSION_REQUEST)
        {
            // permissions and grantResults are parallel arrays, so index i pairs each name with
            // its result. A denied camera only shows a toast; the activity stays open.
            for(int i = 0; i < permissions.length; i++)
            {
                if(permissions[i].equals(CAMERA_PERMISSION))
                {

                    if(grantResults[i] == PackageManager.PERMISSION_DENIED)
                    {
                        Toast.makeText(this, R.string.noCameraPermissionGranted, Toast.LENGTH_LONG).show();
                    }
                }
                else Log.w("SCAN ACTIVITY", "Unexpected Permission Request Result: " + permissions[i] + (grantResults[i] == PackageManager.PERMISSION_DENIED? "NOT GRANTED" : "GRANTED"));
            }
        }
        else Log.w("SCAN ACTIVITY", "Unexpected Permission Request Result: " + requestCode);
    }

    @Override
    public void onResume() {
        // Starts the camera preview whenever the activity is visible; onPause stops it again so
        // the camera is freed in the background.
        barcodeView.resume();
        super.onResume();
        GlobalListenerHolder.setCurrentActivity(this);
    }

    @Override
    public void onPause() {
        barcodeView.pause();
        super.onPause();
    }






    /**
     * The status text and toast appear only for non-null text, but the result is sent either way,
     * with MANUAL false for camera scans.
     */
    public void barcodeResult(BarcodeResult result) {
        if(result.getText() != null) {
            barcodeView.setStatusText(result.getText());
            Toast.makeText(this, result.getText(), Toast.LENGTH_LONG).show();
        }
        Intent i = new Intent();
        i.putExtra("RESULT", result.getText());
        i.putExtra("MANUAL", false);
        i.putExtra("INFO", info);
        setResult(RESULT_OK, i);
        finish();
    }

    public void possibleResultPoints(List<ResultPoint> resultPoints) {
    }

    public void onManualInputClicked(){
        Toast.makeText(this, "Add Filter...", Toast.LENGTH_SHORT).show();
        ManualDialog manualDialog = new ManualDialog();
        manualDialog.callback = this;
        manualDialog.show(getFragmentManager(), "NFid");
    }

    @Override
    public void onClick(View v) {
        // Buttons are compared by reference, as this activity listens to both of them.
        if(v == buttonSwitchCamera)
        {
            // Carries "INFO" back, so a caller that scans again (ScanModule) keeps its request data.
            setResult(DIFFERENT_CAMERA_DESIRED, new Intent().putExtra("INFO", info));
            finish();
        }
        if(v == buttonManualInput)
            onManualInputClicked();
    }

    @Override
    public void enter(String enteredNumber) {
        Intent i = new Intent();
        i.putExtra("RESULT", enteredNumber);
        i.putExtra("INFO", info);
        i.putExtra("MANUAL", true);
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    public void scanned(String enteredNumber) {
        Intent i = new Intent();
        i.putExtra("RESULT", enteredNumber);
        i.putExtra("INFO", info);
        i.putExtra("MANUAL", false);
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    public void abort() {
        Intent i = new Intent();
        i.putExtra("INFO", info);
        setResult(RESULT_CANCELED, i);
        finish();

    }
}
