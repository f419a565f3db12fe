/*
 * Serializable holder whose byte result stays at -1 until assigned, alongside a tn string.
 */
package cn.com.alvatec.www.alvatec_c.domain;

import java.io.Serializable;

public class YlPrepayIdInfo implements Serializable {

	public byte result = -1;
	public String tn;
}
