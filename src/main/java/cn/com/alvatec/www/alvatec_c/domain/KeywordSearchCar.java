/*
 * Three string fields: car type id, full car name and guanJia.
 */
package cn.com.alvatec.www.alvatec_c.domain;

public class KeywordSearchCar {
	
	public String carTypeId;
	public String carAllName;
	public String guanJia;
}
