/*
 * Listener with two callbacks, one for a primary and one for a secondary choice.
 */
package com.drasato.sq.callback;

public interface PairListener {
    void onPrimary();
    void onSecondary();
}
