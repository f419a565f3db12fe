/*
 * Byte constants: a twelve-month maximum plus status codes 0, 1 and 2.
 */
package cn.com.alvatec.www.alvatec_c.global;

public class YUE_S {

	public static final byte MAXMONTH = 12;

	public static final byte UNPAY = 00;

	public static final byte ING = 01;

	public static final byte OUT = 02;



}
