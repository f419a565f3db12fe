/*
 * Holds a user id, a description, a byte brand count and a list of brand id strings. The class
 * does not tie brandNum to the list's size.
 */
package cn.com.alvatec.www.alvatec_c.domain;

import java.util.ArrayList;
import java.util.List;

public class TeYue {
	
	public String userId;
	public String des;
	public byte brandNum;
	public List<String> brandList = new ArrayList<String>();//品牌id
}
