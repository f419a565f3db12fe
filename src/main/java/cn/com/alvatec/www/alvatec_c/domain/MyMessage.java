/*
 * Serializable message record whose id starts as an empty string rather than null. getStateDes
 * maps state codes 0–4 to status text and returns "" for any other code.
 */
package cn.com.alvatec.www.alvatec_c.domain;

import java.io.Serializable;
import java.util.List;

public class MyMessage implements Serializable {
	
	public String id = "";
	public String name;
	public String message;
	public String time;
	public byte state;
	public byte type;
	public int dingCash;
	public String shopName;
	public int zanCount;//点赞量
	public List<String> zanUserList;//点赞用户列表
	public String getStateDes(){
		return state == 0 ? "草稿" : state == 1 ? "已提交,等待客服联系" : state == 2 ? "沟通锁定,平台服务中" : state == 3 ? "已寻到车源，待绑定订单" : state == 4 ? "已绑定订单，结束" : "";
	}
}
