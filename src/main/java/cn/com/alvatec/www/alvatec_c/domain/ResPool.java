/*
 * Car-source entry whose fields are all strings, including the numeric ones. getOriginDes maps
 * origin "0", "1" and "2" to labels and returns "" for anything else, including null.
 */
package cn.com.alvatec.www.alvatec_c.domain;

public class ResPool {
	
	public String phone;//手机号
	public String name;//姓名
	public String origin;//0-4S，1-挖车库存，2-其他
	public String factorDate;//出厂时间
	public String cityId;
	public String innerColor;//内饰颜色
	
	public String outColorId;//外饰颜色id
	public String typeId;
	public String selfprice;
	public String num;//数量
	public String motorId;
	
	public String noteText;
	
	/**
	 * Defaults to "h0.jpg" until another image name is assigned.
	 */
	public String picName = "h0.jpg";//保存在服务器上的图片名称
	
	public String vaild;//是否有效
	
	public String getOriginDes(){
		
		return "0".equals(origin) ? "4S" : "1".equals(origin) ? "挖车库存" : "2".equals(origin) ? "其他" : "";
	}
}
