/*
 * Keeps a dealer peer logged in and deletes the staff app's local user1.jpg before pressing the
 * advert update. It then checks the toast, the peer's message 6537 naming the file in its first
 * nine bytes, and the picture written again locally.
 */
package cn.com.alvatec.www.alvatec_c.staff;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.com.alvatec.www.alvatec_c.Peer;
import cn.com.alvatec.www.alvatec_c.global.GV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** System staff update the adverts; the home advert pictures are sent afresh to everyone logged in. */
public class AdvertUpdateJobTest extends StaffTest {
    @Test
    public void systemStaffUpdateAdverts() throws Exception {
        try (Peer dealer = new Peer("13800000001", "123456")) {
            login("13700000003", "123456");
            // Deleting the file first means the existence check at the end passes only if the
            // update sent the picture again.
            new File(GV.APPPATH, "user1.jpg").delete();
            app.run(600);
            app.click("btn_updateAdv");
            app.run(1500);
            assertEquals("更新广告成功", ShadowToast.getTextOfLatestToast());
            // until blocks until the peer receives message 6537; its first nine bytes are read as
            // the file name.
            assertEquals("user1.jpg", new String(dealer.until(6537).array(), 0, 9));
            assertTrue(new File(GV.APPPATH, "user1.jpg").exists());
        }
    }
}
