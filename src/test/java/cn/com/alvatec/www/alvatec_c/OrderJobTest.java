/*
 * Logs in as a dealer and works through his two-row order list. On the first order, the detail
 * button edits its note through a dialog. On the second, the same button ships it, after which the
 * button shows a waiting label and the customer-service entry opens chat. Each step returns to the
 * list and waits for it to reload before the next row is tapped. Finally the server's own order
 * records are checked, so the test covers what reached the backend and not only what the screens
 * show.
 */
package cn.com.alvatec.www.alvatec_c;

import android.widget.TextView;

import org.junit.Test;

import alvatecstub.Trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A dealer opens his orders, writes a note on an unpaid one, ships a paid one, and
 * asks customer service about it.
 */
public class OrderJobTest extends JobTest {
    @Test
    public void dealerNotesAnOrderShipsAnotherAndCallsCustomerService() {
        login("13800000001", "123456");
        app.click("suser_myorder");
        app.waitFor(Order_Activity.class, 3000);
        app.run(1500);
        assertTrue(app.screen(), app.screen().contains("{2 rows}"));

        app.tapRow("lv", 0);
        app.waitFor(OrderDetail_Activity.class, 3000);
        assertEquals("修改备注", ((TextView) app.view("updateorder")).getText().toString());
        app.click("updateorder");
        ((TextView) app.dialogView("note_text")).setText("冰川白现车，周五提车");
        // The first 确定 submits the note typed into the dialog field, and the second closes the
        // result dialog that follows.
        app.dialogTap("确定");
        app.run(1500);
        app.dialogTap("确定");
        app.waitFor(Order_Activity.class, 3000);
        app.run(1500);

        app.tapRow("lv", 1);
        app.waitFor(OrderDetail_Activity.class, 3000);
        assertEquals("确认发车", ((TextView) app.view("updateorder")).getText().toString());
        app.click("updateorder");
        app.dialogTap("确定");
        app.run(1500);
        assertTrue(app.dialogs(), app.dialogs().contains("操作成功"));
        app.dialogTap("确定");
        app.waitFor(Order_Activity.class, 3000);
        app.run(1500);

        // Row 1 is reopened only after the list reloads, so its button label reflects the state
        // the server now holds.
        app.tapRow("lv", 1);
        app.waitFor(OrderDetail_Activity.class, 3000);
        assertEquals("等待对方操作", ((TextView) app.view("updateorder")).getText().toString());
        app.click("order_getKeFu");
        assertTrue(app.waitFor(Chatmain_Activity.class, 3000) instanceof Chatmain_Activity);

        Trade.Order noted = server.store.trade.orders.get(0), shipped = server.store.trade.orders.get(1);
        assertEquals("冰川白现车，周五提车", noted.noteText);
        // State 4 is what 确认发车 leaves behind, the same value the rule test writes for a shipped
        // order.
        assertEquals(4, shipped.state);
    }
}
