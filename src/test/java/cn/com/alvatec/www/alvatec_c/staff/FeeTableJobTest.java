/*
 * Changes a fee on the finance screen while a dealer peer is already connected. It then checks the
 * new value in three places: the toast, the server's stored finance record and the dealer's pushed
 * message 6536.
 */
package cn.com.alvatec.www.alvatec_c.staff;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.com.alvatec.www.alvatec_c.Peer;
import cn.com.alvatec.www.alvatec_c.act.system.FeilvActivity;

import static org.junit.Assert.assertEquals;

/** Finance raise the featured-sale fee; a dealer online gets the new fee table at once. */
public class FeeTableJobTest extends StaffTest {
    @Test
    public void financeChangesFeeAndDealersGetIt() throws Exception {
        try (Peer dealer = new Peer("13800000001", "123456")) {
            open("13700000004", "rl_feilv", FeilvActivity.class);
            app.run(1000);
            assertEquals("100", text("et_xcf"));
            app.type("et_xcf", "120");
            app.click("tv_changefeilv");
            app.dialogClick("cd_pos");
            app.run(1000);
            assertEquals("修改费率成功", ShadowToast.getTextOfLatestToast());
            assertEquals(120, server.store.finance.xcf);
            // The fee is read as an int at byte offset 60 of the push; the peer is opened before
            // the change so that it is connected when the push goes out.
            assertEquals(120, dealer.until(6536).getInt(60));
        }
    }
}
