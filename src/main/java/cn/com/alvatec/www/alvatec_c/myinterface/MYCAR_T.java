package cn.com.alvatec.www.alvatec_c.myinterface;

import java.util.Map;

public class MYCAR_T {
	public String id;// 车编号
	public short pretime;// 预约时间 
	public short typenum;//不同车型的数量
	/**
	 * Holds one T_PRICE per key. typenum separately gives the count of car types.
	 */
	public Map<String, T_PRICE> TP_map;//map内容为v 代表String类型   t 代表车型号 c是公里数 p是车价 d预订金
}
