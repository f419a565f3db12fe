/*
 * Pairs a phone number with a password, both strings.
 */
package cn.com.alvatec.www.alvatec_c.domain;

public class SaveUserInfo {
	
	public String phone;
	public String password;
}
