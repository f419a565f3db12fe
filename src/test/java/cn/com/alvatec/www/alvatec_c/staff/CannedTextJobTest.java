/*
 * Drives the canned-text screen as customer service: it saves text into entry 14 of the type
 * spinner, switches to entry 0 and back, and checks that entry 14 reloads the saved text while
 * entry 0 stays empty.
 */
package cn.com.alvatec.www.alvatec_c.staff;

import android.widget.Spinner;

import org.junit.Test;

import cn.com.alvatec.www.alvatec_c.act.system.ModifyTipActivity;

import static org.junit.Assert.assertEquals;

/** Customer service write the greeting sent after registration; it is there when asked for again. */
public class CannedTextJobTest extends StaffTest {
    @Test
    public void kefuEditsCannedText() {
        open("13700000002", "rl_modifyTip", ModifyTipActivity.class);
        Spinner types = (Spinner) app.view("spinner");
        types.setSelection(14);
        // The run lets the screen finish loading the chosen entry before et_content is read; entry
        // 14 must start empty for the later reload check to prove anything.
        app.run(1000);
        assertEquals("", text("et_content"));
        app.type("et_content", "欢迎加入挖车网");
        app.click("btn_submit");
        app.run(1000);
        assertEquals("更改成功", dialogMessage());
        types.setSelection(0);
        app.run(1000);
        assertEquals("", text("et_content"));
        types.setSelection(14);
        app.run(1000);
        assertEquals("欢迎加入挖车网", text("et_content"));
    }
}
