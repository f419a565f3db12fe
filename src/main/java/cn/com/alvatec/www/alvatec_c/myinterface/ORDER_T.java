package cn.com.alvatec.www.alvatec_c.myinterface;

/**
 * Order record. price is a string, while shipprice, dingCash, allowance and total are ints.
 */
public class ORDER_T {
	public String id;// 车编号
	public String pid;// 卖家ID
	public String sid;// 买家ID
	public String carid;// 车辆ID
	public String carname;// 车型名称
	public String price;// 连接受理费
	public String innerc;// 内部色
	public String outterc;// 外部色
	public String fromcity;// 城市中文名地址
	public String fromcityid;//城市id 
	public String salep;// 预售价
	  public String tocity;//产品购买城市名字
	  public String tocityid;//产品购买id
	  public byte finansvr;//是否使用了融资1为融资
	public byte state;// 订单状态
	public byte peva;//买家评价  1通过 2驳回 3删除
	public byte seva;//卖家评价2为卖家删除
	public short sreward;//卖家评分	
	public short preward;//卖家评分				
	public String pphone;// 对方电话
	public String sphone;// 我的电话
	public int allowance;//节省金额
	public int shipprice;//连接受理费用
	public int dingCash;//连接受理费用
	public short num;// 购车顺序
	public short pretime;// 预约时间 
	  public String ordertime;//订单创建时间
	  public int total;//成交价格
	  /**
	   * Unlike the other strings here, this starts as an empty string rather than null.
	   */
	  public String dingId="";//钉子用户ID,普通关系时为-1 
	  public byte note;//购车单状态0-默认 1-已添加 2-已删除
	  public String noteText;//购车单正文
}
