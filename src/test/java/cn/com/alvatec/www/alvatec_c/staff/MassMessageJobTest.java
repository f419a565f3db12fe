/*
 * Sends a mass message from customer service and checks delivery two ways. A dealer who is already
 * connected receives pushes 6577 and 6533 at once. A dealer who connects afterwards receives it in
 * reply 6576 after sending 5566. Both checks read fixed byte offsets in the raw buffers, with the
 * GBK text following an int length.
 */
package cn.com.alvatec.www.alvatec_c.staff;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

import cn.com.alvatec.www.alvatec_c.Peer;
import cn.com.alvatec.www.alvatec_c.act.system.MassActivity;

import static org.junit.Assert.assertEquals;

/**
 * Customer service send a message to all dealers; a dealer online gets it at once as a
 * system message, another finds it with his messages when he logs in.
 */
public class MassMessageJobTest extends StaffTest {
    @Test
    public void kefuMessagesAllDealers() throws Exception {
        try (Peer dealer = new Peer("13800000001", "123456")) {
            open("13700000002", "rl_mass", MassActivity.class);
            app.type("et_content", "年终大促");
            app.click("btn_send");
            app.dialogClick("cd_pos");
            app.run(1000);
            assertEquals("群发消息成功", dialogMessage());
            ByteBuffer u = dealer.until(6577);
            assertEquals("999999999999999", new String(u.array(), 62, 15));
            ByteBuffer b = dealer.until(6533);
            assertEquals("999999999999999", new String(b.array(), 0, 15));
            // The length int sits at offset 15, right after the 15-character sender id, and the
            // text starts 4 bytes later at 19.
            assertEquals("年终大促", new String(b.array(), 19, b.getInt(15), Charset.forName("GBK")));
        }
        try (Peer later = new Peer("13800000003", "123456")) {
            later.send(5566);
            ByteBuffer u = later.until(6577);
            assertEquals("999999999999999", new String(u.array(), 62, 15));
            // Byte 56 of the 6577 reply must be 3 for the dealer who connects later.
            assertEquals(3, u.get(56));
            ByteBuffer b = later.until(6576);
            assertEquals("999999999999999", new String(b.array(), 40, 15));
            // As in 6533, the text starts 4 bytes after its length field: length at 70, text at
            // 74.
            assertEquals("年终大促", new String(b.array(), 74, b.getInt(70), Charset.forName("GBK")));
        }
    }
}
