/*
 * Walks a buyer from the home screen through the special-sales list into the order screen, then
 * back home to the brand screen's special panel. Each shown text is checked against the seeded
 * sellers, prices and review counts.
 */
package cn.com.alvatec.www.alvatec_c;

import android.widget.ListView;

import org.junit.Test;

import cn.com.alvatec.www.alvatec_c.act.pact.CreateOrder_Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A buyer opens the special sales and one of them to order, then finds today's
 * special on the brand screen, reads its dealer's reviews and moves on to the next special.
 */
public class SpecialsJobTest extends CarJobTest {
    @Test
    public void specialSalesThenTodaysSpecialWithReviewsThenNext() {
        login("13900000001", "123456");
        app.click("puser_show");
        app.waitFor(TemaiActivity.class, 3000);
        app.run(1500);
        String rows = app.rows("lv");
        // Exactly two entries, matching the two sellers checked on the next line.
        assertEquals(rows, 2, ((ListView) app.view("lv")).getAdapter().getCount());
        assertTrue(rows, rows.contains("卖家：王建国") && rows.contains("现报价：26.50万") && rows.contains("卖家：李明"));
        app.tapRow("lv", 0);
        assertTrue(app.waitFor(CreateOrder_Activity.class, 3000) instanceof CreateOrder_Activity);
        // home() brings back the main screen so that puser_search can be clicked.
        home();

        app.click("puser_search");
        app.waitFor(Brand_Activity.class, 3000);
        app.run(1000);
        assertTrue(text("tv_temaiser"), text("tv_temaiser").contains("奥迪A4L"));
        assertEquals("直降：2.48万元", text("tv_zhijiang"));
        app.click("tv_koubei");
        assertEquals("王建国的口碑", this.<android.widget.TextView>dialogView(R.id.suserinfo_title).getText().toString());
        assertEquals("7 次", this.<android.widget.TextView>dialogView(R.id.tv_good_count).getText().toString());
        // tv_huan replaces the panel with the next special, so its series text changes from the
        // Audi to the BMW 3 series.
        app.click("tv_huan");
        app.run(1000);
        assertTrue(text("tv_temaiser"), text("tv_temaiser").contains("宝马3系"));
    }
}
