package cn.com.alvatec.www.alvatec_c.myinterface;

/**
 * A city entry carrying the ids and names of its province and business area.
 */
public class CITY_T {
	public String id;// 城市ID
	public String cname;// 城市名称
	public String pid;// 所属省份ID
	public String pname;// 所属省份名称
	public String sid;//所属商圈ID
	public String sname;//所属商圈名称
}
