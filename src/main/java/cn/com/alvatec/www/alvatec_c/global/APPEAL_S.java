/*
 * Numbers the three appeal stages with the byte values 0 to 2.
 */
package cn.com.alvatec.www.alvatec_c.global;

public class APPEAL_S {
	//买家申请
	public static final byte APPLY=0;
	//卖家申述
	public static final byte JUDGING=1;
	//审理结果
	public static final byte END=2;
}
