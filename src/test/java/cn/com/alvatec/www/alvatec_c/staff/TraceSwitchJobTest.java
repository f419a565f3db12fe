/*
 * Turns the info trace on from the system-staff home tab, then has a dealer peer send request
 * 5529. It checks standard error, captured in memory, for that request's log line.
 */
package cn.com.alvatec.www.alvatec_c.staff;

import android.widget.Switch;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import cn.com.alvatec.www.alvatec_c.MainActivity;
import cn.com.alvatec.www.alvatec_c.Peer;

import static org.junit.Assert.assertTrue;

/** System staff switch the backend's info trace on; it then logs every request. */
public class TraceSwitchJobTest extends StaffTest {
    @Test
    public void systemStaffSwitchInfoTraceOn() throws Exception {
        login("13700000003", "123456");
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream err = System.err;
        // System.err is swapped before the request so that the log line can be read; the finally
        // puts the original back even when a step fails, so later tests keep their error output.
        System.setErr(new PrintStream(log, true));
        try (Peer dealer = new Peer("13800000001", "123456")) {
            ((Switch) app.view("sw_info")).setChecked(true);
            app.click("btn_alert");
            app.run(500);
            dealer.send(5529);
            dealer.until(6545);
        } finally {
            System.setErr(err);
        }
        // The home tab is still on top after btn_alert, so setting the trace opens no other
        // screen.
        assertTrue(app.top() instanceof MainActivity);
        assertTrue(log.toString(), log.toString().contains("request 5529 from 13800000001"));
    }
}
