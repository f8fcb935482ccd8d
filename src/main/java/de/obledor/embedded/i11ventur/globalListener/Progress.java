package de.obledor.embedded.i11ventur.globalListener;

/**
 * An Even fired, when a task is lengthy and needs to update the ui.
 *
 * This Progress holds an id specifying the task and the current progress represented in a floating
 * point value form 0 to 1 representing 0% to 100% of the task.
 *
 * The id Parameter is used to identify the task and may be used to look up a string descripe the
 * task to display to the user.
 */
public class Progress {
    /**
     * Fraction done from 0 to 1; values near 1 are shown as done.
     */
    public double progress;
    /**
     * String resource id naming the task, passed to getString for display.
     */
    public int subject;
    public Progress(double progress, int subject) {
        this.progress = progress;
        this.subject = subject;
    }
}
