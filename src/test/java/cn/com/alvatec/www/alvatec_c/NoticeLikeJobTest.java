/*
 * Seeds a car-wanted notice from the buyer. A dealer then likes it and pays for the like with a
 * like coupon: he picks a coupon on QuanUseActivity and confirms payment in Pay_Activity. The like
 * count and the store's liker list are checked. The dealer then logs out, the buyer logs in, opens
 * the notice's likes, and must see one like with the dealer's name in row 0.
 */
package cn.com.alvatec.www.alvatec_c;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import alvatecstub.Trade;
import cn.com.alvatec.www.alvatec_c.act.sact.ZanUsersActivity;
import cn.com.alvatec.www.alvatec_c.global.AM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A dealer pays a like on a buyer's car-wanted notice with a like coupon (Pay_Activity),
 * then the buyer, logged in after him, sees who liked it (ZanUsersActivity).
 */
public class NoticeLikeJobTest extends JobTest {
    @Test
    public void dealerLikesANoticeAndTheBuyerSeesWho() {
        // State 1, so the notice shows on the dealer's board.
        Trade.Notice n = new Trade.Notice();
        n.time = "2016-12-01 10:00:00.000";
        n.sender = "100000000000004";
        n.state = 1;
        n.text = "寻：奥迪  奥迪A4L  2016款 35 TFSI 自动标准型\n上牌地址：深圳市 南山区\n[O]心动价位：26";
        server.store.trade.notices.add(n);

        login("13800000001", "123456");
        app.click("suser_message");
        app.waitFor(MessageActivity.class, 3000);
        app.run(1000);
        app.tapRow("lv", 0);
        app.dialogTap("马上点赞");
        app.waitFor(Pay_Activity.class, 3000);
        app.run(1500);
        app.click("tv_seleQuan");
        app.waitFor(QuanUseActivity.class, 3000);
        app.run(1000);
        // After the title-bar action and its confirmation, the coupon list is expected to hold a
        // type-1 coupon.
        app.click("T_R");
        app.run(1500);
        app.dialogTap("确定");
        app.run(1000);
        // The search has no bound, so a list without a type-1 coupon ends in an
        // IndexOutOfBoundsException.
        int like = 0;
        while (AM.quanList.get(like).getQuanType() != 1) like++;
        app.tapRow("lv", like);
        app.waitFor(Pay_Activity.class, 3000);
        app.dialogTap("确定支付");
        app.run(1500);
        assertTrue(app.dialogs(), app.dialogs().contains("点赞支付成功"));
        app.dialogTap("确定");
        app.waitFor(MessageActivity.class, 3000);
        assertEquals(1, AM.messageList.get(0).zanCount);
        // Likes are keyed by the notice's time and hold liker ids, here only the dealer's.
        assertEquals("[100000000000001]", server.store.trade.likes.get(n.time).toString());

        app.click("T_L");
        app.waitFor(MainActivity.class, 3000);
        ((MainActivity) app.top()).ReplaceFragment(4);
        app.run(500);
        // Grid item 8 logs out to the login screen, where only the phone is retyped.
        app.tapRow("gv", 8);
        app.waitFor(Login_Activity2.class, 3000);
        app.type("phone", "13900000001");
        app.click("btn_login");
        app.waitFor(MainActivity.class, 8000);
        app.click("puser_message");
        app.waitFor(MessageActivity.class, 3000);
        app.run(1000);
        app.tapRow("lv", 0);
        app.waitFor(ZanUsersActivity.class, 3000);
        // The header must count one like, and the empty text must not show.
        assertTrue(app.screen(), app.screen().contains("这条寻车信息收获了 1 个点赞") && !app.screen().contains("暂无点赞"));
        ListView lv = (ListView) app.view("lv");
        assertEquals("王建国", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_name)).getText().toString());
    }
}
