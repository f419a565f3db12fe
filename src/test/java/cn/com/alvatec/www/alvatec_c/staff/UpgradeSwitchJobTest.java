/*
 * Opens an upgrade with a version number, then speaks the backend protocol over a plain socket and
 * expects reply code 6521 to its request 5002. It then closes the upgrade and logs a dealer peer
 * in and out to check that login still goes through.
 */
package cn.com.alvatec.www.alvatec_c.staff;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

import cn.com.alvatec.www.alvatec_c.Peer;
import cn.com.alvatec.www.alvatec_c.act.system.UpgradeActivity;

import static org.junit.Assert.assertEquals;

/** System staff open the upgrade to a new version (older apps get the update notice), then close it. */
public class UpgradeSwitchJobTest extends StaffTest {
    @Test
    public void systemStaffSwitchUpgrade() throws Exception {
        open("13700000003", "rl_upgrade", UpgradeActivity.class);
        app.type("et_version", "2016120200");
        app.click("rb_open");
        app.click("btn_submit");
        app.dialogClick("cd_pos");
        assertEquals("指令发送成功", ShadowToast.getTextOfLatestToast());
        app.run(500);
        try (Socket s = new Socket("127.0.0.1", 8888)) {
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            // The frame written is an int, the short code 5002, 27 ASCII digits and two raw bytes.
            out.writeInt(18);
            out.writeShort(5002);
            out.write("138000000011234562016120118".getBytes());
            out.write(new byte[]{0, 99});
            DataInputStream in = new DataInputStream(s.getInputStream());
            in.readInt();
            // Only the reply code is checked; the leading int is read and dropped.
            assertEquals(6521, in.readShort());
        }
        app.run(600);
        app.click("rb_close");
        app.click("btn_submit");
        app.dialogClick("cd_pos");
        app.run(500);
        // Constructing and closing a Peer must succeed once the upgrade is closed.
        new Peer("13800000001", "123456").close();
    }
}
