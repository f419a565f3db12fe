/*
 * Serializable user record that holds account, identity, contact and status fields. Two helpers
 * turn the byte codes in utype and metal into Chinese display labels, and each falls back to 未知
 * for any code it does not know.
 */
package cn.com.alvatec.www.alvatec_c.myinterface;

import java.io.Serializable;

public class USER_T implements Serializable {

	/** 个人的属性唯一ID */
	public String id;

	/** 用户类型——00:卖家、01:买家、02:客服人员、03:系统人员、04:财务人员 */
	public byte utype;

	/** 密码 */
	public String pass;

	/** 用户姓名 */
	public String name;

	/** 身份证ID */
	public String iden;

	/** 是否认证：0-否、1-是 */
	public byte sign;

	/** 上右图标顺序 */
	public byte picidx;

	/** 认证时电话 */
	public String phone;

	/** 车主状态 */
	public byte state;

	/** 所在城市ID */
	public String cityid;

	/** 是否VIP：0-不是、1-是 */
	public byte vip;

	/** 金属类型：00-无、01-金质、02-银质、03-铜质、04-铁质 */
	public byte metal;

	/** 性别 */
	public byte sex;

	/** 座机号 */
	public String tel;

	/** 生日 */
	public String bird;

	/** 居住地址 */
	public String addr;

	/** 单位名称 */
	public String shopname;

	/** 用户简介 */
	public String intro;

	/** 是否有效：0-否、1-是 */
	public byte valid;

	/** 注册IP */
	public String regip;

	/** 注册时间 */
	public String regtime;

	public String headPicName;

	/**
	 * Maps utype 0 to 4 onto the labels listed in the field's comment; any other byte, including
	 * negatives, gives 未知. For example, utype 2 returns 客服人员.
	 */
	public String getUserTypeDes() {
		String useTypeDes;
		switch (utype) {
			case 0:
				useTypeDes = "卖家";
				break;

			case 1:
				useTypeDes = "买家";
				break;
			case 2:
				useTypeDes = "客服人员";
				break;
			case 3:
				useTypeDes = "系统人员";
				break;
			case 4:
				useTypeDes = "财务人员";
				break;
			default:
				useTypeDes = "未知";
				break;
		}
		return useTypeDes;
	}

	/**
	 * Uses the same scheme for metal: 0 gives 无 and 4 gives 铁质, while any value outside 0 to 4
	 * gives 未知.
	 */
	public String getMetalDes() {
		String metalDes;
		switch (metal) {
			case 0:
				metalDes = "无";
				break;
			case 1:
				metalDes = "金质";
				break;
			case 2:
				metalDes = "银质";
				break;
			case 3:
				metalDes = "铜质";
				break;
			case 4:
				metalDes = "铁质";
				break;
			default:
				metalDes = "未知";
				break;
		}
		return metalDes;
	}

	/**
	 * Starts as an empty string rather than null, so callers see "" until it is assigned.
	 */
	public String realPhone = "";

}
