/*
 * Skips the first-run guide, then logs in with a phone the backend does not know. It expects the
 * register screen and the unknown-user toast.
 */
package cn.com.alvatec.www.alvatec_c;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.com.alvatec.www.alvatec_c.utils.SpUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Login failure code 2, an unknown phone, is told as such and leads to the register screen. */
public class LoginUnknownUserTest extends JobTest {
    @Test
    public void unknownPhoneGoesToRegister() {
        // Without this flag the launch stops at the guide, as in LoginJobTest, and Login_Activity2
        // never opens.
        SpUtils.setBoolean("firstEnter", false);
        app.launch(Index_Activity.class, new Intent(Intent.ACTION_MAIN));
        app.waitFor(Login_Activity2.class, 8000);
        app.type("phone", "13911119999");
        app.type("password", "123456");
        app.click("btn_login");
        assertTrue(app.waitFor(Regist_Activity2.class, 5000) instanceof Regist_Activity2);
        assertEquals("登录失败，用户不存在", ShadowToast.getTextOfLatestToast());
    }
}
