/*
 * Turns status codes into display text and colors, where a status code is itself a color resource
 * ID. statusToStringId maps each known status color to its string resource, and statusToString
 * resolves that string through a Context.
 */
package de.obledor.embedded.i11ventur.data.types;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;
import android.support.v4.content.res.ResourcesCompat;

import de.obledor.embedded.i11ventur.R;

public class Status {

    public static String statusToString(int status, Context c) {
        return c.getString(statusToStringId(status));
    }

    /**
     * Resolves a color resource ID to its color with no theme applied, going through
     * ResourcesCompat.
     */
    public static int statusToColor(@ColorRes int colorId, Context context) {
        return ResourcesCompat.getColor(context.getResources(), colorId, null);
    }

    /**
     * Tests the colors in order until one matches; any other ID, such as R.color.void_item or 0,
     * yields R.string.unknowenStatus.
     */
    @StringRes
    public static int statusToStringId(@ColorRes int i) {
        return i == R.color.deinventarized ? R.string.deinventarized
                : i == R.color.foreign ? R.string.foreign
                : i == R.color.foreignRecognized ? R.string.foreignRecognized
                : i == R.color.untouched ? R.string.untouched
                : i == R.color.commented ? R.string.commented
                : i == R.color.edited ? R.string.edited
                : i == R.color.found ? R.string.found
                : i == R.color.foundManually ? R.string.foundManually
                : i == R.color.notFound ? R.string.notFound
                : R.string.unknowenStatus;
    }
}
