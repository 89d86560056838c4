/*
 * Single no-argument callback with no inputs and no result.
 */
package com.drasato.sq.callback;

public interface CallBack {
	public void callback();
}
