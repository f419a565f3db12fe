/*
 * Overrides the parent's test so the same register flow runs with a phone the server already
 * knows. After the reply, the register screen must still be on top, showing the refusal toast.
 */
package cn.com.alvatec.www.alvatec_c;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A phone already registered is refused and the screen stays. */
public class RegisterTakenPhoneTest extends RegisterJobTest {
    @Test
    @Override
    public void registerBuyerWithSmsCode() throws Exception {
        register("13900000001");
        app.run(2000);
        assertTrue(app.top() instanceof Regist_Activity2);
        assertEquals("注册失败，该用户已被注册", ShadowToast.getTextOfLatestToast());
    }
}
