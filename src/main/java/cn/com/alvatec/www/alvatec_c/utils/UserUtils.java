/*
 * Looks up users and praise records by id in AM's shared maps and derives display strings from
 * them, falling back to a default when the id, the map or the entry is missing.
 */
package cn.com.alvatec.www.alvatec_c.utils;

import cn.com.alvatec.www.alvatec_c.global.AM;
import cn.com.alvatec.www.alvatec_c.myinterface.PRA_T;
import cn.com.alvatec.www.alvatec_c.myinterface.USER_T;

public class UserUtils {
	/**
	 * A picidx of 99 selects the user's own headPicName; any other index builds a built-in name,
	 * e.g. 3 gives "h3.jpg"; a null user yields an empty string.
	 */
	public static String getUserHeadPicName(USER_T user) {
		String headPicName = "";
		if (user != null) {
			// 使用用户自定义的头像名字
			if (user.picidx == 99) {
				headPicName = user.headPicName;
			} else {
				// 使用系统提供的头像
				headPicName = "h" + user.picidx + ".jpg";
			}
		}
		return headPicName;
	}
	/**
	 * 根据id来获取头像名称
	 * @param ide
	 * @return
	 */
	public static String getUserHeadPicNameForId(String ide) {
		// Unlike getUserHeadPicName, a missing id or user here yields "h0.jpg" rather than an
		// empty string.
		String headPicName = "h0.jpg";
		if (ide != null) {
			USER_T user = getUserObjectForMap(ide);
			if (user != null) {
				headPicName = getUserHeadPicName(user);
			}
		}
		return headPicName;
	}
	
	public static String getUserNameForMap(String ide,String defStr){
		String userName = defStr;
		if (ide != null) {
			USER_T user = getUserObjectForMap(ide);
			if (user != null) {
				userName = user.name;
			}
		}
		return userName;
	}
	/**
	 * 返回手机账号
	 * @param ide
	 * @return
	 */
	public static String getUserAccountForMap(String ide){
		// Returns the phone field, while getUserPhoneForMap returns realPhone; both give an empty
		// string when no user is found.
		String userPhone = "";
		if (ide != null) {
			USER_T user = getUserObjectForMap(ide);
			if (user != null) {
				userPhone = user.phone;
			}
		}
		return userPhone;
	}
	/**
	 * 返回手机号码
	 * @param ide
	 * @return
	 */
	public static String getUserPhoneForMap(String ide){
		String userPhone = "";
		if (ide != null) {
			USER_T user = getUserObjectForMap(ide);
			if (user != null) {
				userPhone = user.realPhone;
			}
		}
		return userPhone;
	}

	/**
	 * 通过id返回当前的对像
	 * @param ide
	 * @return
	 */
	public static USER_T getUserObjectForMap(String ide){
		USER_T user = null;
		// A null map gives null rather than an exception, so every lookup above falls back to its
		// default.
		if(AM.user_map != null){
			user = AM.user_map.get(ide);
		}
		return user;
	}
	/**
	 * 从AM的praise_map中获取口碑信息
	 * @param ide
	 * @return
	 */
	public static PRA_T getPraiseObjectForMap(String ide){
		PRA_T praise = null;
		if(AM.praise_map != null){
			praise = AM.praise_map.get(ide);
		}
		return praise;
	}
}
