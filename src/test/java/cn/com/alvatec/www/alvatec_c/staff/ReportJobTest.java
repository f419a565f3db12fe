package cn.com.alvatec.www.alvatec_c.staff;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import cn.com.alvatec.www.alvatec_c.act.system.MakeBbActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Issue 9, job 4: finance have the backend write the report of all records. */
public class ReportJobTest extends StaffTest {
    @Test
    public void financeMakesReport() throws Exception {
        Path dir = Files.createTempDirectory("reports");
        System.setProperty("alvatecstub.reports", dir.toString());
        open("13700000004", "rl_makeBb", MakeBbActivity.class);
        app.click("btn_make");
        app.dialogClick("cd_pos");
        app.run(1000);
        assertEquals("生成报表成功", dialogMessage());
        List<String> lines = Files.readAllLines(dir.resolve("report-all.csv"));
        assertEquals(server.store.users.size() + 1, lines.size());
        assertTrue(lines.get(1).contains("13800000001"));
    }
}
