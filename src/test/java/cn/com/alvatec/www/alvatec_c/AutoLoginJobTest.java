package cn.com.alvatec.www.alvatec_c;

import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.com.alvatec.www.alvatec_c.global.AM;
import cn.com.alvatec.www.alvatec_c.global.INIT;
import cn.com.alvatec.www.alvatec_c.manager.AppManager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A login with auto-login kept opens the main screen by itself on the next start. */
public class AutoLoginJobTest extends JobTest {
    @Test
    public void laterStartLogsInByItself() {
        login("13700000004", "123456");
        AppManager.getAppManager().finishAllActivity();
        app.run(500);
        assertTrue(app.stack.isEmpty());
        app.launch(Index_Activity.class, new Intent(Intent.ACTION_MAIN));
        assertTrue(app.screen(), app.waitFor(MainActivity.class, 8000) instanceof MainActivity);
        // The base data of the login was stored and read back, so a later login asks for none.
        assertFalse(INIT.dbDataIsEmpty());
        // A screen that Android makes again after the app's process was killed starts the app anew and closes.
        Bundle saved = new Bundle();
        saved.putSerializable("userInfo", AM.user_t);
        assertTrue(Robolectric.buildActivity(Person_Activity.class).setup(saved).get().isFinishing());
    }
}
