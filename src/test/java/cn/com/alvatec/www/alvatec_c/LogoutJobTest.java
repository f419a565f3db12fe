/*
 * Logs a dealer in, then from the center tab taps grid item 8. The login screen must open with his
 * phone filled in, and his store state must be back to 0. Retyping only the phone then logs the
 * buyer in; his state must become 1, and his main screen must show the buyer home fragment.
 */
package cn.com.alvatec.www.alvatec_c;

import android.widget.TextView;

import org.junit.Test;

import cn.com.alvatec.www.alvatec_c.fragment.PuserHomeFragment;
import cn.com.alvatec.www.alvatec_c.global.AM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 安全退出 logs out (5003) to the filled-in login screen, and logging in again works, as another user too. */
public class LogoutJobTest extends JobTest {
    @Test
    public void logoutThenLoginAgain() {
        login("13800000001", "123456");
        app.click("rb_mainCenter");
        app.tapRow("gv", 8);
        assertTrue(app.waitFor(Login_Activity2.class, 3000) instanceof Login_Activity2);
        assertEquals("13800000001", ((TextView) app.view("phone")).getText().toString());
        // Gives the logout request time to reach the backend before its state is checked.
        app.run(500);
        assertEquals(0, server.store.userByPhone("13800000001").state);
        app.type("phone", "13900000001");
        app.click("btn_login");
        assertTrue(app.waitFor(MainActivity.class, 8000) instanceof MainActivity);
        assertEquals("13900000001", AM.user_t.phone);
        assertEquals(1, server.store.userByPhone("13900000001").state);
        assertTrue(((MainActivity) app.top()).getSupportFragmentManager().findFragmentById(R.id.fl_mainContent) instanceof PuserHomeFragment);
    }
}
