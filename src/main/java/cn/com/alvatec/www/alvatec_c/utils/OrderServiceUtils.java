/*
 * Static integer fee helpers: per-mille rates from FINANCE apply to the loan or to the part of the
 * total not prepaid, and a percentage of the order total gives the prepayment; each division
 * truncates.
 */
package cn.com.alvatec.www.alvatec_c.utils;

import cn.com.alvatec.www.alvatec_c.global.FINANCE;
import cn.com.alvatec.www.alvatec_c.myinterface.ORDER_T;
import cn.com.alvatec.www.alvatec_c.myinterface.SERVICE_T;

/**
 * 订单和服务表的一些计算
 */

public class OrderServiceUtils {
	// 计算垫款费
	public static int getDianKuanFei(SERVICE_T service){
		return service.loan*FINANCE.dzflv/1000;
	}
	
	// 计算担保费
	public static int getDanBaoFei(ORDER_T ot,SERVICE_T service){
		return (ot.total-service.yufukuan)*FINANCE.dbflv/1000;
	}
	
	// 计算预付款
	public static int getYuFuKuan(ORDER_T ot){
		return (FINANCE.dbbli*ot.total)/100;
	}

}
