package cn.com.alvatec.www.alvatec_c.myinterface;

/**
 * Message header. ev holds one of the short EVENT codes, and len is the structure length.
 */
public class MSG_H {
	public String id;// 帐号
	public int len;// 结构长度
	public short ev;// 具体事件
}
