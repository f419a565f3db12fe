package cn.com.alvatec.www.alvatec_c;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Issue 6, job 1: a dealer's home shows its tiles and the five most searched car types (5545), and "more" opens the boards. */
public class SellerHomeJobTest extends JobTest {
    @Test
    public void homeShowsMostSearchedTypes() {
        login("13800000001", "123456");
        app.run(5000);
        assertEquals(5, ((android.widget.ListView) app.view("lv")).getCount());
        String first = app.rowText("lv", 0), fifth = app.rowText("lv", 4);
        assertTrue(first, first.contains("奥迪A4L") && first.contains("搜索次数：56"));
        assertTrue(fifth, fifth.contains("宝马X3") && fifth.contains("搜索次数：19"));
        app.click("tv_more");
        assertTrue(((android.widget.RadioButton) app.view("rb_mainBangdan")).isChecked());
    }
}
