package cn.com.alvatec.www.alvatec_c.myinterface;

/**
 * Appeal record. Each byte field holds a small code, but only accord, nocar and state have their
 * values listed.
 */
public class APPEAL_T {
	public String id;//申诉id
	public String time;
	public String sid;//销售者用户id
	public String pid;//关系商家用户id
	public String sphone;//销售者手机号
	public String pphone;//申诉人手机号
	public byte accord;//0-非真实记录 1-实际报价存在 
	public byte badprice;//没说超车价  付定金无法购买 
	public byte nocar;//0-车源不存在 1车源存在
	public byte badcar;//车辆情况比没告诉我的多
	public byte badfile;//未提供过户资料
	public byte badmoney;//过户金低于或高于他告诉我的
	public byte badsuser;//销售人员语言和态度不友好
	public byte badbuser;//购买人员语言和态度不友好
	public byte state;//申述处理结果 0-未处理 1-销售者正常 2-销售者声誉降低
}
