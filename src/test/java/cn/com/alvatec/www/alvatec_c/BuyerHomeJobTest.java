package cn.com.alvatec.www.alvatec_c;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Issue 6, job 2: a buyer's home shows the five biggest price cuts below the official price (5546). */
public class BuyerHomeJobTest extends JobTest {
    @Test
    public void homeShowsBiggestPriceCuts() {
        login("13900000001", "123456");
        app.run(5000);
        assertEquals(5, ((android.widget.ListView) app.view("lv")).getCount());
        String first = app.rowText("lv", 0), fifth = app.rowText("lv", 4);
        assertTrue(first, first.contains("奥迪Q5") && first.contains("官价：38.38万") && first.contains("直降：3.18万"));
        assertTrue(fifth, fifth.contains("凯美瑞") && fifth.contains("直降：1.48万"));
    }
}
