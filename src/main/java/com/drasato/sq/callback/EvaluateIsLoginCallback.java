/*
 * Two-way callback that signals whether the user is logged in or not.
 */
package com.drasato.sq.callback;

public interface EvaluateIsLoginCallback {
	public void onLogin();
	public void	onNoLogin();
}
