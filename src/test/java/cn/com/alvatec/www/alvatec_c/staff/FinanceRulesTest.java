/*
 * Checks two input guards on finance screens. A zero rate is refused with a dialog and leaves the
 * stored value unchanged. On the coupon form, a discount of 12 is refused by toast and 8 is
 * accepted.
 */
package cn.com.alvatec.www.alvatec_c.staff;

import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.com.alvatec.www.alvatec_c.QuanActivity;
import cn.com.alvatec.www.alvatec_c.act.system.FeilvActivity;
import cn.com.alvatec.www.alvatec_c.act.system.QuanForCaiwuActivity;

import static org.junit.Assert.assertEquals;

/** Finance's rules: no rate may be zero; a discount coupon is under 10 折. */
public class FinanceRulesTest extends StaffTest {
    @Test
    public void zeroRateAndBigDiscountRefused() {
        open("13700000004", "rl_feilv", FeilvActivity.class);
        app.run(1000);
        app.type("et_dyf", "0");
        app.click("tv_changefeilv");
        app.dialogClick("cd_pos");
        app.run(500);
        assertEquals("金额值不可≤0，请检查", dialogMessage());
        // The stored rate is still 8, so the refused zero never reached the server.
        assertEquals(8, server.store.finance.dyf);
        app.click("T_L");
        app.run(600);
        app.click("rl_quan");
        app.waitFor(QuanActivity.class, 3000);
        app.run(600);
        app.click("T_R");
        app.waitFor(QuanForCaiwuActivity.class, 3000);
        ((Spinner) app.view("sp_type")).setSelection(3);
        app.run(200);
        assertEquals("折", text("tv_danwei"));
        app.type("et_time", "30");
        app.type("et_quanZhi", "12");
        app.click("btn_add");
        assertEquals("折扣券面值有误，请重新输入", ShadowToast.getTextOfLatestToast());
        // Retyping only the face value reuses the 30-day time already entered, so the second add
        // differs from the first in that one field.
        app.type("et_quanZhi", "8");
        app.click("btn_add");
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
    }
}
