/*
 * Holds the app's shared in-memory data as public static fields: the current user, wallet and
 * related records, String-keyed maps of users, orders, brands, series, types and place names, and
 * lists for messages, rankings, records and pools. There are no methods, so any code can read,
 * replace or change these fields directly. Only the Vector fields synchronize their individual
 * calls. user_t, mywallet, mypraise, mycar_t and myhc_t start null, while dayTeTui, teYueSale and
 * every collection start as empty objects, so only the former need null checks before first
 * assignment.
 */
package cn.com.alvatec.www.alvatec_c.global;

import cn.com.alvatec.www.alvatec_c.domain.BankInfo;
import cn.com.alvatec.www.alvatec_c.domain.CashOutRecord;
import cn.com.alvatec.www.alvatec_c.domain.ChenJiaoBang;
import cn.com.alvatec.www.alvatec_c.domain.Consum;
import cn.com.alvatec.www.alvatec_c.domain.DealBang;
import cn.com.alvatec.www.alvatec_c.domain.Help;
import cn.com.alvatec.www.alvatec_c.domain.JiangJiaBang;
import cn.com.alvatec.www.alvatec_c.domain.MyMessage;
import cn.com.alvatec.www.alvatec_c.domain.Quan;
import cn.com.alvatec.www.alvatec_c.domain.ReSouBang;
import cn.com.alvatec.www.alvatec_c.domain.ResPool;
import cn.com.alvatec.www.alvatec_c.domain.TeYue;
import cn.com.alvatec.www.alvatec_c.myinterface.APPEAL_T;
import cn.com.alvatec.www.alvatec_c.myinterface.BRAND_T;
import cn.com.alvatec.www.alvatec_c.myinterface.HC_T;
import cn.com.alvatec.www.alvatec_c.myinterface.LOAN_T;
import cn.com.alvatec.www.alvatec_c.myinterface.MSG_T;
import cn.com.alvatec.www.alvatec_c.myinterface.MYCAR_T;
import cn.com.alvatec.www.alvatec_c.myinterface.ORDER_T;
import cn.com.alvatec.www.alvatec_c.myinterface.PRA_T;
import cn.com.alvatec.www.alvatec_c.myinterface.SALE_T;
import cn.com.alvatec.www.alvatec_c.myinterface.SERIES_T;
import cn.com.alvatec.www.alvatec_c.myinterface.SERVICE_T;
import cn.com.alvatec.www.alvatec_c.myinterface.TYPE_T;
import cn.com.alvatec.www.alvatec_c.myinterface.USER_T;
import cn.com.alvatec.www.alvatec_c.myinterface.WALLET_T;
import cn.com.alvatec.www.alvatec_c.myinterface.YUE_T;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * 存储全局使用的对象
 */
public class AM {

	/**
	 * Stays null until some code assigns it.
	 */
	public static USER_T user_t = null;

	/** 钱包信息  */
	public static WALLET_T mywallet = null;
	/** 点赞信息  */
	public static PRA_T mypraise = null;

	public static MYCAR_T mycar_t = null;
	public static HC_T myhc_t = null;

	/**
	 * An ArrayList with no synchronization, shared by every reader.
	 */
	public static List<YUE_T> myyue_list = new ArrayList<>();
	/** 用户信息  */
	public static Map<String, USER_T> user_map = new HashMap<>();
	/** 点赞信息  */
	public static Map<String, PRA_T> praise_map = new HashMap<>();

	/**
	 * Each DATA entry pairs a ByteBuffer with a SocketChannel. Vector locks each call but not a
	 * sequence of calls, so check-then-remove still needs outside locking.
	 */
	public static Vector<DATA> data_vec = new Vector<>();
	public static Vector<SALE_T> sale_vec = new Vector<>();
	/** 订单 */
	public static Map<String, ORDER_T> order_map = new LinkedHashMap<>();
	/** 消费记录  */
	public static List<Consum> consum_list = new ArrayList<>();

	/**
	 * The LinkedHashMaps iterate in insertion order, so entries come back in the order they were
	 * put.
	 */
	public static Map<String, String> city_map = new LinkedHashMap<>();
	public static Map<String, String> province_map = new LinkedHashMap<>();
	public static Map<String, String> district_map = new LinkedHashMap<>();
	public static Map<String, String> maincity_map = new LinkedHashMap<>();
	public static Map<String, String> mainp_map = new LinkedHashMap<>();
	public static Map<String, String> maind_map= new LinkedHashMap<>();

	public static Map<String, BRAND_T> brand_map = new LinkedHashMap<>();
	public static Map<String, SERIES_T> series_map = new LinkedHashMap<>();
	public static Map<String, TYPE_T> type_map = new LinkedHashMap<>();
	public static Map<String, String> outColor_map = new LinkedHashMap<>();

	/**
	 * A second set of brand, series and type maps with the same value types, kept apart from
	 * brand_map, series_map and type_map.
	 */
	public static Map<String, BRAND_T> mybrand_map = new LinkedHashMap<>();
	public static Map<String, SERIES_T> myseries_map = new LinkedHashMap<>();
	public static Map<String, TYPE_T> mytype_map = new LinkedHashMap<>();

	/**
	 * These are HashMaps, so unlike the linked maps above their iteration order is not defined.
	 */
	public static Map<String, LOAN_T> loansvr_map = new HashMap<>();
	public static Map<String, SERVICE_T> service_map = new HashMap<>();
	public static Vector<APPEAL_T> appeal_vec = new Vector<>();
	public static Map<String, String> myyuecc_map = new LinkedHashMap<>();

	/**
	 * A list of lists; each inner list holds its own group of MSG_T entries.
	 */
	public static List<List<MSG_T>> mymsg_list = new ArrayList<>();
	/** 特推*/
	public static SALE_T dayTeTui = new SALE_T();
	/** 特约销售*/
	public static SALE_T teYueSale = new SALE_T();
	/** 特卖*/
	public static List<SALE_T> teMaiList = new ArrayList<>();
	/**  消息数据 */
	public static List<MyMessage> messageList = new ArrayList<>();
	/**  热搜榜数据 */
	public static List<ReSouBang> reSouList = new ArrayList<>();
	/**  降价榜数据*/
	public static List<JiangJiaBang> jiangJiaList = new ArrayList<>();
	/**  成交榜数据*/
	public static List<ChenJiaoBang> heroList = new ArrayList<>();
	public static List<DealBang> dealList = new ArrayList<>();
	/**   提现记录*/
	public static List<CashOutRecord> cashOutRecordList = new ArrayList<>();
	public static List<BankInfo> bankInfoList=new ArrayList<>();

	/**
	 * A HashSet drops entries equal under TeYue's equals and hashCode and keeps no order.
	 */
	public static Set<TeYue> teYueSet=new HashSet<>();
	public static List<Quan> quanList=new ArrayList<>();
	public static List<Help> helpList=new ArrayList<>();

	public static List<ResPool> allResPool=new ArrayList<>();
	/**
	 * One inner list per group, while allResPool holds a single flat list.
	 */
	public static List<List<ResPool>> userResPool=new ArrayList<>();

	/** 搜索输入的缓存  */
	public static Map<String, String> inputCache = new HashMap<>();
}
