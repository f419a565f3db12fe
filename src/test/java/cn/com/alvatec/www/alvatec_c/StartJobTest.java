/*
 * Launches the app fresh, the way the launcher starts it, and waits for each screen in turn. The
 * test fails if the guide or the login screen is not on top within the time allowed.
 */
package cn.com.alvatec.www.alvatec_c;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.DataOutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.com.alvatec.www.alvatec_c.global.AM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A first start shows the guide, then the login screen. */
public class StartJobTest extends JobTest {
    @Test
    public void firstStartShowsGuideThenLogin() {
        app.launch(Index_Activity.class, new Intent(Intent.ACTION_MAIN));
        // waitFor gives back the top activity after up to 8000 ms, so the instanceof check fails
        // if any other screen is showing.
        assertTrue(app.waitFor(Second_Activity.class, 8000) instanceof Second_Activity);
        app.click("tv_jump");
        assertTrue(app.waitFor(Login_Activity2.class, 3000) instanceof Login_Activity2);
    }
}
