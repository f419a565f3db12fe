/*
 * Drives the app as a finance user through two jobs and checks the backend's store after each.
 * First the order in list row 0 is opened and its first payment confirmed, after which the store's
 * order at index 2 must be in state 3. Then, on the cash-out record screen, row 1 is locked and
 * paid and row 0 is rejected, with the owner's sum, validm and selfm checked. Last, a raw lock
 * request on a cash-out must be answered with 2.
 */
package cn.com.alvatec.www.alvatec_c;

import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;

import alvatecstub.Store;
import cn.com.alvatec.www.alvatec_c.act.system.CashOutRecordActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Finance's steps: confirming a buyer's first payment moves the order on; a cash-out is locked, then
 * paid (it leaves the wallet's sum) or rejected (the private money comes back); a paid one can't be
 * locked again.
 */
public class FinanceRulesTest extends JobTest {
    @Test
    public void financeConfirmsPaymentAndSettlesCashOuts() {
        login("13700000004", "123456");
        app.click("rl_allOrder");
        app.waitFor(Order_Activity.class, 3000);
        app.run(1500);
        app.tapRow("lv", 0);
        app.waitFor(OrderDetail_Activity.class, 3000);
        assertEquals("确认初款到账", ((TextView) app.view("updateorder")).getText().toString());
        app.click("updateorder");
        // The first 确定 confirms the update; after the reply, the second closes the result dialog.
        app.dialogTap("确定");
        app.run(1500);
        app.dialogTap("确定");
        assertEquals(3, server.store.trade.orders.get(2).state);
        app.waitFor(Order_Activity.class, 3000);
        app.click("T_L");
        app.waitFor(MainActivity.class, 3000);

        Store.User owner = server.store.userByPhone("13900000001");
        // The balances are read before any cash-out step, so later checks compare against them.
        int sum = owner.sum, validm = owner.validm;
        app.click("rl_apply");
        app.waitFor(CashOutRecordActivity.class, 3000);
        app.run(1500);
        assertTrue(app.rows("lv"), app.rows("lv").contains("[姓名：] [赵磊] [电话：] [13900000001]"));
        app.tapRow("lv", 1);
        app.dialogTap("确定");
        app.run(1500);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        // The second tap on the same row, now locked, pays it: only sum drops by 1000.
        app.tapRow("lv", 1);
        app.dialogTap("确定");
        app.run(1500);
        assertEquals(sum - 1000, owner.sum);
        assertEquals(validm, owner.validm);
        app.tapRow("lv", 0);
        ((CompoundButton) app.dialogView("rb_noMoney")).setChecked(true);
        app.dialogTap("确定");
        app.run(1500);
        assertEquals(200, owner.selfm);
        assertEquals(1, server.store.trade.cashOuts.get(0).state);

        // The body is 24 bytes: a time text that Requests.slot fits into 23 bytes, then the byte
        // 5.
        byte[] lock = ByteBuffer.allocate(24).put(Requests.slot("2016-12-05 10:00:00.000", 23, false)).put((byte) 5).array();
        // 99 is the default when the answer lacks the extra, so a missing reply cannot pass as 2.
        assertEquals(2, Requests.send(app, 5549, lock, "CashOutUpdate").getByteExtra("CashOutUpdate", (byte) 99));
    }
}
