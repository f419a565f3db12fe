/*
 * Tests chat rules under Robolectric with no server. Before each test, the INIT data is loaded and
 * AM.user_t and GV.MYPHONE are set to buyer 13900000001. One test parses face tokens into
 * ImageSpans. One drives the delete key of the face panel in Chatmain_Activity. One feeds
 * hand-built packets straight into HandlerEvent and reads the unread badges from MainActivity's
 * message list. The helpers build Store.User records, encode 6576 message records with Out, wrap
 * each body in a packet header, and look up a row's badge by name.
 */
package cn.com.alvatec.www.alvatec_c;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.ByteBuffer;

import alvatecstub.Out;
import alvatecstub.Store;
import cn.com.alvatec.www.alvatec_c.global.AM;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.global.INIT;
import cn.com.alvatec.www.alvatec_c.utils.ParseEmojiMsgUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat rules: face tokens drawn and deleted whole, unread marks counted per conversation. */
@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest {
    @Before
    public void me() {
        INIT.InitMyData();
        // This identity is what msg uses to tell messages sent by me from those sent to me.
        AM.user_t.id = "100000000000004";
        AM.user_t.phone = GV.MYPHONE = "13900000001";
        AM.user_t.utype = 1;
    }

    @Test
    public void knownFaceTokensBecomePictures() {
        // Only [0841] and [0000] become pictures; [9999] and the picture marker are left as plain
        // text.
        String text = "好[0841][9999]的[％12345678.jpg％][0000]";
        Spanned s = ParseEmojiMsgUtil.getExpressionString(RuntimeEnvironment.getApplication(), text, 20);
        ImageSpan[] faces = s.getSpans(0, s.length(), ImageSpan.class);
        assertEquals(2, faces.length);
        assertEquals("[0841]", text.substring(s.getSpanStart(faces[0]), s.getSpanEnd(faces[0])));
        // [0000] takes up the last six characters, so the second span starts at text.length() - 6.
        assertEquals(text.length() - 6, s.getSpanStart(faces[1]));
    }

    @Test
    public void deleteKeyTakesAWholeFaceOrOneCharacter() {
        GV.CHATYOUID = "100000000000001";
        ActivityController<Chatmain_Activity> ctl = Robolectric.buildActivity(Chatmain_Activity.class).setup();
        Chatmain_Activity chat = ctl.get();
        chat.findViewById(R.id.iv_face).performClick();
        android.widget.EditText input = chat.findViewById(R.id.chat_msg);
        input.setText("好的");
        input.setSelection(2);
        // The face panel is the first child of add_tool; its child 0 is the face grid and its
        // child 1 is the delete key.
        ViewGroup panel = (ViewGroup) ((ViewGroup) chat.findViewById(R.id.add_tool)).getChildAt(0);
        ((android.widget.GridView) panel.getChildAt(0)).performItemClick(null, 3, 3);
        assertEquals("好的[0844]", input.getText().toString());
        // With the cursor right after a face, one delete removes the whole six-character token;
        // the next delete removes just one plain character.
        panel.getChildAt(1).performClick();
        assertEquals("好的", input.getText().toString());
        panel.getChildAt(1).performClick();
        assertEquals("好", input.getText().toString());
        // A "]" with no "[" before it is one character.
        input.setText("好]");
        input.setSelection(2);
        panel.getChildAt(1).performClick();
        assertEquals("好", input.getText().toString());
        ctl.pause().stop().destroy();
    }

    @Test
    public void unreadMarksCountThePeersMessagesOnly() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Shows fragment 1, whose mymsg_list holds the badges, and drains the main looper so the
        // list is there before any packet arrives.
        main.ReplaceFragment(1);
        shadowOf(Looper.getMainLooper()).idle();
        Store.User a = user("100000000000001", "13800000001", "王建国"), b = user("100000000000002", "13800000002", "李明");
        // A 6577 body is the count, here 2, followed by each user's record.
        feed(6577, new Out().i32(2).raw(a.rec(6577, false)).raw(b.rec(6577, false)));
        Out msgs = new Out();
        // Three messages come from a, one is sent by me, and 120 come from b; isNew is 1 on every
        // one.
        for (int i = 0; i < 3; i++) msg(msgs, a, 1, "第" + i + "条");
        msg(msgs, null, 1, "我发的");
        for (int i = 0; i < 120; i++) msg(msgs, b, 1, "在吗");
        feed(6576, msgs);
        // Only messages from the peer are counted: 王建国 shows 3 even though four records involve
        // him, and b's 120 are capped at 99+.
        assertEquals("3", badge(main, "王建国"));
        assertEquals("99+", badge(main, "李明"));
        // A live 6533 push from a (15-byte sender id, GBK text, 16-character time) raises his
        // badge from 3 to 4.
        feed(6533, new Out().str(a.id, 15).gbkn("又一条").str("2016-12-01 10:00", 16));
        assertEquals("4", badge(main, "王建国"));
    }

    private static Store.User user(String id, String phone, String name) {
        Store.User u = new Store.User();
        u.id = id;
        u.phone = phone;
        u.name = name;
        return u;
    }

    /** A 6576 record: from the peer to me, or (peer null) from me to 王建国. */
    private static void msg(Out o, Store.User peer, int isNew, String text) {
        String from = peer == null ? AM.user_t.id : peer.id, to = peer == null ? "100000000000001" : AM.user_t.id;
        // Phones go in 11-byte fields and ids in 15-byte fields; of the two single bytes, the
        // first is 0 and the second is the isNew flag.
        o.str(peer == null ? GV.MYPHONE : peer.phone, 11).str(peer == null ? "13800000001" : GV.MYPHONE, 11)
                .str("2016-12-01 09:00", 16).u8(0).u8(isNew).str(from, 15).str(to, 15).gbkn(text);
    }

    private static void feed(int ev, Out body) throws Exception {
        byte[] b = body.bytes();
        // The header is the 4-byte body length, the 2-byte event code and an empty 11-byte field,
        // followed by the body itself; draining the looper lets the UI work the handler posted run
        // before the asserts.
        HandlerEvent.getInstance().Event_handle(ByteBuffer.wrap(new Out().i32(b.length).i16(ev).str("", 11).raw(b).bytes()), null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String badge(MainActivity main, String name) {
        ListView lv = main.findViewById(R.id.mymsg_list);
        for (int i = 0; i < lv.getCount(); i++) {
            ViewGroup row = (ViewGroup) lv.getAdapter().getView(i, null, lv);
            if (((TextView) row.findViewById(R.id.msgh_name)).getText().toString().equals(name)) {
                TextView noRead = row.findViewById(R.id.tv_noRead);
                // Returns the badge text while it is visible, an empty string while it is hidden,
                // and null when no row has that name.
                return noRead.getVisibility() == android.view.View.VISIBLE ? noRead.getText().toString() : "";
            }
        }
        return null;
    }
}
