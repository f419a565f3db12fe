/*
 * Drives buyer 13900000001 through the test server: fillCarWanted fills the car-wanted form, the
 * deposit tip is read and dismissed, and the notice is sent. The test then checks the notice is
 * listed with its car, city and price, deletes it with a long press, and checks that both the list
 * and the server's notice store end up empty.
 */
package cn.com.alvatec.www.alvatec_c;

import org.junit.Test;

import cn.com.alvatec.www.alvatec_c.global.AM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A buyer publishes a car-wanted notice (car from Brand_Activity, city from City_Activity), sees it listed, deletes it. */
public class CarWantedJobTest extends JobTest {
    @Test
    public void buyerPublishesListsAndDeletesANotice() {
        login("13900000001", "123456");
        fillCarWanted();
        app.click("rl_dingTip");
        // The tip dialog names the 订金寻车 option and is closed with 我清楚了 before btn_send is tapped.
        assertTrue(app.dialogs(), app.dialogs().contains("[订金寻车]"));
        app.dialogTap("我清楚了");
        app.click("btn_send");
        app.run(1500);
        app.dialogClick("cd_pos");
        app.waitFor(MessageActivity.class, 3000);
        app.run(1500);
        assertTrue(app.screen(), app.screen().contains("{1 rows}"));
        assertTrue(AM.messageList.get(0).message.startsWith("寻：奥迪  奥迪A4L  2016款 35 TFSI 自动标准型"));
        assertTrue(AM.messageList.get(0).message.contains("上牌地址：北京市 朝阳区\n[O]心动价位：26"));
        app.longTapRow("lv", 0);
        app.dialogClick("cd_pos");
        app.run(2000);
        assertTrue(app.screen(), app.screen().contains("{0 rows}"));
        // The delete reaches the server as well as the screen, so the server's notice list is
        // empty.
        assertEquals(0, server.store.trade.notices.size());
    }
}
