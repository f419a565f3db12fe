/*
 * Defines the short event codes used by this app in four blocks, each opened by a START constant:
 * EV_M_P_ at 0x03E8 (1000), EV_P_M_ at 0x07D0 (2000), EV_P_C_ at 0x1770 (6000) and EV_C_P_ at
 * 0x1388 (5000). The first two blocks hold only their base value. Most EV_P_C_ codes lie in
 * 6001–6608 and most EV_C_P_ codes in 5001–5597, with exceptions such as 0x15B7 and 0x1998. MSG_H
 * stores one such code in its short ev field.
 */
package cn.com.alvatec.www.alvatec_c.myinterface;

/**
 * Every field is a compile-time constant, so Java copies its value into each class that uses it.
 * After a value changes, dependent classes keep the old number until they are recompiled.
 */
public class EVENT {

//平台与系统接口消息定义=================================================start
	public static final short EV_M_P_START = 0x03E8;//平台到系统接口消息开始
	
//平台与系统接口消息定义=================================================end
	
//系统与平台接口消息定义=================================================start
	public static final short EV_P_M_START = 0x07D0;//系统到平台接口消息开始
	
//系统与平台接口消息定义=================================================end	

//系统与AppServer接口消息定义=================================================start
	public static final short EV_P_C_START = 0x1770;//系统与AppServer接口消息开始
	/**
	 * 0x1771 is 6001, the base plus 1. The REG, LOGIN and LOGOUT confirmations (6001–6003) sit at
	 * the same offsets as EV_C_P_REG_REQ through EV_C_P_LOGOUT_REQ (5001–5003). For example, login
	 * is 0x138A = 5000 + 2 and 0x1772 = 6000 + 2.
	 */
	public static final short EV_P_C_REG_RSP = 0x1771;//用户注册确认
	public static final short EV_P_C_LOGIN_RSP = 0x1772;//用户登录确认
	public static final short EV_P_C_LOGOUT_RSP = 0x1773;//用户注销确认
	public static final short EV_P_C_LOGIN_FAIL = 0x1774;//用户登录失败
	/**
	 * Declared out of numeric order: 0x1777 (6007) follows 0x1774 here but comes after 0x1775 and
	 * 0x1776 by value. Neighbouring lines therefore don't show which values are free, so search
	 * the whole class before choosing a new one.
	 */
	public static final short EV_P_C_REG_FAIL = 0x1777;//用户注册失败
	public static final short EV_P_C_CHNPASS_RSP = 0x1775;//修改密码成功
	public static final short EV_P_C_CHNPASS_FAIL = 0x1776;//修改密码失败
	public static final short EV_P_C_LOGOUT_IND = 0x1778;//账号被顶
	/**
	 * Values jump here from 0x1778 (6008) to 0x1990 (6544). EV_P_C_ codes form runs at 6001–6008,
	 * 6050–6051, 6080–6084, 6200–6214 and 6500–6608, plus three values below 6000.
	 */
	public static final short EV_P_C_OUTCOLOR_IND = 0x1990;//账号被挤掉
	public static final short EV_P_C_GETONLINECOUNT_RSP = 0x1991;//当前在线人数
	public static final short EV_P_C_GETSHOW_RSP = 0x1996;//获取展出车辆信息
	/**
	 * This is a different code from EV_P_C_GETSHOW_RSP (0x19C0 against 0x1996), so a handler
	 * matching one never sees the other. The same holds for each _RSP2 or _REQ2 member beside its
	 * plain counterpart.
	 */
	public static final short EV_P_C_GETSHOW_RSP2 = 0x19C0;//获取展出车辆信息
	public static final short EV_P_C_GETSPECSALE_RSP = 0x1995;//诚信商家店铺信息确认
	public static final short EV_P_C_GETFINANCEORDER_RSP = 0x1994;//查看融资确认
	public static final short EV_P_C_GETALLCONSUM_RSP = 0x199A;//查看车源成交记录
	public static final short EV_P_C_GETNOTE_RSP = 0x199B;//查看购车单详情
	public static final short EV_P_C_MAKEBB_RSP = 0x199E;//生成宝宝车分析图
	public static final short EV_P_C_GETCUSTOMORDER_RSP = 0x19A8;//获取顾客订单
	public static final short EV_P_C_GETMYMSG_RSP = 0x197A;//获取系统消息确认
	public static final short EV_P_C_GETTLPAYID_RSP = 0x1999;//获取通联订单确认
	public static final short EV_P_C_GETWXPREPAYID_RSP = 0x198D;//获取微信订单确认
	public static final short EV_P_C_ADDMONEYTOWALLET_RSP = 0x1992;//充值到账，钱包余额有改变
	public static final short EV_P_C_SUPERPREBOOT_IND = 0x1993;//给商家发送VIP用户开始提前预定的通知
	public static final short EV_P_C_ORDERFEE_RSP = 0x1983;//连接受理确认
	public static final short EV_P_C_SEARCH_RSP = 0x1982;//车辆组合查询确认
	public static final short EV_P_C_SEARCH_RSP2 = 0x19BE;//车辆组合查询确认2
	public static final short EV_P_C_YUE_RSP = 0x197D;//验证约车密码确认
	/**
	 * The name differs by one letter from EV_P_C_GETUSERINFO_RSP (0x1967), but the two are
	 * separate codes, so match on the intended value.
	 */
	public static final short EV_P_C_GETUSEINFO_RSP = 0x19A4;//获取用户信息确认
	/**
	 * 0x1969 through 0x1974 (6505–6516) is an unbroken run of brand, series, type, city, province
	 * and district codes. Within it, 0x196E is declared before 0x196D.
	 */
	public static final short EV_P_C_UPDATE_BRAND_IND = 0x196A;//用户更新品牌信息
	public static final short EV_P_C_SEND_BRAND_IND = 0x1969;//服务器发送品牌信息
	public static final short EV_P_C_SEND_SERIES_IND = 0x196B;
	public static final short EV_P_C_UPDATE_SERIES_IND = 0x196C;//车系变化
	public static final short EV_P_C_UPDATE_TYPE_IND = 0x196E;//年款变化
	public static final short EV_P_C_SEND_TYPE_IND = 0x196D;//车系、年款信息 
	public static final short EV_P_C_SEND_CITY_IND = 0x196F;//查询城市信息
	public static final short EV_P_C_SEND_PRO_IND = 0x1970;//同步省份
	public static final short EV_P_C_SEND_DIST_IND = 0x1971;//同步区域
	public static final short EV_P_C_SEND_MCITY_IND = 0x1972;//同步市
	public static final short EV_P_C_SEND_MPRO_IND = 0x1973;//同步省份
	public static final short EV_P_C_SEND_MDIST_IND = 0x1974;//同步区域
	public static final short EV_P_C_UPSHOWSTATE_RSP = 0x197E;//处理展出车辆确认
	public static final short EV_P_C_UPYUESTATE_RSP = 0x197F;
	public static final short EV_P_C_GETMYVOUCHER_RSP = 0x19B4;//获取我的优惠券返回
	public static final short EV_P_C_GOODLUCK_RSP = 0x1986;//签到运势确认
	public static final short EV_P_C_GETMYSHOW_RSP = 0x1980;//获取个人展出信息确认
	public static final short EV_P_C_UPDATEFINANCE_RSP =0x1997;//融资申请确认
	public static final short EV_P_C_UPDATEORDERINFO_RSP = 0x198B;//更新投标信息确认
	public static final short EV_P_C_SENDMSG_RSP = 0x197B;//发送信息确认
	public static final short EV_P_C_UPDATEVERSION_IND = 0x1979;//更新版本通知
	public static final short EV_P_C_SENDPICTURE_IND = 0x1989;//系统发送图片到APP
	public static final short EV_P_C_UPDATE_AUTH_RSP = 0x19C3;//系统向APP发送验证成功
	public static final short EV_P_C_RESOURCE_IND = 0x19C2;//资源更新通知
	public static final short EV_P_C_SYSTEMMSG_RSP = 0x19C1;//系统信息搜索确认
	public static final short EV_P_C_UPDATECASHOUT_RSP = 0x1977;//提现信息修改确认
	public static final short EV_P_C_GETCASHOUT_RSP = 0x19A2;
	public static final short EV_P_C_GETMYACCOUNT_RSP = 0x19A3;
	/**
	 * 0x1967 is 6503, exactly 1000 above EV_C_P_GETUSERINFO_REQ (0x157F, 5503). UPSELFINFO
	 * (5500/6500) and GETMYORDER (5501/6501) line up the same way, but CASHOUT does not: 0x1582
	 * (5506) against 0x1976 (6518).
	 */
	public static final short EV_P_C_GETUSERINFO_RSP = 0x1967;//车商获取买车用户信息确认
	public static final short EV_P_C_GETUSERINFO_FAIL = 0x1968;
	public static final short EV_P_C_GETMYORDER_RSP = 0x1965;//获取我的报价确认
	public static final short EV_P_C_GETMYORDER_RSP2 = 0x19BF;//获取我的报价确认
	public static final short EV_P_C_GETMYORDER_FAIL = 0x1966;//获取我的报价返回
	public static final short EV_P_C_GETHISCAR_RSP = 0x1842;//获取历史发布车辆返回
	public static final short EV_P_C_YUESEARCH_RSP = 0x1840;//约车券搜索成功
	public static final short EV_P_C_YUESEARCH_FAIL = 0x1841;//约车券搜索失败
	public static final short EV_P_C_SERVICE_SUCCESS_IND = 0x183E;//服务成功通知
	public static final short EV_P_C_SERVICE_FAIL_IND = 0x183F;//服务失败
	public static final short EV_P_C_SERVICE_RSP = 0x183D;//查询服务返回
	/**
	 * The run 0x1838–0x1846 (6200–6214) is spread over this block, and 0x183C (6204) is the only
	 * value in it that no member uses.
	 */
	public static final short EV_P_C_CREATEORDER_RSP = 0x183A;//创建订单
	
	public static final short EV_P_C_CREATEORDER_FAIL = 0x183B;//创建订单失败
	public static final short EV_P_C_DELETEORDER_RSP = 0x1845;
	public static final short EV_P_C_COLLECT_RSP = 0x1846;//收藏
	public static final short EV_P_C_GETMYCOLLECT_RSP = 0x1843;//我的收藏车辆查询
	public static final short EV_P_C_YUNFEI_RSP = 0x1844;//运费查询
	/**
	 * 0x17A2 is 6050, 1000 above EV_C_P_MYSALECAR_REQ (0x13BA, 5050). UPSALECAR follows the same
	 * offset (5051/6051), while the failure codes use 0x17C0 and 0x17C1 (6080, 6081).
	 */
	public static final short EV_P_C_MYSALECAR_RSP = 0x17A2;//个人发布信息查询
	public static final short EV_P_C_MYSALECAR_RSP2 = 0x19BB;//个人发布信息查询
	public static final short EV_P_C_MYSALECAR_FAIL = 0x17C0;//个人发布信息失败
	public static final short EV_P_C_UPSALECAR_RSP = 0x17A3;//个人发布内容更改
	public static final short EV_P_C_UPSALECAR_RSP2 = 0x19BC;//个人发布内容更改
	public static final short EV_P_C_UPSALECAR_FAIL = 0x17C1;
	public static final short EV_P_C_ASKFORPRICE_RSP = 0x17C2;//询价
	public static final short EV_P_C_DELETESERIES_RSP = 0x17C4;//询价订阅信息删除
	public static final short EV_P_C_VIPHANDLE_RSP = 0x17C3;//处理帐号确认消息
	public static final short EV_P_C_NEWGETMYMSG_RSP = 0x19B0;//获取消息
	public static final short EV_P_C_NEWGETBATCHUSER_RSP = 0x19B1;//群发接口
	
	public static final short EV_P_C_ADDVOUCHER_RSP = 0x19B2;//添加优惠券
	public static final short EV_P_C_GETVOUCHER_RSP = 0x19B3;//优惠券列表
	public static final short EV_P_C_GETEXHELP_RSP = 0x19B5;//券帮列表
	public static final short EV_P_C_ADDEXHELP_RSP = 0x19B6;//添加券帮
	public static final short EV_P_C_DELEXHELP_RSP = 0x19B7;//删除券帮
	public static final short EV_P_C_UPLOADFILE_RSP = 0x19B8;//图片上传完成
	public static final short EV_P_C_SYNDATA_IND = 0x19B9;//系统通知app同步数据
	public static final short EV_P_C_GETHISCAR_RSP2 = 0x19BD;//获取历史发布车辆返回
	public static final short EV_P_C_DEVICETOKEN_RSP = 0x19AE;//DeviceToken回调
	public static final short EV_P_C_GETSIGNSHOW_RSP = 0x19AF;//获取展车签到
	public static final short EV_P_C_GETHUASHU_RSP = 0x19A9;
	public static final short EV_P_C_GETMYCONSUM_RSP2 = 0x19A5;//获取我的成交客户
	public static final short EV_P_C_CACHEPAY_RSP = 0x19A6;
	public static final short EV_P_C_CANCELPREPAY_RSP = 0x19A7;
	public static final short EV_P_C_DELETEMSG_RSP = 0x19BA;
	public static final short EV_P_C_DELNOTE_RSP = 0x199D;//删除购车单
	public static final short EV_P_C_ADDNOTE_RSP = 0x199C;//添加购车单
	public static final short EV_P_C_NEWGETNOTE_RSP = 0x19AD;//获取所有购车单
	public static final short EV_P_C_NOTEPRAISE_RSP = 0x19AC;//点赞购车单
	public static final short EV_P_C_ADDPAY_NOTEPAD_RSP = 0x19C6;//添加我的支付
	/**
	 * 0x15B7 (5559) lies below this block's 6000 base and equals EV_C_P_COMMITHUASHU_REQ. One
	 * switch can't list both as case labels, and the number alone doesn't tell them apart.
	 */
	public static final short EV_P_C_GETHOTSEARCH_RSP = 0x15B7;//热搜车辆
	/**
	 * 0x15B8 likewise equals EV_C_P_COMMITHEADPIC_REQ.
	 */
	public static final short EV_P_C_GETHOTCUT_RSP = 0x15B8;//降价
	/**
	 * 0x15B9 likewise equals EV_C_P_NOTEPRAISE_IND.
	 */
	public static final short EV_P_C_GETHOTSALE_RSP = 0x15B9;//热售
	public static final short EV_P_C_GETHOTTYPE_RSP = 0x19C8;//车型接口
	public static final short EV_P_C_CREATE_AGUSER_RSP = 0x19C9;
	public static final short EV_P_C_UPDATE_ADV_RSP = 0x19CA;//更新广告信息
	public static final short EV_P_C_CONGRATULATE_IND = 0x19CB;
	public static final short EV_P_C_THIRD_UPSALECAR_RSP = 0x19CD;//更新第三方车源信息
	public static final short EV_P_C_THIRD_GETSALECAR_RSP = 0x19CE;//获取第三方车源信息
	public static final short EV_P_C_SILVER_UPSALECAR_RSP = 0x19CF;//更新白银车源信息
	/**
	 * 0x19D0 (6608) is the largest value in the class.
	 */
	public static final short EV_P_C_SILVER_GETSALECAR_RSP = 0x19D0;//获取白银车源信息
	public static final short EV_P_C_CANCEL_UNPREPAY_RSP = 0x19CC;//撤销波段代付金
	
	public static final short EV_P_C_GET_AUTH_RSP = 0x19C4;//车源ID验证
	public static final short EV_P_C_GET_STAT_RSP = 0x19C5;//车源统计
	public static final short EV_P_C_UPPAY_NOTEPAD_RSP = 0x19C7;//前提支付信息
	/**
	 * 0x1978 (6520) fills the slot between 0x1977 and 0x1979.
	 */
	public static final short EV_P_C_APPEAL_RSP = 0x1978;
	public static final short EV_P_C_ASKFORSERVICE_RSP = 0x1838; 
	public static final short EV_P_C_PINGJIA_RSP = 0x198A;//评价确认
	public static final short EV_P_C_CASHOUT_RSP = 0x1976;//提现申请
	public static final short EV_P_C_GETMYYUE_RSP= 0x1981;//查询约车信息
	public static final short EV_P_C_UPORDERSTATE_RSP = 0x1975;
	public static final short EV_P_C_UPSELFINFO_RSP = 0x1964;
	public static final short EV_P_C_SHOWCAR_RSP = 0x197C;
	public static final short EV_P_C_PUSHMSG_IND = 0x1985;
	public static final short EV_P_C_MYWALLET_RSP = 0x1987;
	public static final short EV_P_C_SEND_FINANCE_IND = 0x1988;
	
	/**
	 * EV_C_P_CHECKVER_REQ is 0x158C (5516) while this is 0x1984 (6532), so matching names don't
	 * imply values 1000 apart.
	 */
	public static final short EV_P_C_CHECKVER_RSP = 0x1984;//版本查询应答
	public static final short EV_P_C_ASKUSERSALE_RSP = 0x1839;
	
	
	
	
	
//系统与AppServer接口消息定义=================================================end

//APPserver与系统接口消息定义=================================================start
	public static final short EV_C_P_START = 0x1388;//APPserver与系统接口消息开始
	/**
	 * 0x1389 is 5001. This block's codes form runs at 5001–5004, 5050–5055, 5200–5211 and
	 * 5500–5597, plus three values above 6000.
	 */
	public static final short EV_C_P_REG_REQ = 0x1389;//用户注册请求
	public static final short EV_C_P_LOGIN_REQ = 0x138A;//用户登录请求
	public static final short EV_C_P_LOGOUT_REQ = 0x138B;//用户注销请求
	public static final short EV_C_P_CHNPASS_REQ = 0x138C;//用户修改密码
	/**
	 * 0x13BA (5050) and EV_C_P_MYSALECAR_REQ2 (0x15C8, 5576) are separate codes. The REQ2 members
	 * all sit in the 5500s.
	 */
	public static final short EV_C_P_MYSALECAR_REQ = 0x13BA;//个人发布信息查询
	public static final short EV_C_P_MYSALECAR_REQ2 = 0x15C8;//个人发布信息查询2
	public static final short EV_C_P_UPSALECAR_REQ = 0x13BB;//个人发布内容更改
	public static final short EV_C_P_UPSALECAR_REQ2 = 0x15C9;//个人发布内容更改2
	public static final short EV_C_P_ASKFORPRICE_REQ = 0x13BD;//询价
	public static final short EV_C_P_DELSERIES_REQ = 0x13BC;//删除询价订阅
	public static final short EV_C_P_NOLONGERVIP_REQ = 0x13BF;//不再订阅
	public static final short EV_C_P_BEINGVIP_REQ = 0x13BE;//开始订阅
	/**
	 * 0x1450 (5200) starts a run ending at 0x145B (5211), in which 0x1452 is the only unused
	 * value.
	 */
	public static final short EV_C_P_ASKFORLOAN_REQ = 0x1450;
	public static final short EV_C_P_SEARCH_REQ = 0x1454;//车辆搜索
	public static final short EV_C_P_SEARCH_REQ2 = 0x15CB;//车辆搜索2
	public static final short EV_C_P_CREATEORDER_REQ = 0x1453;//下订单
	public static final short EV_C_P_SERVICE_REQ = 0x1455;//查询服务 
	public static final short EV_C_P_YUESEARCH_REQ = 0x1456;//约车搜索 
	public static final short EV_C_P_ADDCOllECT_IND = 0x1458;//添加收藏 
	public static final short EV_C_P_GETMYCOLLECT_REQ = 0x1459;//我的收藏车辆查询
	public static final short EV_C_P_GETHISCAR_REQ = 0x1457;//历史发布车辆查询
	public static final short EV_C_P_GETHISCAR_REQ2 = 0x15CA;//历史发布车辆查询
	public static final short EV_C_P_CASHOUT_REQ = 0x1582;//申请提现
	public static final short EV_C_P_UPDATEFINANCE_REQ = 0x15A1;//更新融资信息
	public static final short EV_C_P_UPPAY_NOTEPAD_REQ = 0x15D5;
	public static final short EV_C_P_CANCEL_UNPREPAY_REQ = 0x15D9;//撤销支付
	public static final short EV_C_P_DELCOLLECT_IND = 0x145A;//删除收藏 
	public static final short EV_C_P_GETUSERINFO_REQ = 0x157F;//获取买家信息
	public static final short EV_C_P_GETMYYUE_REQ = 0x158D;
	public static final short EV_C_P_GOODLUCK_REQ = 0x158E;// 签到运势
	public static final short EV_C_P_UPDATEORDERINFO_REQ = 0x1594;//更新投标信息
	public static final short EV_C_P_DELEXHELP_REQ = 0x15C5;//删除券帮
	public static final short EV_C_P_CHECKVER_REQ = 0x158C;//版本查询
	public static final short EV_C_P_KEEPONLINE_REQ = 0x15A2;
	/**
	 * Despite its EV_C_P_ prefix, 0x1998 (6552) falls in the EV_P_C_ range, next to
	 * EV_P_C_GETTLPAYID_RSP (0x1999). No EV_P_C_ member shares it.
	 */
	public static final short EV_C_P_KEEPONLINE_RSP = 0x1998;
	public static final short EV_C_P_YUNFEI_REQ = 0x145B;//运费查询
	public static final short EV_C_P_ESTIMATE_REQ = 0x1580;//估价
	public static final short EV_C_P_UPGRADE_REQ=0x15B1;//升级VIP
	public static final short EV_C_P_CREATE_AGUSER_REQ=0x15D7;
	public static final short EV_C_P_ADDMONEYTOWALLET_REQ=0x159A;
	public static final short EV_C_P_ADDPAY_NOTEPAD_REQ=0x15D4;
	public static final short EV_C_P_GETFINANCEORDER_REQ=0x159D;
	public static final short EV_C_P_GETFINANCE_REQ=0x15A0;
	public static final short EV_C_P_GETALLCONSUM_REQ=0x15A4;
	public static final short EV_C_P_DELNOTE_REQ=0x15A7;//删除购车单
	public static final short EV_C_P_ADDNOTE_REQ=0x15A6;//添加购车单
	public static final short EV_C_P_GETNOTE_REQ=0x15A5;//获取全部购车单
	public static final short EV_C_P_NEWGETNOTE_REQ=0x15BA;//获取全部购车单
	/**
	 * 0x15B9 is also the value of EV_P_C_GETHOTSALE_RSP.
	 */
	public static final short EV_C_P_NOTEPRAISE_IND=0x15B9;
	public static final short EV_C_P_GETONLINECOUNT_REQ=0x1599;//获取在线用户
	public static final short EV_C_P_GETMYVOUCHER_REQ=0x15C1;//查询我的优惠券
	public static final short EV_C_P_GETSHOW_REQ=0x159F;//获取展车列表
	public static final short EV_C_P_GETSHOW_REQ2=0x15CE;
	public static final short EV_C_P_GETSPECSALE_REQ=0x159E;
	public static final short EV_C_P_GETHOTSEARCH_REQ=0x15A9;
	public static final short EV_C_P_GETHOTCUT_REQ=0x15AA;//获取降价列表
	public static final short EV_C_P_GETHOTSALE_REQ=0x15AB;
	public static final short EV_C_P_GETHOTTYPE_REQ=0x15D6;//获取车型列表
	public static final short EV_C_P_NEWGETMYMSG_REQ=0x15BE;//获取新消息
	public static final short EV_C_P_GETMYMSG_REQ=0x1584;
	public static final short EV_C_P_SENDMSG_IND=0x1585;
	public static final short EV_C_P_ASKUSERSALE_REQ=0x1451;
	/**
	 * 0x15DC and 0x15DD (5596, 5597) are the highest values in the 5000-based range.
	 */
	public static final short EV_C_P_SILVER_UPSALECAR_REQ=0x15DC;//更新白银车源
	public static final short EV_C_P_SILVER_GETSALECAR_REQ=0x15DD;//获取白银车源
	public static final short EV_C_P_THIRD_UPSALECAR_REQ=0x15DA;//更新第三方车源
	public static final short EV_C_P_THIRD_GETSALECAR_REQ=0x15DB;//获取第三方车源
	public static final short EV_C_P_UPDATE_ADV_REQ=0x15D8;//更新广告信息
	public static final short EV_C_P_UPDATE_AUTH_IND=0x15D1;
	public static final short EV_C_P_SYSTEMMSG_IND=0x15CF;
	public static final short EV_C_P_RESOURCE_REQ=0x15D0;
	public static final short EV_C_P_GETMYSHOW_REQ=0x158A;
	public static final short EV_C_P_UPSHOWSTATE_IND=0x1588;
	public static final short EV_C_P_UPYUESTATE_IND=0x1589;
	public static final short EV_C_P_YUE_REQ=0x1587;
	public static final short EV_C_P_UPSELFINFO_REQ=0x157C;
	public static final short EV_C_P_GET_AUTH_REQ=0x15D2;//验证车源ID
	public static final short EV_C_P_GET_STAT_REQ=0x15D3;//车源统计
	public static final short EV_C_P_DEVICETOKEN_IND =0x15BB;//更新deviceToken
	public static final short EV_C_P_APPEAL_IND =0x1583;//申诉
	public static final short EV_C_P_PINGJIA_REQ =  0x1593;//评论请求
	public static final short EV_C_P_UPORDERSTATE_REQ =  0x1581;
	public static final short EV_C_P_ORDERFEE_IND =  0x158B;
	public static final short EV_C_P_SUPERPREBOOT_IND =  0x159C;
	public static final short EV_C_P_TRACESWITCH_IND =  0x159B;//内部跟踪开关
	public static final short EV_C_P_GETMYORDER_REQ =  0x157D;
	public static final short EV_C_P_GETMYORDER_REQ2 =  0x15CD;
	public static final short EV_C_P_GETWXPREPAYID_REQ = 0x1596;
	public static final short EV_C_P_UPDATECASHOUT_REQ = 0x15AD;
	public static final short EV_C_P_GETKEFUID_REQ = 0x1592;
	public static final short EV_C_P_DELORDERID_REQ = 0x1591;
	public static final short EV_C_P_SENDPICTURE_REQ = 0x1590;
	public static final short EV_C_P_MYWALLET_REQ = 0x158F;
	public static final short EV_C_P_CANCELPREPAY_REQ = 0x15B4;
	public static final short EV_C_P_CACHEPAY_REQ = 0x15B3;
	public static final short EV_C_P_GETHUASHU_REQ = 0x15B6;
	/**
	 * 0x15B7 equals EV_P_C_GETHOTSEARCH_RSP, just as 0x15B8 below equals EV_P_C_GETHOTCUT_RSP.
	 * Code keyed only on the value can't separate these pairs.
	 */
	public static final short EV_C_P_COMMITHUASHU_REQ = 0x15B7;
	/**
	 * 0x19AA (6570), and 0x19AB (6571) below, lie in the EV_P_C_ range although declared here. No
	 * EV_P_C_ member uses either value.
	 */
	public static final short EV_C_P_COMMITHUASHU_RSP = 0x19AA;//提交话术回调
	public static final short EV_C_P_COMMITHEADPIC_REQ = 0x15B8;
	public static final short EV_C_P_COMMITHEADPIC_RSP = 0x19AB;
	public static final short EV_C_P_GETMYCONSUM2_REQ = 0x15B2;
	public static final short EV_C_P_GETCUSTOMORDER_REQ = 0x15B5;
	public static final short EV_C_P_GETSIGNSHOW_REQ = 0x15BD;//获取签到展车
	public static final short EV_C_P_ADDVOUCHER_REQ = 0x15BF;//增加优惠券
	public static final short EV_C_P_GETVOUCHER_REQ = 0x15C0;//获取优惠券
	public static final short EV_C_P_ADDEXHELP_REQ = 0x15C4;//添加券帮
	public static final short EV_C_P_GETEXHELP_REQ = 0x15C3;//获得券帮
	public static final short EV_C_P_UPLOADFILE_REQ = 0x15C6;//上传文件
	public static final short EV_C_P_DELETEMSG_IND = 0x15C7;
	public static final short EV_C_P_SHOWCAR_REQ = 0x1586;
	public static final short EV_C_P_HASREADMSG_IND = 0x15BC;//设置消息状态
	public static final short EV_C_P_GETCASHOUT_REQ = 0x15AE;//查询申请提现信息
	public static final short EV_C_P_GETMYACCOUNT_REQ = 0x15AF;
	public static final short EV_C_P_DELETEDONGJIE_REQ = 0x15B0;
	public static final short EV_C_P_GETNEEDDATA_REQ = 0x15AC;
	public static final short EV_C_P_MAKEBB_REQ = 0x15A8;
	/**
	 * 0x15A3 (5539) is last only in declaration order. Since the block isn't sorted, check any new
	 * code against every value in both blocks.
	 */
	public static final short EV_C_P_GETTLPAYID_REQ = 0x15A3;
	
	
	
//APPserver与系统接口消息定义=================================================end
}
