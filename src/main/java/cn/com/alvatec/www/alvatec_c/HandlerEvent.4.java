package cn.com.alvatec.www.alvatec_c;

import android.content.Intent;
import cn.com.alvatec.www.alvatec_c.domain.BankInfo;
import cn.com.alvatec.www.alvatec_c.domain.CashOutRecord;
import cn.com.alvatec.www.alvatec_c.domain.ChenJiaoBang;
import cn.com.alvatec.www.alvatec_c.domain.DealBang;
import cn.com.alvatec.www.alvatec_c.domain.JiangJiaBang;
import cn.com.alvatec.www.alvatec_c.domain.MyMessage;
import cn.com.alvatec.www.alvatec_c.domain.ReSouBang;
import cn.com.alvatec.www.alvatec_c.global.AM;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.global.TRACE;
import cn.com.alvatec.www.alvatec_c.myinterface.MSG_H;
import cn.com.alvatec.www.alvatec_c.myinterface.PRA_T;
import cn.com.alvatec.www.alvatec_c.myinterface.USER_T;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 处理接收到的命令
 */
public class HandlerEvent {

	protected void msg_getuserinfo2(MSG_H msg_h, ByteBuffer buf) throws IOException, InterruptedException {

		// Parses an int count followed by that many user-plus-praise records, stores each in the
		// AM maps, then broadcasts seacherInfo. Only buf is parsed, but msg_h must also be
		// non-null.
		if (null == msg_h || null == buf) {
			TRACE.S(0, "msg_getuserinfo2()\u5165\u53c2\u6709null");
			return;
		}

		// Each user record is a fixed 490 bytes: 427 bytes of user fields (realPhone included)
		// plus 63 bytes of praise data (a 15-byte id and twelve 4-byte ints). A usercount of 2
		// therefore needs 980 bytes after this int.
		int usercount = buf.getInt();

		byte[] by = null;
		for (int index = 0; index < usercount; index++) {
			USER_T t = new USER_T();
			by = new byte[11];
			buf.get(by, 0, by.length);
			// Fields are fixed-width, and trim() strips the padding because it removes leading and
			// trailing characters up to U+0020, NUL included. Human-readable text (name, shop
			// name, address, intro) is decoded as GBK; codes and ids are decoded as UTF-8.
			t.phone = new String(by, "utf-8").trim();
			by = new byte[12];
			buf.get(by, 0, by.length);
			t.tel = new String(by, "utf-8").trim();
			by = new byte[18];
			buf.get(by, 0, by.length);
			t.iden = new String(by, "utf-8").trim();
			by = new byte[10];
			buf.get(by, 0, by.length);
			t.bird = new String(by, "utf-8").trim();
			t.sex = buf.get();
			t.utype = buf.get();
			t.sign = buf.get();
			t.vip = buf.get();
			t.picidx = buf.get();
			t.state = buf.get();
			t.valid = buf.get();
			by = new byte[15];
			buf.get(by, 0, by.length);
			t.id = new String(by, "utf-8").trim();
			by = new byte[6];
			buf.get(by, 0, by.length);
			t.pass = new String(by, "utf-8").trim();
			by = new byte[20];
			buf.get(by, 0, by.length);
			t.name = new String(by, "GBK").trim();
			by = new byte[50];
			buf.get(by, 0, by.length);
			t.shopname = new String(by, "GBK").trim();
			by = new byte[6];
			buf.get(by, 0, by.length);
			t.cityid = new String(by, "utf-8").trim();
			by = new byte[100];
			buf.get(by, 0, by.length);
			t.addr = new String(by, "GBK").trim();
			by = new byte[30];
			buf.get(by, 0, by.length);
			t.headPicName = new String(by, "utf-8").trim();
			by = new byte[10];
			buf.get(by, 0, by.length);
			t.regtime = new String(by, "utf-8").trim();
			by = new byte[20];
			buf.get(by, 0, by.length);
			t.regip = new String(by, "utf-8").trim();
			by = new byte[100];
			buf.get(by, 0, by.length);
			t.intro = new String(by, "GBK").trim();
			t.metal = buf.get();
			by = new byte[11];
			buf.get(by, 0, by.length);
			t.realPhone = new String(by, "utf-8").trim();
			
			PRA_T pra = new PRA_T();
			by = new byte[15];
			buf.get(by, 0, by.length);
			pra.id = new String(by, "utf-8").trim();
			pra.cargo = buf.getInt();
			pra.price = buf.getInt();
			pra.att = buf.getInt();
			pra.eff = buf.getInt();
			pra.search = buf.getInt();
			pra.order = buf.getInt();
			pra.strike = buf.getInt();
			pra.bre = buf.getInt();
			pra.good = buf.getInt();
			pra.normal = buf.getInt();
			pra.bad = buf.getInt();
			pra.count = buf.getInt();
			
			// The maps are created on first use. Entries are keyed by t.id, so a repeated id
			// replaces the earlier entry.
			if(null == AM.user_map) AM.user_map = new HashMap<String,USER_T>();
			if(null == AM.praise_map) AM.praise_map = new HashMap<String,PRA_T>();
			
			// Only the record whose phone equals GV.MYPHONE becomes AM.user_t, and only while
			// GV.WHO is not 1. With WHO 1, the own record just lands in the maps like any other.
			if (t.phone.equals(GV.MYPHONE) && 1 != GV.WHO) {
				AM.user_t = t;
				AM.mypraise = pra;
				AM.user_map.put(t.id, t);
				AM.praise_map.put(t.id, pra);
				// 通过广播将数据传回
				Intent intent_order = new Intent();
				intent_order.setAction("alvatec_c_broadcast");
				intent_order.putExtra("myInfo", true);
				sendLB(intent_order);

			} else {
				AM.user_map.put(t.id, t);
				AM.praise_map.put(t.id, pra);
				if (1 != GV.WHO) {
					// WHO is reset to 0 right after the broadcast, so in one batch only the first
					// non-own record triggers orderDetail or getKefu.
					if (3 == GV.WHO) {
						Intent intent = new Intent();
						intent.setAction("alvatec_c_broadcast");
						intent.putExtra("orderDetail", true);
						sendLB(intent);
						GV.WHO = 0;
					} else if (4 == GV.WHO) {
						// The chat partner becomes the id of that first non-own record.
						GV.CHATYOUID = t.id;
						Intent intent = new Intent();
						intent.setAction("alvatec_c_broadcast");
						intent.putExtra("getKefu", true);
						sendLB(intent);
						GV.WHO = 0;
					}

				}
			}
		}
		// 通过广播将数据传回
		Intent intent_order = new Intent();
		// Sent after the loop in every case, including when usercount is 0.
		intent_order.setAction("alvatec_c_broadcast");
		intent_order.putExtra("seacherInfo", true);
		sendLB(intent_order);
	}
	
	protected void msg_getuserinfo3(MSG_H msg_h, ByteBuffer buf) throws IOException, InterruptedException {

		if (null == msg_h || null == buf) {
			TRACE.S(0, "msg_getuserinfo2()\u5165\u53c2\u6709null");
			return;
		}

		// Same layout as msg_getuserinfo2 but without the 11-byte realPhone, so each record is 479
		// bytes and realPhone stays unset.
		int usercount = buf.getInt();

		byte[] by = null;
		for (int index = 0; index < usercount; index++) {
			USER_T t = new USER_T();
			by = new byte[11];
			buf.get(by, 0, by.length);
			t.phone = new String(by, "utf-8").trim();
			by = new byte[12];
			buf.get(by, 0, by.length);
			t.tel = new String(by, "utf-8").trim();
			by = new byte[18];
			buf.get(by, 0, by.length);
			t.iden = new String(by, "utf-8").trim();
			by = new byte[10];
			buf.get(by, 0, by.length);
			t.bird = new String(by, "utf-8").trim();
			t.sex = buf.get();
			t.utype = buf.get();
			t.sign = buf.get();
			t.vip = buf.get();
			t.picidx = buf.get();
			t.state = buf.get();
			t.valid = buf.get();
			by = new byte[15];
			buf.get(by, 0, by.length);
			t.id = new String(by, "utf-8").trim();
			by = new byte[6];
			buf.get(by, 0, by.length);
			t.pass = new String(by, "utf-8").trim();
			by = new byte[20];
			buf.get(by, 0, by.length);
			t.name = new String(by, "GBK").trim();
			by = new byte[50];
			buf.get(by, 0, by.length);
			t.shopname = new String(by, "GBK").trim();
			by = new byte[6];
			buf.get(by, 0, by.length);
			t.cityid = new String(by, "utf-8").trim();
			by = new byte[100];
			buf.get(by, 0, by.length);
			t.addr = new String(by, "GBK").trim();
			by = new byte[30];
			buf.get(by, 0, by.length);
			t.headPicName = new String(by, "utf-8").trim();
			by = new byte[10];
			buf.get(by, 0, by.length);
			t.regtime = new String(by, "utf-8").trim();
			by = new byte[20];
			buf.get(by, 0, by.length);
			t.regip = new String(by, "utf-8").trim();
			by = new byte[100];
			buf.get(by, 0, by.length);
			t.intro = new String(by, "GBK").trim();
			t.metal = buf.get();
			
			PRA_T pra = new PRA_T();
			by = new byte[15];
			buf.get(by, 0, by.length);
			pra.id = new String(by, "utf-8").trim();
			pra.cargo = buf.getInt();
			pra.price = buf.getInt();
			pra.att = buf.getInt();
			pra.eff = buf.getInt();
			pra.search = buf.getInt();
			pra.order = buf.getInt();
			pra.strike = buf.getInt();
			pra.bre = buf.getInt();
			pra.good = buf.getInt();
			pra.normal = buf.getInt();
			pra.bad = buf.getInt();
			pra.count = buf.getInt();
			
			if(null == AM.user_map) AM.user_map = new HashMap<String,USER_T>();
			if(null == AM.praise_map) AM.praise_map = new HashMap<String,PRA_T>();
			
			if (t.phone.equals(GV.MYPHONE) && 1 != GV.WHO) {
				AM.user_t = t;
				AM.mypraise = pra;
				AM.user_map.put(t.id, t);
				AM.praise_map.put(t.id, pra);
				// 通过广播将数据传回
				Intent intent_order = new Intent();
				intent_order.setAction("alvatec_c_broadcast");
				intent_order.putExtra("myInfo", true);
				sendLB(intent_order);

			} else {
				AM.user_map.put(t.id, t);
				AM.praise_map.put(t.id, pra);
				if (1 != GV.WHO) {
					if (3 == GV.WHO) {
						Intent intent = new Intent();
						intent.setAction("alvatec_c_broadcast");
						intent.putExtra("orderDetail", true);
						sendLB(intent);
						GV.WHO = 0;
					} else if (4 == GV.WHO) {
						GV.CHATYOUID = t.id;
						Intent intent = new Intent();
						intent.setAction("alvatec_c_broadcast");
						intent.putExtra("getKefu", true);
						sendLB(intent);
						GV.WHO = 0;
					}

				}
			}
		}
		// 通过广播将数据传回
		Intent intent_order = new Intent();
		// Sent after the loop in every case, including when usercount is 0.
		intent_order.setAction("alvatec_c_broadcast");
		intent_order.putExtra("seacherInfo", true);
		sendLB(intent_order);
	}

	/**
	 * 获取银行卡信息返回函数
	 */
	private void msg_getBankInfo(MSG_H msg_h, ByteBuffer buf) throws UnsupportedEncodingException {
		// Parses back-to-back bank records until the buffer limit and replaces AM.bankInfoList
		// with them.
		if (null == msg_h || null == buf) {
			TRACE.S(0, "msg_getBankInfo()\u5165\u53c2\u6709null");
			return;
		}

		// Cleared first so the list holds only this reply. An empty payload leaves it empty and
		// still broadcasts.
		if (null == AM.bankInfoList) {
			AM.bankInfoList = new ArrayList<BankInfo>();
		} else {
			AM.bankInfoList.clear();
		}

		// Records are 171 bytes (15+60+25+60+11). The payload length must be a multiple of 171, or
		// the last get throws BufferUnderflowException.
		while (buf.position() < buf.limit()) {
			BankInfo bankInfo = new BankInfo();

			byte[] by = new byte[15];
			buf.get(by, 0, by.length);
			bankInfo.userId = new String(by, "utf-8").trim();
			by = new byte[60];
			buf.get(by, 0, by.length);
			bankInfo.cardName = new String(by, "GBK").trim();
			by = new byte[25];
			buf.get(by, 0, by.length);
			bankInfo.account = new String(by, "utf-8").trim();
			by = new byte[60];
			buf.get(by, 0, by.length);
			bankInfo.bankName = new String(by, "GBK").trim();
			by = new byte[11];
			buf.get(by, 0, by.length);
			bankInfo.cardPhone = new String(by, "utf-8").trim();

			AM.bankInfoList.add(bankInfo);

		}
		// 通过广播将数据传回
		Intent intent = new Intent();
		intent.setAction("alvatec_c_broadcast");
		intent.putExtra("bankInfo", true);
		sendLB(intent);
	}

	/**
	 * 保存提现信息返回函数
	 */
	private void msg_getCashOutUpdate(MSG_H msg_h, ByteBuffer buf) throws UnsupportedEncodingException {
		if (null == msg_h || null == buf) {
			TRACE.S(0, "msg_getCashOutUpdate()\u5165\u53c2\u6709null");
			return;
		}

		// The result is put as a byte extra, so receivers must read it with getByteExtra.
		byte result = buf.get();
		// 通过广播将数据传回
		Intent intent = new Intent();
		intent.setAction("alvatec_c_broadcast");
		intent.putExtra("CashOutUpdate", result);
		sendLB(intent);
	}

	/**
	 * 提现记录返回函数
	 */
	private void msg_getCashOutRecord(MSG_H msg_h, ByteBuffer buf) throws UnsupportedEncodingException {
		if (null == msg_h || null == buf) {
			TRACE.S(0, "msg_getCashOutRecord()\u5165\u53c2\u6709null");
			return;
		}

		// Cleared first so the list holds only this reply. An empty payload leaves it empty and
		// still broadcasts.
		if (null == AM.cashOutRecordList) {
			AM.cashOutRecordList = new ArrayList<CashOutRecord>();
		} else {
			AM.cashOutRecordList.clear();
		}

		// Records are 235 bytes each (15+11+20+4+4+60+25+60+11+1+23+1). The trailing status byte
		// goes through setState.
		while (buf.position() < buf.limit()) {
			CashOutRecord cashOutRecord = new CashOutRecord();

			byte[] by = null;
			by = new byte[15];
			buf.get(by, 0, by.length);
			cashOutRecord.userId = new String(by, "utf-8").trim();
			by = new byte[11];
			buf.get(by, 0, by.length);
			cashOutRecord.phone = new String(by, "utf-8").trim();
			by = new byte[20];
			buf.get(by, 0, by.length);
			cashOutRecord.name = new String(by, "GBK").trim();
			cashOutRecord.cash = buf.getInt();
			cashOutRecord.trueCash = buf.getInt();
			by = new byte[60];
			buf.get(by, 0, by.length);
			cashOutRecord.cardName = new String(by, "GBK").trim();
			by = new byte[25];
			buf.get(by, 0, by.length);
			cashOutRecord.account = new String(by, "utf-8").trim();
			by = new byte[60];
			buf.get(by, 0, by.length);
			cashOutRecord.bankName = new String(by, "GBK").trim();
			by = new byte[11];
			buf.get(by, 0, by.length);
			cashOutRecord.cardPhone = new String(by, "utf-8").trim();
			cashOutRecord.soure = buf.get();
			by = new byte[23];
			buf.get(by, 0, by.length);
			cashOutRecord.time = new String(by, "utf-8").trim();
			cashOutRecord.setState(buf.get());

			TRACE.S(2, cashOutRecord.toString());
			AM.cashOutRecordList.add(cashOutRecord);
		}
		// 通过广播将数据传回
		Intent intent = new Intent();
		intent.setAction("alvatec_c_broadcast");
		intent.putExtra("CashOutRecord", true);
		sendLB(intent);
	}

	/**
	 * 申请提现返回函数
	 */
	private void msg_getCashOutApply(MSG_H msg_h, ByteBuffer buf) throws UnsupportedEncodingException {
		if (null == msg_h || null == buf) {
			TRACE.S(0, "msg_getCashOut()\u5165\u53c2\u6709null");
			return;
		}

		// The result is put as a byte extra, so receivers must read it with getByteExtra.
		byte result = buf.get();
		// 通过广播将数据传回
		Intent intent = new Intent();
		intent.setAction("alvatec_c_broadcast");
		intent.putExtra("CashOutApply", result);
		sendLB(intent);
	}

	/**
	 * 成交榜返回函数
	 */
	private void msg_getHero(MSG_H msg_h, ByteBuffer buf) throws UnsupportedEncodingException {
		if (null == msg_h || null == buf) {
			TRACE.S(0, "msg_getHero()\u5165\u53c2\u6709null");
			return;
		}

		if (null != AM.heroList) {
			AM.heroList.clear();
		} else {
			AM.heroList = new ArrayList<ChenJiaoBang>();
		}

		// The count is one signed byte, so at most 127 entries are read per reply. Each entry is
		// 47 bytes (15+20+6+4+1+1).
		byte count = buf.get();
		byte[] by = null;

		for (int i = 0; i < count; i++) {
			ChenJiaoBang chenJiaoBang = new ChenJiaoBang();

			by = new byte[15];
			buf.get(by, 0, by.length);
			chenJiaoBang.userId = new String(by, "utf-8").trim();
			by = new byte[20];
			buf.get(by, 0, by.length);
			chenJiaoBang.name = new String(by, "GBK").trim();
			by = new byte[6];
			buf.get(by, 0, by.length);
			chenJiaoBang.cityId = new String(by, "utf-8").trim();
			chenJiaoBang.count = buf.getInt();
			chenJiaoBang.head = buf.get();
			chenJiaoBang.userType = buf.get();

			AM.heroList.add(chenJiaoBang);
		}

		// 通过广播将数据传回
		Intent intent = new Intent();
		intent.setAction("alvatec_c_broadcast");
		intent.putExtra("heroBang", true);
		sendLB(intent);
	}

	/**
	 * 降价榜返回函数
	 */
	private void msg_getJiangJia(MSG_H msg_h, ByteBuffer buf) throws UnsupportedEncodingException {
		if (null == msg_h || null == buf) {
			TRACE.S(0, "msg_getJiangJia()\u5165\u53c2\u6709null");
			return;
		}

		if (null != AM.jiangJiaList) {
			AM.jiangJiaList.clear();
		} else {
			AM.jiangJiaList = new ArrayList<JiangJiaBang>();
		}

		// The count is one signed byte. Each entry is 29 bytes: a 9-byte car id and a 20-byte
		// price text.
		byte count = buf.get();
		byte[] by = null;

		for (int i = 0; i < count; i++) {
			JiangJiaBang jiangJiaBang = new JiangJiaBang();

			by = new byte[9];
			buf.get(by, 0, by.length);
			jiangJiaBang.carId = new String(by, "utf-8").trim();
			by = new byte[20];
			buf.get(by, 0, by.length);
			jiangJiaBang.salep = new String(by, "utf-8").trim();

			AM.jiangJiaList.add(jiangJiaBang);
		}

		// 通过广播将数据传回
		Intent intent = new Intent();
		intent.setAction("alvatec_c_broadcast");
		intent.putExtra("jiangJiaBang", true);
		sendLB(intent);
	}

	/**
	 * 热搜榜返回函数
	 */
	private void msg_getReSou(MSG_H msg_h, ByteBuffer buf) throws UnsupportedEncodingException {
		if (null == msg_h || null == buf) {
			TRACE.S(0, "msg_getReSou()\u5165\u53c2\u6709null");
			return;
		}

		if (null != AM.reSouList) {
			AM.reSouList.clear();
		} else {
			AM.reSouList = new ArrayList<ReSouBang>();
		}

		// The count is one signed byte. Each entry is 13 bytes: a 9-byte car id and a 4-byte
		// count.
		byte count = buf.get();
		byte[] by = null;

		for (int i = 0; i < count; i++) {
			ReSouBang reSouBang = new ReSouBang();

			by = new byte[9];
			buf.get(by, 0, by.length);
			reSouBang.carId = new String(by, "utf-8").trim();
			reSouBang.count = buf.getInt();

			AM.reSouList.add(reSouBang);
		}

		// 通过广播将数据传回
		Intent intent = new Intent();
		intent.setAction("alvatec_c_broadcast");
		intent.putExtra("resouBang", true);
		sendLB(intent);
	}

	/**
	 * 交易榜返回函数
	 */
	private void msg_getDeal(MSG_H msg_h, ByteBuffer buf) throws UnsupportedEncodingException {
		if (null == msg_h || null == buf) {
			TRACE.S(0, "msg_getDeal()\u5165\u53c2\u6709null");
			return;
		}

		if (null != AM.dealList) {
			AM.dealList.clear();
		} else {
			AM.dealList = new ArrayList<DealBang>();
		}

		// The count is one signed byte. Each entry is 13 bytes: a 9-byte car id and a 4-byte
		// count.
		byte count = buf.get();
		byte[] by = null;

		for (int i = 0; i < count; i++) {
			DealBang dealBang = new DealBang();

			by = new byte[9];
			buf.get(by, 0, by.length);
			dealBang.carId = new String(by, "utf-8").trim();
			dealBang.count = buf.getInt();

			AM.dealList.add(dealBang);
		}

		// 通过广播将数据传回
		Intent intent = new Intent();
		intent.setAction("alvatec_c_broadcast");
		intent.putExtra("dealBang", true);
		sendLB(intent);
	}

	/**
	 * 评论返回函数
	 */
	private void msg_getMakeBb(MSG_H msg_h, ByteBuffer buf) {
		if (null == msg_h || null == buf) {
			TRACE.S(0, "msg_getMakeBb()\u5165\u53c2\u6709null");
			return;
		}

		// The result is put as a byte extra, so receivers must read it with getByteExtra.
		byte result = buf.get();
		// 通过广播将数据传回
		Intent intent = new Intent();
		intent.setAction("alvatec_c_broadcast");
		intent.putExtra("makeBb", result);
		sendLB(intent);
	}

	/**
	 * 删除留言返回函数
	 */
	private void msg_getDeleteMessage(MSG_H msg_h, ByteBuffer buf) throws UnsupportedEncodingException {
		if (null == msg_h || null == buf) {
			TRACE.S(0, "msg_getDeleteMessage()\u5165\u53c2\u6709null");
			return;
		}

		// The result is put as a byte extra, so receivers must read it with getByteExtra.
		byte result = buf.get();
		// 通过广播将数据传回
		Intent intent = new Intent();
		intent.setAction("alvatec_c_broadcast");
		intent.putExtra("deleteMessageResult", result);
		sendLB(intent);

	}

	/**
	 * 新增留言返回函数
	 */
	private void msg_getAddMessage(MSG_H msg_h, ByteBuffer buf) throws UnsupportedEncodingException {
		if (null == msg_h || null == buf) {
			TRACE.S(0, "msg_getAddMessage()\u5165\u53c2\u6709null");
			return;
		}

		// The result is put as a byte extra, so receivers must read it with getByteExtra.
		byte result = buf.get();
		// 通过广播将数据传回
		Intent intent = new Intent();
		intent.setAction("alvatec_c_broadcast");
		intent.putExtra("addMessage", result);
		sendLB(intent);
	}

	/**
	 * 留言返回函数
	 */
	private void msg_getMessage(MSG_H msg_h, ByteBuffer buf) throws UnsupportedEncodingException {
		if (null == msg_h || null == buf) {
			TRACE.S(0, "msg_getMessage()\u5165\u53c2\u6709null");
			return;
		}

		if (null != AM.messageList) {
			AM.messageList.clear();
		} else {
			AM.messageList = new ArrayList<MyMessage>();
		}
		// Records are variable-length: 99 fixed bytes, an optional 15-byte id, a 4-byte text
		// length, the text, a 4-byte like count and 15 bytes per like. With no id, a 10-byte text
		// and 2 likes, a record takes 99+4+10+4+30 = 147 bytes.
		while (buf.position() < buf.limit()) {

			MyMessage m = new MyMessage();
			// Created before parsing, so a record with no likes still has an empty, non-null list.
			m.zanUserList = new ArrayList<String>();
			m.type = buf.get();
			m.state = buf.get();
			m.dingCash = buf.getInt();
			byte[] by = new byte[20];
			buf.get(by, 0, by.length);
			m.name = new String(by, "GBK").trim();
			by = new byte[50];
			buf.get(by, 0, by.length);
			m.shopName = new String(by, "GBK").trim();
			by = new byte[23];
			buf.get(by, 0, by.length);
			m.time = new String(by, "utf-8").trim();
			// the sender id is only present for these user types
			if ((1 == AM.user_t.utype && 4 == AM.user_t.metal) || 2 == AM.user_t.utype) {
				by = new byte[15];
				buf.get(by, 0, by.length);
				m.id = new String(by, "utf-8").trim();
			}
			int msgLength = buf.getInt();
			// A negative length or one longer than the bytes left stops the loop. The half-read
			// record is dropped, earlier records stay in AM.messageList, and the broadcast below
			// still fires.
			if (msgLength < 0 || msgLength > buf.remaining()) {
				TRACE.S(0, "msg_getMessage() msgLength=" + msgLength);
				break;
			}
			by = new byte[msgLength];
			buf.get(by, 0, by.length);
			m.message = new String(by, "GBK").trim();
			m.zanCount = buf.getInt();
			// Reads one 15-byte user id per like.
			for (int i = 0; i < m.zanCount; i++) {
				by = new byte[15];
				buf.get(by, 0, by.length);
				String zanUserId = new String(by, "utf-8").trim();
				m.zanUserList.add(zanUserId);
			}

			AM.messageList.add(m);
		}
		// 通过广播将数据传回
		Intent intent = new Intent();
		intent.setAction("alvatec_c_broadcast");
		intent.putExtra("MyMessageBoard", true);
		sendLB(intent);
	}

}
