package cn.com.alvatec.www.alvatec_c;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import cn.com.alvatec.www.alvatec_c.global.AM;
import cn.com.alvatec.www.alvatec_c.global.DATA;
import cn.com.alvatec.www.alvatec_c.global.FINANCE;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.global.TRACE;
import cn.com.alvatec.www.alvatec_c.myinterface.BRAND_T;
import cn.com.alvatec.www.alvatec_c.myinterface.MSG_H;
import cn.com.alvatec.www.alvatec_c.myinterface.MYCAR_T;
import cn.com.alvatec.www.alvatec_c.myinterface.PRA_T;
import cn.com.alvatec.www.alvatec_c.myinterface.SERIES_T;
import cn.com.alvatec.www.alvatec_c.myinterface.TYPE_T;
import cn.com.alvatec.www.alvatec_c.myinterface.T_PRICE;
import cn.com.alvatec.www.alvatec_c.myinterface.USER_T;
import cn.com.alvatec.www.alvatec_c.utils.Utils;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class HandlerEvent {
    /**
     * Layout is a short pretime, a short typenum, a 15-byte id, then typenum price records.
     */
    protected void msg_getsalecarsucc2(MSG_H mh, ByteBuffer buf) throws IOException, InterruptedException, UnsupportedEncodingException {
        if (null == mh || null == buf) {
            TRACE.S(0, "msg_getsalecarsucc2()入参有null");
            return;
        }

        Intent intent = new Intent();
        intent.setAction("alvatec_c_broadcast");
        intent.putExtra("myCarSuccess", true);
        byte[] s;

        // State is reset before the length check, so an empty reply clears the previous sale list
        // and still broadcasts myCarSuccess.
        AM.mycar_t = new MYCAR_T();
        AM.mycar_t.TP_map = new LinkedHashMap<String, T_PRICE>();
        // This id is kept only when the reply is empty; otherwise the 15-byte id from the packet
        // replaces it.
        AM.mycar_t.id = AM.user_t.id;
        AM.mycar_t.pretime = 0;
        AM.mycar_t.typenum = 0;
        AM.mybrand_map.clear();
        AM.myseries_map.clear();
        AM.mytype_map.clear();

        if (0 == mh.len) {
            sendLB(intent);
            return;
        }

        AM.mycar_t.pretime = buf.getShort();
        AM.mycar_t.typenum = buf.getShort();

        s = new byte[15];
        buf.get(s, 0, s.length);
        AM.mycar_t.id = new String(s, "utf-8").trim();

        // typenum is a signed short, so a value of 0 or below leaves TP_map empty. Each record is
        // 48 bytes without a note, plus 4 and the note length when note is 1.
        for (int i = 0; i < AM.mycar_t.typenum; i++) {
            T_PRICE t_price = new T_PRICE();

            s = new byte[9];
            buf.get(s, 0, s.length);
            t_price.typeid = new String(s, "utf-8").trim();

            s = new byte[20];
            buf.get(s, 0, s.length);
            t_price.salep = new String(s, "utf-8").trim();

            t_price.note = buf.get();
            if (1 == t_price.note) {
                // The note length comes from the packet, so it is checked against the remaining
                // bytes before the array is made. A length and text follow only when note is 1;
                // otherwise the next byte is show.
                int len = checkedLength(buf, buf.getInt());
                s = new byte[len];
                buf.get(s, 0, s.length);
                t_price.noteText = new String(s, "GBK").trim();
            }

            t_price.show = buf.get();
            t_price.valid = buf.get();
            t_price.allowance = buf.getInt();
            t_price.buTieMoney = buf.getInt();
            t_price.dingMoney = buf.getInt();
            t_price.otherMoney = buf.getInt();

            // A duplicate typeid keeps the last record's values at the first record's insertion
            // position.
            AM.mycar_t.TP_map.put(t_price.typeid, t_price);

            //用于我的--我的卖车 将那些有卖车的品牌车系加入到全局map
            String brand = t_price.typeid.substring(0, 3);
            // typeid must be at least 6 characters after trim, or substring throws. The 3- and
            // 6-character prefixes match the brand and series id widths read in msg_branddata and
            // msg_seriesdata.
            String series = t_price.typeid.substring(0, 6);

            // An id missing from brand_map, series_map or type_map is stored with a null value. If
            // one of those maps is still null, the get throws.
            AM.mybrand_map.put(brand, AM.brand_map.get(brand));
            AM.myseries_map.put(series, AM.series_map.get(series));
            AM.mytype_map.put(t_price.typeid, AM.type_map.get(t_price.typeid));

        }
        sendLB(intent);

    }

    protected void msg_getsalecarfail() {
        /*获取失败*/
    }

    protected void msg_regfail() throws IOException, InterruptedException {

        Intent intent_login = new Intent();
        intent_login.setAction("alvatec_c_broadcast");
        intent_login.putExtra("regFail", true);
        sendLB(intent_login);
    }

    /**
     * Parses a fixed-layout record of 490 bytes in the order read below. trim removes any space or
     * NUL padding, and each text field has its own charset, UTF-8 or GBK. A short buffer throws
     * partway through, before any map or user_t is touched.
     */
    protected void msg_getuserinfo(MSG_H mh, ByteBuffer buf) throws IOException, InterruptedException {
        if (null == mh || null == buf) {
            TRACE.S(0, "msg_regsuccess()入参有null");
            return;
        }
        byte[] s;
        USER_T ut = new USER_T();
        s = new byte[11];
        buf.get(s, 0, s.length);
        ut.phone = new String(s, "utf-8").trim();

        s = new byte[12];
        buf.get(s, 0, s.length);
        ut.tel = new String(s, "utf-8").trim();

        s = new byte[18];
        buf.get(s, 0, s.length);
        ut.iden = new String(s, "utf-8").trim();

        s = new byte[10];
        buf.get(s, 0, s.length);
        ut.bird = new String(s, "utf-8").trim();

        ut.sex = buf.get();
        ut.utype = buf.get();
        ut.sign = buf.get();
        ut.vip = buf.get();

        ut.picidx = buf.get();
        ut.state = buf.get();
        ut.valid = buf.get();

        s = new byte[15];
        buf.get(s, 0, s.length);
        ut.id = new String(s, "utf-8").trim();

        s = new byte[6];
        buf.get(s, 0, s.length);
        ut.pass = new String(s, "utf-8").trim();

        s = new byte[20];
        buf.get(s, 0, s.length);
        ut.name = new String(s, "GBK").trim();

        s = new byte[50];
        buf.get(s, 0, s.length);
        ut.shopname = new String(s, "GBK").trim();

        s = new byte[6];
        buf.get(s, 0, s.length);
        ut.cityid = new String(s, "utf-8").trim();

        s = new byte[100];
        buf.get(s, 0, s.length);
        ut.addr = new String(s, "GBK").trim();

        s = new byte[30];
        buf.get(s, 0, s.length);
        ut.headPicName = new String(s, "utf-8").trim();

        s = new byte[10];
        buf.get(s, 0, s.length);
        ut.regtime = new String(s, "utf-8").trim();

        s = new byte[20];
        buf.get(s, 0, s.length);
        ut.regip = new String(s, "utf-8").trim();

        PRA_T pra = new PRA_T();

        s = new byte[15];
        buf.get(s, 0, s.length);
        pra.id = new String(s, "utf-8").trim();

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

        //用户简介
        s = new byte[100];
        buf.get(s, 0, s.length);
        ut.intro = new String(s, "GBK").trim();

        ut.metal = buf.get();

        s = new byte[11];
        buf.get(s, 0, s.length);
        ut.realPhone = new String(s, "utf-8").trim();

        if (null == AM.user_map) {
            AM.user_map = new HashMap<>();
        }

        if (null == AM.praise_map) {
            AM.praise_map = new HashMap<>();
        }

        // The own-profile branch applies only when GV.WHO is not 1. With WHO equal to 1, even the
        // own phone goes to the else branch and user_t stays unchanged.
        if (ut.phone.equals(GV.MYPHONE) && 1 != GV.WHO) {
            AM.user_t = ut;
            AM.mypraise = pra;
            AM.user_map.put(ut.id, ut);
            AM.praise_map.put(ut.id, pra);

            Intent intent = new Intent();
            intent.setAction("alvatec_c_broadcast");
            intent.putExtra("seacherInfo", true);
            sendLB(intent);

            Intent intent_order = new Intent();
            intent_order.setAction("alvatec_c_broadcast");
            intent_order.putExtra("myInfo", true);
            sendLB(intent_order);

        } else {
            AM.user_map.put(ut.id, ut);
            AM.praise_map.put(ut.id, pra);
            Intent intent_order = new Intent();
            intent_order.setAction("alvatec_c_broadcast");
            intent_order.putExtra("seacherInfo", true);
            sendLB(intent_order);

            if (1 != GV.WHO) {
                if (3 == GV.WHO) {  //订单
                    Intent intent2 = new Intent();
                    intent2.setAction("alvatec_c_broadcast");
                    intent2.putExtra("orderDetail", true);
                    sendLB(intent2);
                    // WHO is reset after its broadcast, so a later profile reply does not send
                    // orderDetail or getKefu again.
                    GV.WHO = 0;
                } else if (4 == GV.WHO) {
                    // This is set before the broadcast, so receivers of getKefu can read it.
                    GV.CHATYOUID = ut.id;  //获取对方的编码

                    Intent intent2 = new Intent();
                    intent2.setAction("alvatec_c_broadcast");
                    intent2.putExtra("getKefu", true);
                    sendLB(intent2);
                    GV.WHO = 0;
                }
            }//end who
        }
    }

    /**
     * Reads 44 + 4*n bytes, where n is FINANCE.zjflv.length; with n = 3 the packet holds 56 bytes.
     * The array length, not the packet, decides how many rates are read.
     */
    protected void msg_financeind(MSG_H mh, ByteBuffer buf) throws IOException, InterruptedException, UnsupportedEncodingException {
        if (null == mh || null == buf) {
            TRACE.S(0, "msg_regsuccess()入参有null");
            return;
        }

        FINANCE.bzj = buf.getInt();
        FINANCE.cyj = buf.getInt();
        FINANCE.dzflv = buf.getInt();
        FINANCE.ylflv = buf.getInt();
        FINANCE.fwflv = buf.getInt();

        for (int i = 0; i < FINANCE.zjflv.length; i++) {
            FINANCE.zjflv[i] = buf.getInt();
        }

        FINANCE.xcf = buf.getInt();
        FINANCE.dyf = buf.getInt();
        FINANCE.zjper = buf.getInt();
        FINANCE.dbflv = buf.getInt();
        FINANCE.dbbli = buf.getInt();
        FINANCE.bankf = buf.getShort();
        FINANCE.nianf = buf.getShort();


        Intent intent = new Intent();
        intent.setAction("alvatec_c_broadcast");
        intent.putExtra("feilvSuccess", true);
        sendLB(intent);

    }

    /**
     * Each record is 46 bytes: a 6-byte id and a 40-byte GBK name. The map is cleared first, so a
     * trailing partial record throws after the earlier records are stored. The five handlers below
     * use the same layout.
     */
    protected void msg_citydata(MSG_H mh, ByteBuffer buf) throws IOException, InterruptedException, SQLException {
        if (null == mh || null == buf) {
            TRACE.S(0, "msg_citydata()入参有null");
            return;
        }
        //注意初始化
        if (null == AM.city_map) {
            AM.city_map = new LinkedHashMap<>();
        } else {
            AM.city_map.clear();
        }

        while (buf.position() < buf.limit()) {
            byte[] s;
            s = new byte[6];
            buf.get(s, 0, s.length);
            String id = new String(s, "utf-8").trim();
            s = new byte[40];
            buf.get(s, 0, s.length);
            String name = new String(s, "GBK").trim();
            AM.city_map.put(id, name);
        }
    }

    protected void msg_prodata(MSG_H mh, ByteBuffer buf) throws IOException, InterruptedException, SQLException {
        if (null == mh || null == buf) {
            TRACE.S(0, "msg_prodata()入参有null");
            return;
        }
        //注意初始化
        if (null == AM.province_map) {
            AM.province_map = new LinkedHashMap<>();
        } else {
            AM.province_map.clear();
        }

        while (buf.position() < buf.limit()) {
            byte[] s;
            s = new byte[6];
            buf.get(s, 0, s.length);
            String id = new String(s, "utf-8").trim();
            s = new byte[40];
            buf.get(s, 0, s.length);
            String name = new String(s, "GBK").trim();
            AM.province_map.put(id, name);
        }
    }

    protected void msg_discdata(MSG_H mh, ByteBuffer buf) throws IOException, InterruptedException, SQLException {
        if (null == mh || null == buf) {
            TRACE.S(0, "msg_discdata()入参有null");
            return;
        }
        //注意初始化
        if (null == AM.district_map) {
            AM.district_map = new LinkedHashMap<>();
        } else {
            AM.district_map.clear();
        }

        while (buf.position() < buf.limit()) {
            byte[] s;
            s = new byte[6];
            buf.get(s, 0, s.length);
            String id = new String(s, "utf-8").trim();
            s = new byte[40];
            buf.get(s, 0, s.length);
            String name = new String(s, "GBK").trim();
            AM.district_map.put(id, name);
        }
    }

    protected void msg_mcitydata(MSG_H mh, ByteBuffer buf) throws IOException, InterruptedException, SQLException {
        if (null == mh || null == buf) {
            TRACE.S(0, "msg_citydata()入参有null");
            return;
        }
        //注意初始化
        if (null == AM.maincity_map) {
            AM.maincity_map = new LinkedHashMap<>();
        } else {
            AM.maincity_map.clear();
        }

        while (buf.position() < buf.limit()) {
            byte[] s;
            s = new byte[6];
            buf.get(s, 0, s.length);
            String id = new String(s, "utf-8").trim();
            s = new byte[40];
            buf.get(s, 0, s.length);
            String name = new String(s, "GBK").trim();
            AM.maincity_map.put(id, name);
        }
    }

    protected void msg_mprodata(MSG_H mh, ByteBuffer buf) throws IOException, InterruptedException, SQLException {
        if (null == mh || null == buf) {
            TRACE.S(0, "msg_prodata()入参有null");
            return;
        }
        //注意初始化
        if (null == AM.mainp_map) {
            AM.mainp_map = new LinkedHashMap<>();
        } else {
            AM.mainp_map.clear();
        }

        while (buf.position() < buf.limit()) {
            byte[] s;
            s = new byte[6];
            buf.get(s, 0, s.length);
            String id = new String(s, "utf-8").trim();
            s = new byte[40];
            buf.get(s, 0, s.length);
            String name = new String(s, "GBK").trim();
            AM.mainp_map.put(id, name);
        }
    }

    protected void msg_mdiscdata(MSG_H mh, ByteBuffer buf) throws IOException, InterruptedException, SQLException {
        if (null == mh || null == buf) {
            TRACE.S(0, "msg_discdata()入参有null");
            return;
        }
        //注意初始化
        if (null == AM.maind_map) {
            AM.maind_map = new LinkedHashMap<>();
        } else {
            AM.maind_map.clear();
        }

        while (buf.position() < buf.limit()) {
            byte[] s;
            s = new byte[6];
            buf.get(s, 0, s.length);
            String id = new String(s, "utf-8").trim();
            s = new byte[40];
            buf.get(s, 0, s.length);
            String name = new String(s, "GBK").trim();
            AM.maind_map.put(id, name);
        }
    }

    /**
     * Each record is 54 bytes: a 3-byte id, a 30-byte name, a 10-byte abb, a 1-byte cap and a
     * 10-byte pic.
     */
    protected void msg_branddata(MSG_H mh, ByteBuffer buf) throws IOException, InterruptedException, SQLException {
        if (null == mh || null == buf) {
            TRACE.S(0, "msg_branddata()入参有null");
            return;
        }
        // This is broadcast before any parsing, even if the payload then fails. msg_outColorData
        // sends the matching finishUpdateData.
        Intent intent = new Intent();
        intent.putExtra("startUpdateData", true);
        sendLB(intent);

        // Only event 6505 clears the map. Any other event code adds or overwrites entries by id
        // and needs brand_map to be non-null already.
        if (6505 == mh.ev) {
            //注意初始化
            if (null == AM.brand_map) {
                AM.brand_map = new LinkedHashMap<>();
            } else {
                AM.brand_map.clear();
            }
        }

        while (buf.position() < buf.limit()) {
            BRAND_T bt = new BRAND_T();
            byte[] s;
            s = new byte[3];
            buf.get(s, 0, s.length);
            bt.id = new String(s, "utf-8").trim();
            s = new byte[30];
            buf.get(s, 0, s.length);
            bt.name = new String(s, "GBK").trim();
            s = new byte[10];
            buf.get(s, 0, s.length);
            bt.abb = new String(s, "GBK").trim();
            s = new byte[1];
            buf.get(s, 0, s.length);
            bt.cap = new String(s, "utf-8").trim();
            s = new byte[10];
            buf.get(s, 0, s.length);
            bt.pic = new String(s, "utf-8").trim();
            AM.brand_map.put(bt.id, bt);
        }
    }

    protected void msg_seriesdata(MSG_H mh, ByteBuffer buf) throws IOException, InterruptedException, SQLException {
        if (null == mh || null == buf) {
            TRACE.S(0, "msg_seriesdata()入参有null");
            return;
        }
        // Same rule as brands: only event 6507 clears the map. Each series record is 132 bytes.
        if (6507 == mh.ev) {
            //注意初始化
            if (null == AM.series_map) {
                AM.series_map = new LinkedHashMap<>();
            } else {
                AM.series_map.clear();
            }
        }

        while (buf.position() < buf.limit()) {
            SERIES_T st = new SERIES_T();
            byte[] s;
            s = new byte[6];
            buf.get(s, 0, s.length);
            st.id = new String(s, "utf-8").trim();
            s = new byte[50];
            buf.get(s, 0, s.length);
            st.name = new String(s, "GBK").trim();
            s = new byte[30];
            buf.get(s, 0, s.length);
            st.dis = new String(s, "utf-8").trim();
            s = new byte[20];
            buf.get(s, 0, s.length);
            st.belong = new String(s, "GBK").trim();
            s = new byte[8];
            buf.get(s, 0, s.length);
            st.lp = new String(s, "utf-8").trim();
            s = new byte[8];
            buf.get(s, 0, s.length);
            st.hp = new String(s, "utf-8").trim();
            s = new byte[10];
            buf.get(s, 0, s.length);
            st.pic = new String(s, "utf-8").trim();
            AM.series_map.put(st.id, st);

        }
    }

    protected void msg_typedata(MSG_H mh, ByteBuffer buf) throws IOException, InterruptedException, SQLException {
        if (null == mh || null == buf) {
            TRACE.S(0, "msg_typedata()入参有null");
            return;
        }
        // Only event 6509 clears the map. Each type record is 99 bytes.
        if (6509 == mh.ev) {
            //注意初始化
            if (null == AM.type_map) {
                AM.type_map = new LinkedHashMap<>();
            } else {
                AM.type_map.clear();
            }
        }

        while (buf.position() < buf.limit()) {
            TYPE_T tt = new TYPE_T();
            byte[] s;
            s = new byte[9];
            buf.get(s, 0, s.length);
            tt.id = new String(s, "utf-8").trim();
            s = new byte[50];
            buf.get(s, 0, s.length);
            tt.name = new String(s, "GBK").trim();
            s = new byte[20];
            buf.get(s, 0, s.length);
            tt.price = new String(s, "utf-8").trim();
            s = new byte[20];
            buf.get(s, 0, s.length);
            tt.belong = new String(s, "GBK").trim();
            AM.type_map.put(tt.id, tt);
        }
    }

    /**
     * Each record is 49 bytes: a 9-byte id and a 40-byte GBK name.
     */
    protected void msg_outColorData(MSG_H mh, ByteBuffer buf) throws IOException, InterruptedException, SQLException {
        if (null == mh || null == buf) {
            TRACE.S(0, "msg_outColorData()入参有null");
            return;
        }
        //注意初始化
        if (null == AM.outColor_map) {
            AM.outColor_map = new LinkedHashMap<>();
        } else {
            AM.outColor_map.clear();
        }

        while (buf.position() < buf.limit()) {
            byte[] s;
            s = new byte[9];
            buf.get(s, 0, s.length);
            String id = new String(s, "utf-8").trim();
            s = new byte[40];
            buf.get(s, 0, s.length);
            String colorName = new String(s, "GBK").trim();
            AM.outColor_map.put(id, colorName);
        }

        // This is set only after every color is parsed. A malformed payload throws first and
        // leaves the flag as it was.
        GV.dataIsUpdate = true;

        Intent intent = new Intent();
        intent.putExtra("finishUpdateData", "同步数据完毕");
        sendLB(intent);
    }

    protected void msg_synAll(MSG_H mh, ByteBuffer buf) throws IOException, InterruptedException, UnsupportedEncodingException {
        if (null == mh || null == buf) {
            TRACE.S(0, "msg_chnpassfail()入参有null");
            return;
        }
        //获取几个子包的信息
        int count = buf.get();//子包个数
        // The count is a signed byte, so at most 127 sub-packets can be announced. All lengths
        // come first, then the bodies in the same order. Count 2 with lengths 10 and 20 means 9
        // header bytes followed by 30 body bytes.
        int[] childCounts = new int[count];
        for (int i = 0; i < count; i++) {
            childCounts[i] = buf.getInt();
        }

        for (int y = 0; y < childCounts.length; y++) {
            byte[] s;
            // Each length is checked against what is left, so a sub-packet longer than the rest of
            // the buffer throws before anything is copied.
            s = new byte[checkedLength(buf, childCounts[y])];
            buf.get(s, 0, s.length);
            DATA d = new DATA();
            d.buf = ByteBuffer.allocateDirect(childCounts[y]);
            // Flipping sets position to 0 and limit to the copied length, so the queued buffer
            // reads from the start. The call goes through Buffer so it links on runtimes where
            // ByteBuffer has no flip() override of its own.
            d.buf.put(s);
            ((Buffer) d.buf).flip();
            d.ch = GV.m_cc;
            AM.data_vec.add(d);
        }
    }

    protected void msg_chnpasssucc(MSG_H mh, ByteBuffer buf) throws IOException, InterruptedException, UnsupportedEncodingException {
        if (null == mh || null == buf) {
            TRACE.S(0, "msg_chnpasssucc()入参有null");
            return;
        }
        Intent intent_chnpass = new Intent();
        intent_chnpass.setAction("alvatec_c_broadcast");
        intent_chnpass.putExtra("chnpass", "修改密码成功");
        sendLB(intent_chnpass);
    }

    protected void msg_chnpassfail(MSG_H mh, ByteBuffer buf) throws IOException, InterruptedException, UnsupportedEncodingException {
        if (null == mh || null == buf) {
            TRACE.S(0, "msg_chnpassfail()入参有null");
            return;
        }
        Intent intent_chnpass = new Intent();
        intent_chnpass.setAction("alvatec_c_broadcast");
        intent_chnpass.putExtra("chnpass", "修改密码失败，请确认您输入的手机号是否正确");
        sendLB(intent_chnpass);
    }


    /**
     * Rejects a length read from the packet before it sizes an array. A negative value, or one
     * larger than the bytes left, throws BufferUnderflowException. A corrupt length of 5000 with
     * 40 bytes remaining therefore fails at once instead of allocating a large array.
     */
    private static int checkedLength(ByteBuffer buf, int len) {
        if (len < 0 || len > buf.remaining()) {
            throw new BufferUnderflowException();
        }
        return len;
    }

    /**
     * Overwrites any action with alvatec_c_broadcast, so intents built without setAction reach the
     * same receivers. A null intent is ignored, and delivery stays inside the app process.
     */
    private void sendLB(Intent intent) {
        if (null != intent) {
            intent.setAction("alvatec_c_broadcast");
            LocalBroadcastManager.getInstance(Utils.getContext()).sendBroadcast(intent);
        }

    }

}
