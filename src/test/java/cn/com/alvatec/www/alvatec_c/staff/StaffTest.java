package cn.com.alvatec.www.alvatec_c.staff;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.nio.ByteBuffer;

import cn.com.alvatec.www.alvatec_c.JobTest;
import cn.com.alvatec.www.alvatec_c.Peer;
import cn.com.alvatec.www.alvatec_c.R;

import static org.junit.Assert.assertTrue;

/** Staff jobs start on the home tab of the staff member who does them. */
public abstract class StaffTest extends JobTest {
    /** Logs phone in and opens the screen behind the home tab's tile. */
    protected void open(String phone, String tile, Class<? extends Activity> screen) {
        login(phone, "123456");
        app.run(600);
        app.click(tile);
        assertTrue(app.screen(), screen.isInstance(app.waitFor(screen, 3000)));
    }

    protected static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.cd_message)).getText().toString();
    }

    protected String text(String idName) {
        return ((TextView) app.view(idName)).getText().toString();
    }

    /** The texts of row pos of the list idName. */
    protected String row(String idName, int pos) {
        AdapterView<?> lv = (AdapterView<?>) app.view(idName);
        StringBuilder sb = new StringBuilder();
        texts(lv.getAdapter().getView(pos, null, lv), sb);
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append(' ');
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
    }

    /** The peer subscribes to brand 001 for 6 months from his wallet (48 yuan, a ledger entry). */
    protected static void subscribe(Peer p) throws IOException {
        p.send(5511, ByteBuffer.allocate(26).put((byte) 0).putInt(48).put((byte) 6).put(Peer.slot("001", 3))
                .put(Peer.slot("2016120100000000" + (int) (Math.random() * 10), 17)).array());
        p.until(6525);
    }
}
