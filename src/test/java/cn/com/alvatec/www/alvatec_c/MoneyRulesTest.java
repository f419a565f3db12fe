/*
 * Runs as a buyer and mixes screen steps with raw requests sent through Requests.send. Each
 * answer's code is read from a result extra, with 99 meaning no answer. A subscription is paid
 * through Pay_Activity after the special-sale coupon is refused, which must reset GV.PAYTYPE and
 * record brand 001. The like, ding and pay helpers then probe the backend's money rules, checking
 * the buyer's validm along the way.
 */
package cn.com.alvatec.www.alvatec_c;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;

import alvatecstub.Store;
import alvatecstub.Trade;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Coupons by pay type and wallet payments: a subscription coupon pays a subscription (a special-sale
 * coupon is refused, by the app and by the backend for a like); a deposit notice costs FINANCE.zjflv[0]
 * from the wallet; an order payment of the wrong amount, or more than the wallet holds, is refused.
 */
public class MoneyRulesTest extends JobTest {
    @Test
    public void couponsFitTheirPayTypeAndTheWalletRefusesWhatItCantPay() {
        login("13900000001", "123456");
        Store.User buyer = server.store.userByPhone("13900000001");
        // The buyer starts with three coupons.
        assertEquals(3, Requests.send(app, 5568, new byte[0], "getQuan").getIntExtra("getQuan", 0));

        // Pay_Activity gets only a plain Intent, so the pay type, brand, amount and title are set
        // in GV before launch.
        GV.PAYTYPE = 2;
        GV.SELBRANDID = "001";
        // Six times the store's subscription price finance.dyf.
        GV.PAYCOUNT = 6 * server.store.finance.dyf;
        GV.PAYTITLE = "奥迪全国行情订阅费";
        app.launch(Pay_Activity.class, new Intent());
        app.run(1000);
        app.click("tv_seleQuan");
        app.waitFor(QuanUseActivity.class, 3000);
        app.run(1500);
        app.tapRow("lv", 1);
        assertEquals("优惠券不匹配", ShadowToast.getTextOfLatestToast());
        app.tapRow("lv", 0);
        app.waitFor(Pay_Activity.class, 3000);
        app.dialogTap("确定支付");
        app.run(1500);
        assertTrue(app.dialogs(), app.dialogs().contains("订阅操作成功"));
        assertEquals(GV.PAYNULL, GV.PAYTYPE);
        assertEquals("001", server.store.trade.yues.get(server.store.trade.yues.size() - 1).brandId);
        // The coupon covered the subscription, leaving validm at 17000.
        assertEquals(17000, buyer.validm);

        // Expected like answers: coupon Q000000002 gives 1, Q000000003 gives 0, and no coupon
        // gives 1.
        assertEquals(1, like("Q000000002"));
        assertEquals(0, like("Q000000003"));
        assertEquals(1, like(null));

        byte[] text = "寻：奥迪A4L".getBytes(java.nio.charset.Charset.forName("GBK"));
        // A deposit notice is refused at 500 and accepted at zjflv[0], which then leaves the
        // wallet.
        assertEquals(1, ding(500, text));
        assertEquals(0, ding(server.store.finance.zjflv[0], text));
        assertEquals(17000 - server.store.finance.zjflv[0], buyer.validm);

        Trade.Order o = server.store.trade.orders.get(0);
        // The amount due is num × cyj + preward + allowance; one less is answered with 1.
        int due = o.num * server.store.finance.cyj + o.preward + o.allowance;
        assertEquals(1, pay(o.id, due - 1));
        // The wallet is set one below the due amount, so a correct payment is refused with 3 and
        // the order stays in state 0.
        buyer.validm = due - 1;
        assertEquals(3, pay(o.id, due));
        assertEquals(0, o.state);
    }

    private int like(String quan) {
        // The body holds a flag byte (5 with a coupon, 0 without), the int 1, a 17-byte serial and
        // a 23-byte time: 45 bytes. A coupon adds a 10-byte code for 55.
        ByteBuffer b = ByteBuffer.allocate(quan == null ? 45 : 55).put((byte) (quan == null ? 0 : 5)).putInt(1)
                .put(Requests.slot(Utils.getliuShuiHao(), 17, false))
                .put(Requests.slot("2016-12-05 09:00:00.000", 23, false));
        if (quan != null) b.put(Requests.slot(quan, 10, false));
        return Requests.send(app, 5561, b.array(), "payZan").getByteExtra("payZan", (byte) 99);
    }

    private int ding(int amount, byte[] text) {
        // The body holds a byte, the amount, a 17-byte serial, the text length and the text: 1 + 4
        // + 17 + 4 = 26 bytes plus the text.
        byte[] b = ByteBuffer.allocate(26 + text.length).put((byte) 0).putInt(amount)
                .put(Requests.slot(Utils.getliuShuiHao(), 17, false)).putInt(text.length).put(text).array();
        return Requests.send(app, 5588, b, "dingSearchResult").getByteExtra("dingSearchResult", (byte) 99);
    }

    private int pay(String id, int amount) {
        return Requests.send(app, 5505, Requests.orderState(id, 1, 0, amount), "updateOrderResult")
                .getByteExtra("updateOrderResult", (byte) 99);
    }
}
