/*
 * The register method walks from the app's start through the splash and login screens to the
 * register form, reads the code the SMS gateway wrote to the server's outbox file, and confirms
 * both dialogs. The test then expects to land on the main screen as a buyer. It goes on to save
 * the profile and to run both a brand search and a keyword search, checking that each passes
 * region 000000 because no city has been chosen. RegisterTakenPhoneTest reuses register with a
 * phone that is already registered.
 */
package cn.com.alvatec.www.alvatec_c;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.DataOutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.com.alvatec.www.alvatec_c.global.AM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Registering a buyer with the code the SMS gateway sent. */
public class RegisterJobTest extends JobTest {
    @Test
    public void registerBuyerWithSmsCode() throws Exception {
        register("13912345678");
        app.waitFor(MainActivity.class, 8000);
        assertTrue(app.top() instanceof MainActivity);
        assertEquals(1, AM.user_t.utype);
        // The new user's first profile save sends every field of his record.
        app.click("rb_mainCenter");
        app.click("center_head");
        app.waitFor(Person_Activity.class, 2000);
        app.type("et_address", "北京市海淀区中关村大街1号");
        app.click("T_R");
        app.run(1500);
        assertEquals("修改资料成功", ShadowToast.getTextOfLatestToast());
        // With no city chosen yet, he searches everywhere, by brand and by keywords.
        app.top().finish();
        // The pause lets the finished profile screen close before the home tab is tapped.
        app.run(200);
        app.click("rb_mainHome");
        app.click("puser_search");
        app.waitFor(Brand_Activity.class, 3000);
        app.tapChild("brandlist", 0, 0);
        app.tapChild("serieslist", 1, 0);
        app.tapChild("typelist", 0, 0);
        assertEquals("000000", app.waitFor(Searchresult_Activity.class, 3000).getIntent().getStringExtra("searchCityId"));
        app.top().finish();
        app.run(600);
        app.click("iv_rightIcon");
        app.waitFor(KeywordSearchCarActivity.class, 3000);
        app.run(600);
        app.type("et_search", "a4l 标准");
        app.tapRow("lv", 0);
        assertEquals("000000", app.waitFor(Searchresult_Activity.class, 3000).getIntent().getStringExtra("searchCityId"));
    }

    /** Runs the register screen from the app's start up to the confirmed request. */
    protected void register(String phone) throws Exception {
        app.launch(Index_Activity.class, new Intent(Intent.ACTION_MAIN));
        app.waitFor(Second_Activity.class, 8000);
        app.click("tv_jump");
        app.waitFor(Login_Activity2.class, 3000);
        app.click("tv_reg");
        app.waitFor(Regist_Activity2.class, 3000);
        app.type("reg_newphone", phone);
        app.type("reg_newpass", "654321");
        app.click("tv_getyzm");
        app.run(1500);
        // Each outbox line holds the phone, a tab and then the message. The last line is the
        // newest, and the six digits after code= are what get typed in.
        List<String> sms = Files.readAllLines(server.outbox);
        Matcher m = Pattern.compile("code=(\\d{6})").matcher(sms.get(sms.size() - 1).split("\t", 2)[1]);
        // Checking the phone prefix ensures the code read belongs to this registration.
        assertTrue(sms.get(sms.size() - 1).startsWith(phone) && m.find());
        app.type("et_yzm", m.group(1));
        // iampuser selects the buyer role, which the test later sees as utype 1.
        app.click("iampuser");
        app.click("btn_newreg");
        // The first confirmation is the app's own dialog and the second is an AlertDialog, so each
        // needs a different click helper.
        app.dialogClick("cd_pos");
        app.alertClick(DialogInterface.BUTTON_POSITIVE);
    }
}
