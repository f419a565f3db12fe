/*
 * Serializable set of four int counts of car listings.
 */
package cn.com.alvatec.www.alvatec_c.domain;

import java.io.Serializable;

public class OnLineInfo implements Serializable{
	
	public int onLineCount;//在线车源
	public int sumCount;//总车源
	public int pUser;//个人车源
	public int sUser;//商户车源
}
