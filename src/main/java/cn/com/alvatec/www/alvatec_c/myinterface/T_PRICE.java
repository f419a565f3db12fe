package cn.com.alvatec.www.alvatec_c.myinterface;

import android.text.TextUtils;

public class T_PRICE {

	/** 卖家 */
	public String salep;

	public byte note;

	/** 其它费用 */
	public int otherMoney;

	/** 补贴费 */
	public int buTieMoney;

	/** 定金 */
	public int dingMoney;

	/** 是否有效：0-否、1-是 */
	public byte valid;

	public int allowance;

	/** 是否显示：0-否、1-是 */
	public byte show;

	/** 型号ID */
	public String typeid;

	public String noteText;

	/**
	 * resName	内部员工姓名
	 * resPhone	内部员工的手机号
	 * resNumber	内部员工的工号
	 * resOrigin	来源 0-4S 1-挖车库存 2-其他
	 */
	public String resName="";
	public String resPhone="";
	public String resNumber="";
	public String resOrigin="";

	/**
	 * True only when all four res fields are non-empty. TextUtils.isEmpty treats null as empty
	 * too.
	 */
	public boolean checkIsRes(){
		return !TextUtils.isEmpty(resName)&&!TextUtils.isEmpty(resPhone)&&!TextUtils.isEmpty(resNumber)&&!TextUtils.isEmpty(resOrigin);

	}

	/**
	 * Maps resOrigin "0", "1" and "2" to their labels. Any other value, including null, gives an
	 * empty string.
	 */
	public String getOriginDes(){
		return "0".equals(resOrigin)?"4S":("1".equals(resOrigin)?"挖车库存":("2".equals(resOrigin)?"其他":""));
	}
}
