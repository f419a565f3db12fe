package cn.com.alvatec.www.alvatec_c.myinterface;

/**
 * One brand entry; every field, including the id, is a string.
 */
public class BRAND_T {
	public String id;//品牌ID
	public String name;//品牌名称
	public String abb;//品牌简写
	public String cap;//首字母
	public String pic;//品牌图片链接
	
}
