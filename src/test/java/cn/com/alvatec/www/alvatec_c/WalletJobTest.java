/*
 * After login, sets the dealer's available money in the store and opens the wallet from the first
 * item of the personal centre grid. It reads three amounts from the latest dialog, then follows
 * the negative button to the cash-out screen.
 */
package cn.com.alvatec.www.alvatec_c;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cn.com.alvatec.www.alvatec_c.act.system.CashOutApplyActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 我的钱包 in the personal centre shows the stored wallet (5519) and leads to a cash-out. */
public class WalletJobTest extends JobTest {
    @Test
    public void walletShowsStoredAmounts() {
        login("13800000002", "123456");
        // This is set before the wallet is opened, so the fetch reads it. The held amount then
        // works out as the total less this value: 30000 − 26000 = 4000.
        server.store.userByPhone("13800000002").validm = 26000;
        app.click("rb_mainCenter");
        app.tapRow("gv", 0);
        app.run(1000);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("30000 元", ((TextView) d.findViewById(R.id.mwallet_sum)).getText().toString());
        assertEquals("26000 元", ((TextView) d.findViewById(R.id.mwallet_validm)).getText().toString());
        assertEquals("4000 元", ((TextView) d.findViewById(R.id.mwallet_ding)).getText().toString());
        // The negative button of the wallet dialog is what leads to the cash-out screen.
        app.alertClick(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(app.waitFor(CashOutApplyActivity.class, 2000) instanceof CashOutApplyActivity);
    }
}
