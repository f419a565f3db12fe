/*
 * After login, removes one brand from the server store, starts the sync from the seventh item of
 * the personal centre grid, and checks that the app's brand map matches the smaller store.
 */
package cn.com.alvatec.www.alvatec_c;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.com.alvatec.www.alvatec_c.global.AM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 同步数据 in the personal centre fetches the base data again (5548) under a spinner. */
public class SyncDataJobTest extends JobTest {
    @Test
    public void syncFetchesBaseDataAgain() {
        login("13800000001", "123456");
        app.run(1000);
        // The login has already loaded the brands, so a map of 2 afterwards can only come from the
        // sync fetching them again after this removal.
        server.store.brands.remove(2);
        app.click("rb_mainCenter");
        app.tapRow("gv", 6);
        app.run(3000);
        assertEquals("数据同步成功", ShadowToast.getTextOfLatestToast());
        assertTrue(app.top() instanceof MainActivity);
        assertEquals(2, AM.brand_map.size());
    }
}
