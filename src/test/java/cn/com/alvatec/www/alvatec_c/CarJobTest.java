package cn.com.alvatec.www.alvatec_c;

import android.app.Dialog;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertTrue;

/** Steps the car job tests share. */
public abstract class CarJobTest extends JobTest {
    protected String text(String id) {
        return ((TextView) app.view(id)).getText().toString();
    }

    /** The view `id` of the dialog shown last. */
    @SuppressWarnings("unchecked")
    protected <T extends android.view.View> T dialogView(int id) {
        return (T) ShadowDialog.getLatestDialog().findViewById(id);
    }

    /** Closes screens until the main screen is on top. */
    protected void home() {
        while (!(app.top() instanceof MainActivity)) {
            app.top().finish();
            app.run(200);
        }
    }

    /** Taps the tab `index` of the main screen (0 home .. 4 personal centre). */
    protected void tab(int index) {
        ((RadioGroup) app.view("rg_mainTab")).getChildAt(index).performClick();
        app.run(300);
    }

    /** Taps the personal centre's entry `des`. */
    protected void center(String des) {
        tab(4);
        String[] rows = app.rows("gv").split("\n");
        for (int i = 1; i < rows.length; i++) if (rows[i].contains(des)) app.tapRow("gv", i - 1);
    }

    /** Logs out from the personal centre and logs in as another user. */
    protected void switchUser(String phone) {
        center("安全退出");
        app.waitFor(Login_Activity2.class, 3000);
        app.type("phone", phone);
        app.type("password", "123456");
        tapLogin();
        assertTrue(app.screen(), app.top() instanceof MainActivity);
    }
}
