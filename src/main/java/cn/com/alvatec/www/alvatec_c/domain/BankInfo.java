/*
 * Serializable record of a user id, bank name, account, card name and card phone, all strings.
 */
package cn.com.alvatec.www.alvatec_c.domain;

import java.io.Serializable;

public class BankInfo implements Serializable {
	
	public String userId;
	
	public String bankName;
	public String account;
	
	public String cardName;
	
	public String cardPhone;
}
