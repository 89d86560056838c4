/*
 * Callback for an operation that yields string data or fails with an exception.
 */
package com.drasato.sq.callback;

public interface DataCallback {
    void onSuccess(String data);

    void onError(Exception e);
}
