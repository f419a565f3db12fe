/*
 * Seeds one post from another user and five from the dealer, then checks the limit and ownership
 * rules. The dealer sees all six. He is stopped at the title-bar button, gets no delete prompt on
 * the other user's row, and is refused by the backend when the form is launched directly. Customer
 * service then logs in through the logout entry and deletes that row, leaving the dealer's five.
 */
package cn.com.alvatec.www.alvatec_c;

import android.content.Intent;

import org.junit.Test;

import alvatecstub.Boards;
import cn.com.alvatec.www.alvatec_c.global.AM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The help board's rules: at most 5 posts a user (the board refuses a 6th, the stand-in
 * too), a dealer cannot delete another's post, customer service deletes any.
 */
public class HelpRulesTest extends JobTest {
    /**
     * Times end in n, so each of the six seeded posts gets its own time.
     */
    private void add(String userId, int n) {
        Boards.Help h = new Boards.Help();
        h.time = "2016-12-01 10:00:00.00" + n;
        h.userId = userId;
        h.text = "标题：求购凯美瑞 " + n;
        server.store.boards.helps.add(h);
    }

    @Test
    public void fivePostsAtMostOwnDeletesKefuAny() {
        add("100000000000002", 0);
        for (int i = 1; i <= 5; i++) add("100000000000001", i);
        login("13800000001", "123456");
        app.click("suser_share");
        app.waitFor(HelpActivity.class, 3000);
        app.run(1000);
        assertEquals(6, AM.helpList.size());
        // Row 5 holds the other user's post, and its name view must show that author.
        assertEquals("李明", ((android.widget.TextView) ((android.widget.ListView) app.view("lv")).getAdapter()
                .getView(5, null, (android.widget.ListView) app.view("lv")).findViewById(R.id.tv_name)).getText().toString());

        app.click("T_R");
        assertTrue(app.dialogs(), app.dialogs().contains("您发布的有偿互助数量已达到上限(5条)"));
        app.dialogTap("确定");
        app.longTapRow("lv", 5);
        // A long press on someone else's post must not offer deletion.
        assertFalse(app.dialogs(), app.dialogs().contains("确定删除该条互助吗"));

        // Launching the form directly skips the title-bar check, so the refusal checked here is
        // the backend's.
        app.launch(HelpReleaseActivity.class, new Intent());
        app.type("et_title", "求购RAV4");
        app.type("et_content", "广州提车");
        app.click("btn_send");
        app.run(1500);
        assertTrue(app.dialogs(), app.dialogs().contains("发布失败(发布数量或已达到上限5条)"));
        app.dialogTap("确定");
        app.waitFor(HelpActivity.class, 3000);

        app.click("T_L");
        app.waitFor(MainActivity.class, 3000);
        ((MainActivity) app.top()).ReplaceFragment(4);
        app.run(500);
        // Grid item 8 on page 4 logs out to the login screen.
        app.tapRow("gv", 8);
        app.waitFor(Login_Activity2.class, 3000);
        // Only the phone is retyped; the login screen keeps the rest.
        app.type("phone", "13700000002");
        app.click("btn_login");
        app.waitFor(MainActivity.class, 8000);
        app.run(500);
        app.click("rl_help");
        app.waitFor(HelpActivity.class, 3000);
        app.run(1500);
        app.longTapRow("lv", 5);
        app.dialogTap("确定");
        app.run(2000);
        // Five remain, and the first belongs to the dealer, so only the other user's post was
        // removed.
        assertEquals(5, server.store.boards.helps.size());
        assertEquals("100000000000001", server.store.boards.helps.get(0).userId);
    }
}
