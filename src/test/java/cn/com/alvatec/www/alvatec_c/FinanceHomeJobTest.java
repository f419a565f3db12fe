package cn.com.alvatec.www.alvatec_c;

import org.junit.Test;

import cn.com.alvatec.www.alvatec_c.act.system.FeilvActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The finance home has no 口碑 tab and its tiles open the finance tools. */
public class FinanceHomeJobTest extends JobTest {
    @Test
    public void homeOpensFinanceTools() {
        login("13700000004", "123456");
        assertEquals(android.view.View.GONE, app.view("rb_mainKoubei").getVisibility());
        assertTrue(app.screen(), app.screen().contains("财务"));
        app.click("rl_feilv");
        assertTrue(app.waitFor(FeilvActivity.class, 2000) instanceof FeilvActivity);
    }
}
