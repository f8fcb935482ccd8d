/*
 * Contract for a menu action: resource IDs for its icon and title, and call to run it.
 */
package de.obledor.embedded.i11ventur.features;

public interface Feature {

    Integer getImageId();
    Integer getTitleId();

    void call();
}
