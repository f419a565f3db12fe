/*
 * Makes one ledger entry with subscribe from a buyer peer. It then searches that phone on the
 * finance transactions screen and checks the count and the first row.
 */
package cn.com.alvatec.www.alvatec_c.staff;

import org.junit.Test;

import cn.com.alvatec.www.alvatec_c.Peer;
import cn.com.alvatec.www.alvatec_c.act.system.SearchLiushui_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Finance look up one buyer's transactions by phone. */
public class UserTransactionsJobTest extends StaffTest {
    @Test
    public void financeSeeOneUsersTransactions() throws Exception {
        try (Peer buyer = new Peer("13900000001", "123456")) {
            subscribe(buyer);
        }
        open("13700000004", "rl_liushui", SearchLiushui_activity.class);
        app.type("et_phone", "13900000001");
        app.click("btn_search");
        app.run(1500);
        assertEquals("共 1 条消费记录", text("tv_count"));
        String r = row("lv_consumer", 0);
        // The row must show the subscription's 48 yuan as -48, paid from the wallet, matching what
        // subscribe sent.
        assertTrue(r, r.contains("支付订阅费") && r.contains("金额：-48元") && r.contains("钱包"));
    }
}
