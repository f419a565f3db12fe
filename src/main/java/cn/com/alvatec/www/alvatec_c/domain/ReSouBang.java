/*
 * Pairs a car type id with an int count.
 */
package cn.com.alvatec.www.alvatec_c.domain;

public class ReSouBang {

	public String carId;//车型id
	public int count;
}
