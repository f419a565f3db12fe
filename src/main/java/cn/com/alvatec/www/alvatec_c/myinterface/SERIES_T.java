package cn.com.alvatec.www.alvatec_c.myinterface;

/**
 * The guide prices lp and hp are held as strings, not numbers.
 */
public class SERIES_T
{
	/** 车系唯一ID */
	public String id;

	/** 车系名 */
	public String name;

	/** 所属品牌ID */
	public String belong;

	/** 最低指导价 */
	public String lp;

	/** 最高指导价 */
	public String hp;

	/** 车系描述 */
	public String dis;

	/** 车系封面 */
	public String pic;
}
