/*
 * With a dealer connected as a Peer, customer service logs in. Its count line must match the user
 * totals and report two online. Then the user-search tool is opened.
 */
package cn.com.alvatec.www.alvatec_c;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/** The customer-service home counts all users and those online (5529) and opens its tools. */
public class KefuHomeJobTest extends JobTest {
    @Test
    public void homeCountsUsersOnline() throws Exception {
        try (Peer dealer = new Peer("13800000001", "123456")) {
            login("13700000002", "123456");
            app.run(1500);
            String count = ((android.widget.TextView) app.view("tv_sumCount")).getText().toString();
            // The " +" parts allow any run of spaces between the counts.
            assertTrue(count, count.matches("总用户数:7 +其中买家:1 +卖家:3 +在线:2"));
            app.click("rl_user");
            assertTrue(app.waitFor(cn.com.alvatec.www.alvatec_c.act.system.Searchuser_Activity.class, 2000)
                    instanceof cn.com.alvatec.www.alvatec_c.act.system.Searchuser_Activity);
        }
    }
}
