/*
 * One-method callback signalled when work is done.
 */
package com.drasato.sq.callback;

/**
 * 简单回调接口
 */
public interface SimpleCallback {
    void onDone();
}
