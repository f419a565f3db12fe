/*
 * A buyer logs in, then a second connection, logged in as another user, asks the backend for its
 * price-cut board (5546) and reads the reply (5560). The home list must show the board's first
 * rows in order. Each row must show the type's full name, its official price and the cut that
 * NumberUtils derives from the official price and the board's price.
 */
package cn.com.alvatec.www.alvatec_c;

import android.widget.ListView;

import org.junit.Test;

import java.nio.ByteBuffer;

import cn.com.alvatec.www.alvatec_c.utils.CarUtils;
import cn.com.alvatec.www.alvatec_c.utils.NumberUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A buyer's home shows the top five of the backend's price-cut board (5546) with the official price and the cut. */
public class BuyerHomeJobTest extends JobTest {
    @Test
    public void homeShowsBiggestPriceCuts() throws Exception {
        try (Peer other = new Peer("13800000001", "123456")) {
            login("13900000001", "123456");
            // Waits for the home list to load after login, before the board is read for
            // comparison.
            app.run(5000);
            other.send(5546);
            ByteBuffer board = other.until(5560);
            ListView lv = (ListView) app.view("lv");
            // The reply's first byte is the board's row count, and the home shows at most five
            // rows.
            assertEquals(Math.min(5, board.get()), lv.getCount());
            assertTrue(lv.getCount() > 0);
            for (int i = 0; i < lv.getCount(); i++) {
                byte[] id = new byte[9], price = new byte[20];
                // Each board row is a 9-byte type id followed by a 20-byte price, read in list
                // order; the price is padded, hence the trim.
                board.get(id).get(price);
                String type = new String(id), official = NumberUtils.getGuanJiaForCarId(type, false);
                String cut = NumberUtils.moneyChaJiaFormat(official, new String(price).trim());
                String row = app.rowText("lv", i);
                assertTrue(row, row.contains("[" + CarUtils.getCarAllName(type) + "]")
                        && row.contains("[官价：" + NumberUtils.getGuanJiaForCarId(type, true) + "万]") && row.contains("[直降：" + cut + "万]"));
            }
        }
    }
}
