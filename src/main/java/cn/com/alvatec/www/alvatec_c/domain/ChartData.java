package cn.com.alvatec.www.alvatec_c.domain;

import java.io.Serializable;

/**
 * Serializable user statistics for the charts: the count of each user type, and three rows of
 * activity per hour of the day (index 0 to 23).
 */
public class ChartData implements Serializable {

    public int saleuser;//卖家用户数
    public int puruser;//买家用户数
    public int cususer;//客服用户数
    public int finuser;//财务用户数
    public int other;//其他用户数

    public int[] time = new int[24];//每小时总用户活动
    public int[] saleTime = new int[24];//每小时卖家用户活动
    public int[] purTime = new int[24];//每小时买家用户活动
}
