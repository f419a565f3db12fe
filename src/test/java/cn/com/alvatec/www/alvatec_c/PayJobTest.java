package cn.com.alvatec.www.alvatec_c;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import alvatecstub.Store;
import alvatecstub.Trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A buyer pays the earnest, tip and allowance of an order: WeChat declines (its
 * parked request is dropped), a wrong wallet password is refused, the right one pays from the wallet.
 */
public class PayJobTest extends JobTest {
    @Test
    public void buyerPaysAnOrderFromTheWalletAfterWeChatDeclines() {
        login("13900000001", "123456");
        openOrder(0);
        app.click("updateorder");
        app.run(1000);
        app.dialogTap("确定");
        app.dialogTap("确定无误");
        app.run(1500);
        // 订单明细 of a full payment: each amount beside its label, no freight or inspection row.
        assertTrue(app.dialogs(), app.dialogs().contains("[服务费：] [1 x 2000 元]") && !app.dialogs().contains("运输费"));
        app.dialogTap("去支付");
        app.waitFor(Pay_Activity.class, 3000);
        app.run(1500);
        assertTrue(app.screen(), app.screen().contains("3066"));

        app.click("tv_weChatPay");
        app.run(3000);
        assertTrue(app.dialogs(), app.dialogs().contains("取消微信支付"));
        assertTrue(server.store.trade.prepays.isEmpty());
        assertEquals(0, server.store.trade.orders.get(0).state);
        app.dialogTap("确定");

        payFromWallet("654321");
        assertEquals("您输入的密码不正确", ShadowToast.getTextOfLatestToast());
        app.type("mym_pass", "123456");
        app.click("mym_submit");
        app.run(2000);
        app.dialogTap("确定");
        assertTrue(app.waitFor(Order_Activity.class, 3000) instanceof Order_Activity);

        Trade.Order o = server.store.trade.orders.get(0);
        Store.User buyer = server.store.userByPhone("13900000001");
        assertEquals(1, o.state);
        assertEquals(20000 - 66 - 2000, buyer.sum);
        assertEquals(17000 - 1000 - 66 - 2000, buyer.validm);
    }
}
