package cn.com.alvatec.www.alvatec_c.domain;

public class ChenJiaoBang {
	
	public String userId;
	public byte userType;
	public String name;
	public int count;//成交数量
	/**
	 * Bits combine: 9 (binary 1001) means man avatar, shown, gold.
	 */
	public byte head;//bit1 bit0头像  00default,01man,10woman
    //bit2不显示头像 1,显示0
    //bit3金牌    0否  1是
    //0-20默认
	public String cityId;
}
