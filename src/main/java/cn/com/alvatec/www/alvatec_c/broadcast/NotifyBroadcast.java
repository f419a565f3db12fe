/*
 * Handles taps on a notification: if AppManager reports MainActivity alive, the chat screen opens
 * for the intent's chatid extra, and a missing chatid does nothing; otherwise the app is
 * relaunched through its launcher intent.
 */
package cn.com.alvatec.www.alvatec_c.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.com.alvatec.www.alvatec_c.Chatmain_Activity;
import cn.com.alvatec.www.alvatec_c.MainActivity;
import cn.com.alvatec.www.alvatec_c.manager.AppManager;

/**
 * 通知栏广播
 *
 */
public class NotifyBroadcast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AppManager appManager = AppManager.getAppManager();
		boolean isExist = appManager.isExistActivity(MainActivity.class);
		if (isExist) {
			String chatid = intent.getStringExtra("chatid");
			if (chatid != null) {
				Intent intent2 = new Intent(context, Chatmain_Activity.class);
				// A receiver's Context is not an Activity, so starting an activity from it needs
				// FLAG_ACTIVITY_NEW_TASK.
				intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent2.putExtra("chatid", chatid);
				context.startActivity(intent2);
			}
		} else {
			Intent intent2 = context.getPackageManager()
					.getLaunchIntentForPackage(context.getPackageName());
			intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			context.startActivity(intent2);
		}

	}

}
