/*
 * Registers a receiver on the chart screen to catch the ChartData it broadcasts, then asks for a
 * refresh. The per-kind user counts are compared with the server store, and the current hour's
 * activity buckets with the two sessions that are open.
 */
package cn.com.alvatec.www.alvatec_c.staff;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;

import java.util.Calendar;

import cn.com.alvatec.www.alvatec_c.Peer;
import cn.com.alvatec.www.alvatec_c.act.BaseActivity;
import cn.com.alvatec.www.alvatec_c.act.system.ChartActivity;
import cn.com.alvatec.www.alvatec_c.domain.ChartData;

import static org.junit.Assert.assertEquals;

/** System staff see the users by kind and who was active this hour (a dealer, and themselves). */
public class ActivityChartJobTest extends StaffTest {
    /**
     * The last ChartData the receiver caught; it stays null until a broadcast carries the
     * chartData extra.
     */
    private ChartData shown;

    @Test
    public void systemStaffSeeActivityStatistics() throws Exception {
        try (Peer dealer = new Peer("13800000002", "123456")) {
            open("13700000003", "rl_chart", ChartActivity.class);
            ((BaseActivity) app.top()).regLB(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.hasExtra("chartData")) shown = (ChartData) intent.getSerializableExtra("chartData");
                }
            });
            app.click("T_R");
            app.run(1000);
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            assertEquals(count(0), shown.saleuser);
            assertEquals(count(1), shown.puruser);
            assertEquals(count(2), shown.cususer);
            assertEquals(count(4), shown.finuser);
            assertEquals(count(3), shown.other);
            // Two users are active this hour, the dealer peer and the staff session. The dealer
            // alone falls in the seller bucket, and no buyer is active.
            assertEquals(2, shown.time[hour]);
            assertEquals(1, shown.saleTime[hour]);
            assertEquals(0, shown.purTime[hour]);
        }
    }

    /**
     * Counts the store's users of one utype, the source each per-kind total on the chart must
     * match.
     */
    private long count(int utype) {
        return server.store.users.stream().filter(u -> u.utype == utype).count();
    }
}
