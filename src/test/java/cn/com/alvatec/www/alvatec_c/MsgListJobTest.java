/*
 * Three dealers connect as Peers and message the buyer before he logs in: two messages from the
 * first, one from the second. His message tab must then show each conversation's last text and
 * unread count, with rows found by name through row(). Opening the first conversation clears its
 * marks in the list and the store. A long press on the second, then a push from the third dealer
 * before the delete is confirmed, must still delete that conversation.
 */
package cn.com.alvatec.www.alvatec_c;

import org.junit.Test;

import alvatecstub.Personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Messages kept while away come with the conversation list (5566) with unread marks;
 * opening one reads it (5564); a long-pressed one is deleted (5575) even when a push moves the rows.
 */
public class MsgListJobTest extends JobTest {
    @Test
    public void listReadAndDelete() throws Exception {
        try (Peer a = new Peer("13800000001", "123456"); Peer b = new Peer("13800000002", "123456");
             Peer c = new Peer("13800000003", "123456")) {
            a.send(5509, Peer.msg("100000000000004", "第一条"));
            a.send(5509, Peer.msg("100000000000004", "第二条"));
            b.send(5509, Peer.msg("100000000000004", "宝马3系还有吗"));
            // Blocks until the second Peer gets event 6523 before the buyer logs in.
            b.until(6523);
            login("13900000001", "123456");
            app.click("rb_mainMsg");
            app.run(1500);
            int rowA = row("王建国"), rowB = row("李明");
            // rowText renders the row's fields in brackets: the last text, then the unread count
            // 2.
            assertTrue(app.rowText("mymsg_list", rowA).contains("[第二条] [2]"));
            assertTrue(app.rowText("mymsg_list", rowB).contains("[1]"));
            app.tapRow("mymsg_list", rowA);
            app.waitFor(Chatmain_Activity.class, 2000);
            app.click("T_L");
            app.waitFor(MainActivity.class, 2000);
            app.run(500);
            assertFalse(app.rowText("mymsg_list", row("王建国")).contains("[2]"));
            assertFalse(msg("第一条").unread || msg("第二条").unread);
            assertTrue(msg("宝马3系还有吗").unread);
            app.longTapRow("mymsg_list", row("李明"));
            // The push lands while the confirm dialog is open and can move rows, so the delete
            // must follow the pressed conversation, not its old index.
            c.send(5509, Peer.msg("100000000000004", "丰田到店了"));
            app.run(1500);
            app.dialogClick("cd_pos");
            app.run(1500);
            String s = app.screen();
            assertTrue(s, s.contains("共有 2 条会话"));
            // Leaving the tab and returning rebuilds the list from what the app now holds.
            app.click("rb_mainHome");
            app.click("rb_mainMsg");
            assertFalse(app.screen(), app.screen().contains("暂无消息"));
            assertEquals(-1, row("李明"));
            assertTrue(row("王建国") >= 0 && row("陈伟") >= 0);
            // The deleted message gets goneTo set but not goneFrom.
            assertTrue(msg("宝马3系还有吗").goneTo && !msg("宝马3系还有吗").goneFrom);
        }
    }

    /**
     * Returns the first stored message with exactly this text, or null if none matches.
     */
    private Personal.Msg msg(String text) {
        for (Personal.Msg m : server.store.personal.msgs) if (m.text.equals(text)) return m;
        return null;
    }

    /**
     * Returns the first row whose text contains the bracketed name, or -1 when none does.
     */
    private int row(String name) {
        android.widget.ListView lv = (android.widget.ListView) app.view("mymsg_list");
        for (int i = 0; i < lv.getCount(); i++) if (app.rowText("mymsg_list", i).contains("[" + name + "]")) return i;
        return -1;
    }
}
