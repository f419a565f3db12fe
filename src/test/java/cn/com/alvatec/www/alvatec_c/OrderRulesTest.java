/*
 * Sends raw 5505 order-state requests as the logged-in buyer and expects each forbidden step to be
 * answered with result 1, with the stored orders keeping their states. It then sets order 1 to
 * state 4 directly in the server's store and completes receipt through the detail screen, checking
 * both wallets. Finally it rates the dealer, which moves the order to state 14 and adds one to a
 * counter in the dealer's pra array.
 */
package cn.com.alvatec.www.alvatec_c;

import android.widget.TextView;

import org.junit.Test;

import alvatecstub.Store;
import alvatecstub.Trade;
import cn.com.alvatec.www.alvatec_c.act.pact.Ppingjia_Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Order states by role: a buyer can't take the dealer's or finance's steps, nor take the car before
 * it is shipped; once shipped he takes it (his earnest comes back, the dealer gets the tip) and rates
 * the dealer.
 */
public class OrderRulesTest extends JobTest {
    @Test
    public void buyerStepsOnlyHisOwnAndTheWalletFollows() {
        login("13900000001", "123456");
        Trade.Order paid = server.store.trade.orders.get(1), agency = server.store.trade.orders.get(2);
        // All three calls use pay type 99 and amount 0 and differ only in order and target state,
        // so each refusal concerns the step itself.
        assertEquals(1, result(Requests.orderState(paid.id, 4, 99, 0)));
        assertEquals(1, result(Requests.orderState(paid.id, 8, 99, 0)));
        assertEquals(1, result(Requests.orderState(agency.id, 3, 99, 0)));
        assertEquals(1, paid.state);
        assertEquals(2, agency.state);

        // Writing the state into the store skips the dealer's shipping screens. The wallet and
        // rating values are captured before the buyer acts, so the later checks compare changes
        // from these starting values.
        paid.state = 4;
        Store.User buyer = server.store.userByPhone("13900000001"), dealer = server.store.userByPhone("13800000001");
        int validm = buyer.validm, dealerSum = dealer.sum, rated = dealer.pra[11];
        openOrder(1);
        assertEquals("确认收车", ((TextView) app.view("updateorder")).getText().toString());
        app.click("updateorder");
        app.dialogTap("确定");
        app.run(1500);
        app.dialogTap("确定");
        assertEquals(8, paid.state);
        assertEquals(validm + server.store.finance.cyj, buyer.validm);
        assertEquals(dealerSum + paid.preward, dealer.sum);

        app.waitFor(Order_Activity.class, 3000);
        app.run(1500);
        app.tapRow("lv", 1);
        app.waitFor(OrderDetail_Activity.class, 3000);
        app.click("updateorder");
        app.waitFor(Ppingjia_Activity.class, 3000);
        app.click("btn_submit");
        app.run(1500);
        assertEquals(14, paid.state);
        assertEquals(rated + 1, dealer.pra[11]);
        assertTrue(app.dialogs(), app.dialogs().contains("评价操作成功"));
    }

    /**
     * Sends the body as event 5505 and returns the updateOrderResult byte of the reply broadcast;
     * 99 is what the lookup gives if that extra is absent.
     */
    private int result(byte[] body) {
        return Requests.send(app, 5505, body, "updateOrderResult").getByteExtra("updateOrderResult", (byte) 99);
    }
}
