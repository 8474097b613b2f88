/*
 * Shows sync progress and result dialogs for one Context. showLoading keeps its dialog so that
 * dismissLoading can close it. Each result method creates, shows and fills a new ResultDialog with
 * its own message and icon.
 */
package com.obdera.chinaacc.jijiao.bj.phone.util;

import android.content.Context;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.view.LoadingDialog;
import com.obdera.chinaacc.jijiao.bj.phone.view.ResultDialog;
import com.obdera.chinaacc.jijiao.bj.phone.view.ResultDialog.ResultDialogHolder;

public class SyncDialogHelper {
	private Context context;
	private LoadingDialog loadingDialog;

	public SyncDialogHelper(Context context) {
		this.context = context;
	}

	/**
	 * A second call replaces the stored reference, so dismissLoading then closes only the newest
	 * dialog.
	 */
	public void showLoading() {
		loadingDialog = LoadingDialog.show(context);
		loadingDialog.setMessage("同步中...");
		loadingDialog.setCancelable(true);
		loadingDialog.show();
	}

	public void showSuccess() {
		ResultDialog resultDialog = new ResultDialog(context);
		resultDialog.show();
		ResultDialogHolder holder = resultDialog.getHolder();
		holder.message.setText("同步成功");
		holder.icon.setBackgroundResource(R.drawable.kecheng_synchronizedsuccess);
	}

	/**
	 * Does nothing if showLoading was never called.
	 */
	public void dismissLoading() {
		if (loadingDialog != null)
			loadingDialog.dismiss();
	}

	public void showFailure() {
		ResultDialog resultDialog = new ResultDialog(context);
		resultDialog.show();
		ResultDialogHolder holder = resultDialog.getHolder();
		holder.message.setText("同步失败");
		holder.icon.setBackgroundResource(R.drawable.kecheng_synchronousfailure);
	}

	public void showNoContent() {
		ResultDialog resultDialog = new ResultDialog(context);
		resultDialog.show();
		ResultDialogHolder holder = resultDialog.getHolder();
		holder.message.setText("没有可同步学时哦");
		holder.icon.setBackgroundResource(R.drawable.kecheng_notice);
	}

}
