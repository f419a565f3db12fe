package cn.com.alvatec.www.alvatec_c.staff;

import org.junit.Test;

import cn.com.alvatec.www.alvatec_c.act.system.Searchwallet_Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Customer service look up a dealer's wallet by phone. */
public class SearchWalletJobTest extends StaffTest {
    @Test
    public void kefuSeesDealersWallet() {
        server.store.userByPhone("13800000001").validm = 42000;
        open("13700000002", "rl_wallet", Searchwallet_Activity.class);
        app.type("et_phone", "13800000001");
        app.click("btn_search");
        app.run(1500);
        assertEquals("50000 元", text("tv_allmoney"));
        assertEquals("8000 元", text("tv_suoding"));
        assertEquals("42000 元", text("tv_kymoney"));
        // A phone with no wallet: the lookup fails and the previous figures are hidden.
        app.type("et_phone", "13811112222");
        app.click("btn_search");
        app.run(5000);
        assertFalse(app.screen(), app.screen().contains("50000 元"));
    }
}
