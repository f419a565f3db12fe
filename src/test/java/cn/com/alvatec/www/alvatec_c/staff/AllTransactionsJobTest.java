/*
 * Opens the finance staff's transaction list and searches once before and once after a buyer peer
 * subscribes. The list must go from empty to a single entry for that subscription.
 */
package cn.com.alvatec.www.alvatec_c.staff;

import android.widget.AdapterView;

import org.junit.Test;

import cn.com.alvatec.www.alvatec_c.Peer;
import cn.com.alvatec.www.alvatec_c.act.system.AllLiushui_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Finance see today's transactions of everyone: a buyer's subscription paid from his wallet. */
public class AllTransactionsJobTest extends StaffTest {
    @Test
    public void financeSeeTodaysTransactions() throws Exception {
        open("13700000004", "rl_allLiu", AllLiushui_activity.class);
        // Before any search the empty notice is absent; the first search, with nothing to show,
        // brings it up.
        assertFalse(app.screen(), app.screen().contains("暂无流水"));
        app.click("btn_search");
        app.run(1500);
        assertTrue(app.screen(), app.screen().contains("暂无流水"));
        try (Peer buyer = new Peer("13900000001", "123456")) {
            // The buyer session exists only for the subscription and is closed before the second
            // search.
            subscribe(buyer);
        }
        app.click("btn_search");
        app.run(1500);
        // Exactly one row means the only transaction found is this subscription.
        assertEquals(1, ((AdapterView<?>) app.view("lv_consumer")).getCount());
        String r = row("lv_consumer", 0);
        assertTrue(r, r.contains("用户：13900000001") && r.contains("支付订阅费") && r.contains("金额：+48元"));
    }
}
