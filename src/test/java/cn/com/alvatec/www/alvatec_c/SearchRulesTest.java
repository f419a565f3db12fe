package cn.com.alvatec.www.alvatec_c;

import android.content.Intent;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The backend's rules the search and the boards rest on, as a buyer meets them: an offer is in a
 * region when its city is in that province, prefecture or city ("000000": anywhere); the boards run
 * most first; an unknown type or an empty region finds nothing (and the buyer is offered the way on).
 */
public class SearchRulesTest extends CarJobTest {
    @Test
    public void regionsBoardsAndSearchesThatFindNothing() {
        login("13900000001", "123456");
        // 凯美瑞 is offered in Guangzhou (440106) only.
        String[][] regions = {{"440000", "1"}, {"440100", "1"}, {"440106", "1"}, {"440300", "0"}, {"310000", "0"}, {"000000", "1"}};
        for (String[] r : regions) {
            search("003001001", r[0]);
            assertEquals(r[0], r[1], text("searchhead_total"));
            app.top().finish();
            app.run(200);
        }
        search("009009009", "000000");
        assertEquals("0", text("searchhead_total"));
        assertTrue(app.view("tv_noData").isShown());
        assertTrue(this.<android.widget.TextView>dialogView(R.id.cd_message).getText().toString().contains("2:发布寻车"));
        app.top().finish();
        app.run(200);

        tab(3);
        app.run(1000);
        assertEquals(order("奥迪A4L", "宝马3系", "凯美瑞", "奥迪Q5", "宝马X3", "RAV4荣放"), order(app.rows("lv")));
        app.click("tv_jiangjia");
        app.run(1000);
        assertEquals(order("奥迪Q5", "宝马3系", "宝马X3", "奥迪A4L", "凯美瑞", "RAV4荣放"), order(app.rows("lv")));
        assertTrue(!app.rows("lv").contains("009009009"));
    }

    private void search(String type, String region) {
        app.launch(Searchresult_Activity.class, new Intent().putExtra("searchCarId", type).putExtra("searchCityId", region));
        app.run(1200);
    }

    /** The series names in the order the rows show them. */
    private static String order(String... rows) {
        return String.join(",", rows);
    }

    private static String order(String rows) {
        StringBuilder sb = new StringBuilder();
        for (String row : rows.substring(1).split("\n")) sb.append(sb.length() == 0 ? "" : ",").append(row.split("  ")[1]);
        return sb.toString();
    }
}
