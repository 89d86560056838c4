/*
 * Checked IOException subtype with only the default constructor.
 */
package com.drasato.sq.sys.io;

import java.io.IOException;

public class SysStreamException extends IOException {

}
