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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Ordering and its fees: an offer no longer listed closes the order screen; no service where the
 * route has no freight; an unpaid order without a tip draws one first; a guarantee on an order
 * of two cars costs the prepayment (dbbli%) and the guarantee fee (dbflv‰ of the rest) once, and the
 * two-way freight and service fee (fwflv) per car, as the backend works it out from the same rates;
 * an advance's ratio picker, closed unmoved, sets the 50% it shows.
 */
public class ServiceRulesTest extends JobTest {
    @Test
    public void serviceNeedsAServedRouteAndGuaranteeFeesFollowTheRates() throws Exception {
        login("13900000001", "123456");
        CreateOrderJobTest.offer(this, "000000000003", "100000000000002", "13800000002");
        GV.SELSALEID = "000000000004";
        assertTrue(app.launch(CreateOrder_Activity.class, new Intent().putExtra("whereEnter", 1)).isFinishing());
        GV.SELSALEID = "000000000003";
        AM.user_t.cityid = "320102";
        app.launch(CreateOrder_Activity.class, new Intent().putExtra("whereEnter", 1));
        app.click("order_outter");
        app.dialogRow("lv_carcolor", 0);
        app.click("order_inner");
        app.dialogRow("lv_carcolor", 0);
        app.click("submitorder");
        app.run(1500);
        app.dialogView("loan_selectDB").performClick();
        assertEquals("您所在的区域,挖车服务暂没有覆盖", ShadowToast.getTextOfLatestToast());
        app.dialogTap("取消");
        app.click("T_L");
        AM.user_t.cityid = "440305";

        Trade.Order o = server.store.trade.orders.get(0);
        o.num = 2;
        o.total = 2 * Integer.parseInt(o.salep);
        o.allowance *= 2;
        o.preward = 0;
        openOrder(0);
        app.click("updateorder");
        app.run(1000);
        app.dialogView("loan_selectDZ").performClick();
        app.dialogView("loan_per").performClick();
        app.back();
        assertEquals("50 %", ((TextView) app.dialogView("loan_per")).getText().toString());
        app.dialogView("loan_selectDB").performClick();
        app.dialogTap("确定");
        app.dialogTap("确定无误");
        assertEquals("获取小费失败，请重试", ShadowToast.getTextOfLatestToast());
        app.run(1500);
        app.dialogTap("确定无误");
        app.run(2500);
        app.dialogTap("去支付");
        app.waitFor(Pay_Activity.class, 3000);

        Store.Finance f = server.store.finance;
        int prepay = f.dbbli * o.total / 100, guarantee = (o.total - prepay) * f.dbflv / 1000;
        assertEquals(1, o.finansvr);
        assertEquals(prepay + guarantee + (2 * 3000 + f.fwflv) * 2, o.service.totalfee);
    }
}
