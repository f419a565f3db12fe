package cn.com.alvatec.www.alvatec_c.myinterface;

public class LOAN_T {
	public String id;//融资个体ID
	public String userid;//用户ID
	public byte reason;//融资事由
	public byte per;// 是否指定转账对象
	public byte transferidx;// 转账银行
	/**
	 * datenum and rate are shorts, so each stays within -32768 to 32767.
	 */
	public short datenum;//融资天数
	public short rate;//利率
	public String applytime;// 申请时间
	public String approvetime;//审核时间
	public byte state;//融资状态
	public int total;// 收款总金额
	public int totalfee;// 融资费
	public int loanfee;// 车贷总费
	public int svrfee;//服务费
	public int transfee;//转账费
	public int loan;// 收车款
}
