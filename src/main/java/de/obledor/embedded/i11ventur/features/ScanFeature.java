/*
 * Menu entry that passes to MainActivity.startScan; it uses the same camera icon as the
 * external-scanner entry but a different title.
 */
package de.obledor.embedded.i11ventur.features;

import de.obledor.embedded.i11ventur.R;
import de.obledor.embedded.i11ventur.mainActivity.MainActivity;

public class ScanFeature implements Feature {
    MainActivity m;

    public ScanFeature(MainActivity m) {
        this.m = m;
    }

    @Override
    public Integer getImageId() {
        return R.drawable.sharp_camera_24;
    }

    @Override
    public Integer getTitleId() {
        return R.string.startScan;
    }

    @Override
    public void call() {
        m.startScan();
    }
}
