/*
 * Shows a confirm dialog when started with the extra "flag" equal to "isProxy". The positive
 * button opens the system wireless settings. The negative button dismisses the dialog, finishes
 * the activity, asks the system to kill the package's background processes and ends the process
 * with System.exit. With any other flag, or none, only the layout is shown.
 */
package com.drasato.sq.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.drasato.sq.R;
import com.drasato.sq.utils.DialogUtils;
import com.drasato.sq.utils.NetworkUtils;

public class DialogActivity extends Activity{

	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog);
		String isProxy = getIntent().getStringExtra("flag");
		//使用代理上网时弹出对话框提示
		if ("isProxy".equals(isProxy)) {
			showConfirmDialog("网络异常","为了您的支付安全，本软件不支持代理方式上网，请用正常方式连接网络！","设置网络","退出");
		}
	}

	
	/**
	 * 确认对话框
	 */

	protected void showConfirmDialog(String title, String msg, String okStr,
			String cancelStr) {

		DialogUtils.showConfirm(this, title, msg, okStr, cancelStr,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

                         if(which == DialogInterface.BUTTON_POSITIVE){
                             //跳转系统设置网络页面
                             NetworkUtils.openWirelessSettings(DialogActivity.this);
                         }else if(which == DialogInterface.BUTTON_NEGATIVE){

                             dialog.dismiss();
                             finish();

                             ActivityManager activityManager=(ActivityManager) getSystemService(android.content.Context.ACTIVITY_SERVICE);
                             activityManager.killBackgroundProcesses(getPackageName());
                             System.exit(0);

                         }
					}
				});

	}
	
	
	
}
