/*
 * Serializable holder for a list of main-brand strings and a byte validity flag.
 */
package cn.com.alvatec.www.alvatec_c.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AuthBrand implements Serializable{
	
	public List<String> mainBrandList = new ArrayList<String>();
	public byte valid;
	
}
