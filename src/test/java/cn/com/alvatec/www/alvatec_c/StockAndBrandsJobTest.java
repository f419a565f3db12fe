/*
 * Runs three sessions against one server store. First the dealer edits his showroom and main
 * brands, then customer service acts for him, and finally the dealer checks his own list again.
 * Where the seeded order may vary, row and group positions are worked out from the printed text
 * instead of being fixed. At the end the store is read directly to confirm what the backend kept.
 */
package cn.com.alvatec.www.alvatec_c;

import android.widget.EditText;

import org.junit.Test;

import cn.com.alvatec.www.alvatec_c.act.pact.Collect_Activity;
import cn.com.alvatec.www.alvatec_c.act.pact.Gethiscar_Activity;
import cn.com.alvatec.www.alvatec_c.act.sact.AuthBrandActivity;
import cn.com.alvatec.www.alvatec_c.act.sact.ResPoolDetailActivity;
import cn.com.alvatec.www.alvatec_c.act.sact.ResPoolListActivity;
import cn.com.alvatec.www.alvatec_c.act.sact.Susercar_Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A silver dealer copies a car from the stock pool into his showroom,
 * sets his X3's deposit and publishes, adds Toyota to his main brands and lets customer service list
 * cars for him; customer service then opens his showroom, adds all Toyota series and publishes for
 * him, and the dealer's X3 keeps its deposit.
 */
public class StockAndBrandsJobTest extends CarJobTest {
    @Test
    public void stockIntoShowroomMainBrandsThenCustomerServiceListsForDealer() {
        login("13800000002", "123456");
        app.click("suser_mycar");
        app.waitFor(Susercar_Activity.class, 3000);
        app.run(1500);
        app.click("tv_resPool");
        app.waitFor(ResPoolListActivity.class, 3000);
        app.run(1500);
        String rows = app.rows("lv");
        assertTrue(rows, rows.contains("张师傅") && rows.contains("刘经理"));
        // The printed rows keep the list's order, so whichever seller's text comes first gives row
        // 0. If 张师傅 precedes 刘经理 the row is 0, otherwise 1.
        app.tapRow("lv", rows.indexOf("张师傅") < rows.indexOf("刘经理") ? 0 : 1);
        app.waitFor(ResPoolDetailActivity.class, 3000);
        rows = app.rows("lv");
        // The same rule picks the group of the 3 series on the detail screen; its first type is
        // then copied.
        app.tapChild("lv", rows.indexOf("宝马3系") < rows.indexOf("宝马X3") ? 0 : 1, 0);
        // cd_pos confirms copying the chosen type into the showroom.
        app.dialogClick("cd_pos");
        app.top().finish();
        app.run(200);
        // The first finish closes the pool detail and the second closes the pool list, which
        // brings back the showroom.
        app.top().finish();
        app.run(300);
        app.click("tv_resPool");
        app.waitFor(ResPoolListActivity.class, 3000);
        // Reopening the pool shows that copying a type did not use up the pool's stock.
        assertFalse(app.screen(), app.screen().contains("暂无库存"));
        app.top().finish();
        app.run(300);
        // The copied type arrives with its offered price equal to the official one, an all-zero
        // money split, the pool owner as its stock, and unlisted.
        assertTrue(app.rows("lv"), app.rows("lv").contains("[2016款 320Li 时尚型] [官价：28.90万] [报价：28.90万] [补贴：0  定金：0  其他：0 元] [库存：张师傅 13600000001（挖车库存）] [未上架]"));
        // The first child of group 1 gets the 3000 deposit that the dealer's final check looks
        // for.
        app.tapChild("lv", 1, 0);
        app.dialogItem("设置补贴");
        this.<EditText>dialogView(R.id.et_ding).setText("3000");
        app.dialogClick("cd_pos");
        app.click("T_R");
        app.dialogClick("cd_pos");
        app.run(1000);
        assertEquals("更新车源成功", this.<android.widget.TextView>dialogView(R.id.cd_message).getText().toString());
        app.top().finish();
        app.run(200);

        tab(4);
        app.click("center_head");
        app.waitFor(Person_Activity.class, 3000);
        app.click("tv_authBrand");
        app.waitFor(AuthBrandActivity.class, 3000);
        app.run(1000);
        app.tapChild("lv_brand", 2, 0);
        // cb is ticked before submitting on the brand screen, and the success message is the
        // server's answer.
        app.click("cb");
        app.click("btn_submit");
        app.run(1000);
        assertEquals("提交成功", this.<android.widget.TextView>dialogView(R.id.cd_message).getText().toString());
        home();

        // Customer service reaches the dealer's showroom through the first row of its collect list
        // and T_R on his car page, the same path as in the refused case.
        switchUser("13700000002");
        app.click("rl_collect");
        app.waitFor(Collect_Activity.class, 3000);
        app.run(1500);
        app.tapRow("collect_list", 0);
        app.waitFor(Gethiscar_Activity.class, 3000);
        app.run(1000);
        app.click("T_R");
        app.waitFor(Susercar_Activity.class, 3000);
        app.run(1500);
        app.click("tv_authBrand");
        app.waitFor(AuthBrandActivity.class, 3000);
        app.run(1000);
        String chips = app.screen();
        // The brand chips now show the dealer's main brands with the one he just added.
        assertTrue(chips, chips.contains("[宝马] [丰田]"));
        // Choosing the brand's entry and confirming brings back the showroom filled with that
        // brand's series.
        app.tapChild("lv_brand", 2, 0);
        app.dialogClick("cd_pos");
        app.waitFor(Susercar_Activity.class, 3000);
        app.run(300);
        rows = app.rows("lv");
        assertTrue(rows, rows.contains("凯美瑞") && rows.contains("RAV4荣放") && !rows.contains("奥迪"));
        app.click("T_R");
        app.dialogClick("cd_pos");
        app.run(1000);
        assertEquals("更新车源成功", this.<android.widget.TextView>dialogView(R.id.cd_message).getText().toString());
        // The whole brand came in on sale, so both Toyota types are offered.
        String his = server.store.userByPhone("13800000002").id;
        // Counts the dealer's valid cars whose type id starts with 003. Exactly 2 rules out a type
        // that went missing and one that was listed twice.
        assertEquals(2, server.store.cars.stream().filter(c -> c.seller.equals(his) && c.typeId.startsWith("003") && c.valid == 1).count());
        // His X3's money split, which customer service's list does not carry, stays as he set it.
        home();
        switchUser("13800000002");
        app.click("suser_mycar");
        app.waitFor(Susercar_Activity.class, 3000);
        app.run(1500);
        rows = app.rows("lv");
        assertTrue(rows, rows.contains("补贴：0  定金：3000  其他：0 元"));
    }
}
