package cn.com.alvatec.www.alvatec_c.staff;

import org.junit.Test;

import cn.com.alvatec.www.alvatec_c.Order_Activity;

import static org.junit.Assert.assertTrue;

/** Customer service look up a buyer's orders by phone. */
public class OrderLookupJobTest extends StaffTest {
    @Test
    public void kefuSeesBuyersOrders() {
        open("13700000002", "rl_order", Order_Activity.class);
        app.type("et_phone", "13900000001");
        app.click("btn_search");
        app.run(2000);
        String r = row("lv", 0);
        assertTrue(r, r.contains("订单编号: 2016120100000001") && r.contains("买家: 赵磊"));
        // A phone with no user: an empty list, and the screen says so.
        app.type("et_phone", "13811112222");
        app.click("btn_search");
        app.run(2000);
        assertTrue(app.screen(), app.screen().contains("暂无订单"));
    }
}
