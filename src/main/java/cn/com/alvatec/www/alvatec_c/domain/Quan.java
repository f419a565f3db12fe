/*
 * Coupon record with its value in fen. setQuanType stores the type code and fills quanName and
 * des. Codes 0–6 each map to a named coupon, and any other code gives "未知" with an empty
 * description.
 */
package cn.com.alvatec.www.alvatec_c.domain;

import java.io.Serializable;

public class Quan implements Serializable{
	
	public String id;
	public int quanZhi;//券的价值 单位分
	public String startTime;
	public String endTime;
	public String quanName;
	public String des;
	public byte valid;
	
	public byte getQuanType() {
		return quanType;
	}
	public void setQuanType(byte quanType) {
		this.quanType = quanType;
		// For example, code 3 gives "折扣券" with the consumption-only description. Direct edits to
		// quanName or des are overwritten by the next call.
		switch (quanType) {
		case 0:
			quanName = "特卖券";
			des = "仅限支付特卖费使用";
			break;
		case 1:
			quanName = "点赞券";
			des = "仅限支付点赞费使用";
			break;
		case 2:
			quanName = "订阅券";
			des = "仅限支付订阅费使用";
			break;
		case 3:
			quanName = "折扣券";
			des = "仅限于消费类支付使用";
			break;
		case 4:
			quanName = "担保费券";
			des = "仅限支付担保费使用";
			break;
		case 5:
			quanName = "资金费券";
			des = "仅限支付资金费使用";
			break;
		case 6:
			quanName = "服务费券";
			des = "仅限支付服务费使用";
			break;
		default:
			quanName = "未知";
			des = "";
			break;
		}
	}
	private byte quanType;//券的类型 0 特卖券 1点赞券 2订阅券 3折扣券 4担保费券 5资金费券 6服务费券
}
