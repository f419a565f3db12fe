/*
 * Builds binary request messages and hands each one to a new RSdata to start. Most senders first
 * require GV.MYPHONE to be exactly 11 characters; that value goes into the header's id. Each
 * sender fills an MSG_H with an event code, that id and a body length, and allocates a ByteBuffer
 * of GV.HEADLEN plus that length. It writes the header through RS.write_msghead, then packs the
 * body. Fixed-width string fields are written by saving the position, putting the bytes and
 * jumping to the field's end, so shorter values are padded with the zeros ByteBuffer.allocate
 * starts with. Requests without a body go through sendNullBody.
 */
package cn.com.alvatec.www.alvatec_c.utils;

import cn.com.alvatec.www.alvatec_c.RS;
import cn.com.alvatec.www.alvatec_c.RSdata;
import cn.com.alvatec.www.alvatec_c.domain.AuthBrand;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.global.INIT;
import cn.com.alvatec.www.alvatec_c.global.TRACE;
import cn.com.alvatec.www.alvatec_c.myinterface.MSG_H;
import cn.com.alvatec.www.alvatec_c.myinterface.ORDER_T;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 各种请求，都封装到这里面
 */

public class CommRequest {
    //鞭策 START-
    public static void sendDeleteHelp(String time) throws UnsupportedEncodingException {
        // A null or wrong-length GV.MYPHONE drops the request silently; nothing is sent and no
        // error is raised.
        if (GV.MYPHONE == null || 11 != GV.MYPHONE.length()) {
            return;
        }
        MSG_H h = new MSG_H();
        h.ev = 5573;
        h.id = GV.MYPHONE;
        // The body is one fixed 23-byte field. The buffer has no spare room, so a time string that
        // encodes to more than 23 UTF-8 bytes makes put throw BufferOverflowException.
        h.len = 23;
        ByteBuffer req = ByteBuffer.allocate(GV.HEADLEN + h.len);
        ((Buffer) req).clear();

        RS.write_msghead(req, h);
        // The saved mark lets the position jump to the field's end. For example, a 19-byte time
        // string is followed by 4 zero bytes, and the body still ends at exactly 23 bytes.
        int mark = req.position();
        byte[] by = time.getBytes("utf-8");
        req.put(by, 0, by.length);
        ((Buffer) req).position(mark + 23);

        new RSdata(req).start();
    }

    public static void sendAddHelp(String message) throws UnsupportedEncodingException {
        if (GV.MYPHONE == null || 11 != GV.MYPHONE.length()) {
            return;
        }
        // The body size comes from the GBK byte count, not the character count: a 4-byte length
        // prefix plus the text. Two Chinese characters at 2 GBK bytes each give h.len 4 + 4 = 8.
        byte[] textLength = message.getBytes("GBK");

        MSG_H h = new MSG_H();
        h.ev = 5572;
        h.id = GV.MYPHONE;
        h.len = 4 + textLength.length;

        ByteBuffer req = ByteBuffer.allocate(GV.HEADLEN + h.len);
        ((Buffer) req).clear();

        RS.write_msghead(req, h);

        // Re-encoding gives the same bytes as textLength. So the int prefix written next equals
        // the count already used for h.len, and the buffer is filled exactly.
        byte[] by = message.getBytes("GBK");
        req.putInt(by.length);

        int mark = req.position();
        req.put(by, 0, by.length);
        ((Buffer) req).position(mark + by.length);

        new RSdata(req).start();
    }

    public static void sendGetHelp() {
        // sendNullBody does the phone check and sends a header-only request.
        sendNullBody((short) 5571);
    }
//鞭策 END-

    //消息 START--
    public static void sendGetMyAllMessage() {
        sendNullBody((short) 5566);
    }

    public static void sendDeleteNew(String id) {
        // The id must be exactly 15 characters. Any other length, or an invalid own phone, returns
        // without sending.
        if (id == null || 15 != id.length() || null == GV.MYPHONE
                || 11 != GV.MYPHONE.length()) {
            return;
        }
        MSG_H temp_h = new MSG_H();
        temp_h.ev = 5564;
        temp_h.id = GV.MYPHONE;
        temp_h.len = 15;

        // The buffer size uses a literal 17 for the header part, plus the 15-byte id.
        int bufsize = 17 + temp_h.len;
        ByteBuffer ind = ByteBuffer.allocate(bufsize);
        ((Buffer) ind).clear();

        RS.write_msghead(ind, temp_h);

        // getBytes() uses the platform default charset. A 15-character ASCII id gives exactly the
        // 15 bytes the field holds.
        byte[] by = id.getBytes();
        int mark = ind.position();
        ind.put(by, 0, by.length);
        ((Buffer) ind).position(mark + 15);

        new RSdata(ind).start();
    }

    //删除私信
    public static void sendDeleteSiXin(String id) {
        if (id == null || 15 != id.length() || null == GV.MYPHONE
                || 11 != GV.MYPHONE.length()) {
            return;
        }
        MSG_H h = new MSG_H();
        h.ev = 5575;
        h.id = GV.MYPHONE;
        h.len = 15;

        ByteBuffer req = ByteBuffer.allocate(GV.HEADLEN + h.len);
        ((Buffer) req).clear();
        RS.write_msghead(req, h);

        int mark = req.position();
        // UTF-8 is a charset every Java platform must support, so the catch below is not expected
        // to run.
        byte[] by = null;
        try {
            by = id.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Here the end position comes from the encoded length, not from h.len. The 15-character id
        // must therefore encode to 15 bytes to fill the allocated body exactly.
        req.put(by, 0, by.length);
        ((Buffer) req).position(mark + by.length);

        new RSdata(req).start();
    }
//消息 END--

    //圈子START--
    public static void sendGetQuan() {
        sendNullBody((short) 5568);
    }

    public static void sendGetMyQuan() {
        sendNullBody((short) 5569);
    }
//圈子END--

    //巡车START--
    public static void sendAddXunChe(String text) throws UnsupportedEncodingException {
        if (GV.MYPHONE == null || 11 != GV.MYPHONE.length()) return;

        // Same layout as sendAddHelp: a 4-byte int with the GBK byte count, then the GBK text
        // itself.
        byte[] textLength = text.getBytes("GBK");
        MSG_H h = new MSG_H();

        h.ev = 5542;
        h.id = GV.MYPHONE;
        // 4个字节 = 1 个int
        h.len = 4 + textLength.length;

        ByteBuffer req = ByteBuffer.allocate(GV.HEADLEN + h.len);
        ((Buffer) req).clear();

        RS.write_msghead(req, h);

        byte[] by = text.getBytes("GBK");
        req.putInt(by.length);

        int mark = req.position();

        req.put(by, 0, by.length);
        ((Buffer) req).position(mark + by.length);

        new RSdata(req).start();
    }

    public static void sendGetXunChe() {
        sendNullBody((short) 5541);

    }

    public static void sendDeleteXunChe(String text) throws UnsupportedEncodingException {
        if (GV.MYPHONE == null || 11 != GV.MYPHONE.length()) return;
        MSG_H h = new MSG_H();
        h.ev = 5543;
        h.id = GV.MYPHONE;
        // Like sendDeleteHelp, the text sits in a 23-byte zero-padded UTF-8 field. A value longer
        // than 23 bytes overflows the buffer.
        h.len = 23;

        ByteBuffer req = ByteBuffer.allocate(GV.HEADLEN + h.len);
        ((Buffer) req).clear();

        RS.write_msghead(req, h);

        int mark = req.position();
        byte[] by = text.getBytes("utf-8");
        req.put(by, 0, by.length);
        ((Buffer) req).position(mark + 23);

        new RSdata(req).start();
    }

    public static void sendUpdateXunCheState(String text, byte state) {
        if (GV.MYPHONE == null || 11 != GV.MYPHONE.length()) return;
        MSG_H h = new MSG_H();
        h.ev = 5589;
        h.id = GV.MYPHONE;
        // The body is 24 bytes. Jumping to mark + 23 before writing the state puts the state byte
        // at the same body offset whatever the text length.
        h.len = 24;

        ByteBuffer req = ByteBuffer.allocate(GV.HEADLEN + h.len);
        ((Buffer) req).clear();

        RS.write_msghead(req, h);

        int mark = req.position();
        byte[] by = null;
        try {
            by = text.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        req.put(by, 0, by.length);
        ((Buffer) req).position(mark + 23);

        // The state byte follows the 23-byte text field.
        req.put(state);
        new RSdata(req).start();
    }
//巡车END--

    public static void sendGetTeYue() {
        sendNullBody((short) 5565);
    }

    public static void sendGetMyCollect() {
        sendNullBody((short) 5209);
    }

    //新增start--
    public static void sendGetReSou() {
        sendNullBody((short) 5545);
    }

    public static void sendGetHero() {
        sendNullBody((short) 5547);
    }

    public static void sendGetDeal() {
        sendNullBody((short) 5590);
    }

    public static void sendGetJiangJia() {
        sendNullBody((short) 5546);
    }
//新增end--

    //钱包START--
    public static void sendGetMyWallet() {
        sendNullBody((short) 5519);
    }

    //我的消费
    public static void sendGetMyConsumer() {
        sendNullBody((short) 5554);
    }

//钱包END--

    public static void getMyCarInfo() {
        sendNullBody((short) 5595);
    }

    public static void getMyCarInfoForMetal2() {
        sendNullBody((short) 5597);
    }

    //别人的车辆信息
    public static void sendGetHisCar(String hisId) {
        // The other party's id must be exactly 15 characters, and the sender's phone must be
        // valid; otherwise nothing is sent.
        if (hisId == null || 15 != hisId.length() || null == GV.MYPHONE
                || 11 != GV.MYPHONE.length()) {
            return;
        }

        MSG_H h = new MSG_H();
        h.ev = 5578;
        h.id = GV.MYPHONE;
        h.len = 15;

        ByteBuffer req = ByteBuffer.allocate(GV.HEADLEN + h.len);
        ((Buffer) req).clear();

        RS.write_msghead(req, h);

        byte[] by = hisId.getBytes();
        int mark = req.position();
        req.put(by, 0, by.length);
        ((Buffer) req).position(mark + 15);

        new RSdata(req).start();
    }

    //删除系列
    public static void sendDeleteSeries(String id) {
        // The series id is checked before the phone. A wrong-length or null id is traced at level
        // 1 and dropped.
        if (id == null || 6 != id.length()) {
            TRACE.S(1, "删除系列的id异常");
            return;
        }

        if (null == GV.MYPHONE || 11 != GV.MYPHONE.length()) {
            return;
        }
        MSG_H h = new MSG_H();
        // This is the same event code that sendDeleteSeriesForKeFu uses; here the body is only the
        // 6-byte series id.
        h.ev = 5052;
        h.id = GV.MYPHONE;
        h.len = 6;

        ByteBuffer req = ByteBuffer.allocate(GV.HEADLEN + h.len);
        ((Buffer) req).clear();

        RS.write_msghead(req, h);

        byte[] by = id.getBytes();
        int mark = req.position();
        req.put(by, 0, by.length);
        ((Buffer) req).position(mark + 6);

        new RSdata(req).start();
    }

    //客服删除系列
    public static void sendDeleteSeriesForKeFu(String seriesId, String personalId) {
        // Both ids are validated before the phone. Either one null or of the wrong length is
        // traced and nothing is sent.
        if (seriesId == null || 6 != seriesId.length()
                || personalId == null || 15 != personalId.length()) {
            TRACE.S(1, "客服删除系列的id异常");
            return;
        }
        if (null == GV.MYPHONE || 11 != GV.MYPHONE.length()) {
            return;
        }
        MSG_H h = new MSG_H();
        // Same event as sendDeleteSeries, but with a 21-byte body: the 15-byte personal id first,
        // then the 6-byte series id.
        h.ev = 5052;
        h.id = GV.MYPHONE;
        h.len = 15 + 6;

        ByteBuffer req = ByteBuffer.allocate(GV.HEADLEN + h.len);
        ((Buffer) req).clear();

        RS.write_msghead(req, h);

        byte[] by = personalId.getBytes();
        int mark = req.position();
        req.put(by, 0, by.length);
        ((Buffer) req).position(mark + 15);

        by = seriesId.getBytes();
        mark = req.position();
        req.put(by, 0, by.length);
        ((Buffer) req).position(mark + 6);

        new RSdata(req).start();
    }

    public static void sendGetSaleCar(String carId, String cityId) {
        // Neither cityId nor carId is checked. A null for either throws NullPointerException at
        // getBytes.
        if (null == GV.MYPHONE || 11 != GV.MYPHONE.length()) return;

        MSG_H temp_h = new MSG_H();
        temp_h.ev = 5579;
        temp_h.id = GV.MYPHONE;
        temp_h.len = 15; //城市在前，车辆在后

        // The buffer is a literal 17 bytes of header room plus a 15-byte body: a 6-byte city field
        // and then a 9-byte car field.
        int bufsize = 17 + temp_h.len;
        ByteBuffer ind = ByteBuffer.allocate(bufsize);
        ((Buffer) ind).clear();

        RS.write_msghead(ind, temp_h);

        byte[] by = cityId.getBytes();
        int mark = ind.position();
        ind.put(by, 0, by.length);
        ((Buffer) ind).position(mark + 6);

        //填充carId
        by = carId.getBytes();
        // The car field always starts 6 bytes into the body, because the position jumped past the
        // city field whatever cityId's actual length.
        mark = ind.position();
        ind.put(by, 0, by.length);
        ((Buffer) ind).position(mark + 9);

        new RSdata(ind).start();
    }

    //订单START--
    public static void sendGetMyOrder() {
        //所有订单
        sendNullBody((short) 5501);

    }

    /**
     * Same event as sendGetMyOrder, but with another 11-character phone as the body. Both that
     * phone and the sender's own phone must be 11 characters.
     */
    public static void sendGetOtherOrder(String phone) {
        if (null == phone || 11 != phone.length()) {
            return;
        }
        if (null == GV.MYPHONE || 11 != GV.MYPHONE.length()) return;

        MSG_H h = new MSG_H();
        h.ev = 5501;
        h.id = GV.MYPHONE;
        h.len = 11;

        ByteBuffer req = ByteBuffer.allocate(GV.HEADLEN + h.len);
        ((Buffer) req).clear();

        RS.write_msghead(req, h);

        byte[] by = phone.getBytes();
        int mark = req.position();
        req.put(by, 0, by.length);
        ((Buffer) req).position(mark + 11);

        new RSdata(req).start();
    }

    public static void sendGetHandleOrder() {
        //商家处理的订单
        sendNullBody((short) 5533);

    }

    public static void sendGetNoCloseOrder() {
        //未关闭的订单
        sendNullBody((short) 5557);
    }

    public static void sendDeleteMyOrder(String orderId) {
        // The order id must be exactly 16 characters. Any other length is traced and dropped
        // before the phone check.
        if (orderId == null || 16 != orderId.length()) {
            TRACE.S(1, "orderdetail sendDelOrder 当中orderid异常");
            return;
        }
        if (null == GV.MYPHONE || 11 != GV.MYPHONE.length()) {
            return;
        }
        MSG_H h = new MSG_H();

        h.ev = 5521;
        h.id = GV.MYPHONE;

        h.len = 16;

        ByteBuffer req = ByteBuffer.allocate(h.len + GV.HEADLEN);
        ((Buffer) req).clear();

        RS.write_msghead(req, h);
        byte[] by = orderId.getBytes();
        int mark = req.position();
        req.put(by, 0, by.length);
        ((Buffer) req).position(mark + 16);

        new RSdata(req).start();
    }

    //订单END--
    public static void sendGetTeMai() {
        sendNullBody((short) 5582);
    }

    public static void sendGetTeTui() {
        sendNullBody((short) 5534);
    }

    //生成单子
    public static void sendCreateOrder(ORDER_T ot) {
        // ot is not null-checked. Every string field read below must be non-null, or getBytes
        // throws NullPointerException.
        if (null == GV.MYPHONE || 11 != GV.MYPHONE.length()) return;

        MSG_H h = new MSG_H();

        h.ev = 5203;
        h.id = GV.MYPHONE;

        // The fixed body of 215 bytes holds the scalar fields, the string fields (their widths 16
        // through 20 add up to 192 bytes) and the trailing 4-byte int.
        int bufsize = 0;
        //定长内容
        bufsize += 215;

        //1--有备注
        if (1 == ot.note) {
            // With a note, the body gains a 4-byte length and the note's GBK bytes. A 6-byte note
            // gives h.len 215 + 4 + 6 = 225.
            bufsize += 4;
            byte[] textby = null;
            try {
                textby = ot.noteText.getBytes("GBK");
                bufsize += textby.length;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        h.len = bufsize;
        ByteBuffer req = ByteBuffer.allocate(GV.HEADLEN + h.len);
        ((Buffer) req).clear();

        RS.write_msghead(req, h);

        // The receiving side sees fields only by position. Changing the order or any width shifts
        // every later field and must be matched in the 215 total.
        req.putShort(ot.pretime);
        req.putShort(ot.num);

        req.putInt(ot.total);
        req.putInt(ot.shipprice);

        req.put(ot.finansvr);
        req.putShort(ot.preward);
        req.putShort(ot.sreward);

        req.put(ot.note);

        req.put(ot.state);

        //订单ID
        byte[] by = ot.id.getBytes();
        // Each string field follows the same pattern: put its bytes, then jump to the fixed width.
        // Here a 16-byte order id is followed by the 15-byte sid field.
        int mark = req.position();
        req.put(by, 0, by.length);
        ((Buffer) req).position(mark + 16);

        //SID
        by = ot.sid.getBytes();
        mark = req.position();
        req.put(by, 0, by.length);
        ((Buffer) req).position(mark + 15);

        //手机号
        by = ot.sphone.getBytes();
        mark = req.position();
        req.put(by, 0, by.length);
        ((Buffer) req).position(mark + 11);

        //PID
        by = ot.pid.getBytes();
        mark = req.position();
        req.put(by, 0, by.length);
        ((Buffer) req).position(mark + 15);

        by = ot.pphone.getBytes();
        mark = req.position();
        req.put(by, 0, by.length);
        ((Buffer) req).position(mark + 11);

        //car id
        by = ot.carid.getBytes();
        mark = req.position();
        req.put(by, 0, by.length);
        ((Buffer) req).position(mark + 9);

        //车名
        by = ot.carname.getBytes();
        mark = req.position();
        req.put(by, 0, by.length);
        ((Buffer) req).position(mark + 40);

        //订单时间
        by = ot.ordertime.getBytes();
        mark = req.position();
        req.put(by, 0, by.length);
        ((Buffer) req).position(mark + 10);

        //配置内
        try {
            by = ot.innerc.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        mark = req.position();
        req.put(by, 0, by.length);
        ((Buffer) req).position(mark + 4);

        //配置外
        try {
            by = ot.outterc.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        mark = req.position();
        req.put(by, 0, by.length);
        ((Buffer) req).position(mark + 9);

        //出发城市ID
        by = ot.fromcityid.getBytes();
        mark = req.position();
        req.put(by, 0, by.length);
        ((Buffer) req).position(mark + 6);

        //目的城市ID
        by = ot.tocityid.getBytes();
        mark = req.position();
        req.put(by, 0, by.length);
        ((Buffer) req).position(mark + 6);

        //价格
        by = ot.price.getBytes();
        mark = req.position();
        req.put(by, 0, by.length);
        ((Buffer) req).position(mark + 20);

        by = ot.salep.getBytes();
        mark = req.position();
        req.put(by, 0, by.length);
        ((Buffer) req).position(mark + 20);

        // The note goes after all the fixed string fields and before the final int. It uses the
        // same ot.note == 1 test as the size calculation, so the buffer is filled exactly.
        if (1 == ot.note) {
            try {
                by = ot.noteText.getBytes("GBK");
                req.putInt(by.length);
                mark = req.position();
                req.put(by, 0, by.length);
                ((Buffer) req).position(mark + by.length);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // The last int is the total allowance: per-unit allowance times quantity. For example, 50
        // × 3 writes 150. This is the 4 bytes counted in the 215.
        req.putInt(ot.allowance * ot.num);

        new RSdata(req).start();
    }
//订单END--

    //友金读书START--
    public static void sendGetMyYue() {
        sendNullBody((short) 5517);
    }

    public static void sendGetResPool() {
        sendNullBody((short) 5584);
    }
//友金读书END--

    //客服START
    public static void sendGetKeFu() {
        // The phone is checked here before GV.WHO is changed. With no valid phone, GV.WHO keeps
        // its old value and nothing is sent.
        if (null == GV.MYPHONE || 11 != GV.MYPHONE.length()) return;
        GV.WHO = 4;
        sendNullBody((short) 5522);
    }

    public static void sendGetAuthBrand() {
        sendNullBody((short) 5586);
    }

    public static void sendGetHisAuthBrandForKefu(String hisId) {
        if (null == GV.MYPHONE || 11 != GV.MYPHONE.length()) return;
        // Uses the same event as sendGetAuthBrand, with a 15-character id as the body. A null
        // hisId throws NullPointerException here.
        if (15 != hisId.length()) return;

        MSG_H h = new MSG_H();
        h.ev = 5586;
        h.id = GV.MYPHONE;
        h.len = 15;

        ByteBuffer req = ByteBuffer.allocate(h.len + GV.HEADLEN);
        ((Buffer) req).clear();
        RS.write_msghead(req, h);
        byte[] by = hisId.getBytes();
        int mark = req.position();
        req.put(by, 0, by.length);
        ((Buffer) req).position(by.length + mark);

        new RSdata(req).start();
    }

    public static void sendUpdateAuthBrand(AuthBrand authBrand) {
        if (null == GV.MYPHONE || 11 != GV.MYPHONE.length() || null == authBrand)
            return;

        // Brand ids are joined with no separator, so they go out back to back after the validity
        // byte.
        String brandIds = "";
        for (String brandId : authBrand.mainBrandList) {
            brandIds += brandId;
        }

        byte[] brandIdsBytes = brandIds.getBytes();

        MSG_H h = new MSG_H();
        h.ev = 5585;
        h.id = GV.MYPHONE;
        // An empty brand list gives h.len 1, and only the valid byte is sent. For example, two
        // 3-byte ids give a 7-byte body.
        h.len = brandIdsBytes.length + 1;//1字节是认证品牌是否有效字段

        ByteBuffer req = ByteBuffer.allocate(GV.HEADLEN + h.len);
        ((Buffer) req).clear();

        RS.write_msghead(req, h);

        req.put(authBrand.valid);
        if (brandIdsBytes.length > 0) {
            int mark = req.position();
            req.put(brandIdsBytes, 0, brandIdsBytes.length);
            ((Buffer) req).position(mark + brandIdsBytes.length);
        }

        new RSdata(req).start();
    }
//客服END

    //发送device token
    public static void sendDeviceToken() {
        // Nothing is sent while GV.qiangZhiLogout is true.
        if (GV.qiangZhiLogout) return;

        sendNullBody((short) 5563);
    }

    //获取在线数量
    public static void sendGetOnlineCount() {
        sendNullBody((short) 5529);
    }

    //获取排行榜 底部虚线图 数据
    public static void sendGetChartData() {
        sendNullBody((short) 5587);
    }

    // 只有包体0长度,没有数据填写的请求
    public static void sendNullBody(short event) {
        // The buffer is exactly GV.HEADLEN bytes, and h.len is 0, so only the header goes out.
        if (null == GV.MYPHONE || 11 != GV.MYPHONE.length()) return;

        MSG_H h = new MSG_H();
        h.ev = event;
        h.id = GV.MYPHONE;
        h.len = 0;
        ByteBuffer req = ByteBuffer.allocate(GV.HEADLEN);
        ((Buffer) req).clear();
        RS.write_msghead(req, h);

        new RSdata(req).start();
    }

    //发送登录
    public static void sendLogin(String phone, String pswd) {
        // Login is the one request that uses the phone parameter as the header id instead of
        // GV.MYPHONE. It needs an 11-character phone and a 6-character password.
        if (null == phone || null == pswd || 11 != phone.length() || 6 != pswd.length()) {
            return;
        }
        MSG_H h = new MSG_H();
        h.ev = 5002;
        h.id = phone;
        // The body is 18 bytes: a 6-byte password, a 10-byte constant and two status bytes.
        h.len = 6 + 10 + 2;

        ByteBuffer req = ByteBuffer.allocate(GV.HEADLEN + h.len);
        ((Buffer) req).clear();

        RS.write_msghead(req, h);

        //密码
        byte[] by = pswd.getBytes();
        int mark = req.position();
        req.put(by, 0, by.length);
        ((Buffer) req).position(mark + 6);

        //常量
        byte[] cvt = "2016120118".getBytes();
        mark = req.position();
        req.put(cvt, 0, cvt.length);
        ((Buffer) req).position(mark + 10);

        byte repealstatus = 0;
        // The first status byte is 99 when INIT.dbDataIsEmpty() is true and 0 otherwise. Either
        // branch writes exactly one byte.
        if (INIT.dbDataIsEmpty()) {
            repealstatus = 99;
            req.put(repealstatus);
        } else {
            req.put(repealstatus);
        }
        // The second status byte is always 99. It is the 18th body byte, which fills the buffer
        // exactly.
        req.put((byte) 99);

        new RSdata(req).start();

    }
}
