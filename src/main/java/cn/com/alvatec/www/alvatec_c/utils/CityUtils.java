/*
 * Resolves city and user ids to place names through the maps on AM, falling back to a
 * caller-supplied default. The user lookup passes its default through the city lookup.
 */
package cn.com.alvatec.www.alvatec_c.utils;

import cn.com.alvatec.www.alvatec_c.global.AM;
import cn.com.alvatec.www.alvatec_c.myinterface.USER_T;

public class CityUtils {

	/**
	 * 获取城市名字
	 */
	public static String getCityAreaNameForCityId(String cityId,String defaults){
		String dcname = defaults;
		String dis = "";
		String ci = "";
		if (cityId != null && cityId.length() == 6) {
			//城市ID是6位
			String dcid = cityId.substring(0, 4) + "00";
			if (AM.district_map != null) {
				String dncity = AM.district_map.get(dcid);
				if (dncity != null) {
					dis = dncity;
				}
			}
			if (AM.city_map != null) {
				String ncity = AM.city_map.get(cityId);
				if (ncity != null) {
					ci = ncity;
				}
			}
			// The default is kept only when both parts are empty. If just one part is found, the
			// result keeps a leading or trailing space.
			if (!(dis.equals(""))
					|| !(ci.equals(""))) {
				dcname =dis + " " + ci ;
			}
		}
		return dcname;
	}

	/**
	 * 获取用户所在城市名字
	 */
	public static String getCityAreaNameForUser(String userId,String defaults){

		String dcname=defaults;
		// Only fifteen-character user ids are looked up; an unknown user returns defaults
		// unchanged.
		if(userId!=null && userId.length()==15)
		{
			if (AM.user_map != null){
				USER_T u =AM.user_map.get(userId);
				if(u!=null){
					dcname=getCityAreaNameForCityId(u.cityid, dcname);
				}
			}
		}
		return dcname;
	}

	/**
	 * 我的搜车区域：城市ID的前两位补 "0000"（"440305" 得 "440000"）；新用户还没有城市时为全国 "000000"
	 */
	public static String getMySearchCityId(){
		String cityId = AM.user_t.cityid;
		return cityId.length() < 2 ? "000000" : cityId.substring(0, 2) + "0000";
	}

	public static String getMainCityName(String cityId){
		String place = "";
		if (AM.maincity_map != null){
			String city = AM.maincity_map.get(cityId);
			if (city != null){
				place = city;
			}
		}
		return place;
	}

}
