package de.obledor.embedded.i11ventur.globalListener;

/**
 * A class implementeing this interface is capable of broadcasting a Message over the
 * GlobalListenerHolder to all components listening to Progress changes.
 */
public interface ProgressPublisher {
    /**
     *
     * @param value floating point number between 0 and 1
     * @param stringResource id to an String ressource describing the task to the user.
     */
    public void publishProgress(double value, int stringResource);
}
