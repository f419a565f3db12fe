/*
 * Resets app-wide state held in static fields of AM and GV. InitMyData replaces the current user's
 * profile, praise and wallet records, car record and the per-user lists and maps with blank
 * objects. initDbData replaces eleven shared reference containers with empty ones. dbDataIsEmpty
 * reports whether any of ten of those maps has no entries, so a caller can tell whether that data
 * still has to be loaded. Because dbDataIsEmpty calls size() on each map, those fields must
 * already be assigned, for example by initDbData, or it throws NullPointerException.
 */
package cn.com.alvatec.www.alvatec_c.global;

import cn.com.alvatec.www.alvatec_c.myinterface.HC_T;
import cn.com.alvatec.www.alvatec_c.myinterface.MYCAR_T;
import cn.com.alvatec.www.alvatec_c.myinterface.PRA_T;
import cn.com.alvatec.www.alvatec_c.myinterface.SALE_T;
import cn.com.alvatec.www.alvatec_c.myinterface.USER_T;
import cn.com.alvatec.www.alvatec_c.myinterface.WALLET_T;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Vector;

public class INIT {
 

	/**
	 * 初始化系统信息
	 */
	public static void InitMyData() {
		
		GV.isGetAllMsg = false;
		// A new USER_T replaces the old object rather than being edited in place, so any code
		// still holding the previous reference keeps seeing the old values.
		AM.user_t = new USER_T();
		AM.user_t.tel = "";
		AM.user_t.iden = "";
		AM.user_t.bird = "";
		AM.user_t.sex = 1;
		// The user type is copied from GV.UTYPE rather than set to a fixed value, so it follows
		// whatever GV holds at reset time.
		AM.user_t.utype = GV.UTYPE;
		AM.user_t.vip = 0;
		AM.user_t.state = 0;
		AM.user_t.valid = 1;
		AM.user_t.picidx = 0;
		AM.user_t.phone = "";
		AM.user_t.pass = "";
		AM.user_t.name = "";
		AM.user_t.shopname = "";
		AM.user_t.cityid = "";
		AM.user_t.addr = "";
		AM.user_t.headPicName = "";
		AM.user_t.id = "";
		AM.user_t.sign = 0;
		AM.user_t.metal = 0;

		AM.mypraise = new PRA_T();
		// The id is copied after user_t.id has been set to "", so it starts empty. Strings are
		// immutable, so a later change to user_t.id does not reach this copy.
		AM.mypraise.id = AM.user_t.id;
		AM.mypraise.cargo = 0;
		AM.mypraise.price = 0;
		AM.mypraise.att = 0;
		AM.mypraise.eff = 0;
		AM.mypraise.count = 0;
		AM.mypraise.search = 0;
		AM.mypraise.order = 0;
		AM.mypraise.strike = 0;
		AM.mypraise.bre = 0;
		AM.mypraise.good = 0;
		AM.mypraise.normal = 0;
		AM.mypraise.bad = 0;

		AM.mywallet = new WALLET_T();
		// This id likewise starts empty and has to be set separately from user_t.id.
		AM.mywallet.id = AM.user_t.id;
		AM.mywallet.sum = 0;
		AM.mywallet.validm = 0;
		// riskp is the only wallet amount not reset to 0; it starts at 100.
		AM.mywallet.riskp = 100;
		AM.mywallet.selfm = 0;
		AM.mycar_t = new MYCAR_T();


		AM.mycar_t.id = "";
		AM.mycar_t.pretime = 3;
		AM.mycar_t.typenum = 0;
		
		// myhc_t is the one object reused across resets. Its existing ect and his vectors are
		// emptied in place, so holders of those vectors see them empty. A vector that is null
		// stays null. Only when myhc_t itself is null are a new HC_T and two empty vectors
		// created.
		if (AM.myhc_t != null) {
			if (AM.myhc_t.ect != null) AM.myhc_t.ect.clear();
			if (AM.myhc_t.his != null) AM.myhc_t.his.clear();
		} else {
			AM.myhc_t = new HC_T();
			AM.myhc_t.ect = new Vector<>();
			AM.myhc_t.his = new Vector<>();
		}
		
		AM.mycar_t.TP_map = new LinkedHashMap<>();

		// The LinkedHashMap fields iterate in insertion order; the HashMap fields such as user_map
		// have no defined order.
		AM.order_map = new LinkedHashMap<>();
		AM.user_map = new HashMap<>();



		AM.sale_vec = new Vector<>();

		AM.mymsg_list = new ArrayList<>();

		AM.myyue_list = new ArrayList<>();
		
		AM.mybrand_map = new LinkedHashMap<>();
		
		AM.myseries_map = new LinkedHashMap<>();
		
		AM.mytype_map = new LinkedHashMap<>();
		
		AM.praise_map = new HashMap<>();
		
		AM.service_map = new HashMap<>();
		
		AM.teMaiList = new ArrayList<>();
		
		AM.messageList = new ArrayList<>();
		
		
		AM.reSouList = new ArrayList<>();
		
		AM.jiangJiaList = new ArrayList<>();
		
		
		AM.heroList = new ArrayList<>();
		
		
		AM.dealList = new ArrayList<>();
		
		AM.cashOutRecordList = new ArrayList<>();
		
		AM.bankInfoList = new ArrayList<>();
		
		AM.teMaiList = new ArrayList<>();
		
		AM.dayTeTui = new SALE_T();
		
		AM.consum_list = new ArrayList<>();
		
		AM.myyuecc_map = new LinkedHashMap<>();
		
		AM.teYueSet = new HashSet<>();
		
		AM.quanList = new ArrayList<>();
		
		AM.helpList = new ArrayList<>();
		
		AM.allResPool = new ArrayList<>();
		
		AM.userResPool = new ArrayList<>();
		
		AM.inputCache = new HashMap<>();
		
	}

	/**
	 * 初始化数据
	 */
	public static void initDbData() {
		// After this runs, dbDataIsEmpty returns true until each of the ten maps it checks holds
		// at least one entry. data_vec is not among the checked containers.
		AM.city_map = new LinkedHashMap<>();
		AM.province_map = new LinkedHashMap<>();
		AM.district_map = new LinkedHashMap<>();
		AM.brand_map = new LinkedHashMap<>();
		AM.series_map = new LinkedHashMap<>();
		AM.type_map = new LinkedHashMap<>();
		AM.maincity_map = new LinkedHashMap<>();
		AM.maind_map = new LinkedHashMap<>();
		AM.mainp_map = new LinkedHashMap<>();
		AM.outColor_map = new LinkedHashMap<>();
		AM.data_vec = new Vector<>();
	}

	/**
	 * True as soon as one map is empty. For example, if all are filled except outColor_map, the
	 * result is true.
	 */
	public static boolean dbDataIsEmpty() {
		return AM.brand_map.size() == 0 || AM.city_map.size() == 0
				|| AM.district_map.size() == 0
				|| AM.province_map.size() == 0
				|| AM.maincity_map.size() == 0
				|| AM.maind_map.size() == 0
				|| AM.mainp_map.size() == 0
				|| AM.outColor_map.size() == 0
				|| AM.type_map.size() == 0
				|| AM.series_map.size() == 0;
	}
}
