/*
 * A buyer peer first posts a notice with message 5588. Customer service then open the notice
 * screen, pick the first row of the deposit list, mark it found in the dialog and confirm. The
 * test checks the dialog reply, the stored notice state and the row text after the list is shown
 * again.
 */
package cn.com.alvatec.www.alvatec_c.staff;

import android.widget.RadioButton;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

import cn.com.alvatec.www.alvatec_c.Peer;
import cn.com.alvatec.www.alvatec_c.act.system.MessageForCustomActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Customer service mark a buyer's deposit-backed car-wanted notice as found. */
public class NoticeStateJobTest extends StaffTest {
    @Test
    public void kefuMarksDepositNoticeFound() throws Exception {
        byte[] text = "寻：奥迪A4L".getBytes(Charset.forName("GBK"));
        try (Peer buyer = new Peer("13900000001", "123456")) {
            // The fixed part is 26 bytes: 1 byte, a 4-byte int, a 17-byte slot and a 4-byte
            // length. The GBK text follows, so the buffer is exactly full.
            buyer.send(5588, ByteBuffer.allocate(26 + text.length).put((byte) 0).putInt(1000)
                    .put(Peer.slot("20161201000000001", 17)).putInt(text.length).put(text).array());
            // The first byte of reply 6598 must be 0 before the staff side starts.
            assertEquals(0, buyer.until(6598).get());
        }
        open("13700000002", "rl_message", MessageForCustomActivity.class);
        app.run(1500);
        app.click("T_R");
        assertEquals("订金寻车", text("TITLE"));
        app.tapRow("lv", 0);
        ((RadioButton) app.dialogView("rb_success")).setChecked(true);
        app.dialogClick("cd_pos");
        app.run(1500);
        assertEquals("提交成功", dialogMessage());
        // The found choice must store state 3 on the first stored notice.
        assertEquals(3, server.store.trade.notices.get(0).state);
        app.dialogClick("cd_pos");
        app.run(600);
        app.click("T_R");
        // The list is switched away and back so that its first row is drawn again with the new
        // state.
        app.click("T_R");
        assertTrue(row("lv", 0).contains("已寻到车源"));
    }
}
