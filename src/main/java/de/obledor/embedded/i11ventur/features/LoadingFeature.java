/*
 * Menu entry with a placeholder icon whose call only shows a long toast with the loading string;
 * it starts no work.
 */
package de.obledor.embedded.i11ventur.features;

import android.widget.Toast;

import de.obledor.embedded.i11ventur.R;
import de.obledor.embedded.i11ventur.mainActivity.MainActivity;

public class LoadingFeature implements Feature {
    MainActivity mainActivity;

    public LoadingFeature(MainActivity ma){
        mainActivity = ma;
    }

    public Integer getImageId(){
        return R.drawable.placeholder;
    }

    public Integer getTitleId(){
        return R.string.loading;
    }

    public void call(){
        Toast.makeText(mainActivity, R.string.loading, Toast.LENGTH_LONG).show();
    }
}
