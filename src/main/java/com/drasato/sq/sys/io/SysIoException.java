/*
 * Checked exception for system input/output errors, carrying a message.
 */
package com.drasato.sq.sys.io;

import java.io.IOException;

/**
 * 系统输入/输出相关异常
 * 
 */
public class SysIoException extends IOException {

	public SysIoException(String msg) {
		super(msg);
	}

}
