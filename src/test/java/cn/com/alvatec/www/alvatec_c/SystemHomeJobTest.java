/*
 * Logs in as the system staff account, reads the user-count line on its home, and opens the
 * upgrade tool.
 */
package cn.com.alvatec.www.alvatec_c;

import org.junit.Test;

import cn.com.alvatec.www.alvatec_c.act.system.UpgradeActivity;

import static org.junit.Assert.assertTrue;

/** The system home shows the user counts (5529) and opens its tools. */
public class SystemHomeJobTest extends JobTest {
    @Test
    public void homeShowsCountsAndOpensTools() {
        login("13700000003", "123456");
        app.run(1500);
        String count = ((android.widget.TextView) app.view("tv_sumCount")).getText().toString();
        // The regex allows one or more spaces between the parts, so only the labels and the
        // numbers 7, 1, 3 and 1 must match.
        assertTrue(count, count.matches("总用户数:7 +其中买家:1 +卖家:3 +在线:1"));
        app.click("rl_upgrade");
        assertTrue(app.waitFor(UpgradeActivity.class, 2000) instanceof UpgradeActivity);
    }
}
