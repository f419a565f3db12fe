package cn.com.alvatec.www.alvatec_c;

import android.content.Intent;

import org.junit.Test;
import org.junit.internal.TextListener;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Starts the app as Android does when the user taps its icon: the Application from the manifest,
 * then the launcher, Index_Activity. Then it reads commands from standard input, one a line:
 * "type ID TEXT", "click ID", "row ID N", "dialog TEXT" (taps what reads TEXT in a dialog), "wait MS",
 * "show"; after each it prints the screen and the dialogs showing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppDriver app = new AppDriver();
        app.launch(Index_Activity.class, new Intent(Intent.ACTION_MAIN));
        app.run(6000);
        System.out.println(app.screen());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().split(" ", 3);
            try {
                switch (w[0]) {
                    case "type": app.type(w[1], w.length > 2 ? w[2] : ""); break;
                    case "click": app.click(w[1]); app.run(1500); break;
                    case "row": app.tapRow(w[1], Integer.parseInt(w[2])); app.run(1500); break;
                    case "dialog": app.dialogTap(line.trim().substring(7)); app.run(1500); break;
                    case "wait": app.run(Long.parseLong(w[1])); break;
                    case "show": break;
                    default: continue;
                }
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            System.out.println(app.screen() + app.dialogs());
        }
    }

    public static void main(String[] args) {
        JUnitCore core = new JUnitCore();
        core.addListener(new TextListener(System.out));
        System.exit(core.run(StartApp.class).wasSuccessful() ? 0 : 1);
    }
}
