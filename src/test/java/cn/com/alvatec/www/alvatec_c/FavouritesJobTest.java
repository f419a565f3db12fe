/*
 * Follows buyer 13900000001 through four areas in one session. He searches by brand, series, type
 * and city to reach an offer and favourites its dealer from CreateOrder_Activity, then lists,
 * opens and removes his favourites. He reads his subscriptions, where row 1 has expired and row 0
 * lists quotes, and opens the contracted showrooms. Finally the test switches to dealer
 * 13800000002 to see his followers. Between areas the test goes home. Finishing the top activity
 * and opening a screen again checks what that screen shows when it loads afresh.
 */
package cn.com.alvatec.www.alvatec_c;

import android.content.DialogInterface;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.com.alvatec.www.alvatec_c.act.pact.Collect_Activity;
import cn.com.alvatec.www.alvatec_c.act.pact.CreateOrder_Activity;
import cn.com.alvatec.www.alvatec_c.act.pact.Gethiscar_Activity;
import cn.com.alvatec.www.alvatec_c.act.pact.YueDetail_Activity;
import cn.com.alvatec.www.alvatec_c.act.pact.Yue_Activity;
import cn.com.alvatec.www.alvatec_c.act.sact.CareMeActivity;
import cn.com.alvatec.www.alvatec_c.act.sact.TeYueActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A buyer favourites the dealer of an offer, sees that dealer's cars from his
 * favourites and drops him again, reads the quotes of his running brand subscription and opens a
 * contracted showroom; a dealer he follows sees him among the buyers following him.
 */
public class FavouritesJobTest extends CarJobTest {
    @Test
    public void favouriteDealerListRemoveSubscriptionsShowroomsFollowers() {
        login("13900000001", "123456");
        app.click("puser_search");
        app.waitFor(Brand_Activity.class, 3000);
        app.tapChild("brandlist", 0, 0);
        app.tapChild("serieslist", 1, 0);
        app.tapChild("typelist", 0, 0);
        app.waitFor(Searchresult_Activity.class, 3000);
        app.run(1000);
        // Declining the dialog sends the search on to city selection, where row 1 is picked.
        app.dialogClick("cd_neg");
        app.waitFor(MainCity_Activity.class, 3000);
        app.tapRow("lv", 1);
        app.waitFor(Searchresult_Activity.class, 3000);
        app.run(1500);
        app.tapChild("searchlist", 0, 0);
        app.waitFor(CreateOrder_Activity.class, 3000);
        app.click("order_kouBei");
        app.alertClick(DialogInterface.BUTTON_NEGATIVE);
        app.run(800);
        home();

        center("我的收藏");
        app.waitFor(Collect_Activity.class, 3000);
        app.run(1500);
        String rows = app.rows("collect_list");
        // Rows begin with a newline, the new favourite 王建国 comes first, and 李明 is also listed.
        assertTrue(rows, rows.startsWith("\n [王建国]") && rows.contains("[李明]"));
        app.tapRow("collect_list", 0);
        app.waitFor(Gethiscar_Activity.class, 3000);
        app.run(1500);
        // The favourite dealer has two cars listed.
        assertEquals(2, ((ListView) app.view("lv")).getAdapter().getCount());
        // Finishing the car list and running the loop returns to the favourites list for the long
        // press.
        app.top().finish();
        app.run(200);
        app.longTapRow("collect_list", 0);
        app.dialogClick("cd_pos");
        app.click("T_R");
        app.run(1500);
        // Once the removal is confirmed and T_R is tapped, 王建国 is gone from the list.
        assertFalse(app.rows("collect_list").contains("王建国"));
        app.top().finish();
        app.run(200);
        center("我的收藏");
        app.waitFor(Collect_Activity.class, 3000);
        // After reopening, 李明 is still listed, so the empty-list prompt does not show.
        assertFalse(app.screen(), app.screen().contains("点击收藏卖家"));
        app.top().finish();
        app.run(200);

        center("我的订阅");
        app.waitFor(Yue_Activity.class, 3000);
        app.run(1500);
        app.tapRow("yue_list", 1);
        // Tapping the expired subscription in row 1 only shows a toast; row 0 opens its quotes.
        assertEquals("抱歉，该订阅已失效", ShadowToast.getTextOfLatestToast());
        app.tapRow("yue_list", 0);
        app.waitFor(YueDetail_Activity.class, 3000);
        app.run(1500);
        rows = app.rows("myyuelist");
        // The quotes show the series and both prices with two decimals.
        assertTrue(rows, rows.contains("宝马3系") && rows.contains("26.20") && rows.contains("36.80"));
        home();

        tab(0);
        app.click("puser_ect");
        app.waitFor(TeYueActivity.class, 3000);
        app.run(1500);
        // Two contracted showrooms are listed, and tapping the first opens its car list.
        assertEquals(2, ((ListView) app.view("lv")).getAdapter().getCount());
        app.tapRow("lv", 0);
        assertTrue(app.waitFor(Gethiscar_Activity.class, 3000) instanceof Gethiscar_Activity);
        home();

        switchUser("13800000002");
        app.click("suser_careMe");
        app.waitFor(CareMeActivity.class, 3000);
        app.run(1500);
        // The dealer's list of followers names 赵磊.
        assertTrue(app.rows("lv"), app.rows("lv").contains("赵磊"));
        app.top().finish();
        app.run(200);
        app.click("suser_careMe");
        app.waitFor(CareMeActivity.class, 3000);
        // Opening the list a second time still does not show the 暂无数据 message.
        assertFalse(app.screen(), app.screen().contains("暂无数据"));
    }
}
