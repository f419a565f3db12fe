/*
 * Withdrawal record with amounts in fen. setState stores the state code and derives the matching
 * description, so the code and the text stay in step.
 */
package cn.com.alvatec.www.alvatec_c.domain;

import cn.com.alvatec.www.alvatec_c.global.TRACE;

public class CashOutRecord {
	
	public String time;
	public int cash;//提现金额 单位：分
	public String name;
	
	public String account;
	public String bankName;
	
	public String cardName;
	
	public String cardPhone;
	public String phone;
	
	public byte soure;//申请来源 0 app 1 微信
	public String userId;
	public int trueCash;//实际打款金额 单位：分
	
	public String stateDes;
	/**
	 * Private, so every change goes through setState and keeps stateDes current.
	 */
	private byte state;
	
	public void setState(byte state){
		this.state = state;
		
		String[] statesDes = new String[]{"待平台处理","提现成功","驳回 资金不足","驳回 银行账号信息有误","驳回 其它原因","锁定"};
		// Codes 0–5 index the table; for example, 1 gives "提现成功". Codes 6 and above get the
		// generic rejection text.
		if(statesDes.length > state){
			stateDes = statesDes[state];
		}else{
			stateDes = "驳回 其它原因";
		}
		TRACE.S(2, "stateDes+"+stateDes);
	}
	
	public byte getState(){
		return state;
	}
}
