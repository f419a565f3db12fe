/*
 * Plain record carrying a single user id string.
 */
package cn.com.alvatec.www.alvatec_c.domain;

public class CareMe {
	
	public String userId;//关注我的人
}
