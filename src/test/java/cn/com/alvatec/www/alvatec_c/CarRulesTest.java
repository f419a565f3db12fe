/*
 * Checks two rules without a backend. Before each test, reply frames are fed straight into the
 * app's event handler to load brands, series and types. The first test types keyword queries into
 * the search screen and counts the matching rows. The second edits one showroom entry through its
 * dialogs. It then takes two cars from a supplier's stock and checks that the same T_PRICE object
 * and the series map changed.
 */
package cn.com.alvatec.www.alvatec_c;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import alvatecstub.Out;
import cn.com.alvatec.www.alvatec_c.act.sact.ResPoolDetailActivity;
import cn.com.alvatec.www.alvatec_c.act.sact.Susercar_Activity;
import cn.com.alvatec.www.alvatec_c.domain.ResPool;
import cn.com.alvatec.www.alvatec_c.global.AM;
import cn.com.alvatec.www.alvatec_c.myinterface.T_PRICE;
import cn.com.alvatec.www.alvatec_c.myinterface.USER_T;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules the car jobs rest on that the app applies itself: keyword matching and a showroom's prices (T_PRICE). */
@RunWith(RobolectricTestRunner.class)
public class CarRulesTest {
    private final AppDriver app = new AppDriver();

    /** Hands the app a reply frame as if the backend had sent it. */
    static void feed(int ev, Out body) throws Exception {
        // The frame is a 4-byte body length, the 2-byte event code, an 11-byte empty text field
        // and then the body, handed over with a null second argument.
        byte[] b = body.bytes();
        HandlerEvent.getInstance().Event_handle(ByteBuffer.wrap(new Out().i32(b.length).i16(ev).str("", 11).raw(b).bytes()), null);
    }

    @Before
    public void baseData() throws Exception {
        // Two brands, 001 奥迪 with letter A and 002 宝马 with letter B, each record of fixed-width
        // fields.
        feed(6505, new Out().str("001", 3).gbk("奥迪", 30).gbk("奥迪", 10).str("A", 1).str("", 10)
                .str("002", 3).gbk("宝马", 30).gbk("宝马", 10).str("B", 1).str("", 10));
        Out series = new Out();
        // Each series id is its brand id plus three digits, and all three series share the maker
        // 进口.
        for (String[] s : new String[][]{{"001002", "奥迪Q5"}, {"002001", "宝马3系"}, {"002002", "宝马X3"}})
            series.str(s[0], 6).gbk(s[1], 50).str("1", 30).gbk("进口", 20).str("200000", 8).str("500000", 8).str("", 10);
        feed(6507, series);
        Out types = new Out();
        // Each type id is its series id plus three digits, and the last field repeats that series
        // id.
        for (String[] t : new String[][]{{"001002001", "2016款 40 TFSI 技术型", "383800"}, {"002001001", "2016款 320Li 时尚型", "289000"},
                {"002002001", "2016款 xDrive20i 领先型", "395000"}})
            types.str(t[0], 9).gbk(t[1], 50).str(t[2], 20).gbk(t[0].substring(0, 6), 20);
        feed(6509, types);
    }

    @Test
    public void aTypeMatchesWhenItsFullNameHoldsEveryKeywordWhateverTheSeparatorAndCase() {
        app.launch(KeywordSearchCarActivity.class, new Intent());
        app.run(700);
        // Every keyword must occur in the full name, in any order and case. 宝马 matches both BMW
        // types, but 奥迪 宝马 matches none because no single type holds both keywords.
        String[][] cases = {{"宝马", "2"}, {"宝马 x3", "1"}, {"宝马，3系", "1"}, {"q5,技术,奥迪", "1"}, {"奥迪 宝马", "0"}, {"x3 320li", "0"}};
        for (String[] c : cases) {
            app.type("et_search", c[0]);
            assertEquals(c[0], Integer.parseInt(c[1]), ((ListView) app.view("lv")).getAdapter().getCount());
        }
        // The last case leaves the list empty, so the no-data view shows.
        assertTrue(app.view("tv_noData").isShown());
    }

    @Test
    public void showroomEditsAndStockChangeTheTypesPriceAndMoney() throws Exception {
        // The showroom screen reads the current user, so the user is set before launch.
        AM.user_t = new USER_T();
        AM.user_t.id = "100000000000002";
        AM.user_t.metal = 2;
        app.launch(Susercar_Activity.class, new Intent());
        // The showroom holds one entry, for type 002001001, priced 262000.
        feed(6608, new Out().i16(3).i16(1).str("100000000000002", 15).str("002001001", 9).str("262000", 20)
                .gbk("", 50).str("", 11).str("", 3).gbk("", 1).u8(0).u8(1).u8(1).i32(5000).i32(0).i32(5000).i32(0));
        app.run(300);
        // Taken once, since the later checks expect this same object to be changed in place.
        T_PRICE tp = AM.mycar_t.TP_map.get("002001001");

        app.tapChild("lv", 0, 0);
        app.dialogItem("修改报价");
        ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.big_numer)).setValue(25);
        ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.small_numer)).setValue(80);
        // The pickers give ten-thousands and hundreds: 25 × 10000 + 80 × 100 = 258000.
        app.dialogClick("cd_pos");
        assertEquals("258000", tp.salep);
        app.tapChild("lv", 0, 0);
        app.dialogItem("设置补贴");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_buTie)).setText("1000");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_ding)).setText("3000");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_other)).setText("500");
        app.dialogClick("cd_pos");
        // The allowance is the sum of the three amounts: 1000 + 3000 + 500 = 4500.
        assertEquals(Arrays.asList(1000, 3000, 500, 4500), Arrays.asList(tp.buTieMoney, tp.dingMoney, tp.otherMoney, tp.allowance));
        app.tapChild("lv", 0, 0);
        app.dialogItem("下架");
        assertEquals(0, tp.valid);

        // A car from stock replaces the type's entry (at the official price, unlisted, no money)
        // or adds the type, with its series.
        List<ResPool> supplier = new ArrayList<>();
        // One supplier offers both BMW types at 250000.
        for (String type : new String[]{"002001001", "002002001"}) {
            ResPool r = new ResPool();
            r.vaild = "1";
            r.origin = "1";
            r.num = "007";
            r.phone = "13600000001";
            r.name = "张师傅";
            r.typeId = type;
            r.selfprice = "250000";
            supplier.add(r);
        }
        AM.userResPool = new ArrayList<>();
        AM.userResPool.add(supplier);
        app.launch(ResPoolDetailActivity.class, new Intent().putExtra("position", 0));
        for (int car = 0; car < 2; car++) {
            String rows = app.rows("lv");
            // With two rows, in either order, the first pass taps 3系, which is already in the
            // showroom, and the second taps X3. For example, with X3 listed first, the condition
            // is true on the first pass, giving row 1, which is 3系.
            app.tapChild("lv", rows.indexOf("宝马X3") < rows.indexOf("宝马3系") == (car == 0) ? 1 : 0, 0);
            app.dialogClick("cd_pos");
        }
        // The replaced entry takes the official price 289000 from the base data, not the
        // supplier's 250000. It also takes the supplier's name, phone, number and origin.
        assertEquals(Arrays.asList("289000", "0", "0", "张师傅", "13600000001", "007", "1"), Arrays.asList(tp.salep,
                "" + tp.valid, "" + tp.allowance, tp.resName, tp.resPhone, tp.resNumber, tp.resOrigin));
        assertEquals("395000", AM.mycar_t.TP_map.get("002002001").salep);
        // Adding X3 also adds its series 002002.
        assertTrue(AM.myseries_map.containsKey("002002"));
    }
}
