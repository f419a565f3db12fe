package cn.com.alvatec.www.alvatec_c;

import android.os.Looper;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** An SMS code lapses after its 181 s; the reset then asks for a new one. */
public class SmsCodeExpiryTest extends ChnpassJobTest {
    @Test
    @Override
    public void resetPasswordWithSmsCode() throws Exception {
        String code = requestCode("13900000001");
        for (int s = 0; s < 182; s++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        app.type("et_yzm", code);
        app.click("btn_chnpass");
        assertEquals("请获取验证码", dialogMessage());
    }
}
