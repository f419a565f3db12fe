/*
 * Holds one cached payment, with fields matching most columns of the payCacheInfo table. Amounts
 * are ints in fen. The string fields other than liushui and phone start as empty strings, so they
 * are not null unless assigned.
 */
package cn.com.alvatec.www.alvatec_c.domain;

public class PayCacheInfo {
	
	public String liushui;
	public String phone;
	public byte payType;
	public int payCount;//分
	public byte bankType;
	
	public byte nextOrderState;
	public String yueBandId = "";//余额流水关联id
	
	public String carOrderId = "";
	public String zanId = "";
	public String tlPayTime = "";
	public String teMaiCarId = "";
	public String dingStr = "";//不为空表示是下定 序列化
	public int dingCash;
	public String dingId = "";
}
