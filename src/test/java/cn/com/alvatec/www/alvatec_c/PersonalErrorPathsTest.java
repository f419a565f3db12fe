/*
 * These tests build single activities with Robolectric and no backend connection, after @Before
 * fills in the global user record and chat partner that the screens read. One test checks the
 * profile's refusals on save. Another sends a chat message that gets no reply and advances the
 * main looper's clock by eight seconds. The third feeds a hand-built 6584 frame straight into the
 * event handler to reach the upload-failure toast.
 */
package cn.com.alvatec.www.alvatec_c;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.time.Duration;

import alvatecstub.Out;
import cn.com.alvatec.www.alvatec_c.global.AM;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.global.INIT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the profile and the chat do when input is refused or the backend does not answer. */
@RunWith(RobolectricTestRunner.class)
public class PersonalErrorPathsTest {
    @Before
    public void me() {
        INIT.InitMyData();
        AM.user_t.id = "100000000000004";
        AM.user_t.phone = GV.MYPHONE = "13900000001";
        AM.user_t.name = "赵磊";
        AM.user_t.utype = 1;
        GV.CHATYOUID = "100000000000001";
    }

    @Test
    public void profileRefusesNoAddressOrTooLongText() {
        Person_Activity p = Robolectric.buildActivity(Person_Activity.class).setup().get();
        p.findViewById(R.id.T_R).performClick();
        assertEquals("请填写地址", ShadowToast.getTextOfLatestToast());
        ((TextView) p.findViewById(R.id.et_address)).setText("深圳市南山区");
        ((TextView) p.findViewById(R.id.et_name)).setText("一二三四五六七八九十一");
        // The address is filled so that the first refusal no longer applies, and the
        // eleven-character name then triggers the length refusal.
        p.findViewById(R.id.T_R).performClick();
        assertEquals("输入内容过长", ShadowToast.getTextOfLatestToast());
        // Neither refused save changes the global user's name.
        assertEquals("赵磊", AM.user_t.name);
    }

    @Test
    public void unansweredMessageCanBeSentAgainAfterEightSeconds() {
        Chatmain_Activity chat = Robolectric.buildActivity(Chatmain_Activity.class).setup().get();
        TextView send = chat.findViewById(R.id.chat_send);
        ((TextView) chat.findViewById(R.id.chat_msg)).setText("在吗");
        send.performClick();
        assertTrue(!send.isEnabled() && send.getText().toString().equals("发送中..."));
        // With no backend running, no reply can come; advancing the paused looper eight seconds
        // lets the send timeout fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals("发送失败,请重试", ShadowToast.getTextOfLatestToast());
        assertTrue(send.isEnabled());
        // The unsent message is never added to the chat list.
        assertEquals(0, ((android.widget.ListView) chat.findViewById(R.id.chat_list)).getCount());
    }

    @Test
    public void refusedUploadIsReported() throws Exception {
        Robolectric.buildActivity(Chatmain_Activity.class).setup();
        // The frame is length 1, event 6584, an empty 11-byte id slot and a one-byte body of 1,
        // which the handler reports as a failed upload.
        byte[] frame = new Out().i32(1).i16(6584).str("", 11).u8(1).bytes();
        HandlerEvent.getInstance().Event_handle(ByteBuffer.wrap(frame), null);
        // Idling runs the UI work the handler posted, so the toast exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
    }
}
