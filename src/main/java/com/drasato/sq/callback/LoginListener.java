/*
 * Listener told when a login begins and when it ends.
 */
package com.drasato.sq.callback;

public interface LoginListener {
    void onStart();
    void onEnd();
}
