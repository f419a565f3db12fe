/*
 * Runs three customer-service screens in one login, returning to the home tab with T_L between
 * them. A wallet lookup for an unknown phone must end in a failure toast. A mass SMS is checked by
 * reading only the bytes the server appended to its outbox file. A monthly report is written to a
 * temporary folder and checked line by line.
 */
package cn.com.alvatec.www.alvatec_c.staff;

import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import cn.com.alvatec.www.alvatec_c.act.system.MakeBbActivity;
import cn.com.alvatec.www.alvatec_c.act.system.MassActivity;
import cn.com.alvatec.www.alvatec_c.act.system.Searchwallet_Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Customer service's rules: a wallet lookup of an unknown phone times out as a failure; a mass
 * SMS goes to the chosen group only; a month's report holds that month's records only.
 */
public class KefuRulesTest extends StaffTest {
    @Test
    public void unknownWalletSmsToBuyersMonthReport() throws Exception {
        open("13700000002", "rl_wallet", Searchwallet_Activity.class);
        app.type("et_phone", "13811112222");
        app.click("btn_search");
        // Five seconds are run because the failure toast for an unknown phone appears only after
        // the lookup gives up waiting.
        app.run(5000);
        assertEquals("查询失败，请检查手机号是否输入正确", ShadowToast.getTextOfLatestToast());
        app.click("T_L");
        app.run(600);
        app.click("rl_mass");
        app.waitFor(MassActivity.class, 3000);
        ((Spinner) app.view("sp_msgType")).setSelection(1);
        ((Spinner) app.view("sp_msgRec")).setSelection(1);
        app.type("et_content", "买家专场");
        // Recording the outbox size before sending lets the check skip whatever earlier messages
        // left in the file; a missing file counts as 0 bytes.
        long sent = Files.exists(server.outbox) ? Files.size(server.outbox) : 0;
        app.click("btn_send");
        app.dialogClick("cd_pos");
        app.run(1000);
        byte[] outbox = Files.readAllBytes(server.outbox);
        String sms = new String(outbox, (int) sent, outbox.length - (int) sent, "UTF-8");
        // The appended text must start with the buyer's phone, a tab, the message and a newline,
        // and must contain no 138 phone, so no dealer received it.
        assertTrue(sms, sms.startsWith("13900000001\t买家专场\n") && !sms.contains("138"));
        app.click("T_L");
        app.run(600);
        Path dir = Files.createTempDirectory("reports");
        // The property must be set before btn_make is pressed so that the report file lands in
        // dir.
        System.setProperty("alvatecstub.reports", dir.toString());
        app.click("rl_makeBb");
        app.waitFor(MakeBbActivity.class, 3000);
        app.click("rb_date");
        app.type("tv_time", "2016-11");
        app.click("btn_make");
        app.dialogClick("cd_pos");
        app.run(1000);
        List<String> lines = Files.readAllLines(dir.resolve("report-2016-11.csv"));
        long users = server.store.users.stream().filter(u -> u.regtime.startsWith("2016-11")).count();
        // Expected layout: a header, one line per user registered in 2016-11, then the ledger
        // header and no ledger rows. For example, 3 such users give 5 lines with the ledger header
        // at index 4.
        assertEquals(users + 2, lines.size());
        assertTrue(lines.get(1).startsWith("2016-11-02,13800000003"));
        assertEquals("时间,手机,类型,金额,支付方式", lines.get((int) users + 1));
    }
}
