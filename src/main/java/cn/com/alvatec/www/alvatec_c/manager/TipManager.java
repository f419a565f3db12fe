/*
 * Shows and dismisses two kinds of dialog: a ProgressDialog, and a CustomDialog built from a
 * caller-supplied Builder. Each kind is kept in its own static field so that a later close call
 * can reach it. Each show call overwrites that field with the new dialog, so close acts only on
 * the most recently shown dialog of that kind. For the progress dialog, a null or empty title or
 * message is replaced with fixed Chinese default text.
 */
package cn.com.alvatec.www.alvatec_c.manager;

import android.app.ProgressDialog;
import android.content.Context;

import cn.com.alvatec.www.alvatec_c.R;
import cn.com.alvatec.www.alvatec_c.ui.CustomDialog;

public class TipManager {

	private static ProgressDialog dialog;
	private static CustomDialog customDialog;

	/**
	 * 系统进度条
	 * @param activity 
	 * @param title 
	 * @param msg 
	 * @param cancelable 返回事件消费
	 * @param oustside 点击空白事件消费
	 */
	public static void showProgressDialog(Context activity,String title, String msg,boolean cancelable,boolean oustside) {
		String deftitle="提示";
		String defMsg="正在提交数据,请稍候...";
		if(title!=null&&!title.equals("")){
			deftitle=title;
		}
		if(msg!=null&&!msg.equals("")){
			defMsg=msg;
		}
		dialog = new ProgressDialog(activity);
		dialog.setTitle(deftitle);
		dialog.setCanceledOnTouchOutside(oustside);
		dialog.setCancelable(cancelable);
		dialog.setMessage(defMsg);
		dialog.show();
	}
	public static void closeProgressDialog() {
		// The guard makes a close before any show, or a repeated close, do nothing.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	/**
	 * 自定义弹出框
	 * @param builder
	 */
	public static void showCustomDialog(CustomDialog.Builder builder,boolean cancleable) {
		customDialog = builder.create();
		customDialog.setCancelable(cancleable);
		customDialog.getWindow().setWindowAnimations(R.style.Dialog);
		customDialog.show();
	}
	public static void closeCustomDialog() {
		if (customDialog != null && customDialog.isShowing()) {
			customDialog.dismiss();
			}
	}
}
