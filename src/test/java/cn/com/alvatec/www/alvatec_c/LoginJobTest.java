/*
 * Starts the app from its icon, passes the first-run guide, and tries a wrong password that must
 * leave the login screen with a password message. The right password opens the main screen as user
 * type 0. A raw socket then sends a login for the same phone, and the app must show an offline
 * notice. Logging in again as another user must leave exactly one main screen on the stack.
 */
package cn.com.alvatec.www.alvatec_c;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.DataOutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.com.alvatec.www.alvatec_c.global.AM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A wrong password is refused, the right one opens the main screen, a second device forces a logout. */
public class LoginJobTest extends JobTest {
    @Test
    public void wrongPasswordRefusedThenLoginThenSecondDeviceForcesLogout() throws Exception {
        app.launch(Index_Activity.class, new Intent(Intent.ACTION_MAIN));
        // Without clearing firstEnter, the guide screen comes first, and tv_jump skips it.
        app.waitFor(Second_Activity.class, 8000);
        app.click("tv_jump");
        app.waitFor(Login_Activity2.class, 3000);
        app.type("phone", "13800000001");
        app.type("password", "000000");
        app.click("btn_login");
        app.run(3000);
        assertTrue(app.top() instanceof Login_Activity2);
        // The refusal may show on screen or as a toast, so both are searched.
        String shown = app.screen() + ShadowToast.getTextOfLatestToast();
        assertTrue(shown, shown.contains("密码"));
        app.type("password", "123456");
        app.click("btn_login");
        assertTrue(app.waitFor(MainActivity.class, 8000) instanceof MainActivity);
        assertEquals(0, AM.user_t.utype);
        // Acts as a second device: the header's 18-byte body length, event 5002 and the
        // 11-character phone. The 18 bytes are the 6-character password, a 10-character text and
        // two bytes.
        try (Socket s = new Socket("127.0.0.1", 8888)) {
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            out.writeInt(18);
            out.writeShort(5002);
            out.write("13800000001123456".getBytes());
            out.write("2016120118".getBytes());
            out.write(new byte[]{0, 99});
            out.flush();
            // The wait runs inside the try, so the socket stays open until the notice appears.
            assertTrue(app.waitFor(DialogActivity.class, 5000) instanceof DialogActivity);
        }
        assertTrue(((TextView) app.view("message")).getText().toString().contains("其他终端登录"));
        assertEquals("下线通知", ((TextView) app.view("title")).getText().toString());
        // Logging in again, here as the buyer, returns to the one main screen (later notices open once) with his home.
        app.click("positiveButton");
        app.waitFor(Login_Activity2.class, 3000);
        app.type("phone", "13900000001");
        app.type("password", "123456");
        app.click("btn_login");
        assertTrue(app.waitFor(MainActivity.class, 8000) instanceof MainActivity);
        // A second main screen opened by the new login would make this count 2.
        assertEquals(1, app.stack.stream().filter(c -> c.get() instanceof MainActivity).count());
        app.run(500);
        app.view("puser_order");
    }
}
