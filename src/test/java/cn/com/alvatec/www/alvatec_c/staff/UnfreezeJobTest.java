package cn.com.alvatec.www.alvatec_c.staff;

import org.junit.Test;

import cn.com.alvatec.www.alvatec_c.Peer;

import static org.junit.Assert.assertEquals;

/** System staff use the general tool, which lifts account freezes; a frozen dealer logs in again. */
public class UnfreezeJobTest extends StaffTest {
    @Test
    public void systemStaffUnfreezeAccounts() throws Exception {
        server.store.userByPhone("13800000003").valid = 0;
        login("13700000003", "123456");
        app.run(600);
        app.click("btn_deleDongJie");
        app.dialogClick("cd_pos");
        app.run(500);
        assertEquals(1, server.store.userByPhone("13800000003").valid);
        new Peer("13800000003", "123456").close();
    }
}
