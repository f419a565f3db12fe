/*
 * Looks a dealer up on the system-staff user screen, changes his medal through a choice dialog and
 * turns off his state switch. It submits and reads the stored user to confirm metal 2 and valid 0.
 * A second search for an unknown phone checks that the earlier name leaves the screen.
 */
package cn.com.alvatec.www.alvatec_c.staff;

import android.widget.Switch;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import alvatecstub.Store;
import cn.com.alvatec.www.alvatec_c.act.system.Searchuser_Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** System staff look a dealer up by phone, make him a silver-medal dealer and freeze his account. */
public class SearchUserJobTest extends StaffTest {
    @Test
    public void systemStaffFindsDealerAndEditsHim() {
        open("13700000003", "rl_user", Searchuser_Activity.class);
        app.type("et_phone", "13800000003");
        app.click("btn_search");
        app.run(2000);
        assertEquals(app.screen(), "陈伟", text("per_name"));
        app.click("per_metal");
        // Choice index 2 shows as 银牌用户 and is stored as metal 2.
        app.dialogChoose(2);
        assertEquals("银牌用户", text("per_metal"));
        ((Switch) app.view("sw_state")).setChecked(false);
        app.click("btn_submit");
        app.run(1500);
        assertEquals("修改用户信息成功", ShadowToast.getTextOfLatestToast());
        Store.User u = server.store.userByPhone("13800000003");
        assertEquals(2, u.metal);
        assertEquals(0, u.valid);
        // A failed lookup hides the previous user's record.
        app.type("et_phone", "13811112222");
        app.click("btn_search");
        // Seven seconds let the failed lookup finish before the screen text is checked.
        app.run(7000);
        assertFalse(app.screen(), app.screen().contains("陈伟"));
    }
}
