package com.drasato.sq.sys.exception;

import java.io.IOException;

/**
 * Signals that an input stream was prematurely exhausted.
 */
public class CEStreamExhausted extends IOException {

    /**
     * Creates a new {@code CEStreamExhausted} with {@code null} as its detail
     * message.
     */
    public CEStreamExhausted() {
    }

}
