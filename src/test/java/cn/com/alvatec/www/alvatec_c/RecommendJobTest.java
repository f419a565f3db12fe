/*
 * Logs in as a buyer, opens the seventh entry of the centre grid, and checks the version text and
 * that the QR image has loaded. Opening 关于我们 must leave a non-empty aus.html under GV.APPPATH. The
 * share button's chooser intent, caught in app.outside, must carry the app name as its text.
 */
package cn.com.alvatec.www.alvatec_c;

import android.content.Intent;
import android.widget.ImageView;

import org.junit.Test;

import java.io.File;

import cn.com.alvatec.www.alvatec_c.global.GV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** 合作共享 shows the version and the QR code (5520), opens 关于我们 and shares the app. */
public class RecommendJobTest extends JobTest {
    @Test
    public void aboutAndShare() {
        login("13900000001", "123456");
        app.click("rb_mainCenter");
        app.tapRow("gv", 6);
        app.waitFor(Recommend_Activity.class, 2000);
        app.run(1000);
        assertTrue(app.screen(), app.screen().contains("[车市 V"));
        assertNotNull(((ImageView) app.view("iv_erweima")).getDrawable());
        app.click("aboutus");
        app.run(1000);
        assertTrue(new File(GV.APPPATH, "aus.html").length() > 0);
        app.click("btn_share");
        Intent share = app.outside.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("车市", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
