package cn.com.alvatec.www.alvatec_c;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A buyer reads the price cuts on his home, the four boards, opens a car from the
 * hot-search board (which counts as a search) and finds the count and his own reviews gone up.
 */
public class BoardsJobTest extends CarJobTest {
    @Test
    public void homeCutsBoardsSearchCountsAndOwnReviews() {
        login("13900000001", "123456");
        for (int i = 0; i < 40 && app.rows("lv").trim().isEmpty(); i++) app.run(200);
        String home = app.rows("lv");
        assertTrue(home, home.startsWith("\n [奥迪  奥迪Q5  2016款 40 TFSI 技术型]") && home.contains("直降：3.18万"));

        tab(3);
        app.run(1500);
        String hot = app.rows("lv");
        assertTrue(hot, hot.startsWith("\n [奥迪  奥迪A4L  2016款 35 TFSI 自动标准型] [搜索次数：56]"));
        app.tapRow("lv", 0);
        app.waitFor(Searchresult_Activity.class, 3000);
        app.run(1000);
        assertEquals("1", text("searchhead_total"));
        app.top().finish();
        app.run(200);
        app.click("tv_hero");
        app.run(1000);
        String heroes = app.rows("lv");
        assertTrue(heroes, heroes.startsWith("\n [赵磊]") && heroes.contains("[王建国] [北京市 朝阳区] [成交：3 单] [卖家]"));
        app.click("tv_deal");
        app.run(1000);
        assertTrue(app.rows("lv"), app.rows("lv").startsWith("\n [奥迪  奥迪A4L  2016款 35 TFSI 自动标准型] [成交订单：2]"));
        app.click("tv_resou");
        app.run(1000);
        assertTrue(app.rows("lv"), app.rows("lv").contains("[搜索次数：57]"));

        tab(2);
        app.run(1000);
        assertEquals("1", text("puserinfo_search"));
    }
}
