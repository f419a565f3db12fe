package cn.com.alvatec.www.alvatec_c;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.internal.TextListener;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * Starts the app as Android does when the user taps its icon: the Application from the manifest,
 * then the launcher, Index_Activity. Then it reads commands from standard input, one a line; ID is a
 * view's id name, looked for in the popup window showing, then in the newest dialog showing, then on
 * the screen (outside its lists' rows first); a gesture reaches only a view that is shown, enabled and
 * not under a dialog ("click": and clickable), else it says why and does nothing; N, G and C count from 0:
 * "type ID TEXT", "click ID", "row ID N" (row N of a list, or of the list inside view ID, scrolled on screen first),
 * "row ID N VIEW" (the view VIEW of row N), "child ID G C" (child C of group G of an expandable list),
 * "long ID N" (long-press row N), "rows ID" (prints every row), "dialog TEXT" (taps what reads TEXT
 * in a dialog), "item TEXT" and "choose N" (an entry of a list dialog), "select ID N" (entry N of a
 * spinner), "date Y M D" (a date dialog's picker; its OK confirms), "number I ENTRY" (turns number
 * picker I of the dialog, else of the screen, to ENTRY), "rate ID STARS", "touch ID F" (a touch at
 * F of the view's height, 0 top to 1 bottom), "pick FILE" (answers a picture pick as a gallery does),
 * "refresh ID" (pulls down the SwipeRefreshLayout ID), "back", "relaunch" (taps the icon again),
 * "wait MS", "show". Each command is printed ("> ..."), then the screen, the dialogs and popup window
 * showing, and the toasts shown.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppDriver app = new AppDriver();
        app.launch(Index_Activity.class, new Intent(Intent.ACTION_MAIN));
        app.run(6000);
        System.out.println(app.screen());
        int toasts = 0;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().split(" ", 3);
            String[] n = line.trim().split(" +");
            System.out.println("> " + line.trim());
            try {
                switch (w[0]) {
                    case "type": ((TextView) app.reach(w[1])).setText(w.length > 2 ? w[2] : ""); break;
                    case "click":
                        View v = app.reach(w[1]);
                        if (!v.isClickable()) throw new IllegalStateException(w[1] + " takes no tap");
                        v.performClick();
                        app.run(1500);
                        break;
                    case "row": app.tapRow(app.reach(n[1]), Integer.parseInt(n[2]), n.length > 3 ? n[3] : null); app.run(1500); break;
                    case "child": app.tapChild(app.reach(n[1]), Integer.parseInt(n[2]), Integer.parseInt(n[3])); app.run(1500); break;
                    case "long": app.longTapRow(app.reach(n[1]), Integer.parseInt(n[2])); app.run(1500); break;
                    case "rows": System.out.println(app.rows(app.find(n[1]))); break;
                    case "dialog": app.dialogTap(line.trim().substring(7)); app.run(1500); break;
                    case "item": app.dialogItem(line.trim().substring(5)); app.run(1500); break;
                    case "choose": app.dialogChoose(Integer.parseInt(n[1])); app.run(1500); break;
                    case "select": ((Spinner) app.reach(n[1])).setSelection(Integer.parseInt(n[2])); app.run(1500); break;
                    case "date": app.setDate(Integer.parseInt(n[1]), Integer.parseInt(n[2]), Integer.parseInt(n[3])); break;
                    case "number": app.turnPicker(Integer.parseInt(n[1]), w.length > 2 ? w[2] : ""); app.run(500); break;
                    case "rate": app.rate(app.reach(n[1]), Float.parseFloat(n[2])); break;
                    case "touch": app.touch(app.reach(n[1]), Float.parseFloat(n[2])); app.run(500); break;
                    case "refresh": app.pullDown(app.reach(n[1])); app.run(3000); break;
                    case "pick": app.pick(new File(line.trim().substring(5))); app.run(3000); break;
                    case "back": app.back(); app.run(1500); break;
                    case "relaunch":
                        // With screens still open Android only brings the app to the front.
                        if (app.stack.isEmpty()) app.launch(Index_Activity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
                        app.run(6000);
                        break;
                    case "wait": app.run(Long.parseLong(w[1])); break;
                    case "show": break;
                    default: continue;
                }
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            app.run(100); // the screen is laid out, as before the next frame a user sees
            System.out.println(app.screen() + app.dialogs() + app.popup());
            for (; toasts < app.toasts.size(); toasts++) System.out.println("toast: " + app.toasts.get(toasts));
        }
    }

    public static void main(String[] args) {
        JUnitCore core = new JUnitCore();
        core.addListener(new TextListener(System.out));
        System.exit(core.run(StartApp.class).wasSuccessful() ? 0 : 1);
    }
}
