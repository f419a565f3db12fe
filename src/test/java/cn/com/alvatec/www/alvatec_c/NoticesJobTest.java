/*
 * Logs in as a user, then has the server push two frames to that phone and checks that each one
 * turns into a screen. A 6603 frame carrying GBK text opens CongratulateActivity showing that
 * exact text. An empty 6547 frame opens a dialog screen, and its confirm button leads back to the
 * login screen.
 */
package cn.com.alvatec.www.alvatec_c;

import android.widget.TextView;

import org.junit.Test;

import alvatecstub.Out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The backend's notices reach a logged-in user as screens (restart, congratulation). */
public class NoticesJobTest extends JobTest {
    @Test
    public void restartAndCongratulationNotices() {
        login("13800000001", "123456");
        server.push("13800000001", 6603, new Out().gbkn("恭喜13800000001抽中一等奖").bytes());
        assertTrue(app.waitFor(CongratulateActivity.class, 5000) instanceof CongratulateActivity);
        assertEquals("恭喜13800000001抽中一等奖", ((TextView) app.view("tv")).getText().toString());
        // The restart frame has an empty body, so the dialog's wording checked below comes from
        // the app itself.
        server.push("13800000001", 6547, new byte[0]);
        assertTrue(app.waitFor(DialogActivity.class, 5000) instanceof DialogActivity);
        assertTrue(((TextView) app.view("message")).getText().toString().contains("服务器即将重启"));
        assertEquals("重要通知", ((TextView) app.view("title")).getText().toString());
        app.click("positiveButton");
        assertTrue(app.waitFor(Login_Activity2.class, 3000) instanceof Login_Activity2);
    }
}
