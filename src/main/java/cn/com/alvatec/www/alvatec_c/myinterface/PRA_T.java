package cn.com.alvatec.www.alvatec_c.myinterface;

/**
 * Plain holder of counters for one id; every int field stays zero until it is set.
 */
public class PRA_T
{
	public String id;

	public int eff; /* 效力 */

	public int strike; /* 罢工 */

	public int bad; /* 故障 */

	public int att; /* 关注 */

	public int order; /* 预约 */

	public int cargo; /* 货源 */

	public int good; /* 表扬 */

	public int bre; /* 骂 */

	public int normal; /* 平淡 */

	public int price; /* 挂牌 */

	public int search;/* 搜索 */

	public int count;/* 人数 */
}
