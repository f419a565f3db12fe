package cn.com.alvatec.www.alvatec_c;

import android.content.Intent;

import org.junit.Test;

import alvatecstub.Trade;
import cn.com.alvatec.www.alvatec_c.act.pact.MessageReleaseActivity;
import cn.com.alvatec.www.alvatec_c.global.AM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The notice rules: a buyer sees only his own notices, keeps at most 6 free ones (the list
 * screen refuses a 7th, the stand-in too when the screen is reached from a search), and cannot delete
 * a deposit notice customer service is working on.
 */
public class NoticeRulesTest extends JobTest {
    private Trade.Notice add(String sender, int type, int state, int n) {
        Trade.Notice x = new Trade.Notice();
        x.time = "2016-12-01 10:00:00.00" + n;
        x.sender = sender;
        x.type = type;
        x.state = state;
        x.dingCash = type == 1 ? 1000 : 0;
        x.text = "寻：凯美瑞 " + n;
        server.store.trade.notices.add(x);
        return x;
    }

    @Test
    public void ownNoticesSixFreeAtMostAndNoDeletingInService() {
        add("100000000000008", 0, 1, 0);
        for (int i = 1; i <= 6; i++) add("100000000000004", 0, 1, i);
        Trade.Notice locked = add("100000000000004", 1, 2, 7);
        login("13900000001", "123456");
        app.click("puser_message");
        app.waitFor(MessageActivity.class, 3000);
        app.run(1000);
        assertEquals(7, AM.messageList.size());
        assertEquals(locked.time, AM.messageList.get(0).time);

        app.click("T_R");
        assertTrue(app.dialogs(), app.dialogs().contains("您发布的寻车告示数量已达到上限(6条)"));
        app.dialogTap("确定");
        app.longTapRow("lv", 0);
        assertFalse(app.dialogs(), app.dialogs().contains("确定删除该寻车告示吗"));

        app.launch(MessageReleaseActivity.class, new Intent().putExtra("searchCarId", "003001001"));
        app.click("rl_carAddress");
        app.waitFor(City_Activity.class, 3000);
        app.tapChild("citylist", 3, 1);
        app.dialogRow("city_list", 1);
        app.waitFor(MessageReleaseActivity.class, 3000);
        app.type("et_price", "16");
        app.click("btn_send");
        app.run(1500);
        assertTrue(app.dialogs(), app.dialogs().contains("发布失败(发布数量或已达到上限6条)"));
        assertEquals(8, server.store.trade.notices.size());
    }
}
