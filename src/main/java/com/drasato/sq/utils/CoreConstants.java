/*
 * Holds app-wide values: a debug switch and two cache directory location codes.
 */
package com.drasato.sq.utils;

public interface CoreConstants {
	/**是否进入debug模式*/
	boolean IS_DEBUG = true;

	int CACHE_DIR_SYSTEM = 0;
	int CACHE_DIR_SD = 1;

}
