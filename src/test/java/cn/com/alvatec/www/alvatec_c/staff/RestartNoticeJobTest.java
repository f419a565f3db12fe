/*
 * Logs in as system staff with a dealer peer connected and triggers the restart notice. It checks
 * both sides: the dealer receives push 6547, and the app shows a DialogActivity whose message
 * mentions the restart.
 */
package cn.com.alvatec.www.alvatec_c.staff;

import org.junit.Test;

import cn.com.alvatec.www.alvatec_c.DialogActivity;
import cn.com.alvatec.www.alvatec_c.Peer;

import static org.junit.Assert.assertTrue;

/** System staff announce a backend restart; everyone logged in is told to log in again. */
public class RestartNoticeJobTest extends StaffTest {
    @Test
    public void systemStaffAnnounceRestart() throws Exception {
        try (Peer dealer = new Peer("13800000001", "123456")) {
            login("13700000003", "123456");
            app.run(600);
            app.click("btn_restartSever");
            app.dialogClick("cd_pos");
            // until blocks on the dealer's push, so the dialog check runs only after the notice
            // has gone out.
            dealer.until(6547);
            assertTrue(app.waitFor(DialogActivity.class, 5000) instanceof DialogActivity);
            assertTrue(text("message").contains("服务器即将重启"));
        }
    }
}
