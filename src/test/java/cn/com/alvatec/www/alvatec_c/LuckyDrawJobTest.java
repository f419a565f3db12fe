/*
 * Fixes the backend's clock to the 15th. A VIP dealer then opens the lottery from his profile and
 * draws. The win is read from his selfm in the store. It must be at least 20 and must appear in
 * the congratulation text, the result text and the app's wallet.
 */
package cn.com.alvatec.www.alvatec_c;

import android.widget.TextView;

import org.junit.Test;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneId;

import cn.com.alvatec.www.alvatec_c.act.sact.ChoujiangActivity;
import cn.com.alvatec.www.alvatec_c.global.AM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** On the 15th a VIP dealer draws the monthly lottery, wins cash and gets the congratulation. */
public class LuckyDrawJobTest extends JobTest {
    @Test
    public void vipDealerWinsOnTheFifteenth() {
        // 02:00 UTC is 10:00 in Asia/Shanghai, so the zone's date stays the 15th.
        server.store.boards.clock = Clock.fixed(Instant.parse("2016-12-15T02:00:00Z"), ZoneId.of("Asia/Shanghai"));
        login("13800000001", "123456").ReplaceFragment(4);
        app.run(500);
        app.click("center_head");
        app.waitFor(Person_Activity.class, 3000);
        app.click("tv_choujiang");
        app.waitFor(ChoujiangActivity.class, 3000);
        app.click("tv_kai");
        assertTrue(app.waitFor(CongratulateActivity.class, 6000) instanceof CongratulateActivity);
        // The test does not fix the amount, so it reads it back from the store and builds the
        // expected texts from it.
        int won = server.store.userByPhone("13800000001").selfm;
        assertTrue(won >= 20);
        assertEquals("恭喜北京奥迪朝阳4S店王建国在本月幸运抽奖中抽中" + won + "元现金！", ((TextView) app.view("tv")).getText().toString());
        app.click("rl_root");
        app.waitFor(ChoujiangActivity.class, 3000);
        assertEquals("恭喜您抽中" + won + " 元现金，已存入您的钱包，快去看看吧!", ((TextView) app.view("tv_result")).getText().toString());
        assertEquals(won, AM.mywallet.selfm);
    }
}
