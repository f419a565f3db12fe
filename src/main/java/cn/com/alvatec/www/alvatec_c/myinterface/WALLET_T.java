package cn.com.alvatec.www.alvatec_c.myinterface;

/**
 * Wallet amounts for one person, each held as an int.
 */
public class WALLET_T
{
	
	/** 个人信息的唯一ID */
	public String id;

	/** 总额 */
	public int sum;

	/** 可退现额 */
	public int riskp;

	/** 可退现保证书额 */
	public int selfm;

	/** 可用额 */
	public int validm;
}
