package cn.com.alvatec.www.alvatec_c.myinterface;

/**
 * Plain data holder. Byte flags default to zero, which the field comments read as no metal and not
 * VIP.
 */
public class SALE_T
{
	/** 车的唯一标识 */
	public String id;

	/** 卖家唯一标识 */
	public String userid;

	/** 品牌唯一标识 */
	public String carid;

	/** 品牌名称 */
	public String carname;

	/** 所在城市ID */
	public String cityid;

	/** 所在城市 */
	public String city;

	/** 金属类型：00-无、01-金质、02-银质、03-铜质、04-铁质 */
	public byte metal;

	public int allowance;

	/** 车的价格 */
	public String price;

	/** 是否VIP：0-不是、1-是 */
	public byte vip;

	/** 预留时间 */
	public short pretime;

	/** 卖家 */
	public String salep;

	public byte note;

	public String noteText;

	/** 重量 */
	public int weight;

	/** 是否有效：0-否、1-是 */
	public byte valid;

	/** 添加时间 */
	public String pubtime;

}
