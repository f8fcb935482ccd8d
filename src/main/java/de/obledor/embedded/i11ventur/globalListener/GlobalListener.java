package de.obledor.embedded.i11ventur.globalListener;

/**
 * Receives progress updates of lengthy tasks.
 */

public interface GlobalListener {
    /**
     * Receives one update: progress runs from 0 to 1 and subject identifies the task.
     */
    void progress(Progress p);
}
