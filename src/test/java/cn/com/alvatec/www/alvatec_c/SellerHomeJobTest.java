/*
 * Checks a dealer's home list against the hot-search board that a second logged-in peer requests.
 * The peer's reply is read as a count byte, then one entry per board row: a nine-byte type id and
 * an int search count. Each shown row must carry that type's full name and count, in the board's
 * order.
 */
package cn.com.alvatec.www.alvatec_c;

import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.Test;

import java.nio.ByteBuffer;

import cn.com.alvatec.www.alvatec_c.utils.CarUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A dealer's home shows the top five of the backend's hot-search board (5545), and "more" opens the boards. */
public class SellerHomeJobTest extends JobTest {
    @Test
    public void homeShowsMostSearchedTypes() throws Exception {
        try (Peer other = new Peer("13800000002", "123456")) {
            login("13800000001", "123456");
            app.run(5000);
            other.send(5545);
            ByteBuffer board = other.until(5559);
            ListView lv = (ListView) app.view("lv");
            // board.get() reads the count byte and leaves the buffer at the first entry; the list
            // is capped at five, so a board of eight entries shows five rows.
            assertEquals(Math.min(5, board.get()), lv.getCount());
            assertTrue(lv.getCount() > 0);
            for (int i = 0; i < lv.getCount(); i++) {
                byte[] id = new byte[9];
                // Every get and getInt moves the buffer forward, so the entries are read in row
                // order and each row is matched to the board entry in the same position.
                board.get(id);
                String row = app.rowText("lv", i);
                assertTrue(row, row.contains("[" + CarUtils.getCarAllName(new String(id)) + "] [搜索次数：" + board.getInt() + "]"));
            }
            app.click("tv_more");
            assertTrue(((RadioButton) app.view("rb_mainBangdan")).isChecked());
        }
    }
}
