package cn.com.alvatec.www.alvatec_c;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import alvatecstub.Server;
import cn.com.alvatec.www.alvatec_c.act.pact.MessageReleaseActivity;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.global.INIT;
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
        tapLogin();
        assertTrue(app.screen(), app.top() instanceof MainActivity);
        return (MainActivity) app.top();
    }

    /**
     * Taps 登录 and waits as a user does for the base data (colours, cities, cars) the login asks
     * for when none is stored, then for the main screen: its spinner shows only from the first frame
     * on, which may come after the main screen. The app sets GV.dataIsUpdate once the last frame,
     * the colours, is parsed and never clears it, so it starts as whether the data is stored (a
     * login that asks none waits for nothing).
     */
    protected void tapLogin() {
        GV.dataIsUpdate = !INIT.dbDataIsEmpty();
        app.click("btn_login");
        for (int i = 0; i < 40 && !GV.dataIsUpdate; i++) app.run(200);
        app.waitFor(MainActivity.class, 8000);
    }

    /** From the home: 我的订单, then the order in row `row`; returns on its detail. */
    protected void openOrder(int row) {
        app.click("puser_order");
        app.waitFor(Order_Activity.class, 3000);
        app.run(1500);
        app.tapRow("lv", row);
        app.waitFor(OrderDetail_Activity.class, 3000);
    }

    /** On the pay screen: pay from the wallet with the pay password `pass`. */
    protected void payFromWallet(String pass) {
        app.click("pay_usemoney");
        app.waitFor(Paybymymoney_Activity.class, 3000);
        app.type("mym_pass", pass);
        app.click("mym_submit");
    }

    /** From a buyer's home: a new car-wanted notice for the first type and city offered, priced 26. */
    protected void fillCarWanted() {
        app.click("puser_message");
        app.waitFor(MessageActivity.class, 3000);
        app.run(1000);
        app.click("T_R");
        app.waitFor(MessageReleaseActivity.class, 3000);
        app.click("rl_carInfo");
        app.waitFor(Brand_Activity.class, 3000);
        app.tapChild("brandlist", 0, 0);
        app.tapChild("serieslist", 0, 0);
        app.tapChild("typelist", 0, 0);
        app.waitFor(MessageReleaseActivity.class, 3000);
        app.click("rl_carAddress");
        app.waitFor(City_Activity.class, 3000);
        app.tapChild("citylist", 0, 0);
        app.dialogRow("city_list", 1);
        app.waitFor(MessageReleaseActivity.class, 3000);
        app.type("et_price", "26");
    }
}
