/*
 * Starts CoreService when any broadcast arrives and Utils.isRunningService reports it is not
 * running, checking by the service's class name. Before starting it, if both GV.MYPHONE and
 * GV.MYPASS are empty, the most recently saved login is copied into them. If INIT.dbDataIsEmpty()
 * then holds, the cached base data is loaded into AM's maps.
 */
package cn.com.alvatec.www.alvatec_c.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.com.alvatec.www.alvatec_c.dao.BaseDataDAO;
import cn.com.alvatec.www.alvatec_c.dao.AlvatecDAO;
import cn.com.alvatec.www.alvatec_c.domain.SaveUserInfo;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.global.INIT;
import cn.com.alvatec.www.alvatec_c.service.CoreService;
import cn.com.alvatec.www.alvatec_c.utils.Utils;

import java.util.List;

/**
 * 接收开机广播 用于开机自启动服务
 *接收各种广播
 */
public class EventBroadcastReceiver extends BroadcastReceiver {
	
	private final String ACTION_BOOT = "android.intent.action.BOOT_COMPLETED";

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean isRunning = Utils.isRunningService(context,
				"cn.com.alvatec.www.alvatec_c.service.CoreService");

		if (!isRunning) {
			if (TextUtils.isEmpty(GV.MYPHONE)) {
				if (TextUtils.isEmpty(GV.MYPASS)) {
					AlvatecDAO dao=new AlvatecDAO(Utils.getContext());
					List<SaveUserInfo> infos=dao.findAllUser();
					// Rows arrive newest first, so index 0 is the latest saved login; with no
					// saved users the globals stay empty, but the service is still started below.
					if(infos!=null&&infos.size()>0){
						SaveUserInfo info=infos.get(0);
						GV.MYPHONE=info.phone;
						GV.MYPASS=info.password;
						if(INIT.dbDataIsEmpty()){
							//先把数据读出来
						     BaseDataDAO dao2=new BaseDataDAO(Utils.getContext());
						     dao2.readAllDataFromDb();
						}

					}
				}
			}

			Intent coreservice = new Intent(context, CoreService.class);
			context.startService(coreservice);
		}
	}

}
