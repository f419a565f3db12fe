package cn.com.alvatec.www.alvatec_c.global;

/**
 * Payment channel codes. 3 is not used, and 99 is the fallback.
 */
public class BANK {
	//钱包
	public static final byte QIANBAO=0;
	//微信
	public static final byte WECHAT=1;
	//票据
	public static final byte BANK=2;
	//线下支付
	public static final byte OFFLINE=4;
	//券
	public static final byte QUAN=5;
	//缺省
	public static final byte DEFULT=99;

}
