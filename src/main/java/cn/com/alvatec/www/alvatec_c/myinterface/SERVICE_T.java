package cn.com.alvatec.www.alvatec_c.myinterface;

/**
 * Each fee and total is a separate int. Nothing here keeps total or totalfee in step with the
 * other fees.
 */
public class SERVICE_T
{
	/** 服务项目唯一标识 */
	public String id;

	/** 用户唯一标识 */
	public String userid;

	public byte per;

	/** 转车费 */
	public int transfee;

	/** 转车次数 */
	public byte transferidx;

	/** 状态：00-未审核、01-已审核 */
	public byte state;

	/** 预付款 */
	public int yufukuan;

	/** 担保费 */
	public int danbaofei;

	/** 原因：00-没有信用记录、01-黑名单、02-理赔 */
	public byte reason;

	/** 服务费 */
	public int svrfee;

	/** 总金额 */
	public int total;

	/** 质押贷款：00-不贷款、01-贷款 */
	public int loan;

	/** 贷款费 */
	public int loanfee;

	/** 合计费 */
	public int totalfee;

	/** 申请时间 */
	public String applytime;

	/** 审批时间 */
	public String approvetime;

}
