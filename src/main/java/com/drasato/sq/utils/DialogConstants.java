/*
 * Shared dialog constants; interface fields are implicitly public, static and final.
 */
package com.drasato.sq.utils;

public interface DialogConstants {
	
	static final boolean ENABLED = true;
	
	static final int ZERO_VALUE = 0;
	
	static final int ONE_VALUE = 1;
}
