package cn.com.alvatec.www.alvatec_c;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import alvatecstub.Server;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.utils.SpUtils;

import static org.junit.Assert.assertTrue;

/**
 * Base of the job tests: the backend stand-in runs in-process on 127.0.0.1:8888 (the app's fixed port;
 * surefire points GV.currServer and the HTTP proxy at this machine), and the app is driven from its start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    protected Server server;
    protected AppDriver app = new AppDriver();

    @Before
    public void startServer() throws Exception {
        server = Server.start(8888, 8889);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts the app from its icon, past the first-run guide, and logs in; returns on the main screen. */
    protected MainActivity login(String phone, String pass) {
        SpUtils.setBoolean("firstEnter", false);
        app.launch(Index_Activity.class, new Intent(Intent.ACTION_MAIN));
        app.waitFor(Login_Activity2.class, 8000);
        // As a user waits out the connection notice: a login asked for before the connection is
        // sent again by the connection itself, and the two answers would each open a main screen.
        for (int i = 0; i < 40 && GV.m_cc == null; i++) app.run(200);
        app.type("phone", phone);
        app.type("password", pass);
        app.click("btn_login");
        app.waitFor(MainActivity.class, 8000);
        assertTrue(app.screen(), app.top() instanceof MainActivity);
        return (MainActivity) app.top();
    }
}
