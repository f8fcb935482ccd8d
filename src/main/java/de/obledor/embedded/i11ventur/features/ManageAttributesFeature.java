/*
 * Menu entry that opens AttributeManagementActivity with a plain startActivity, so no result comes
 * back to this feature; it uses the same description icon as the import entry.
 */
package de.obledor.embedded.i11ventur.features;

import android.content.Intent;

import de.obledor.embedded.i11ventur.R;
import de.obledor.embedded.i11ventur.attributeManagementActivity.AttributeManagementActivity;
import de.obledor.embedded.i11ventur.mainActivity.MainActivity;

public class ManageAttributesFeature implements Feature {

    MainActivity mainActivity;

    public ManageAttributesFeature(MainActivity m) {
        mainActivity = m;
    }

    public Integer getImageId() {
        return R.drawable.baseline_description_24;
    }

    public Integer getTitleId() {
        return R.string.manageAttributes;
    }

    public void call() {
        Intent intent = new Intent(mainActivity, AttributeManagementActivity.class);
        mainActivity.startActivity(intent);
    }
}
