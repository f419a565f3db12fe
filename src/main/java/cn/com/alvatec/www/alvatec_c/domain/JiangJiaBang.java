/*
 * Pairs a car id with a salep string value.
 */
package cn.com.alvatec.www.alvatec_c.domain;

public class JiangJiaBang {
	
	public String carId;
	public String salep;
}
