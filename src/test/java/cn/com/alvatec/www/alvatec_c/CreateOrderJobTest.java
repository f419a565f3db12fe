package cn.com.alvatec.www.alvatec_c;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import alvatecstub.Store;
import alvatecstub.Trade;
import cn.com.alvatec.www.alvatec_c.act.pact.CreateOrder_Activity;
import cn.com.alvatec.www.alvatec_c.global.AM;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.myinterface.SALE_T;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A buyer makes an order of a dealer's offer (colours, no service, a tip) and goes to pay. */
public class CreateOrderJobTest extends JobTest {
    @Test
    public void buyerOrdersAnOfferAndGoesToPay() throws Exception {
        login("13900000001", "123456");
        offer(this, "000000000001", "100000000000001", "13800000001");
        // As for a buyer with no address yet: it is asked for, and refused past the record's 100 GBK bytes.
        AM.user_t.addr = "";
        app.launch(CreateOrder_Activity.class, new Intent().putExtra("whereEnter", 1));
        ((TextView) app.dialogView("et_address")).setText(new String(new char[51]).replace('\0', '路'));
        app.dialogTap("确定");
        assertEquals("输入内容过长", ShadowToast.getTextOfLatestToast());
        ((TextView) app.dialogView("et_address")).setText("深圳市南山区科技园南路1号");
        app.dialogTap("确定");
        app.run(1500);
        app.click("order_outter");
        app.dialogRow("lv_carcolor", 1);
        app.click("order_inner");
        app.dialogRow("lv_carcolor", 0);
        app.click("submitorder");
        app.run(1500);
        app.dialogTap("确定");
        app.dialogTap("确定无误");
        app.dialogTap("抽取随机打赏金");
        app.run(3000);
        app.dialogTap("去支付");
        assertTrue(app.screen(), app.waitFor(Pay_Activity.class, 3000) instanceof Pay_Activity);
        Trade.Order o = server.store.trade.orders.get(server.store.trade.orders.size() - 1);
        assertEquals("001001002", o.outterc);
        assertEquals(0, o.state);
        assertTrue(o.preward >= 1 && o.preward <= server.store.finance.cyj / 10);
        assertEquals(GV.PAYCOUNT, o.num * server.store.finance.cyj + o.preward + o.allowance);
    }

    /**
     * What the search screen leaves when the buyer taps a dealer's offer (car id): the offer in
     * AM.sale_vec, its dealer's record read from the stand-in's 6577 reply, both selected.
     */
    static void offer(JobTest t, String carId, String sellerId, String sellerPhone) throws Exception {
        Store s = t.server.store;
        Store.Car car = null;
        for (Store.Car c : s.cars) if (c.id.equals(carId)) car = c;
        SALE_T st = new SALE_T();
        st.id = car.id;
        st.userid = car.seller;
        st.carid = car.typeId;
        st.cityid = car.cityId;
        st.salep = car.salep;
        st.pretime = (short) car.pretime;
        st.allowance = car.allowance;
        st.note = (byte) (car.note.isEmpty() ? 0 : 1);
        st.noteText = car.note;
        st.price = AM.type_map.get(car.typeId).price;
        AM.sale_vec.clear();
        AM.sale_vec.add(st);
        byte[] rec = s.userByPhone(sellerPhone).rec(6577, false);
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(17 + 4 + rec.length);
        b.putInt(4 + rec.length).putShort((short) 6577).put(new byte[11]).putInt(1).put(rec).flip();
        HandlerEvent.getInstance().Event_handle(b, GV.m_cc);
        GV.SELSALEID = carId;
        GV.SELUSERID = sellerId;
    }
}
