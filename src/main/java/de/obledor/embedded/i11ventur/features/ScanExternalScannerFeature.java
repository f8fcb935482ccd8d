/*
 * Menu entry that hands scanning with an external scanner to
 * MainActivity.startScanExternalScanner; it supplies only the camera icon and its title.
 */
package de.obledor.embedded.i11ventur.features;

import de.obledor.embedded.i11ventur.R;
import de.obledor.embedded.i11ventur.mainActivity.MainActivity;

public class ScanExternalScannerFeature implements Feature {
    MainActivity m;

    public ScanExternalScannerFeature(MainActivity m) {
        this.m = m;
    }

    @Override
    public Integer getImageId() {
        return R.drawable.sharp_camera_24;
    }

    @Override
    public Integer getTitleId() {
        return R.string.startScanExternalScanner;
    }

    @Override
    public void call() {
        m.startScanExternalScanner();
    }
}
