package cn.com.alvatec.www.alvatec_c;

import android.content.Intent;
import cn.com.alvatec.www.alvatec_c.global.AM;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.global.TRACE;
import cn.com.alvatec.www.alvatec_c.myinterface.LOAN_T;
import cn.com.alvatec.www.alvatec_c.myinterface.MSG_H;
import cn.com.alvatec.www.alvatec_c.myinterface.MSG_T;
import cn.com.alvatec.www.alvatec_c.myinterface.ORDER_T;
import cn.com.alvatec.www.alvatec_c.myinterface.SALE_T;
import cn.com.alvatec.www.alvatec_c.myinterface.WALLET_T;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

// Message handlers that parse incoming byte buffers into wallet, sale, order, message and loan
// data, update the application model, and broadcast the outcome.
public class HandlerEvent {
	/**
	 * The length is checked before allocating. A negative or oversized length prefix then throws
	 * BufferUnderflowException instead of allocating a huge array or failing with
	 * NegativeArraySizeException. Example: with 10 bytes remaining, len 12 throws and the position
	 * is not moved.
	 */
	private static byte[] readBytes(ByteBuffer bb, int len) {
		if (len < 0 || len > bb.remaining()) {
			throw new BufferUnderflowException();
		}
		byte[] by = new byte[len];
		bb.get(by, 0, by.length);
		return by;
	}

	//我的钱包
	protected void msg_mywalletmsg(MSG_H msgh, ByteBuffer bb) throws IOException,
    InterruptedException, UnsupportedEncodingException {
    
    if (null == msgh || null == bb) {
        TRACE.S(0, "msg_mywalletmsg()入参有null");
        return;
    }
    
    // The wallet is replaced before parsing. The body is a 15-byte id followed by four 4-byte
    // ints, 31 bytes in all, and a shorter buffer leaves a partly filled wallet.
    AM.mywallet = new WALLET_T();
    
    byte[] by = new byte[15];
    bb.get(by, 0, by.length);
    AM.mywallet.id = (new String(by, "utf-8")).trim();
    
    AM.mywallet.sum = bb.getInt();
    AM.mywallet.validm = bb.getInt();
    AM.mywallet.riskp = bb.getInt();
    AM.mywallet.selfm = bb.getInt();

    Intent intent = new Intent();
    intent.setAction("alvatec_c_broadcast");
    intent.putExtra("mywallet", "get wallet");
    sendLB(intent);
}
	
	//登录失败
    protected void msg_loginfail(MSG_H msgh, ByteBuffer bb) throws IOException,
            InterruptedException, UnsupportedEncodingException {
        
        if (null == msgh || null == bb) {
            TRACE.S(0, "msg_loginfail()入参有null");
            return;
        }
        
        // The single result byte is passed on as a byte extra; receivers must read it as a byte.
        byte loginFailResult = bb.get();

        Intent intent_login = new Intent();
        intent_login.setAction("alvatec_c_broadcast");
        intent_login.putExtra("loginFail", loginFailResult);
        sendLB(intent_login); 
    }
    
    protected void msg_updatesalecarsucc() throws IOException,
    InterruptedException, UnsupportedEncodingException {
        
        Intent intent = new Intent();

        intent.putExtra("mycar_upsalecar","更新车源成功");
        sendLB(intent);
    
    }
    //更新车源失败
    protected void msg_updatesalecarfail(MSG_H msgh, ByteBuffer bb) throws IOException,
    InterruptedException, UnsupportedEncodingException {
        
        byte updateSaleCarFail = bb.get();

        // Only result 2 produces a broadcast; any other failure code is read and dropped.
        if ( 2 == updateSaleCarFail) {
            Intent intent = new Intent();

            intent.putExtra("mycar_upsalecar", "用户未授权");
            sendLB(intent);
        }
    }
    /**
     * 功  能：查找完成
     */
    protected void msg_searchresult(MSG_H msgh, ByteBuffer bb) throws IOException, InterruptedException, UnsupportedEncodingException {

        if (null == msgh || null == bb) {
            TRACE.S(0, "msg_searchresult()入参有null");
            return;
        }

        //车源内容
        if (null != AM.sale_vec) {
            // The existing vector is cleared rather than replaced, so any holder of the
            // AM.sale_vec reference sees the new results.
            AM.sale_vec.clear();
        } else {
            AM.sale_vec = new Vector<SALE_T>();
        }

        //一个消息包里可有多条车源
        SALE_T m;
        // The buffer is read as back-to-back records until the limit. Each record is 119 fixed
        // bytes, and when note is 1 it also has a 4-byte length and that many GBK bytes. A
        // truncated last record throws partway through, leaving sale_vec with the records before
        // it and no broadcast.
        while (bb.position() < bb.limit()) {
            m = new SALE_T();

            byte by[] = new byte[15];
            bb.get(by, 0, by.length);
            m.userid = (new String(by, "utf-8")).trim();
            m.weight = bb.getInt();
            m.vip = bb.get();
            m.valid = bb.get();

            by = new byte[12];
            bb.get(by, 0, by.length);
            m.id = (new String(by, "utf-8")).trim();

            by = new byte[6];
            bb.get(by, 0, by.length);
            // Decoded as GBK without trim, so any trailing pad bytes remain part of cityid.
            m.cityid = new String(by, "GBK");

            by = new byte[9];
            bb.get(by, 0, by.length);
            m.carid = (new String(by, "utf-8")).trim();

            by = new byte[20];
            bb.get(by, 0, by.length);
            // carname is GBK and untrimmed, so it keeps its full 20-byte width including padding.
            m.carname = new String(by, "GBK");

            by = new byte[20];
            bb.get(by, 0, by.length);
            m.price = (new String(by, "utf-8")).trim();

            by = new byte[20];
            bb.get(by, 0, by.length);
            m.salep = (new String(by, "utf-8")).trim();

            m.pretime = bb.getShort();

            by = new byte[8];
            bb.get(by, 0, by.length);
            m.pubtime = (new String(by, "utf-8")).trim();
            m.note = bb.get();
            if (1 == m.note) {
                int textlen = bb.getInt();
                by = readBytes(bb, textlen);
                m.noteText = new String(by, "GBK").trim();
            }
            AM.sale_vec.add(m);
        }

        // WHO is reset to 99 after a search so that a later fee reply is not routed to the screen
        // that set WHO earlier.
        GV.WHO = 99;

        //发广播
        Intent intentResult = new Intent();
        intentResult.setAction("alvatec_c_broadcast");
        intentResult.putExtra("searchResult", true);
        sendLB(intentResult);
    }

    /**
     * 功  能：查找完成 v2，多了金属品牌和 allowance
     */
    protected void msg_searchresult2(MSG_H msgh, ByteBuffer bb) throws IOException, InterruptedException, UnsupportedEncodingException {

        if (null == msgh || null == bb) {
            TRACE.S(0, "msg_searchresult2()入参有null");
            return;
        }

        //车源内容
        if (null != AM.sale_vec) {
            AM.sale_vec.clear();
        } else {
            AM.sale_vec = new Vector<SALE_T>();
        }

        //一个消息包里可有多条车源
        SALE_T m;
        // Same layout as msg_searchresult with a 1-byte metal and a 4-byte allowance appended, so
        // each record is 124 fixed bytes plus the optional note.
        while (bb.position() < bb.limit()) {
            m = new SALE_T();

            byte by[] = new byte[15];
            bb.get(by, 0, by.length);
            m.userid = (new String(by, "utf-8")).trim();
            m.weight = bb.getInt();
            m.vip = bb.get();
            m.valid = bb.get();

            by = new byte[12];
            bb.get(by, 0, by.length);
            m.id = (new String(by, "utf-8")).trim();

            by = new byte[6];
            bb.get(by, 0, by.length);
            m.cityid = new String(by, "GBK");

            by = new byte[9];
            bb.get(by, 0, by.length);
            m.carid = (new String(by, "utf-8")).trim();

            by = new byte[20];
            bb.get(by, 0, by.length);
            m.carname = new String(by, "GBK");

            by = new byte[20];
            bb.get(by, 0, by.length);
            m.price = (new String(by, "utf-8")).trim();

            by = new byte[20];
            bb.get(by, 0, by.length);
            m.salep = (new String(by, "utf-8")).trim();

            m.pretime = bb.getShort();

            by = new byte[8];
            bb.get(by, 0, by.length);
            m.pubtime = (new String(by, "utf-8")).trim();
            m.note = bb.get();
            if (1 == m.note) {
                int textlen = bb.getInt();
                by = readBytes(bb, textlen);
                m.noteText = new String(by, "GBK").trim();
            }
            //金属品牌
            m.metal = bb.get();
            m.allowance = bb.getInt();

            AM.sale_vec.add(m);
        }

        GV.WHO = 99;

        //发广播
        Intent intentResult = new Intent();
        intentResult.setAction("alvatec_c_broadcast");
        intentResult.putExtra("searchResult", true);
        sendLB(intentResult);
    }
    //创建订单成功
	protected void msg_createordersucc(MSG_H msgh, ByteBuffer bb) throws IOException,
			    InterruptedException, UnsupportedEncodingException {
			    
			    if (null == msgh || null == bb) {
			        TRACE.S(0, "msg_createordersucc()入参有null");
			        return;
			    }
			    
			    // An empty body leaves GV.NEWORDERID unchanged and sends no broadcast.
			    if (0 == msgh.len) {
			        return;
			    }
	
			    // The order id is a fixed 16-byte field, trimmed of padding.
			    byte by[] = new byte[16];
			    bb.get(by, 0, by.length);
			    GV.NEWORDERID = (new String(by, "utf-8")).trim();
	
			    Intent intent_order = new Intent();
			    intent_order.setAction("alvatec_c_broadcast");
			    intent_order.putExtra("createorder", "创建订单成功");
			    sendLB(intent_order);
			}
	//创建订单失败
	protected void msg_createorderfail(MSG_H msgh, ByteBuffer bb) throws IOException,
	InterruptedException, UnsupportedEncodingException {
	
	if (null == msgh || null == bb) {
	TRACE.S(0, "msg_createorderfail()入参有null");
	return;
	}
	
	byte result = bb.get();
	
	Intent intent_order = new Intent();
	intent_order.setAction("alvatec_c_broadcast");
	intent_order.putExtra("createOrderFail", result);
	sendLB(intent_order);
	}
	
	//订单手续费
	protected void msg_getorderfee(MSG_H msgh, ByteBuffer bb) throws IOException,
	InterruptedException, UnsupportedEncodingException {
	
	if (null == msgh || null == bb) {
	TRACE.S(0, "msg_getorderfee()入参有null");
	return;
	}
	
	if (0 == msgh.len) {
	return;
	}
	
	// A 2-byte fee. It is widened to int only for the string form in the broadcast.
	GV.PREWARD = bb.getShort();
	
	
	// WHO selects which extra key carries the fee. A value of 3 uses getpfee_orderdtail, and any
	// other value uses getpfee. WHO is reset to 99 afterwards so the next fee reply takes the
	// default key unless it is set again.
	if (GV.WHO == 3) {
	Intent intent_order = new Intent();
	intent_order.setAction("alvatec_c_broadcast");
	intent_order.putExtra("getpfee_orderdtail", "" + (int) GV.PREWARD);
	sendLB(intent_order);
	} else {
	Intent intent_order = new Intent();
	intent_order.setAction("alvatec_c_broadcast");
	intent_order.putExtra("getpfee", "" + (int) GV.PREWARD);
	sendLB(intent_order); 
	}
	
	GV.WHO = 99;
	}
	
	protected void msg_goodluckmsg(MSG_H msgh, ByteBuffer bb) throws IOException,
	InterruptedException, UnsupportedEncodingException
	{
	if (null == msgh || null == bb) {
	TRACE.S(0, "msg_goodluckmsg()入参有null");
	return;
	}
	
	
	// The 2-byte value is passed on as a short extra.
	short goodLuck = bb.getShort();
	
	Intent intent_order = new Intent();
	intent_order.setAction("alvatec_c_broadcast");
	intent_order.putExtra("GOODLUCK", goodLuck);
	sendLB(intent_order);
	
	}

	
    protected void msg_getmymsg2(MSG_H msgh, ByteBuffer bb) throws IOException,
    InterruptedException, UnsupportedEncodingException {

		if (null == msgh || null == bb) {
		TRACE.S(0, "msg_getmymsg()入参有null");
		return;
		}
		
		if (null != AM.mymsg_list) {
		AM.mymsg_list.clear();
		} else {
		AM.mymsg_list = new ArrayList<List<MSG_T>>();
		}
		
		byte by[];
		
		MSG_T m;
		// Each record is 74 fixed bytes (two 11-byte phones, a 16-byte time, a skipped byte,
		// isNew, two 15-byte ids and a 4-byte text length) followed by the GBK text.
		while (bb.position() < bb.limit()) {
		
		m = new MSG_T();
		
		by = new byte[11];
		bb.get(by, 0, by.length);
		m.sPhone = (new String(by, "utf-8")).trim();
		
		by = new byte[11];
		bb.get(by, 0, by.length);
		m.rPhone = (new String(by, "utf-8")).trim();
		
		by = new byte[16];
		bb.get(by, 0, by.length);
		m.time = (new String(by, "utf-8")).trim();
		
		// The unused byte must still be consumed, or every following field in this record and the
		// rest of the buffer would be read one byte off.
		bb.get(); /* 跳过一个字节 */
		
		m.isNew = bb.get();
		
		by = new byte[15];
		bb.get(by, 0, by.length);
		String sendid = (new String(by, "utf-8")).trim();
		
		by = new byte[15];
		bb.get(by, 0, by.length);
		String recid = (new String(by, "utf-8")).trim();
		
		// AM.user_t must be set before this runs. If the current user sent the message, the peer
		// is the receiver; otherwise the peer is the sender.
		if (sendid.equals(AM.user_t.id)) {
		/* 如是我方发 */
		m.yid = recid;
		m.msgfrom = GV.CHATME;
		} else {
		m.yid = sendid;
		m.msgfrom = GV.CHATYOU;
		}
		
		int len = bb.getInt();
		by = readBytes(bb, len);
		m.text = (new String(by, "GBK")).trim();
		
		/* 查找是否有该 ID 的链表存在 */
		int idx;
		List<MSG_T> l = null;
		for (idx = 0; idx < AM.mymsg_list.size(); idx++) {
		l = AM.mymsg_list.get(idx);
		
		if (l.get(0).yid.equals(m.yid)) {
		l.add(0, m);
		break;
		}
		}
		
		if ((null == l) || (idx == AM.mymsg_list.size())) {
		/* 需新增一个链表 */
		List<MSG_T> l1 = new ArrayList<MSG_T>();
		l1.add(0, m);
		AM.mymsg_list.add(0, l1);
		}
		}
		
		/* 相当于取到了所有 */
		GV.isGetAllMsg = true;
		
		Intent intent_order = new Intent();
		intent_order.setAction("alvatec_c_broadcast");
		intent_order.putExtra("myAllMessage", "allmymessage");
		sendLB(intent_order);
		}

		/**
		* 功  能：接收私信内容
		*/
		protected void msg_getmymsg(MSG_H msgh, ByteBuffer bb) throws IOException,
		InterruptedException, UnsupportedEncodingException {

		if (null == msgh || null == bb) {
		TRACE.S(0, "msg_getmymsg()入参有null");
		return;
		}
		
		if (null != AM.mymsg_list) {
		AM.mymsg_list.clear();
		} else {
		AM.mymsg_list = new ArrayList<List<MSG_T>>();
		}
		
		byte by[];
		
		MSG_T m;
		while (bb.position() < bb.limit()) {
		
		m = new MSG_T();
		
		by = new byte[11];
		bb.get(by, 0, by.length);
		String s_phone = (new String(by, "utf-8")).trim();
		
		by = new byte[11];
		bb.get(by, 0, by.length);
		String r_phone = (new String(by, "utf-8")).trim();
		
		by = new byte[16];
		bb.get(by, 0, by.length);
		m.time = (new String(by, "utf-8")).trim();
		
		// This layout has only the skipped byte here, with no isNew byte, so each record is 73
		// fixed bytes against 74 in msg_getmymsg2.
		bb.get(); /* 跳过一个字节 */
		
		by = new byte[15];
		bb.get(by, 0, by.length);
		String sendid = (new String(by, "utf-8")).trim();
		
		by = new byte[15];
		bb.get(by, 0, by.length);
		String recid = (new String(by, "utf-8")).trim();
		
		if (sendid.equals(AM.user_t.id)) {
		/* 如是我方发 */
		m.yid = recid;
		m.msgfrom = GV.CHATME;
		} else {
		m.yid = sendid;
		m.msgfrom = GV.CHATYOU;
		}
		
		int len = bb.getInt();
		by = readBytes(bb, len);
		m.text = (new String(by, "GBK")).trim();
		
		/* 查找是否有该 ID 的链表存在 */
		int idx;
		List<MSG_T> l = null;
		for (idx = 0; idx < AM.mymsg_list.size(); idx++) {
		l = AM.mymsg_list.get(idx);
		
		if (l.get(0).yid.equals(m.yid)) {
		l.add(0, m);
		break;
		}
		}
		
		if ((null == l) || (idx == AM.mymsg_list.size())) {
		/* 需新增一个链表 */
		List<MSG_T> l1 = new ArrayList<MSG_T>();
		l1.add(0, m);
		AM.mymsg_list.add(0, l1);
		}
		}
		
		
		Intent intent_order = new Intent();
		intent_order.setAction("alvatec_c_broadcast");
		intent_order.putExtra("mymessage", "allmymessage");
		sendLB(intent_order);
		
		}

		/**
		* 功  能：接收我的订单
		*/
		protected void msg_getmyorder(MSG_H msgh, ByteBuffer bb) throws IOException,
		InterruptedException, UnsupportedEncodingException {

		if (null == msgh || null == bb) {
		TRACE.S(0, "msg_getmyorder()入参有null");
		return;
		}
		
		if (null != AM.order_map) {
		AM.order_map.clear();
		} else {
		AM.order_map = new LinkedHashMap<String, ORDER_T>();
		}
		
		ORDER_T m;
		byte[] by;
		int notelen = 0;
		// Each record has 244 fixed bytes: the 217 of msg_getmyorder2 plus a 23-byte dingId and a
		// 4-byte dingCash after the allowance. A note adds 4 bytes plus its length before the
		// allowance. A record cut short throws midway, so order_map keeps the orders read so far
		// and no broadcast is sent.
		while (bb.position() < bb.limit()) {
		
		m = new ORDER_T();
		
		m.pretime = bb.getShort();
		m.num = bb.getShort();
		m.total = bb.getInt();
		m.shipprice = bb.getInt();
		m.finansvr = bb.get();
		m.preward = bb.getShort();
		m.sreward = bb.getShort();
		m.note = bb.get(); /* 订单注释：1,有 */
		
		m.seva = bb.get(); /* 卖家评价 */
		m.peva = bb.get(); /* 买家评价 */
		
		m.state = bb.get();
		by = new byte[16];
		bb.get(by, 0, by.length);
		m.id = (new String(by, "utf-8")).trim();
		
		by = new byte[15];
		bb.get(by, 0, by.length);
		m.sid = (new String(by, "utf-8")).trim();
		
		by = new byte[11];
		bb.get(by, 0, by.length);
		m.sphone = (new String(by, "utf-8")).trim();
		
		by = new byte[15];
		bb.get(by, 0, by.length);
		m.pid = (new String(by, "utf-8")).trim();
		
		by = new byte[11];
		bb.get(by, 0, by.length);
		m.pphone = (new String(by, "utf-8")).trim();
		
		by = new byte[9];
		bb.get(by, 0, by.length);
		m.carid = (new String(by, "utf-8")).trim();
		
		by = new byte[40];
		bb.get(by, 0, by.length);
		m.carname = (new String(by, "GBK"));
		
		by = new byte[10];
		bb.get(by, 0, by.length);
		m.ordertime = (new String(by, "utf-8")).trim();
		
		by = new byte[4];
		bb.get(by, 0, by.length);
		m.innerc = (new String(by, "GBK")).trim();
		
		by = new byte[9];
		bb.get(by, 0, by.length);
		m.outterc = (new String(by, "utf-8")).trim();
		
		by = new byte[6];
		bb.get(by, 0, by.length);
		m.fromcityid = new String(by, "utf-8");
		
		by = new byte[6];
		bb.get(by, 0, by.length);
		m.tocityid = new String(by, "utf-8");
		
		/* 订单车源内容 */
		by = new byte[20];
		bb.get(by, 0, by.length);
		m.price = (new String(by, "utf-8")).trim();
		
		by = new byte[20];
		bb.get(by, 0, by.length);
		m.salep = (new String(by, "utf-8")).trim();
		
		if (1 == m.note) {
		if (1 == m.note)
			notelen = bb.getInt();
		by = readBytes(bb, notelen);
		m.noteText = (new String(by, "GBK")).trim();
		}
		
		int allwance = bb.getInt();
		// The wire carries the allowance for the whole order, and it is stored per unit with
		// integer division. Example: 1000 over num 3 gives 333.
		m.allowance = allwance / m.num;
		
		by = new byte[23];
		bb.get(by, 0, by.length);
		m.dingId = (new String(by, "utf-8")).trim();
		
		m.dingCash = (int) bb.getInt();
		
		// LinkedHashMap keeps arrival order. A repeated order id replaces the earlier value but
		// keeps its first position.
		AM.order_map.put(m.id, m);
		}
		
		Intent intent_myorder = new Intent();
		intent_myorder.setAction("alvatec_c_broadcast");
		
		intent_myorder.putExtra("myorder", "获取订单成功");
		sendLB(intent_myorder);
		}
		
		protected void msg_getmyorder2(MSG_H msgh, ByteBuffer bb) throws IOException,
		InterruptedException, UnsupportedEncodingException {
		
		if (null == msgh || null == bb) {
		TRACE.S(0, "msg_getmyorder()入参有null");
		return;
		}
		
		if (null != AM.order_map) {
		AM.order_map.clear();
		} else {
		AM.order_map = new LinkedHashMap<String, ORDER_T>();
		}
		
		ORDER_T m;
		byte by[];
		int notelen = 0;
		// Each record has 217 fixed bytes, including the trailing 4-byte allowance. When note is
		// 1, a 4-byte length and that many GBK bytes sit before the allowance. This layout has no
		// dingId or dingCash.
		while (bb.position() < bb.limit()) {
		
		m = new ORDER_T();
		
		m.pretime = bb.getShort();
		m.num = bb.getShort();
		m.total = bb.getInt();
		m.shipprice = bb.getInt();
		m.finansvr = bb.get();
		m.preward = bb.getShort();
		m.sreward = bb.getShort();
		m.note = bb.get(); /* 订单注释：1,有 */
		
		m.seva = bb.get(); /* 卖家评价 */
		m.peva = bb.get(); /* 买家评价 */
		
		m.state = bb.get();
		by = new byte[16];
		bb.get(by, 0, by.length);
		m.id = (new String(by, "utf-8")).trim();
		
		by = new byte[15];
		bb.get(by, 0, by.length);
		m.sid = (new String(by, "utf-8")).trim();
		
		by = new byte[11];
		bb.get(by, 0, by.length);
		m.sphone = (new String(by, "utf-8")).trim();
		
		by = new byte[15];
		bb.get(by, 0, by.length);
		m.pid = (new String(by, "utf-8")).trim();
		
		by = new byte[11];
		bb.get(by, 0, by.length);
		m.pphone = (new String(by, "utf-8")).trim();
		
		by = new byte[9];
		bb.get(by, 0, by.length);
		m.carid = (new String(by, "utf-8")).trim();
		
		by = new byte[40];
		bb.get(by, 0, by.length);
		m.carname = (new String(by, "GBK"));
		
		by = new byte[10];
		bb.get(by, 0, by.length);
		m.ordertime = (new String(by, "utf-8")).trim();
		
		by = new byte[4];
		bb.get(by, 0, by.length);
		m.innerc = (new String(by, "GBK")).trim();
		
		by = new byte[9];
		bb.get(by, 0, by.length);
		m.outterc = (new String(by, "utf-8")).trim();
		
		by = new byte[6];
		bb.get(by, 0, by.length);
		m.fromcityid = new String(by, "utf-8");
		
		by = new byte[6];
		bb.get(by, 0, by.length);
		m.tocityid = new String(by, "utf-8");
		
		/* 订单车源内容 */
		by = new byte[20];
		bb.get(by, 0, by.length);
		m.price = (new String(by, "utf-8")).trim();
		
		by = new byte[20];
		bb.get(by, 0, by.length);
		m.salep = (new String(by, "utf-8")).trim();
		
		if (1 == m.note) {
		if (1 == m.note)
			notelen = bb.getInt();
		by = readBytes(bb, notelen);
		m.noteText = (new String(by, "GBK")).trim();
		}
		// Per-unit allowance, computed the same way as in msg_getmyorder.
		int allwance = bb.getInt();
		m.allowance = allwance / m.num;
		
		AM.order_map.put(m.id, m);
		}
		
		Intent intent_myorder = new Intent();
		intent_myorder.setAction("alvatec_c_broadcast");
		
		intent_myorder.putExtra("myorder", "获取订单成功");
		sendLB(intent_myorder);
		}
		
		protected void msg_getloan(MSG_H msgh, ByteBuffer bb) throws IOException,
		InterruptedException, UnsupportedEncodingException {
		
		if (null == msgh || null == bb) {
		TRACE.S(0, "msg_getloan()入参有null");
		return;
		}
		
		if (null != AM.loansvr_map) {
		// Cleared before parsing, so an empty buffer leaves an empty map.
		AM.loansvr_map.clear();
		} else {
		AM.loansvr_map = new HashMap<String, LOAN_T>();
		}
		
		byte by[];
		LOAN_T x;
		// Each loan record is exactly 83 bytes with no variable part. HashMap does not keep
		// arrival order, and a repeated id keeps only the last record.
		while (bb.position() < bb.limit()) {
		x = new LOAN_T();
		
		by = new byte[16];
		bb.get(by, 0, by.length);
		x.id = (new String(by, "utf-8")).trim();
		
		by = new byte[15];
		bb.get(by, 0, by.length);
		x.userid = (new String(by, "utf-8")).trim();
		
		x.total = bb.getInt();
		x.per = (byte) bb.get();
		x.loan = bb.getInt();
		x.rate = bb.getShort();
		x.datenum = bb.getShort();
		x.loanfee = bb.getInt();
		x.svrfee = bb.getInt();
		x.transferidx = (byte) bb.get();
		x.transfee = bb.getInt();
		x.totalfee = bb.getInt();
		x.state = bb.get();
		x.reason = bb.get();
		
		by = new byte[10];
		bb.get(by, 0, by.length);
		x.applytime = (new String(by, "utf-8")).trim();
		
		by = new byte[10];
		bb.get(by, 0, by.length);
		x.approvetime = (new String(by, "utf-8")).trim();
		
		AM.loansvr_map.put(x.id, x);
		}
		
		
		}
}
