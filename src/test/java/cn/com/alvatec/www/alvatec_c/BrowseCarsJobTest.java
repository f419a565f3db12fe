package cn.com.alvatec.www.alvatec_c;

import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A buyer browses brand -> series -> type, then finds a type by keywords and again from the keyword history. */
public class BrowseCarsJobTest extends JobTest {
    @Test
    public void browseBrandSeriesTypeThenKeywordsAndHistory() {
        login("13900000001", "123456");
        app.click("puser_search");
        app.waitFor(Brand_Activity.class, 3000);
        // The letter bar jumps to the third letter's group (F: 丰田): header row 4 of A,奥迪,B,宝马,F,丰田.
        app.view("letterView").dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 2999, 0));
        app.run(200);
        assertEquals(4, ((ListView) app.view("brandlist")).getSelectedItemPosition());
        app.tapChild("brandlist", 0, 0);
        // Audi's series by maker; the imported BMW X3 shares the maker "进口" but is not Audi's.
        String series = app.rows("serieslist");
        assertTrue(series, series.contains("一汽-大众奥迪") && series.contains("奥迪Q5") && !series.contains("宝马X3"));
        app.tapChild("serieslist", 1, 0);
        app.tapChild("typelist", 0, 0);
        app.waitFor(Searchresult_Activity.class, 3000);
        String type = ((TextView) app.view("searchhead_type")).getText().toString();
        assertTrue(type, type.contains("奥迪Q5") && type.contains("40 TFSI 技术型"));
        app.top().finish();
        // The brand screen starts no second screen within 500 ms of the last.
        app.run(600);

        app.click("iv_rightIcon");
        app.waitFor(KeywordSearchCarActivity.class, 3000);
        app.run(600);
        assertFalse(app.screen(), app.screen().contains("没有相关内容"));
        app.type("et_search", "a4l 标准");
        assertEquals(1, ((ListView) app.view("lv")).getAdapter().getCount());
        app.tapRow("lv", 0);
        app.waitFor(Searchresult_Activity.class, 3000);
        app.top().finish();
        app.run(300);
        app.top().finish();
        // The brand screen starts no second screen within 500 ms of the last.
        app.run(600);

        app.click("iv_rightIcon");
        app.waitFor(KeywordSearchCarActivity.class, 3000);
        app.run(800);
        PopupWindow history = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView records = (ListView) history.getContentView().findViewById(R.id.lv_record);
        TextView first = (TextView) records.getAdapter().getView(0, null, records).findViewById(R.id.tv_name);
        assertEquals("a4l 标准", first.getText().toString());
        first.performClick();
        app.run(100);
        assertEquals(1, ((ListView) app.view("lv")).getAdapter().getCount());
        // Left at once, the screen shows its history no more.
        app.top().finish();
        app.run(600);
        app.click("iv_rightIcon");
        app.waitFor(KeywordSearchCarActivity.class, 3000);
        app.back();
        app.run(800);
        assertSame(history, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }
}
