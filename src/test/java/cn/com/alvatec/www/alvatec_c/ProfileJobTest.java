/*
 * Logs in as a dealer and edits the profile's name, address and avatar, then saves and compares
 * the result with the server's user record. It then opens the deposit payment, lets WeChat
 * decline, leaves the pay screen, and checks that both the profile and the centre header show the
 * new details. Last, it closes every activity and relaunches from Index_Activity to confirm that
 * the saved details come back on a fresh start.
 */
package cn.com.alvatec.www.alvatec_c;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import alvatecstub.Store;
import cn.com.alvatec.www.alvatec_c.manager.AppManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The profile edits name, address and avatar (5500), and the centre's header follows.
 * Its deposit entry pays a share of FINANCE.bzj (5054); WeChat declines, so it ends unpaid.
 */
public class ProfileJobTest extends JobTest {
    @Test
    public void editDetailsAddressAndAvatar() {
        login("13800000001", "123456");
        app.click("rb_mainCenter");
        app.click("center_head");
        assertTrue(app.waitFor(Person_Activity.class, 2000) instanceof Person_Activity);
        app.type("et_name", "王建军");
        app.type("et_address", "北京市海淀区中关村大街1号");
        app.click("iv_head");
        app.waitFor(HeadImgActivity.class, 2000);
        // Grid row 5 picks the avatar whose index the server record must then hold as picidx.
        app.tapRow("gv", 5);
        app.click("btn_commit");
        app.waitFor(Person_Activity.class, 2000);
        app.click("T_R");
        app.run(1500);
        assertEquals("修改资料成功", ShadowToast.getTextOfLatestToast());
        Store.User u = server.store.userByPhone("13800000001");
        assertEquals("王建军 北京市海淀区中关村大街1号 5", u.name + " " + u.addr + " " + u.picidx);
        app.click("per_vip");
        app.waitFor(Pay_Activity.class, 2000);
        // The pay screen opens behind a dialog, and confirming it brings up the 保证金 line with its
        // 1000 amount.
        app.dialogTap("确定");
        app.run(1500);
        assertTrue(app.screen(), app.screen().contains("[保证金]") && app.screen().contains("[￥ 1000]"));
        app.click("tv_weChatPay");
        app.run(3000);
        assertTrue(app.dialogs(), app.dialogs().contains("取消微信支付"));
        assertTrue(server.store.trade.prepays.isEmpty());
        // The wallet stays at 50000 because the declined WeChat payment leaves no prepay behind.
        assertEquals(50000, u.sum);
        app.dialogTap("确定");
        app.click("T_L");
        app.dialogTap("确认离开");
        app.waitFor(Person_Activity.class, 2000);
        assertTrue(app.screen(), app.screen().contains("[保证金：已加保，点击再加保]"));
        app.click("T_L");
        app.waitFor(MainActivity.class, 2000);
        String s = app.screen();
        assertTrue(s, s.contains("[王建军]") && s.contains("[来自：北京市海淀区中关村大街1号]"));
        // The next start logs in from the local copy of the profile, which the save updated.
        AppManager.getAppManager().finishAllActivity();
        // The pause lets the finished activities close before the relaunch.
        app.run(500);
        app.launch(Index_Activity.class, new Intent(Intent.ACTION_MAIN));
        app.waitFor(MainActivity.class, 8000);
        app.click("rb_mainCenter");
        s = app.screen();
        assertTrue(s, s.contains("[王建军]") && s.contains("[来自：北京市海淀区中关村大街1号]"));
    }
}
