/*
 * Callback contract that reports either a string result or an exception.
 */
package com.drasato.sq.callback;

public interface BaseCallback {
	public void result(String result);
	public void error(Exception e);
}
