package cn.com.alvatec.www.alvatec_c.myinterface;

/**
 * state takes codes 0 to 3 as listed on the field. Times are kept as strings.
 */
public class YUE_T
{
	/** 预约的唯一ID */
	public String id;

	/** 品牌唯一ID */
	public String brandid;

	/** 开始时间 */
	public String start;

	/** 结束时间 */
	public String end;

	/** 状态——00：预约中、01：满足、02：达成、03：失败 */
	public byte state;
}
