/*
 * Runs one buyer's wallet session in three legs that share the logged-in app and the server's
 * Store. The first leg is a UnionPay top-up that is declined. The second applies to cash out 500
 * to the card picked in BankCardActivity. The third withdraws that application from
 * CashOutRecordActivity. Each leg ends back on MainActivity, because its grid rows start the next
 * leg. The buyer's Store.User is fetched once and read again after the withdrawal, so both balance
 * checks look at the same server record.
 */
package cn.com.alvatec.www.alvatec_c;

import android.widget.TextView;

import org.junit.Test;

import alvatecstub.Store;
import alvatecstub.Trade;
import cn.com.alvatec.www.alvatec_c.act.system.BankCardActivity;
import cn.com.alvatec.www.alvatec_c.act.system.CashOutApplyActivity;
import cn.com.alvatec.www.alvatec_c.act.system.CashOutRecordActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A buyer tries a top-up (UnionPay declines, its parked request is dropped), applies
 * to cash out 500 to his saved card, sees it in his spending, then withdraws the application.
 */
public class CashOutJobTest extends JobTest {
    @Test
    public void buyerCashesOutToHisCardThenWithdraws() {
        login("13900000001", "123456");
        app.click("rb_mainCenter");
        app.tapRow("gv", 4);
        app.waitFor(Pay_Activity.class, 3000);
        app.run(1000);
        app.dialogTap("确定");
        app.click("pay_tonglian");
        app.run(3000);
        assertTrue(app.dialogs(), app.dialogs().contains("你已取消了本次银联的支付"));
        // The declined top-up leaves no prepay request parked on the server.
        assertTrue(server.store.trade.prepays.isEmpty());
        app.dialogTap("确定");
        app.click("T_L");
        app.dialogTap("确认离开");
        app.waitFor(MainActivity.class, 3000);

        app.tapRow("gv", 0);
        app.run(1000);
        // The wallet dialog shows 20000 before the cash-out, which is the same value that
        // buyer.sum still holds at the end.
        assertTrue(app.dialogs(), app.dialogs().contains("20000 元"));
        app.dialogTap("提现申请");
        app.waitFor(CashOutApplyActivity.class, 3000);
        app.type("et_cash", "500");
        app.click("tv_myBankCard");
        app.waitFor(BankCardActivity.class, 3000);
        app.run(1000);
        app.tapRow("lv", 0);
        app.waitFor(CashOutApplyActivity.class, 3000);
        assertEquals("6222020200112233445", ((TextView) app.view("et_kahao")).getText().toString());
        app.click("btn_next");
        ((TextView) app.dialogView("input")).setText("123456");
        app.dialogTap("确定");
        app.run(1500);
        assertTrue(app.dialogs(), app.dialogs().contains("您的提现申请已成功提交"));
        app.dialogTap("确定");
        app.waitFor(MainActivity.class, 3000);
        Store.User buyer = server.store.userByPhone("13900000001");
        // The 500 is held back from validm as soon as the application is made: it goes from 17000
        // to 16500, and the withdrawal brings it back to 17000.
        assertEquals(16500, buyer.validm);

        app.tapRow("gv", 1);
        app.waitFor(Consumer_activity.class, 3000);
        app.run(1500);
        // The pending cash-out shows up as one spending record.
        assertTrue(app.screen(), app.screen().contains("共 1 条消费记录"));
        app.click("T_L");
        app.waitFor(MainActivity.class, 3000);

        app.tapRow("gv", 0);
        app.run(1000);
        app.dialogTap("提现申请");
        app.waitFor(CashOutApplyActivity.class, 3000);
        app.click("T_R");
        app.waitFor(CashOutRecordActivity.class, 3000);
        app.run(1500);
        // Only finance sees the applicant's name and phone, and searches by phone.
        assertFalse(app.view("tv_name").isShown() || app.view("et_phone").isShown());
        app.longTapRow("lv", 0);
        app.dialogTap("确定");
        app.run(1500);
        assertEquals(17000, buyer.validm);
        assertEquals(20000, buyer.sum);
        // The newest ledger entry is the one the withdrawal wrote.
        Trade.Entry last = server.store.trade.ledger.get(server.store.trade.ledger.size() - 1);
        assertEquals(21, last.type); // 取消取现, cash back
    }
}
