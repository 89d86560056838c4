/*
 * Static helpers that build, show and return a dialog in one call: two confirm variants built on
 * NormalDialog's builder and a one-button AlertDialog. The caller's listener receives every button
 * click, and the returned dialog lets the caller dismiss it later.
 */
package com.drasato.sq.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtils {

	/**
	 * The left label goes on the positive button and the right label on the negative one. Both get
	 * the same listener, so it must tell them apart from the arguments it is called with.
	 * setCancelable(false) is applied only in this overload.
	 */
	public static NormalDialog showConfirm(final Context c,String Title, String msg, String left,
			String right,  DialogInterface.OnClickListener listener) {
		NormalDialog.NormalDialogBuilder builder = new NormalDialog.NormalDialogBuilder(c);
		builder.setTitle(Title);
		builder.setMessage(msg);
		builder.setPositiveButton(left,listener);
		builder.setNegativeButton(right,listener);
		NormalDialog dialog=builder.create();
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}

	/**
	 * Same as the overload above, but with fixed Chinese labels on the two buttons and without a
	 * setCancelable call.
	 */
	public static NormalDialog showConfirm(final Context c,String Title, String msg,
			DialogInterface.OnClickListener listener) {
		NormalDialog.NormalDialogBuilder builder = new NormalDialog.NormalDialogBuilder(c);
		builder.setTitle(Title);
		builder.setMessage(msg);
		builder.setPositiveButton("确定",listener);
		builder.setNegativeButton("取消",listener);
		NormalDialog dialog=builder.create();
		dialog.show();
		return dialog;
	}

	public static AlertDialog showAlert(Context c, String title, String msg,
			DialogInterface.OnClickListener listener) {
		AlertDialog.Builder b = new AlertDialog.Builder(c);
		b.setCancelable(true);
		b.setTitle(title);
		b.setMessage(msg);
		b.setPositiveButton("确定", listener);
		
		AlertDialog d = b.create();
		d.show();
		return d;
	}
}
