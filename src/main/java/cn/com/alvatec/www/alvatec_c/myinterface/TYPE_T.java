package cn.com.alvatec.www.alvatec_c.myinterface;

/**
 * Model record. belong holds the id of its series, and price is a string.
 */
public class TYPE_T
{
	/** 型号唯一标识 */
	public String id;

	/** 型号名称 */
	public String name;

	/** 所属车系 */
	public String belong;

	/** 型号价格 */
	public String price;

}
