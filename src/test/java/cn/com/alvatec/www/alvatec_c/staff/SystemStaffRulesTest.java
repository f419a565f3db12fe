package cn.com.alvatec.www.alvatec_c.staff;

import org.junit.Test;

import cn.com.alvatec.www.alvatec_c.act.system.MakeAccountActivity;
import cn.com.alvatec.www.alvatec_c.act.system.Searchuser_Activity;
import cn.com.alvatec.www.alvatec_c.global.AM;

import static org.junit.Assert.assertEquals;

/**
 * System staff's rules: a found user whose city is unknown is saved with no city (and the staff
 * member's own city is left alone); a virtual account can't take a number already in use.
 */
public class SystemStaffRulesTest extends StaffTest {
    @Test
    public void pendingCityAndTakenAccount() {
        server.store.userByPhone("13900000001").cityid = "999999";
        int users = server.store.users.size();
        open("13700000003", "rl_user", Searchuser_Activity.class);
        app.type("et_phone", "13900000001");
        app.click("btn_search");
        app.run(2000);
        assertEquals("待选", text("per_city"));
        app.click("btn_submit");
        app.run(1500);
        assertEquals("", server.store.userByPhone("13900000001").cityid);
        assertEquals("110105", AM.user_t.cityid);
        app.click("T_L");
        app.run(600);
        app.click("rl_makeAccount");
        app.waitFor(MakeAccountActivity.class, 3000);
        app.type("et_account", "13800000001");
        app.type("et_phone", "13800000002");
        app.click("btn_commit");
        app.dialogClick("cd_pos");
        app.run(1000);
        assertEquals("生成虚拟账号失败", dialogMessage());
        assertEquals(users, server.store.users.size());
    }
}
