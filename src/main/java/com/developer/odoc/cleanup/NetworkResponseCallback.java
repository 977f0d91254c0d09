/*
 * Callback with one method for a result of type T and one for an error of type E.
 */
package com.developer.odoc.cleanup;

public interface NetworkResponseCallback<T, E extends Throwable> {

    void onComplete(T response);

    void onError(E error);

}
