package cn.com.alvatec.www.alvatec_c;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import alvatecstub.Trade;
import cn.com.alvatec.www.alvatec_c.global.AM;

import static org.junit.Assert.assertEquals;

/**
 * The like rules as a dealer sees them: notices bound to an order are gone from his board,
 * other dealers' likes are not shown, and a notice he liked already is refused at once.
 */
public class LikeRulesTest extends JobTest {
    private Trade.Notice add(int state, int n, String... likers) {
        Trade.Notice x = new Trade.Notice();
        x.time = "2016-12-01 10:00:00.00" + n;
        x.sender = "100000000000004";
        x.type = state == 1 ? 0 : 1;
        x.state = state;
        x.text = "寻：宝马3系 " + n;
        server.store.trade.notices.add(x);
        server.store.trade.likes.put(x.time, new ArrayList<>(Arrays.asList(likers)));
        return x;
    }

    @Test
    public void boundGoneOthersLikesHiddenSecondLikeRefused() {
        add(1, 0, "100000000000002");
        add(4, 1);
        add(1, 2, "100000000000002", "100000000000001");
        login("13800000001", "123456");
        app.click("suser_message");
        app.waitFor(MessageActivity.class, 3000);
        app.run(1000);
        assertEquals(2, AM.messageList.size());
        assertEquals(1, AM.messageList.get(0).zanCount);
        assertEquals("[100000000000001]", AM.messageList.get(0).zanUserList.toString());
        assertEquals(0, AM.messageList.get(1).zanCount);
        app.tapRow("lv", 0);
        assertEquals("这条寻车告示，您已点过赞", ShadowToast.getTextOfLatestToast());
    }
}
