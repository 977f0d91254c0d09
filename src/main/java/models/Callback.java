/*
 * Wraps a completion handler so that onComplete runs at most once, however often it is triggered.
 */
package models;

public abstract class Callback<T> {
    private Boolean consumed = false;
    abstract public void onComplete(String err, T data);
    synchronized void triggerOnComplete(String err, T data) {
        if (!consumed) {
            consumed = true;
            onComplete(err, data);
        }

    }
}
