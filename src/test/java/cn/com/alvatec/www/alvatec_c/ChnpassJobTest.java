/*
 * Covers the forgotten-password path starting from the launch screen. requestCode walks to
 * Chnpass_Activity2, fills in the phone and the new password 222333, asks for the SMS code, and
 * reads it back from the last line of the server's outbox file. The test first submits a code that
 * is sure to be wrong and expects the error dialog. It then submits the real code and logs in with
 * the new password. requestCode and dialogMessage are protected so that subclasses can reuse the
 * same walk.
 */
package cn.com.alvatec.www.alvatec_c;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Resetting the password with the SMS code; a wrong code is refused, then the new password logs in. */
public class ChnpassJobTest extends JobTest {
    @Test
    public void resetPasswordWithSmsCode() throws Exception {
        String code = requestCode("13900000001");
        // Picks a six-digit code that cannot match the one sent: 111111 if the real code is
        // 000000, and 000000 otherwise.
        app.type("et_yzm", "000000".equals(code) ? "111111" : "000000");
        app.click("btn_chnpass");
        assertEquals("验证码错误，请重新输入", dialogMessage());
        app.dialogClick("cd_pos");
        app.type("et_yzm", code);
        app.click("btn_chnpass");
        app.run(1500);
        assertEquals("修改密码成功，请牢记您的密码", ShadowToast.getTextOfLatestToast());
        app.waitFor(Login_Activity2.class, 3000);
        app.type("phone", "13900000001");
        app.type("password", "222333");
        app.click("btn_login");
        assertTrue(app.waitFor(MainActivity.class, 8000) instanceof MainActivity);
    }

    /** From the app's start to the password screen, with the code the gateway sent for phone. */
    protected String requestCode(String phone) throws Exception {
        app.launch(Index_Activity.class, new Intent(Intent.ACTION_MAIN));
        app.waitFor(Second_Activity.class, 8000);
        app.click("tv_jump");
        app.waitFor(Login_Activity2.class, 3000);
        app.click("forgot");
        app.waitFor(Chnpass_Activity2.class, 3000);
        app.type("et_phone", phone);
        app.type("et_newpass", "222333");
        app.type("et_cfpass", "222333");
        app.click("tv_getyzm");
        app.run(1500);
        app.dialogClick("cd_pos");
        List<String> sms = Files.readAllLines(server.outbox);
        // The last outbox line must start with the phone and hold code= followed by six digits,
        // and those digits are returned.
        Matcher m = Pattern.compile("code=(\\d{6})").matcher(sms.get(sms.size() - 1));
        assertTrue(sms.get(sms.size() - 1).startsWith(phone) && m.find());
        return m.group(1);
    }

    protected static String dialogMessage() {
        // Reads the message view of the most recent Robolectric dialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.cd_message)).getText().toString();
    }
}
