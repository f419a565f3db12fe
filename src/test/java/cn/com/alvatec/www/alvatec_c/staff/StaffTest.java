package cn.com.alvatec.www.alvatec_c.staff;

import android.app.Activity;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import cn.com.alvatec.www.alvatec_c.JobTest;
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
}
