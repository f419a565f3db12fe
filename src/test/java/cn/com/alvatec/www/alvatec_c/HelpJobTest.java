/*
 * A dealer opens the help board and publishes a post with a title, content and price. He confirms
 * the success dialog, and the board must show one row. Reopening the board must still show that
 * row, and its message must join title, content, price and the poster's phone. A long press and
 * confirm then deletes it, leaving zero rows, the empty-board text and no help in the store.
 */
package cn.com.alvatec.www.alvatec_c;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cn.com.alvatec.www.alvatec_c.global.AM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A dealer publishes a paid help post, sees it on the board, deletes it. */
public class HelpJobTest extends JobTest {
    @Test
    public void dealerPublishesListsAndDeletesAHelpPost() {
        login("13800000001", "123456");
        app.click("suser_share");
        app.waitFor(HelpActivity.class, 3000);
        app.run(1000);
        app.click("T_R");
        app.waitFor(HelpReleaseActivity.class, 3000);
        app.type("et_title", "求购奥迪A4L白色");
        app.type("et_content", "三天内要车，北京提车");
        app.type("et_baoJia", "500");
        app.click("btn_send");
        app.run(1500);
        // The success text is read from the dialog's cd_message view.
        assertEquals("发布成功", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.cd_message)).getText().toString());
        app.dialogClick("cd_pos");
        app.waitFor(HelpActivity.class, 3000);
        app.run(1500);
        assertTrue(app.screen(), app.screen().contains("{1 rows}"));
        app.back();
        app.click("suser_share");
        app.waitFor(HelpActivity.class, 3000);
        // The count is checked again on a fresh open, so the row must come from the board's
        // reload.
        assertTrue(app.screen(), app.screen().contains("{1 rows}") && !app.screen().contains("暂无数据"));
        assertEquals("标题：求购奥迪A4L白色\n\n内容：三天内要车，北京提车\n\n报价：500元\n电话：13800000001", AM.helpList.get(0).message);
        app.longTapRow("lv", 0);
        app.dialogClick("cd_pos");
        app.run(2000);
        assertTrue(app.screen(), app.screen().contains("{0 rows}") && app.screen().contains("暂无数据"));
        // The delete must reach the backend, not only clear the list.
        assertTrue(server.store.boards.helps.isEmpty());
    }
}
