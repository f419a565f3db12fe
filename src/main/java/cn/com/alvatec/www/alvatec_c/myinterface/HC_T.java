/*
 * Holds two string Vectors, his and ect, both null until assigned.
 */
package cn.com.alvatec.www.alvatec_c.myinterface;

import java.util.Vector;

public class HC_T {
	public Vector<String> his = null;//历史记录
	public Vector<String> ect = null;//车款年份
}
