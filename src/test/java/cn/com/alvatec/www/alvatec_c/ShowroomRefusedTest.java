package cn.com.alvatec.www.alvatec_c;

import org.junit.Test;

import cn.com.alvatec.www.alvatec_c.act.pact.Collect_Activity;
import cn.com.alvatec.www.alvatec_c.act.pact.Gethiscar_Activity;
import cn.com.alvatec.www.alvatec_c.act.sact.Susercar_Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A showroom's error path: customer service may not publish for a dealer who has not allowed it, and his cars stay as they were, on his list too. */
public class ShowroomRefusedTest extends CarJobTest {
    @Test
    public void customerServiceWithoutTheDealersLeaveIsRefused() {
        login("13700000002", "123456");
        app.click("rl_collect");
        app.waitFor(Collect_Activity.class, 3000);
        app.run(1500);
        app.tapRow("collect_list", 0);
        app.waitFor(Gethiscar_Activity.class, 3000);
        app.run(1000);
        app.click("T_R");
        app.waitFor(Susercar_Activity.class, 3000);
        app.run(1500);
        app.tapChild("lv", 0, 0);
        app.dialogItem("修改报价");
        app.turnPicker(0, "25");
        app.turnPicker(1, "80");
        app.dialogClick("cd_pos");
        app.tapChild("lv", 0, 0);
        app.dialogItem("下架");
        app.click("T_R");
        app.dialogClick("cd_pos");
        app.run(1000);
        assertEquals("用户未授权", this.<android.widget.TextView>dialogView(R.id.cd_message).getText().toString());
        app.top().finish();
        app.run(1500);
        // Back on his cars, the list shows the prices he has, not the refused edit.
        String his = app.rows("lv");
        assertTrue(his, his.contains("现报价：26.20万") && his.contains("现报价：36.80万") && !his.contains("25.80"));
        app.click("T_R");
        app.waitFor(Susercar_Activity.class, 3000);
        app.run(1500);
        String rows = app.rows("lv");
        assertTrue(rows, rows.contains("已上架") && !rows.contains("未上架"));
    }
}
