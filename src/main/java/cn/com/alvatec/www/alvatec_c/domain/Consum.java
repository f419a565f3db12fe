/*
 * Ledger entry whose type and payType codes are turned into display text. setType and
 * setTypeByCaiWu both set des and a signed amount string zfMoney from the current money, so money
 * must be assigned before either is called. The two setters differ in which codes count as plus or
 * minus. setPayTypeDes names the payment channel.
 */
package cn.com.alvatec.www.alvatec_c.domain;

public class Consum {
	
	public String phone;
	public byte payType;
	public String time;
    public int money;//分
    
    public String payTypeDes;
    private String des;
    private byte type;
    public String userId;
    /**
     * Built as a sign followed by money in fen, e.g. "+300". It is stale if money changes after
     * the type setter runs.
     */
    public String zfMoney;
	
	public void setType(byte type){
		this.type = type;
		
		String[] dess = new String[]{
				"增加保证金","订单锁定保证金","订单归还保证金","订单锁定诚意金","订单归还诚意金",
				"获得感谢金","支付打赏金","订单首付款","支付担保费","支付资金使用费",
				"支付服务费","支付运输费","支付订单尾款","获得抽奖","支付订单罚金",
				"支付订阅费","下定未成回退资金","向钱包充值","支付特卖费","特卖不成退回费用",
				"取现","取消取现","留言点赞","点赞不成退回费用","使用点赞券",
				"使用特卖券","使用订阅券","使用折扣券","使用担保费券","使用资金费券",
				"使用服务费券","支付额外服务费","返还额外服务费","支付订金寻车","返还寻车订金"};
		// The table has 35 entries, codes 0–34; higher codes give "未知".
		if(type < dess.length){
			des = dess[type];
		}else{
			des = "未知";
		}
		
		// The codes listed here are shown as incoming, for example type 2 with money 300 gives
		// "+300". All other codes are shown as outgoing.
		if(type == 2 || type == 4 || type == 5 || type == 13 || type == 16 || type == 17 || type == 19 || type == 21|| type == 23 || type == 32 || type == 34){
			zfMoney = "+"+money;
		}else{
			zfMoney = "-"+money;
		}
	}
	
	/**
	 * Same descriptions as setType, but the signs are flipped for the listed codes. The list also
	 * differs: it includes 20 and omits 17 and 21. For example, type 2 with money 300 gives "-300"
	 * here, while type 17 gives "+".
	 */
	public void setTypeByCaiWu(byte type){
		String[] dess = new String[]{
				"增加保证金","订单锁定保证金","订单归还保证金","订单锁定诚意金","订单归还诚意金",
				"获得感谢金","支付打赏金","订单首付款","支付担保费","支付资金使用费",
				"支付服务费","支付运输费","支付订单尾款","获得抽奖","支付订单罚金",
				"支付订阅费","下定未成回退资金","向钱包充值","支付特卖费","特卖不成退回费用",
				"取现","取消取现","留言点赞","点赞不成退回费用","使用点赞券",
				"使用特卖券","使用订阅券","使用折扣券","使用担保费券","使用资金费券",
				"使用服务费券","支付额外服务费","返还额外服务费","支付订金寻车","返还寻车订金"};
		this.type = type;
		if(type < dess.length){
			des = dess[type];
		}else{
			des = "未知";
		}
		
		if(type == 2 || type == 4 || type == 5 || type == 13 || type == 16 || type == 19 || type == 20 || type == 23 || type == 32 || type == 34){
			zfMoney = "-"+money;
		}else{
			zfMoney = "+"+money;
		}
	}
	
	public void setPayTypeDes(byte payType){
		
		String[] dess = new String[]{"钱包","微信","银行","平台","线下转账","优惠券"};
		// 127 is handled first as an explicit unknown marker. Codes 0–5 then index the channel
		// table.
		if(payType == 127){
			payTypeDes = "未明";
		}else{
			if(payType < dess.length){
				payTypeDes = dess[payType];
			}else{
				payTypeDes = "未明";
			}
		}
		
	}
	
	public String getDes(){
		return des;
	}
}
