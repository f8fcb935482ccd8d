/*
 * Menu entry with a placeholder icon and the R.string.and title; its call throws a plain
 * RuntimeException, which ends the app unless the caller catches it.
 */
package de.obledor.embedded.i11ventur.features;

import de.obledor.embedded.i11ventur.R;
import de.obledor.embedded.i11ventur.mainActivity.MainActivity;

public class HelloWorldFeature implements Feature {
    MainActivity mainActivity;

    public HelloWorldFeature(MainActivity ma){
        mainActivity = ma;
    }

    public Integer getImageId(){
        return R.drawable.placeholder;
    }

    public Integer getTitleId(){
        return R.string.and;
    }

    public void call() {
        throw new RuntimeException();
    }
}
