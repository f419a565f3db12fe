/*
 * Collects the protocol sizes and codes, server and download name selection, and mutable session
 * state such as login flags, selected ids and the payment scene. Constants are final, but many
 * fields are plain public statics shared and changed by any code. For example, SystemHomeFragment
 * uses MYPHONE as a message header id and HEADLEN to size its send buffer.
 */
package cn.com.alvatec.www.alvatec_c.global;

import java.nio.channels.SocketChannel;

/**
 * 全局使用的常量
 * 
 */
public class GV {

	/** 全局 版本标识 */
	public static final String VERSION = "2016120118";
	public static final String UTF_8 = "utf-8";
	public static final String UTF_16 = "utf-16";
	public static final String GBK = "GBK";
	/**表情字符起始截取  */
	public static final String FACE_TYPE_LEFT = "[";
	public static final String FACE_TYPE_RIGHT = "]";
	/**图片字符起始截取  */
	public static final String PIC_TYPE_LEFT = "["+"％";
	public static final String PIC_TYPE_RIGHT = "％"+"]";

	private static final String LOCAL_SERVER = "192.168.0.5";
	//测试环境
	private static final String TEST_SERVER = "203.0.113.20";
	private static final String RELEASE_SERVER = "203.0.113.10";

	/**
	 * The "alvatec.server" system property is read once, when the class loads; if it is unset the
	 * release host is used, and later property changes have no effect.
	 */
	public static String currServer = System.getProperty("alvatec.server", RELEASE_SERVER);
	private static final String RELEASE_DOWN_NAME = "alvatec.apk";
	private static final String TEST_DOWN_NAME = "alvatec_c.apk";
	/**
	 * Starts as the release file name; the test name is used only if code assigns it.
	 */
	public static String currDownName = RELEASE_DOWN_NAME;
	
	public static final String WHERE_ENTER_KEY = "whereEnter";
	
	public static boolean chatingPager = false; // 是否在聊天界面 ,用于顶部提醒
	public static boolean isGetAllMsg = false; // 是否请求了全部消息 ,用于顶部提醒
    public static boolean isKeepOnLine = true; // 是否保持在线
    public static boolean qiangZhiLogout = false ;// 是否强制注销 
	
	
	public static final int ENTER_KEFU_ADDCAR = 12;
	public static final int ENTER_MESSAGE_RELEASE = 11;
	public static final int ENTER_DEAFULT = 99;
	public static boolean isLogin = false;//是否内部登录
	public static boolean dataIsUpdate =false;//所有数据是否更新
	/**广告图  */
	public static final String[] HOME_ADVS = new String[]{"user1.jpg","user2.jpg","user3.jpg","user4.jpg","user5.jpg"};

	/**
	 * Stays null until some code assigns a channel.
	 */
	public static SocketChannel m_cc;

	/**
	 * 1024*2000 = 2,048,000 bytes, a little under 2 MiB (2,097,152).
	 */
	public static final int BUFSIZE = 1024*2000; // 2M

	public static final int ORDER_msg_len = 211;
	public static final int USER_T_msg_len = 315;
	/** MYCAR_T的数据长度*/
	public static final int basemycar_msg_len = 19;
	
	/**
	 * Declared as a byte, unlike the int lengths around it.
	 */
	public static final byte exmycar_msg_len = 32;
	
	public static final int reg_msg_len = 17;
	/**
	 * Header size in bytes; a message buffer holds HEADLEN plus the payload length, e.g. 17 + 5 =
	 * 22.
	 */
	public static final int HEADLEN = 17;
	public static final int SEND_TIME_OUT = 5000;
	public static final String SYSTEMID="999999999999999";
    
	public static final byte PURUSER=1;
	public static final byte SALEUSER=0;
	/**
	 * 99 is the value for neither PURUSER (1) nor SALEUSER (0).
	 */
	public static  final byte NULLWHO=99;
	
	public static final byte NEEDINFO=99;
	public static final byte INVALID=0;
	public static final byte VALID=1;
	
	public static final byte MALE=1;
	
	
	/**
	 * Empty until assigned; it then serves as the id in outgoing message headers.
	 */
	public static String MYPHONE = "";
	
	public static String MYPASS = "";//
	/** 0 未登录 1已登录 */
	public static final byte LOGOUT = 0;
	public static final byte LOGIN = 1;

	/** 0 无效 1 有效 */
	public static final byte UNSIGN = 0;
	public static final byte SIGN = 1;
	
	/** 0普通用户 1 vip */
	public static final byte NOTVIP = 0;
	public static final byte VIP = 1;
	
	public static String SELBRANDID="";
	public static String SELSERIESID="";
	public static String SELSALEID="";
	public static String SELUSERID="";
	public static String seleUserId="";
	public static String SELORDERID="";
	
	public static String CHATYOUID = "";
	public static int CHATYOU = 1;
	public static int CHATME  = 0;
	
	public static String NEWORDERID="";
	
	public static final byte USERINFO=0;
	public static final byte ASKPRICE=1;
	public static final byte ORDER=2;
	public static final byte ORDERDETAIL=3;
	/**
	 * CUSTOM equals ORDER (2), KEFU and FINANCE equal 4, and SYSTEM equals ORDERDETAIL (3), so a
	 * value alone does not show which of these constants was meant.
	 */
	public static final byte CUSTOM=2;
	public static final byte KEFU=4;
	public static final byte FINANCE=4;
	public static final byte SYSTEM=3;
	
	/**
	 * Ten entries, indexed 0 to 9.
	 */
	public static String[] INNERC={"米","黑","灰","棕","黄","蓝","绿","红","紫","白"};
	
	public static short PREWARD =0;
	public static short SREWARD =0;
	 
	public static String THENEWORDERID ="";
	/** 付款金额 */
	public static int PAYCOUNT =0;
	/** 付款类别 */
	public static String PAYTITLE ="";
	/** 支付场景 */
	public static final byte PAYVIP =0;
	public static final byte PAYORDER =1;
	public static final byte PAYYUE = 2;
	public static final byte PAYSHOW = 3;
	public static final byte PAYADDMONEY =4;
	public static final byte PAYZAN =5;
	public static final byte PAY_DING_SEARCH=6;
	/** 需要支付的挖车ID  */
	public static String TEMAICARID = "";
	/** 发起挖车 - 挖车要求 */
	public static String DING_SEARCH_STR = "";

	/**
	 * PAYNULL is not final, so reassigning it changes the sentinel that PAYTYPE is reset to.
	 */
	public static byte PAYNULL  =99;
	/**
	 * PAYTYPE takes PAYNULL's value at class load; it holds a copy of the byte, not a link to
	 * PAYNULL.
	 */
	public static byte PAYTYPE =GV.PAYNULL;
	
	public static final byte METAL_DEFAULT  =0;
	public static final byte METAL_ONE =1;
	public static final byte METAL_TWO =2;
	public static final byte METAL_THREE =3;
	public static final byte METAL_FOUR  =4;
	public static final float ANIM_NEXT_DELAY = 0.25f;
	public static byte UTYPE =99;//编辑初始类型

	public static byte WHO=0;
	
	public static String APPPATH="";
	
	public static String LIUSHUI;
	
	public static byte NEXTORDERSTATE=0;
	
	/**
	 * Seven codes, 0 to 6, in the same byte space as the other code groups here.
	 */
	public static final byte QUAN_TE_MAI=0;
	public static final byte QUAN_ZAN=1;
	public static final byte QUAN_YUE=2;
	public static final byte QUAN_ZHE=3;
	public static final byte QUAN_DAN_BAO=4;
	public static final byte QUAN_ZI_JIN=5;
	public static final byte QUAN_FU_WU=6;
}
