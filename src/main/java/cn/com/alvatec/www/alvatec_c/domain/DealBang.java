/*
 * Pairs a car id string with an int count.
 */
package cn.com.alvatec.www.alvatec_c.domain;

public class DealBang {
	
	public String carId;
	public int count;
}
