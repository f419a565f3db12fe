/*
 * Reports whether the device has a network by asking the system ConnectivityManager, obtained
 * through the application object, for the active network. The kind of network found is cached in a
 * static field, which hasNet reads after refreshing it.
 */
package cn.com.alvatec.www.alvatec_c.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.com.alvatec.www.alvatec_c.MyApplication;

public class NetUtils {
	public static final int NETTYPE_NULL = 0x00;
	public static final int NETTYPE_WIFI = 0x01;
	public static final int NETTYPE_MOBILE = 0x02;

	/**
	 * 0 无网络 1 WIFI网络 2 MOBILE网络
	 */
	private static int currentNetType; // 当前网络类型
	/**
	 * Maps the active network to a NETTYPE constant and stores the kind in currentNetType as a
	 * side effect. A null NetworkInfo (no active network) gives NETTYPE_NULL.
	 */
	private static int getNetState() {
		int netType = NETTYPE_NULL;
		ConnectivityManager connMannager = (ConnectivityManager) MyApplication
				.getApplication().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMannager.getActiveNetworkInfo();
		if (networkInfo == null) {
			currentNetType = NETTYPE_NULL;
			return netType;
		} else {
			int nType = networkInfo.getType();
			if (nType == ConnectivityManager.TYPE_MOBILE) {
				netType = NETTYPE_MOBILE;
				currentNetType = NETTYPE_MOBILE;
			} else if (nType == ConnectivityManager.TYPE_WIFI) {
				netType = NETTYPE_WIFI;
				currentNetType = NETTYPE_WIFI;
			} else {
				// Other connected types (e.g. ethernet, VPN) still count as having a network.
				currentNetType = NETTYPE_WIFI;
			}
		}
		return netType;
	}

	/**
	 * 判断是否有网络
	 * 
	 * @return true has net ，false none
	 */
	public static boolean hasNet() {
		// This call is made only for its side effect. The answer comes from the refreshed
		// currentNetType rather than the return value, so a connected network of any type yields
		// true.
		getNetState();
		if(currentNetType==NETTYPE_NULL){
			return false;
		}
		return true;
	}
}
