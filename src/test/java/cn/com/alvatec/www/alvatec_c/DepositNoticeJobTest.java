/*
 * Runs both halves of a deposit notice for buyer 13900000001. First the notice is published
 * through Pay_Activity and paid from the wallet. Then the test sets the server's notice to state
 * 3, and the buyer updates order 0, chooses to bind the notice, and pays for it. The Notice object
 * read after publishing is the same server object that is checked at the end.
 */
package cn.com.alvatec.www.alvatec_c;

import org.junit.Test;

import alvatecstub.Trade;
import cn.com.alvatec.www.alvatec_c.global.AM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A buyer publishes a deposit-backed car-wanted notice paid from his wallet; once
 * customer service has found the car he binds the notice to his order while paying it.
 */
public class DepositNoticeJobTest extends JobTest {
    @Test
    public void buyerPaysADepositNoticeAndBindsItToAnOrder() {
        login("13900000001", "123456");
        fillCarWanted();
        app.run(500);
        app.click("btn_dingSend");
        app.waitFor(Pay_Activity.class, 3000);
        app.run(1500);
        payFromWallet("123456");
        app.run(2000);
        assertTrue(app.dialogs(), app.dialogs().contains("订金寻车发布成功"));
        app.dialogTap("确定");
        app.waitFor(MessageActivity.class, 3000);
        app.run(1500);
        assertEquals(1, AM.messageList.size());
        assertEquals("已提交,等待客服联系", AM.messageList.get(0).getStateDes());
        assertEquals(1000, AM.messageList.get(0).dingCash);
        // validm is 16000 after the 1000 deposit is paid from the wallet.
        assertEquals(16000, server.store.userByPhone("13900000001").validm);

        Trade.Notice n = server.store.trade.notices.get(0);
        n.state = 3; // customer service has found the car (5589)
        app.click("T_L");
        app.waitFor(MainActivity.class, 3000);
        openOrder(0);
        app.click("updateorder");
        app.run(1000);
        app.dialogTap("确定");
        app.dialogTap("确定无误");
        app.run(1500);
        // Binding opens the notice list; tapping the notice there opens the order detail, where
        // payment goes on.
        app.dialogTap("绑定订金寻车");
        app.waitFor(MessageActivity.class, 3000);
        app.run(1500);
        app.tapRow("lv", 0);
        app.waitFor(OrderDetail_Activity.class, 3000);
        app.dialogTap("去支付");
        app.waitFor(Pay_Activity.class, 3000);
        app.run(1500);
        payFromWallet("123456");
        app.run(2000);
        app.dialogTap("确定");
        assertTrue(app.waitFor(Order_Activity.class, 3000) instanceof Order_Activity);
        assertEquals(4, n.state);
        // The notice moves to state 4, and the order stores the notice's time value as its dingId.
        assertEquals(n.time, server.store.trade.orders.get(0).dingId);
    }
}
