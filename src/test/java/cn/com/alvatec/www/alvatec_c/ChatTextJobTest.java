/*
 * The buyer logs in and opens the message tab while a second account, the dealer, connects as a
 * Peer over the raw protocol. The dealer sends a text with a face through 5509 and waits for 6523.
 * The buyer's list then shows an unread row, and the chat draws the face as a picture. The buyer's
 * reply, with a face from the grid, reaches the dealer as a 6533 push, where its sender id and GBK
 * text are checked. The server also marks the first message as read.
 */
package cn.com.alvatec.www.alvatec_c;

import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Two users chat with text and faces: a message pushed live (6533), read, answered with a face (5509). */
public class ChatTextJobTest extends JobTest {
    @Test
    public void chatWithFacesBothWays() throws Exception {
        try (Peer dealer = new Peer("13800000001", "123456")) {
            login("13900000001", "123456");
            app.click("rb_mainMsg");
            app.run(1000);
            dealer.send(5509, Peer.msg("100000000000004", "您好，车还在[0000]"));
            dealer.until(6523);
            app.run(1500);
            String row = app.rowText("mymsg_list", 0);
            // The row shows the sender's name and an unread count of 1.
            assertTrue(row, row.contains("[王建国]") && row.contains("[1]"));
            app.tapRow("mymsg_list", 0);
            app.waitFor(Chatmain_Activity.class, 2000);
            ListView lv = (ListView) app.view("chat_list");
            Spanned got = (Spanned) ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_content)).getText();
            assertEquals(1, got.getSpans(0, got.length(), ImageSpan.class).length);
            app.type("chat_msg", "好的");
            app.click("iv_face");
            app.run(300);
            GridView faces = (GridView) ((ViewGroup) ((ViewGroup) app.view("add_tool")).getChildAt(0)).getChildAt(0);
            // Grid item 0 adds [0841] after the typed 好的.
            faces.performItemClick(null, 0, 0);
            app.click("chat_send");
            app.run(1000);
            assertEquals(2, lv.getAdapter().getCount());
            ByteBuffer b = dealer.until(6533);
            // The push begins with the 15-byte sender id, which is trimmed before comparing,
            // followed by an int length and the GBK text.
            byte[] t = new byte[15];
            b.get(t);
            assertEquals("100000000000004", new String(t).trim());
            t = new byte[b.getInt()];
            b.get(t);
            assertEquals("好的[0841]", new String(t, Charset.forName("GBK")));
            assertTrue(!server.store.personal.msgs.get(0).unread);
        }
    }
}
