package cn.com.alvatec.www.alvatec_c.staff;

import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import alvatecstub.Store;
import cn.com.alvatec.www.alvatec_c.JobTest;
import cn.com.alvatec.www.alvatec_c.act.system.Searchuser_Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Issue 9, job 1: system staff look a dealer up by phone, make them silver and freeze the account. */
public class SearchUserJobTest extends JobTest {
    @Test
    public void systemStaffFindsDealerAndEditsHim() {
        login("13700000003", "123456");
        app.run(600);
        app.click("rl_user");
        app.waitFor(Searchuser_Activity.class, 3000);
        app.type("et_phone", "13800000003");
        app.click("btn_search");
        app.run(2500);
        assertEquals(app.screen(), "陈伟", ((TextView) app.view("per_name")).getText().toString());
        app.click("per_metal");
        app.dialogChoose(2);
        ((Switch) app.view("sw_state")).setChecked(false);
        app.click("btn_submit");
        app.run(1500);
        assertEquals("修改用户信息成功", ShadowToast.getTextOfLatestToast());
        Store.User u = server.store.userByPhone("13800000003");
        assertEquals(2, u.metal);
        assertEquals(0, u.valid);
        assertTrue(app.screen().contains("银牌"));
    }
}
