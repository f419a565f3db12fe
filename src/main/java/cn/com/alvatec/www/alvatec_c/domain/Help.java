/*
 * Plain record of user id, time and message text, all strings.
 */
package cn.com.alvatec.www.alvatec_c.domain;

public class Help {
	
	public String userId;
	public String time;
	public String message;
}
