package cn.com.alvatec.www.alvatec_c;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.com.alvatec.www.alvatec_c.dao.AlvatecDAO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A reset for a phone the backend doesn't know fails and is not stored as a success. */
public class ChnpassUnknownPhoneTest extends ChnpassJobTest {
    @Test
    @Override
    public void resetPasswordWithSmsCode() throws Exception {
        app.type("et_yzm", requestCode("13911112222"));
        app.click("btn_chnpass");
        app.run(1500);
        assertEquals("修改密码失败，请确认您输入的手机号是否正确", ShadowToast.getTextOfLatestToast());
        assertTrue(app.top() instanceof Chnpass_Activity2);
        assertTrue(new AlvatecDAO(app.top()).findAllUser().isEmpty());
    }
}
