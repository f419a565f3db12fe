/*
 * Issues a coupon from the finance screen, then checks over a raw peer connection that a buyer can
 * see and claim it. Taking the stored coupon count first lets the list check expect exactly one
 * new row, whatever the store held before.
 */
package cn.com.alvatec.www.alvatec_c.staff;

import android.widget.Spinner;

import org.junit.Test;

import java.nio.ByteBuffer;

import cn.com.alvatec.www.alvatec_c.Peer;
import cn.com.alvatec.www.alvatec_c.QuanActivity;
import cn.com.alvatec.www.alvatec_c.act.system.QuanForCaiwuActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Finance issue a like coupon of 2 yuan for 30 days; a buyer claims it. */
public class CouponIssueJobTest extends StaffTest {
    @Test
    public void financeIssueCouponBuyerClaimsIt() throws Exception {
        int issued = server.store.trade.coupons.size();
        open("13700000004", "rl_quan", QuanActivity.class);
        app.run(600);
        app.click("T_R");
        app.waitFor(QuanForCaiwuActivity.class, 3000);
        ((Spinner) app.view("sp_type")).setSelection(1);
        app.type("et_time", "30");
        app.type("et_quanZhi", "2");
        app.click("btn_add");
        app.click("btn_sendQuan");
        app.dialogClick("cd_pos");
        app.run(1000);
        assertEquals("发放优惠券成功", dialogMessage());
        app.dialogClick("cd_pos");
        app.waitFor(QuanActivity.class, 3000);
        app.run(1000);
        // The screen must report one more row than the count taken at the start, e.g. 4 stored
        // coupons give "{5 rows}".
        assertTrue(app.screen(), app.screen().contains("{" + (issued + 1) + " rows}"));
        try (Peer buyer = new Peer("13900000001", "123456")) {
            buyer.send(5568);
            // The first int of reply 6579 must be positive before the list request is sent.
            assertTrue(buyer.until(6579).getInt() > 0);
            buyer.send(5569);
            ByteBuffer b = buyer.until(6580);
            boolean mine = false;
            // Reply 6580 holds a count followed by 36-byte records. The loop reads a record's
            // first byte and the int after it by absolute index, without moving the position, then
            // skips 36 bytes. mine becomes true if any record has byte 1 and int 2, the same
            // numbers as the spinner index and value entered above.
            for (int i = b.getInt(); i > 0; i--, b.position(b.position() + 36)) mine |= b.get(b.position()) == 1 && b.getInt(b.position() + 1) == 2;
            assertTrue(mine);
        }
    }
}
