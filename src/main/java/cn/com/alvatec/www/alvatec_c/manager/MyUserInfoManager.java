/*
 * Serializes the static AM.user_t to JSON with Gson and stores it through SpUtils under the key
 * userInfoJson, skipping the write when user_t is null. The reader returns that stored string,
 * passing an empty-string default to SpUtils.
 */
package cn.com.alvatec.www.alvatec_c.manager;

import cn.com.alvatec.www.alvatec_c.global.AM;
import cn.com.alvatec.www.alvatec_c.utils.SpUtils;

import com.google.gson.Gson;

public class MyUserInfoManager {
	public static void writeMyInfoToLocal(){
		if(AM.user_t!=null){
			Gson gson = new Gson();
			String userinfoJson = gson.toJson(AM.user_t);
			SpUtils.setString("userInfoJson", userinfoJson);
		}
		
	}
	
	public static String readMyInfoFromLocal(){
		String userinfoJson = SpUtils.getString("userInfoJson", "");
		return userinfoJson;
	}
}
