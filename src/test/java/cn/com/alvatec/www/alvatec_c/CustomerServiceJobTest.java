/*
 * Logs in as the buyer, taps grid row 3 in the personal centre, and checks that the chat that
 * opens is titled 客服小张 and that GV.CHATYOUID holds account 100000000000005.
 */
package cn.com.alvatec.www.alvatec_c;

import android.widget.TextView;

import org.junit.Test;

import cn.com.alvatec.www.alvatec_c.global.GV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 联系客服 in the personal centre opens a chat with the customer-service account (5522). */
public class CustomerServiceJobTest extends JobTest {
    @Test
    public void contactOpensChatWithKefu() {
        login("13900000001", "123456");
        app.click("rb_mainCenter");
        app.tapRow("gv", 3);
        assertTrue(app.waitFor(Chatmain_Activity.class, 3000) instanceof Chatmain_Activity);
        assertEquals("客服小张", ((TextView) app.view("TITLE")).getText().toString());
        assertEquals("100000000000005", GV.CHATYOUID);
    }
}
