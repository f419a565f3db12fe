package cn.com.alvatec.www.alvatec_c;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/** A buyer claims the coupons on offer (the expired one is not) and lists them; a second claim finds none. */
public class CouponJobTest extends JobTest {
    @Test
    public void buyerClaimsCouponsAndListsThem() {
        login("13900000001", "123456");
        app.click("puser_quan");
        app.waitFor(QuanActivity.class, 3000);
        app.run(1000);
        assertTrue(app.screen(), app.screen().contains("{0 rows}"));
        app.click("T_R");
        app.run(1500);
        assertTrue(app.dialogs(), app.dialogs().contains("恭喜您领取了3张优惠券"));
        app.dialogTap("确定");
        app.run(1000);
        assertTrue(app.screen(), app.screen().contains("{3 rows}"));
        app.click("T_R");
        app.run(1500);
        assertTrue(app.dialogs(), app.dialogs().contains("没有优惠券可领啦"));
    }
}
