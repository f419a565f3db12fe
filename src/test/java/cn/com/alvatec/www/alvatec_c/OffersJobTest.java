/*
 * Drives one buyer through the brand, series and type pickers into the search result screen, then
 * changes region twice through the city picker, reading the header counts after each search. The
 * app.run pauses give each reply time to arrive before the header is read. When a search finds
 * nothing, a dialog appears: its negative button opens the city picker and its positive button
 * opens the notice release screen.
 */
package cn.com.alvatec.www.alvatec_c;

import android.widget.TextView;

import org.junit.Test;

import cn.com.alvatec.www.alvatec_c.act.pact.MessageReleaseActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A buyer's search for an Audi Q5 finds nothing in his province, finds one dealer's
 * offer in Beijing, and where there is none goes on to publish a car-wanted notice.
 */
public class OffersJobTest extends JobTest {
    @Test
    public void noOfferNearbyThenBeijingOfferThenCarWantedNotice() {
        login("13900000001", "123456");
        app.click("puser_search");
        app.waitFor(Brand_Activity.class, 3000);
        app.tapChild("brandlist", 0, 0);
        app.tapChild("serieslist", 1, 0);
        app.tapChild("typelist", 0, 0);
        app.waitFor(Searchresult_Activity.class, 3000);
        app.run(1500);
        // The first search lands on the buyer's own province, 广东, with zero offers, so the
        // empty-result dialog is already up when cd_neg is clicked next.
        assertEquals("广东 (区域筛选)", text("searchhead_city"));
        assertEquals("0", text("searchhead_total"));

        app.dialogClick("cd_neg");
        app.waitFor(MainCity_Activity.class, 3000);
        app.tapRow("lv", 1);
        app.waitFor(Searchresult_Activity.class, 3000);
        app.run(1500);
        assertEquals("北京 (区域筛选)", text("searchhead_city"));
        assertEquals("1", text("searchhead_total"));
        assertEquals("1", text("searchhead_vipnum"));
        String rows = app.rows("searchlist");
        assertTrue(rows, rows.contains("保证金加持") && rows.contains("北京市 朝阳区") && rows.contains("35.20"));

        // Tapping the header city reopens the picker. Row 3 is a region with no offer, so the
        // dialog appears again, and this time the publish path is taken.
        app.click("searchhead_city");
        app.waitFor(MainCity_Activity.class, 3000);
        app.tapRow("lv", 3);
        app.waitFor(Searchresult_Activity.class, 3000);
        app.run(1500);
        assertEquals("0", text("searchhead_total"));
        app.dialogClick("cd_pos");
        assertTrue(app.screen(), app.waitFor(MessageReleaseActivity.class, 3000) instanceof MessageReleaseActivity);
    }

    /**
     * Reads the current text of the TextView with this id name on the top screen.
     */
    private String text(String id) {
        return ((TextView) app.view(id)).getText().toString();
    }
}
