package cn.com.alvatec.www.alvatec_c.myinterface;

public class LOAN_HD {
	public String id;//融资个体ID
	/**
	 * handle holds 1 or 2, and reason carries the matching text.
	 */
	public byte handle;//处理方式 1-同意 2-不拒绝
	public String reason;//拒绝or允许的 内容
}
