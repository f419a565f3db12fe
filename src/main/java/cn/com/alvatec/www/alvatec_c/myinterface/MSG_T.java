package cn.com.alvatec.www.alvatec_c.myinterface;

public class MSG_T {
	/**
	 * yid combines the ids of both parties, so one yid names one conversation.
	 */
	public String yid;//对话双方的ID号组合
	public String sPhone;//发送问题的人
	public String rPhone;//接受问题的人
	public byte isNew;//是否是新消息 1新消息 0旧消息
	public int msgfrom;//1 买车人提出问题，2经销商提出问题
	public String time;//时间
	public String text;//说明
}
