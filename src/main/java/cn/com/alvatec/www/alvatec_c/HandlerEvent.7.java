package cn.com.alvatec.www.alvatec_c;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import cn.com.alvatec.www.alvatec_c.global.AM;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.global.TRACE;
import cn.com.alvatec.www.alvatec_c.myinterface.HC_T;
import cn.com.alvatec.www.alvatec_c.myinterface.MSG_H;
import cn.com.alvatec.www.alvatec_c.myinterface.MSG_T;
import cn.com.alvatec.www.alvatec_c.myinterface.MYCAR_T;
import cn.com.alvatec.www.alvatec_c.myinterface.ORDER_T;
import cn.com.alvatec.www.alvatec_c.myinterface.SERVICE_T;
import cn.com.alvatec.www.alvatec_c.myinterface.T_PRICE;
import cn.com.alvatec.www.alvatec_c.myinterface.YUE_T;
import cn.com.alvatec.www.alvatec_c.utils.UserUtils;
import cn.com.alvatec.www.alvatec_c.utils.Utils;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

// Handlers that parse incoming server messages into app state and broadcast the results.
public class HandlerEvent {

	/**
	 * Replaces service_map with the records in this message. Each record is 74 bytes: 16 id, 15
	 * userid, 3 ints, 1 byte, 5 ints, 10 applytime. A trailing partial record throws
	 * BufferUnderflowException.
	 */
	protected void msg_getservice(MSG_H msg, ByteBuffer bb) throws IOException, InterruptedException,
			UnsupportedEncodingException {
		if (msg == null || bb == null) {// 入参有null
			TRACE.S(0, "msg_getservice()入参有null");
			return;
		}
		// Cleared first so entries from an earlier message do not remain.
		if (AM.service_map != null)
			AM.service_map.clear();
		else
			AM.service_map = new HashMap<String, SERVICE_T>();

		while (bb.position() < bb.limit()) {
			SERVICE_T x = new SERVICE_T();

			byte[] by = new byte[16];
			bb.get(by, 0, by.length);
			x.id = new String(by, "utf-8").trim();
			ORDER_T xx = AM.order_map.get(x.id);
			// A service with no matching order is only traced. It is still stored below.
			if (null == xx) {
				TRACE.S(1, "服务订单 " + x.id + " 不存在.");
			}

			by = new byte[15];
			bb.get(by, 0, by.length);
			x.userid = new String(by, "utf-8").trim();

			x.total = bb.getInt();
			x.danbaofei = bb.getInt();
			x.yufukuan = bb.getInt();
			x.per = bb.get();
			x.loan = bb.getInt();
			x.loanfee = bb.getInt();
			x.svrfee = bb.getInt();
			x.transfee = bb.getInt();
			x.totalfee = bb.getInt();

			by = new byte[10];
			bb.get(by, 0, by.length);
			x.applytime = new String(by, "utf-8").trim();

			// These fields are not in the record, so they are set to defaults.
			x.transferidx = 0;
			x.approvetime = "";
			x.state = 0;

			AM.service_map.put(x.id, x);

		}
	}

	protected void msg_updateorderstatesucc(MSG_H msg, ByteBuffer bb) {
		if (msg == null || bb == null) {// 入参有null
			TRACE.S(0, "msg_updateorderstatesucc()入参有null");
			return;
		}
		// A single result byte passed on as is to receivers.
		byte result = bb.get();
		Intent order_intent = new Intent();
		order_intent.setAction("alvatec_c_broadcast");
		order_intent.putExtra("updateOrderResult", result);
		sendLB(order_intent);
	}

	protected void msg_VIPhandlesucc() {
		Intent order_intent = new Intent();
		order_intent.setAction("alvatec_c_broadcast");
		order_intent.putExtra("VIPsucc", "VIP操作成功");
		sendLB(order_intent);
	}

	protected void msg_yuesucc(MSG_H msg, ByteBuffer bb) throws IOException, InterruptedException,
			UnsupportedEncodingException {
		if (msg == null || bb == null) {// 入参有null
			TRACE.S(0, "msg_yuesucc()入参有null");
			return;
		}
		YUE_T yue = new YUE_T();
		// The fields are 14 bytes id, 10 start and 10 end.
		byte[] by = new byte[14];
		bb.get(by, 0, by.length);
		yue.id = new String(by, "utf-8").trim();

		by = new byte[10];
		bb.get(by, 0, by.length);
		yue.start = new String(by, "utf-8").trim();

		by = new byte[10];
		bb.get(by, 0, by.length);
		yue.end = new String(by, "utf-8").trim();

		Intent order_intent = new Intent();
		order_intent.setAction("alvatec_c_broadcast");
		order_intent.putExtra("yuesucc", "订阅操作成功");
		sendLB(order_intent);
	}

	protected void msg_yuesearch(MSG_H msg, ByteBuffer bb) throws IOException, InterruptedException,
			UnsupportedEncodingException {
		if (msg == null || bb == null) {// 入参有null
			TRACE.S(0, "msg_yuesearch()入参有null");
			return;
		}

		if (AM.myyuecc_map != null)
			AM.myyuecc_map.clear();
		else
			AM.myyuecc_map = new LinkedHashMap<String, String>();

		// Records are 29 bytes: 9 typeid, 20 price. The LinkedHashMap keeps server order. A
		// repeated typeid keeps its first position but takes the later price.
		while (bb.position() < bb.limit()) {
			String typeid;
			String price;
			byte[] by = new byte[9];
			bb.get(by, 0, by.length);
			typeid = new String(by, "utf-8").trim();

			by = new byte[20];
			bb.get(by, 0, by.length);
			price = new String(by, "utf-8").trim();

			AM.myyuecc_map.put(typeid, price);
		}

		/* 成功获取我的订阅车辆 */
		Intent order_intent = new Intent();
		order_intent.setAction("alvatec_c_broadcast");
		order_intent.putExtra("myDingYueDetailSuccess", true);
		sendLB(order_intent);
	}

	protected void msg_yuelist(MSG_H msg, ByteBuffer bb) throws IOException, InterruptedException,
			UnsupportedEncodingException {
		if (msg == null || bb == null) {// 入参有null
			TRACE.S(0, "msg_yuelist()入参有null");
			return;
		}

		if (AM.myyue_list != null)
			AM.myyue_list.clear();
		else
			AM.myyue_list = new ArrayList<YUE_T>();

		// Records are 38 bytes: 1 state, 14 id, 3 brandid, 10 start, 10 end.
		while (bb.position() < bb.limit()) {
			YUE_T yue;
			yue = new YUE_T();

			yue.state = bb.get();
			byte[] by = new byte[14];
			bb.get(by, 0, by.length);
			yue.id = new String(by, "utf-8").trim();

			by = new byte[3];
			bb.get(by, 0, by.length);
			yue.brandid = new String(by, "utf-8").trim();

			by = new byte[10];
			bb.get(by, 0, by.length);
			yue.start = new String(by, "utf-8").trim();

			by = new byte[10];
			bb.get(by, 0, by.length);
			yue.end = new String(by, "utf-8").trim();

			AM.myyue_list.add(yue);
		}

		/* 成功获取我的订阅 */
		Intent order_intent = new Intent();
		order_intent.setAction("alvatec_c_broadcast");
		order_intent.putExtra("myDingYueSuccess", true);
		sendLB(order_intent);
	}

	/**
	 * Adds the message to its conversation, then either refreshes the open chat or broadcasts it
	 * and posts a notification.
	 */
	protected void msg_pushmsg(MSG_H msg, ByteBuffer bb) throws IOException, InterruptedException,
			UnsupportedEncodingException {
		// 消息序号 15byte
		// 消息长度 4byte
		// 消息内容(GBK)
		// 消息时间 16byte

		if (msg == null || bb == null) {// 入参有null
			TRACE.S(0, "msg_pushmsg()入参有null");
			return;
		}

		MSG_T mt = new MSG_T();

		byte[] bt = new byte[15];
		bb.get(bt, 0, bt.length);
		mt.yid = new String(bt, "UTF-8").trim();

		// The text length comes from the message. A length past the remaining bytes makes get()
		// throw BufferUnderflowException.
		int len = bb.getInt();
		bt = new byte[len];
		bb.get(bt, 0, bt.length);
		mt.text = new String(bt, "GBK").trim();

		bt = new byte[16];
		bb.get(bt, 0, bt.length);
		mt.time = new String(bt, "UTF-8").trim();

		mt.msgfrom = GV.CHATYOU;
		mt.isNew = 1; // 新消息1
		mt.sPhone = UserUtils.getUserAccountForMap(mt.yid);

		if (null == AM.mymsg_list) {
			// 将会话消息list存于AM中
			AM.mymsg_list = new ArrayList<List<MSG_T>>();
		}

		List<MSG_T> ll = null;
		int i = 0;
		// A conversation is found by the yid of its first message. A new message goes at the end
		// of that conversation.
		for (i = 0; i < AM.mymsg_list.size(); i++) {
			ll = AM.mymsg_list.get(i);
			if (ll.get(0).yid.equals(mt.yid)) {
				ll.add(ll.size(), mt);
				TRACE.S(2, "以前有消息");
				break;
			}
		}
		// Reached when the loop ends without a break, including when the list is empty. New
		// conversations go at index 0.
		if (i == AM.mymsg_list.size() || ll == null) {
			ll = new ArrayList<MSG_T>();
			ll.add(mt);
			AM.mymsg_list.add(0, ll);
			TRACE.S(2, "以前没有此会话消息");
		}

		// 当前{正在聊天的}聊天界面时
		if (GV.chatingPager && ll.get(0).yid.equals(GV.CHATYOUID)) {
			TRACE.S(2, "正在当前聊天界面");
			Intent intent = new Intent();
			intent.setAction("alvatec_c_broadcast");
			intent.putExtra("thisSessionMsg", true);
			sendLB(intent);
			return;
		}

		// When GV.WHO is 4, nothing is broadcast and no notification is posted.
		if (GV.WHO == 4) {
			TRACE.S(2, "主动联系客服的");
			return;
		}

		/* 成功获取消息 */
		Intent order_intent = new Intent();
		order_intent.setAction("alvatec_c_broadcast");
		order_intent.putExtra("pushMessage", mt.yid);
		sendLB(order_intent);

		/* 系统消息 */
		if ("999999999999999".equals(mt.yid)) {
			Intent order_intent2 = new Intent();
			order_intent2.putExtra("systemMessage", mt.text);
			sendLB(order_intent2);
		}

		String nameForNotify = UserUtils.getUserNameForMap(mt.yid, "新的消息");
		String msgForNotify = mt.text;
		notifyMsg(mt.yid, nameForNotify, msgForNotify);
	}

	/**
	 * Builds a high-priority notification for one chat. Ids of 15 characters get their own
	 * notification slot; every other id shares slot 0, so a newer one replaces the older.
	 */
	private void notifyMsg(String id, String from, String msg) {
		// A 16-character text wrapped in "[％" and "％]" is shown as "[图片]" rather than as its raw
		// text.
		if (msg.length() == 16 && msg.contains("[％") && msg.contains("％]"))
			msg = "[图片]";
		int notifyId = 0;
		if (id != null) {
			// Uses the last 8 characters as the id, e.g. "123456789012345" gives 89012345. Eight
			// digits always fit in an int, but a non-digit there makes parseInt throw
			// NumberFormatException.
			if (id.length() == 15) {
				String nnn = id.substring(id.length() - 8, id.length());
				notifyId = Integer.parseInt(nnn);
			}
		}

		Intent intent = new Intent();
		intent.setAction("cn.com.alvatec.www.alvatec_c.NotifyBroadcast");
		intent.putExtra("chatid", id);

		// The request code is the same per chat, so FLAG_UPDATE_CURRENT replaces that chat's
		// earlier "chatid" extra rather than making a second PendingIntent.
		PendingIntent pendingIntent3 = PendingIntent.getBroadcast(Utils.getContext(), notifyId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		if (MyApplication.notifyManager == null) {
			MyApplication.notifyManager = (NotificationManager) Utils.getContext().getSystemService(
					Context.NOTIFICATION_SERVICE);
		}
		Notification notification = new Notification.Builder(Utils.getContext())
				.setAutoCancel(true)
				// 设置这个标志当用户单击面板就可以让通知将自动取消
				.setTicker(from + ":" + msg)
				// 通知首次出现在通知栏，带上升动画效果的
				.setSmallIcon(R.mipmap.icon_notification)
				.setContentTitle(from)
				// 通知的标题
				.setContentText(msg)
				// 通知的内容.
				.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
				// 默认声音和震动
				.setLights(0xff00, 500, 1000).setPriority(Notification.PRIORITY_HIGH)
				.setContentIntent(pendingIntent3)
				.build();
		MyApplication.notifyManager.notify(notifyId, notification);
	}

	protected void msg_yuesearchfail() {
		Intent order_intent = new Intent();
		order_intent.setAction("alvatec_c_broadcast");
		order_intent.putExtra("yuesearchfail", "过期");
		sendLB(order_intent);
	}

	protected void msg_loanrspmsg() {
		Intent order_intent = new Intent();
		order_intent.setAction("alvatec_c_broadcast");
		order_intent.putExtra("loanrsp", "支付服务发送成功");
		sendLB(order_intent);
	}

	/**
	 * Resets mycar_t and the three "my" maps before parsing. An empty message therefore still
	 * broadcasts success with empty data.
	 */
	protected void msg_gethiscarmsg(MSG_H msg, ByteBuffer bb) throws IOException, InterruptedException,
			UnsupportedEncodingException {
		if (msg == null || bb == null) {// 入参有null
			TRACE.S(0, "msg_gethiscarmsg()入参有null");
			return;
		}

		Intent intent = new Intent();
		intent.setAction("alvatec_c_broadcast");
		intent.putExtra("getHisCarSuccess", true);

		MYCAR_T m = new MYCAR_T();
		m.id = "";
		m.pretime = 0;
		m.typenum = 0;
		m.TP_map = new LinkedHashMap<String, T_PRICE>();
		AM.mycar_t = m;

		if (AM.mybrand_map != null)
			AM.mybrand_map.clear();
		else
			AM.mybrand_map = new LinkedHashMap<>();

		if (AM.myseries_map != null)
			AM.myseries_map.clear();
		else
			AM.myseries_map = new LinkedHashMap<>();

		if (AM.mytype_map != null)
			AM.mytype_map.clear();
		else
			AM.mytype_map = new LinkedHashMap<>();

		if (msg.len == 0) {
			sendLB(intent);
			return;
		}

		// The header is 19 bytes: 2 pretime, 2 typenum, 15 id. Each entry is 9 typeid, 20 salep, 1
		// note flag, then an int length and GBK text only when the flag is 1, then 1 show and 1
		// valid.
		m.pretime = bb.getShort();// 2
		m.typenum = bb.getShort();// 2

		byte bt[] = new byte[15];
		bb.get(bt, 0, bt.length);
		m.id = new String(bt, "utf-8").trim();// 15

		for (int i = 0; i < m.typenum; i++) {
			T_PRICE tp = new T_PRICE();

			bt = new byte[9];
			bb.get(bt, 0, bt.length);
			tp.typeid = new String(bt, "utf-8").trim();

			bt = new byte[20];
			bb.get(bt, 0, bt.length);
			tp.salep = new String(bt, "utf-8").trim();

			tp.note = bb.get();// 备注1byte 1 有备注
			if (1 == tp.note) {
				int len = bb.getInt();
				bt = new byte[len];
				bb.get(bt, 0, bt.length);
				tp.noteText = new String(bt, "GBK").trim();
			}

			tp.show = bb.get();// 显示 1byte
			tp.valid = bb.get(); // 1byte

			m.TP_map.put(tp.typeid, tp);

			// The first 3 characters of typeid are the brand key and the first 6 are the series
			// key. A typeid shorter than 6 characters throws StringIndexOutOfBoundsException. Keys
			// missing from the global maps are stored with null values.
			String bid = tp.typeid.substring(0, 3);
			String sid = tp.typeid.substring(0, 6);
			AM.mybrand_map.put(bid, AM.brand_map.get(bid));
			AM.myseries_map.put(sid, AM.series_map.get(sid));
			AM.mytype_map.put(tp.typeid, AM.type_map.get(tp.typeid));
		}

		sendLB(intent);
	}

	/**
	 * Same layout as msg_gethiscarmsg, except each entry ends with a 4-byte allowance. Using the
	 * wrong parser shifts every later field.
	 */
	protected void msg_gethiscarmsg2(MSG_H msg, ByteBuffer bb) throws IOException, InterruptedException,
			UnsupportedEncodingException {
		if (msg == null || bb == null) {// 入参有null
			TRACE.S(0, "msg_gethiscarmsg()入参有null");
			return;
		}

		Intent intent = new Intent();
		intent.setAction("alvatec_c_broadcast");
		intent.putExtra("getHisCarSuccess", true);

		MYCAR_T m = new MYCAR_T();
		m.id = "";
		m.pretime = 0;
		m.typenum = 0;
		m.TP_map = new LinkedHashMap<String, T_PRICE>();
		AM.mycar_t = m;

		if (AM.mybrand_map != null)
			AM.mybrand_map.clear();
		else
			AM.mybrand_map = new LinkedHashMap<>();

		if (AM.myseries_map != null)
			AM.myseries_map.clear();
		else
			AM.myseries_map = new LinkedHashMap<>();

		if (AM.mytype_map != null)
			AM.mytype_map.clear();
		else
			AM.mytype_map = new LinkedHashMap<>();

		if (msg.len == 0) {
			sendLB(intent);
			return;
		}

		m.pretime = bb.getShort();// 2
		m.typenum = bb.getShort();// 2

		byte bt[] = new byte[15];
		bb.get(bt, 0, bt.length);
		m.id = new String(bt, "utf-8").trim();// 15

		for (int i = 0; i < m.typenum; i++) {
			T_PRICE tp = new T_PRICE();

			bt = new byte[9];
			bb.get(bt, 0, bt.length);
			tp.typeid = new String(bt, "utf-8").trim();

			bt = new byte[20];
			bb.get(bt, 0, bt.length);
			tp.salep = new String(bt, "utf-8").trim();

			tp.note = bb.get();// 备注1byte 1 有备注
			if (1 == tp.note) {
				int len = bb.getInt();
				bt = new byte[len];
				bb.get(bt, 0, bt.length);
				tp.noteText = new String(bt, "GBK").trim();
			}

			tp.show = bb.get();// 显示 1byte
			tp.valid = bb.get(); // 1byte
			tp.allowance = bb.getInt();// 4 奖励

			m.TP_map.put(tp.typeid, tp);

			String bid = tp.typeid.substring(0, 3);
			String sid = tp.typeid.substring(0, 6);
			AM.mybrand_map.put(bid, AM.brand_map.get(bid));
			AM.myseries_map.put(sid, AM.series_map.get(sid));
			AM.mytype_map.put(tp.typeid, AM.type_map.get(tp.typeid));
		}

		sendLB(intent);
	}

	protected void msg_getmycollectmsg(MSG_H msg, ByteBuffer bb) throws IOException, InterruptedException,
			UnsupportedEncodingException {
		if (msg == null || bb == null) {// 入参有null
			TRACE.S(0, "msg_getmycollectmsg()入参有null");
			return;
		}

		if (AM.myhc_t != null) {
			if (AM.myhc_t.ect != null)
				AM.myhc_t.ect.clear();
			if (AM.myhc_t.his != null)
				AM.myhc_t.his.clear();
		} else {
			AM.myhc_t = new HC_T();
			AM.myhc_t.ect = new Vector<String>();
			AM.myhc_t.his = new Vector<String>();
		}

		// Ids are fixed 15-byte fields. Both ect and his are cleared first, and only ect is
		// filled.
		while (bb.position() < bb.limit()) {
			String id;

			byte[] by = new byte[15];
			bb.get(by, 0, by.length);
			id = new String(by, "utf-8").trim();

			AM.myhc_t.ect.add(id);
		}

		/* 成功获取我的收藏 */
		Intent intent = new Intent();
		intent.setAction("alvatec_c_broadcast");
		intent.putExtra("myCollect", true);
		sendLB(intent);
	}

	protected void msg_getyunfeimsg(MSG_H msg, ByteBuffer bb) throws IOException, InterruptedException,
			UnsupportedEncodingException {
		if (msg == null || bb == null) {// 入参有null
			TRACE.S(0, "msg_getyunfeimsg()入参有null");
			return;
		}

		int yunfei = bb.getInt();

		Intent intent_yunfei = new Intent();
		intent_yunfei.setAction("alvatec_c_broadcast");
		// The fee is sent as a String extra, not an int.
		intent_yunfei.putExtra("yunfei", "" + yunfei);
		sendLB(intent_yunfei);
	}

	protected void msg_getpicturemsg(MSG_H msg, ByteBuffer bb) throws InterruptedException,
			UnsupportedEncodingException {
		if (msg == null || bb == null) {// 入参有null
			TRACE.S(0, "msg_getpicturemsg()入参有null");
			return;
		}
		// The first 12 bytes name the file. All remaining bytes are its contents, written to
		// app-private storage and replacing any file with that name.
		byte[] bt = new byte[12];
		bb.get(bt, 0, bt.length);
		String pic = new String(bt, "utf-8").trim();

		byte[] btt = new byte[bb.limit() - bb.position()];
		bb.get(btt, 0, btt.length);

		FileOutputStream outs = null;

		try {
			outs = Utils.getContext().openFileOutput(pic, Context.MODE_PRIVATE);
			outs.write(btt);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (outs != null)
				try {
					outs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		// Broadcast even when the write failed, since exceptions above are only printed.
		Intent intent_pic = new Intent();
		intent_pic.setAction("alvatec_c_broadcast");
		intent_pic.putExtra("picture", pic);
		sendLB(intent_pic);
	}

	/**
	 * m.id is the user id when the message is empty. Otherwise it is replaced by the id in the
	 * message.
	 */
	protected void msg_getsalecarsucc(MSG_H msg, ByteBuffer bb) throws IOException, InterruptedException,
			UnsupportedEncodingException {
		if (msg == null || bb == null) {// 入参有null
			TRACE.S(0, "msg_getsalecarsucc()入参有null");
			return;
		}

		Intent intent = new Intent();
		intent.putExtra("myCarSuccess", true);

		AM.mycar_t = new MYCAR_T();
		AM.mycar_t.TP_map = new LinkedHashMap<String, T_PRICE>();
		MYCAR_T m = AM.mycar_t;
		m.id = AM.user_t.id;
		m.pretime = 0;
		m.typenum = 0;

		AM.mybrand_map.clear();
		AM.myseries_map.clear();
		AM.mytype_map.clear();

		if (msg.len == 0) {
			sendLB(intent);
			return;
		}

		m.pretime = bb.getShort();// 2
		m.typenum = bb.getShort();// 2

		byte bt[] = new byte[15];
		bb.get(bt, 0, bt.length);
		m.id = new String(bt, "utf-8").trim();// 15

		// Each entry is 9 typeid, 20 salep, 50 resName in GBK, 11 resPhone, 3 resNumber, 1
		// resOrigin, the note flag with optional text, 1 show, 1 valid, then four ints: allowance,
		// buTieMoney, dingMoney, otherMoney.
		for (int i = 0; i < m.typenum; i++) {
			T_PRICE tp = new T_PRICE();

			bt = new byte[9];
			bb.get(bt, 0, bt.length);
			tp.typeid = new String(bt, "utf-8").trim();

			bt = new byte[20];
			bb.get(bt, 0, bt.length);
			tp.salep = new String(bt, "utf-8").trim();

			bt = new byte[50];
			bb.get(bt, 0, bt.length);
			tp.resName = new String(bt, "GBK").trim();

			bt = new byte[11];
			bb.get(bt, 0, bt.length);
			tp.resPhone = new String(bt, "utf-8").trim();

			bt = new byte[3];
			bb.get(bt, 0, bt.length);
			tp.resNumber = new String(bt, "utf-8").trim();

			bt = new byte[1];
			bb.get(bt, 0, bt.length);
			tp.resOrigin = new String(bt, "GBK").trim();

			tp.note = bb.get();// 备注1byte 1 有备注
			if (1 == tp.note) {
				int len = bb.getInt();
				bt = new byte[len];
				bb.get(bt, 0, bt.length);
				tp.noteText = new String(bt, "GBK").trim();
			}

			tp.show = bb.get();// 显示 1byte
			tp.valid = bb.get(); // 1byte
			tp.allowance = bb.getInt();// 4byte
			tp.buTieMoney = bb.getInt();// 4byte 补贴金额
			tp.dingMoney = bb.getInt();// 4byte 定金额
			tp.otherMoney = bb.getInt();// 4byte

			m.TP_map.put(tp.typeid, tp);

			String bid = tp.typeid.substring(0, 3);
			String sid = tp.typeid.substring(0, 6);
			AM.mybrand_map.put(bid, AM.brand_map.get(bid));
			AM.myseries_map.put(sid, AM.series_map.get(sid));
			AM.mytype_map.put(tp.typeid, AM.type_map.get(tp.typeid));
		}

		sendLB(intent);
	}
}
