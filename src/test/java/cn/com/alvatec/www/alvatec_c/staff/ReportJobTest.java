/*
 * Writes the all-records report from the finance screen after a buyer peer creates one ledger
 * entry through subscribe. It then reads report-all.csv from a temporary folder set through a
 * system property.
 */
package cn.com.alvatec.www.alvatec_c.staff;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import cn.com.alvatec.www.alvatec_c.Peer;
import cn.com.alvatec.www.alvatec_c.act.system.MakeBbActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Finance have the backend write the report of all records: the users, then the ledger. */
public class ReportJobTest extends StaffTest {
    @Test
    public void financeMakesReport() throws Exception {
        Path dir = Files.createTempDirectory("reports");
        System.setProperty("alvatecstub.reports", dir.toString());
        try (Peer buyer = new Peer("13900000001", "123456")) {
            subscribe(buyer);
        }
        open("13700000004", "rl_makeBb", MakeBbActivity.class);
        app.click("btn_make");
        app.dialogClick("cd_pos");
        app.run(1000);
        assertEquals("生成报表成功", dialogMessage());
        List<String> lines = Files.readAllLines(dir.resolve("report-all.csv"));
        int users = server.store.users.size();
        assertTrue(lines.get(1).contains("13800000001"));
        assertEquals("时间,手机,类型,金额,支付方式", lines.get(users + 1));
        // Layout: a header, one line per stored user, the ledger header, then the single ledger
        // line, so users + 3 lines. With 10 users, the ledger header is at index 11 and the entry
        // at 12.
        assertEquals(users + 3, lines.size());
        // The entry must end with the buyer's phone, 15, the 48 paid by subscribe, and 0.
        assertTrue(lines.get(users + 2).endsWith(",13900000001,15,48,0"));
    }
}
