/*
 * Drives one dealer session through the showroom screen, then a buyer session through search, so
 * each later step depends on the server store state left by the earlier ones. Group and child
 * indices into the expandable list rely on the seeded showroom order noted inline. A price is
 * entered as two number pickers, whole and hundredths of ten-thousands, and is read back as one
 * figure.
 */
package cn.com.alvatec.www.alvatec_c;

import android.widget.ExpandableListView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cn.com.alvatec.www.alvatec_c.act.sact.Susercar_Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A silver dealer loads his showroom, adds the Audi A4L series, prices and lists one
 * of its types, drops the BMW X3 series and publishes; a buyer's nationwide search then finds the car.
 */
public class ShowroomJobTest extends CarJobTest {
    @Test
    public void addSeriesPriceListDeletePublishThenBuyerFindsIt() {
        login("13800000002", "123456");
        app.click("suser_mycar");
        app.waitFor(Susercar_Activity.class, 3000);
        app.run(1500);
        String rows = app.rows("lv");
        assertTrue(rows, rows.contains("宝马3系") && rows.contains("宝马X3") && rows.contains("张师傅"));

        app.click("tv_addSeries");
        app.waitFor(Brand_Activity.class, 3000);
        app.tapChild("brandlist", 0, 0);
        app.tapChild("serieslist", 0, 0);
        app.waitFor(Susercar_Activity.class, 3000);
        app.run(300);
        // Groups: 宝马3系, 宝马X3, then 奥迪A4L with 35 TFSI and 45 TFSI.
        app.tapChild("lv", 2, 1);
        app.dialogItem("修改报价");
        // The two pickers together give 39 and 50, which the row later shows as 报价：39.50万.
        this.<NumberPicker>dialogView(R.id.big_numer).setValue(39);
        this.<NumberPicker>dialogView(R.id.small_numer).setValue(50);
        // Each edit dialog is confirmed with cd_pos before the next menu item is chosen on the
        // same child.
        app.dialogClick("cd_pos");
        app.tapChild("lv", 2, 1);
        app.dialogItem("设置补贴");
        this.<EditText>dialogView(R.id.et_ding).setText("5000");
        app.dialogClick("cd_pos");
        app.tapChild("lv", 2, 1);
        app.dialogItem("上架");
        rows = app.rows("lv");
        assertTrue(rows, rows.contains("报价：39.50万") && rows.contains("定金：5000") && rows.contains("已上架"));

        // Long-press works on flat list positions, so group 1 (the X3 series) is converted from a
        // packed group position. When earlier groups show their children, the group index alone is
        // not a flat row index.
        app.longTapRow("lv", ((ExpandableListView) app.view("lv")).getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1)));
        app.dialogClick("cd_pos");
        app.run(1000);
        assertTrue(app.rows("lv"), !app.rows("lv").contains("宝马X3"));

        // T_R publishes the edited showroom after a confirmation; the message dialog's text is
        // then the result.
        app.click("T_R");
        app.dialogClick("cd_pos");
        app.run(1000);
        assertEquals("更新车源成功", this.<TextView>dialogView(R.id.cd_message).getText().toString());
        // Finishing the top screen returns the app before the session is switched to the buyer.
        app.top().finish();
        app.run(300);

        switchUser("13900000001");
        app.click("puser_search");
        app.waitFor(Brand_Activity.class, 3000);
        app.tapChild("brandlist", 0, 0);
        app.tapChild("serieslist", 0, 0);
        app.tapChild("typelist", 0, 1);
        app.waitFor(Searchresult_Activity.class, 3000);
        app.run(1000);
        // Declining with cd_neg on the dialog after the first search opens the city screen.
        // Choosing its first row returns to the results for that choice.
        app.dialogClick("cd_neg");
        app.waitFor(MainCity_Activity.class, 3000);
        app.tapRow("lv", 0);
        app.waitFor(Searchresult_Activity.class, 3000);
        app.run(1500);
        rows = app.rows("searchlist");
        // The buyer's results must show the dealer's location and the 39.50 price set earlier in
        // the dealer session.
        assertTrue(rows, rows.contains("上海市 浦东新区") && rows.contains("39.50"));
    }
}
