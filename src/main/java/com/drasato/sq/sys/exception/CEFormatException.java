package com.drasato.sq.sys.exception;

import java.io.IOException;

/**
 * Signals that a format error was encountered in the input.
 */

public class CEFormatException extends IOException {

    /**
     * Creates a new {@code CEFormatException} with the specified detail
     * message.
     *
     * @param msg the detail message
     */
    public CEFormatException(String msg) {
        // Subclass of IOException, so callers catching IOException also catch format errors.
        super(msg);
    }
}
