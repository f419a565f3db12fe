/*
 * Checks each refusal of the monthly draw by changing the server's boards between draws: a fixed
 * clock, the prizes left, the winners list and the dealer's vip flag. draw() opens the draw screen
 * from Person_Activity, presses start, reads tv_result and goes back, so it can be called again
 * and again within one login.
 */
package cn.com.alvatec.www.alvatec_c;

import android.widget.TextView;

import org.junit.Test;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneId;

import cn.com.alvatec.www.alvatec_c.act.sact.ChoujiangActivity;

import static org.junit.Assert.assertEquals;

/** The draw's rules: only on the 15th, once a month, while prizes last, for VIP dealers; each refusal as the screen words it. */
public class DrawRulesTest extends JobTest {
    private String draw() {
        app.run(600);
        app.click("tv_choujiang");
        app.waitFor(ChoujiangActivity.class, 3000);
        app.click("tv_kai");
        app.run(3500);
        String shown = ((TextView) app.view("tv_result")).getText().toString();
        app.click("tv_back");
        app.waitFor(Person_Activity.class, 3000);
        return shown;
    }

    private static Clock day(int d) {
        // 02:00 UTC is 10:00 in Shanghai on the same calendar day, so day(d) is the d-th of
        // December in both zones.
        return Clock.fixed(Instant.parse(String.format("2016-12-%02dT02:00:00Z", d)), ZoneId.of("Asia/Shanghai"));
    }

    @Test
    public void drawAnswers() {
        login("13800000001", "123456").ReplaceFragment(4);
        app.run(500);
        app.click("center_head");
        app.waitFor(Person_Activity.class, 3000);

        server.store.boards.clock = day(14);
        assertEquals("抱歉，每月15日才能抽奖", draw());
        server.store.boards.clock = day(15);
        server.store.boards.prizesLeft.clear();
        // Each later case keeps the earlier conditions met: the 15th with no prizes, then prizes
        // but an earlier win, then the vip flag at 0.
        assertEquals("您下手慢了0.01秒，大奖已被抽完", draw());
        server.store.boards.prizesLeft.add(100);
        server.store.boards.winners.add("100000000000001");
        assertEquals("您已经抽过大奖了，快去钱包里看看吧", draw());
        server.store.userByPhone("13800000001").vip = 0;
        assertEquals("抱歉，您还不是悦途尊贵的VIP客户", draw());
        // None of the refused draws paid anything into selfm.
        assertEquals(0, server.store.userByPhone("13800000001").selfm);
    }
}
