/*
 * Creates a virtual account for a dealer's phone on the system-staff screen, then logs a peer in
 * as it. It checks the stored user's medal and the real phone linked to it.
 */
package cn.com.alvatec.www.alvatec_c.staff;

import org.junit.Test;

import cn.com.alvatec.www.alvatec_c.Peer;
import cn.com.alvatec.www.alvatec_c.act.system.MakeAccountActivity;

import static org.junit.Assert.assertEquals;

/** System staff make a silver virtual account for a dealer's phone; it logs in. */
public class VirtualAccountJobTest extends StaffTest {
    @Test
    public void systemStaffMakeVirtualAccount() throws Exception {
        open("13700000003", "rl_makeAccount", MakeAccountActivity.class);
        app.type("et_account", "13600000009");
        app.type("et_phone", "13800000002");
        app.click("btn_commit");
        app.dialogClick("cd_pos");
        app.run(1000);
        assertEquals("生成虚拟账号成功", dialogMessage());
        // The store is read only after logging in as the new number, so the test proves the
        // account can log in, not only that it was stored.
        try (Peer account = new Peer("13600000009", "000002")) {
            assertEquals(2, server.store.userByPhone("13600000009").metal);
            assertEquals("13800000002", server.store.userByPhone("13600000009").realPhone);
        }
    }
}
