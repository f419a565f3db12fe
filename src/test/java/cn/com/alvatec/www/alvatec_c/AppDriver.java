package cn.com.alvatec.www.alvatec_c;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Android's part for the app under Robolectric: starts the activities the app asks for, runs the
 * main looper in step with real time (the backend answers over a real socket), and finds, types into
 * and taps the views a user would.
 */
public class AppDriver {
    /** The last intent started that no screen of the app takes (a share, a gallery pick). */
    public Intent outside;
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Set<String> services = new HashSet<>();
    /** Screens started for a result: the screen that asked and its request code. */
    private final Map<Activity, ShadowActivity.IntentForResult> results = new HashMap<>();
    private final Map<Activity, Activity> callers = new HashMap<>();

    public <T extends Activity> T launch(Class<T> c, Intent intent) {
        ActivityController<T> ctl = Robolectric.buildActivity(c, intent).setup();
        stack.add(ctl);
        return ctl.get();
    }

    /** Runs the app for ms of real time: delivers messages and broadcasts and opens started screens. */
    public void run(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            step();
            try { Thread.sleep(20); } catch (InterruptedException e) { return; }
        } while (System.currentTimeMillis() < end);
    }

    /** Runs until the top screen is of class c or ms have passed; returns the top screen. */
    public Activity waitFor(Class<? extends Activity> c, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end && (top() == null || !c.isInstance(top()))) run(50);
        return top();
    }

    private void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Intent next;
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // A screen that finished goes before the next is made: making one runs the main loop,
        // where the finished one's timers would otherwise still be handled.
        closeFinished();
        while ((next = app.getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                outside = next;
                continue;
            }
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                // A singleTask screen already open takes the intent, and the screens above it close.
                int open = stack.size() - 1;
                while (open >= 0 && stack.get(open).get().getClass() != c) open--;
                if (open >= 0 && next.resolveActivityInfo(RuntimeEnvironment.getApplication().getPackageManager(), 0).launchMode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK) {
                    for (int i = open + 1; i < stack.size(); i++) stack.get(i).get().finish();
                    stack.get(open).newIntent(next);
                    continue;
                }
                Activity caller = top();
                ShadowActivity.IntentForResult r = caller == null ? null : shadowOf(caller).peekNextStartedActivityForResult();
                if (r != null && r.intent.filterEquals(next)) {
                    shadowOf(caller).getNextStartedActivityForResult();
                } else {
                    r = null;
                }
                Activity a = launch(c, next);
                if (r != null) {
                    results.put(a, r);
                    callers.put(a, caller);
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        while ((next = app.getNextStartedService()) != null) {
            String name = next.getComponent().getClassName();
            if (services.contains(name)) continue;
            services.add(name);
            try {
                Robolectric.buildService(Class.forName(name).asSubclass(Service.class), next).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        synchronized (FinishSubActivity.asked) {
            for (Object[] f : FinishSubActivity.asked)
                for (Map.Entry<Activity, ShadowActivity.IntentForResult> e : results.entrySet())
                    if (callers.get(e.getKey()) == f[0] && e.getValue().requestCode == (int) f[1]) e.getKey().finish();
            FinishSubActivity.asked.clear();
        }
        closeFinished();
    }

    /** Destroys the screens that finished and hands their results to the screens that asked. */
    private void closeFinished() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> ctl = stack.get(i);
            if (ctl.get().isFinishing() || ctl.get().isDestroyed()) {
                stack.remove(i);
                if (!ctl.get().isDestroyed()) ctl.pause().stop().destroy();
                ShadowActivity.IntentForResult r = results.remove(ctl.get());
                if (r != null) {
                    shadowOf(callers.remove(ctl.get())).callOnActivityResult(r.requestCode,
                            shadowOf(ctl.get()).getResultCode(), shadowOf(ctl.get()).getResultIntent());
                }
            }
        }
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    public View view(String idName) {
        Activity a = top();
        int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
        View v = a.findViewById(id);
        if (v == null) {
            StringBuilder screens = new StringBuilder();
            for (ActivityController<? extends Activity> c : stack) screens.append(' ').append(c.get().getClass().getSimpleName());
            throw new IllegalStateException("no view " + idName + " on " + a.getClass().getSimpleName() + "; screens:" + screens);
        }
        return v;
    }

    public void type(String idName, String text) {
        ((TextView) view(idName)).setText(text);
    }

    public void click(String idName) {
        View v = view(idName);
        v.performClick();
        run(100);
    }

    /** Taps the view idName (e.g. cd_pos, the confirm button) of the dialog shown last. */
    public void dialogClick(String idName) {
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(d.getContext().getResources().getIdentifier(idName, "id", d.getContext().getPackageName())).performClick();
        run(100);
    }

    /** Picks item `pos` of the list in the dialog shown last (e.g. a single-choice AlertDialog). */
    public void dialogChoose(int pos) {
        AdapterView<?> lv = adapterView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, lv.getAdapter().getItemId(pos));
        run(100);
    }

    private static AdapterView<?> adapterView(View v) {
        if (v instanceof AdapterView) return (AdapterView<?>) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            AdapterView<?> a = adapterView(((ViewGroup) v).getChildAt(i));
            if (a != null) return a;
        }
        return null;
    }

    /** The view idName in the newest dialog still showing that has one, or null. */
    public View dialogView(String idName) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            int id = d.getContext().getResources().getIdentifier(idName, "id", d.getContext().getPackageName());
            View v = d.isShowing() ? d.getWindow().getDecorView().findViewById(id) : null;
            if (v != null) return v;
        }
        return null;
    }

    /** Taps the view reading `text` (a button, usually) in the newest dialog still showing that has one. */
    public void dialogTap(String text) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            View v = shown.get(i).isShowing() ? withText(shown.get(i).getWindow().getDecorView(), text) : null;
            if (v != null) {
                v.performClick();
                run(100);
                return;
            }
        }
        throw new IllegalStateException("no dialog shows " + text + ": " + dialogs());
    }

    /** Taps row `pos` of the list idName in the newest dialog still showing that has it. */
    public void dialogRow(String idName, int pos) {
        AdapterView<?> lv = (AdapterView<?>) dialogView(idName);
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, lv.getAdapter().getItemId(pos));
        run(100);
    }

    /** The texts of the dialogs still showing, newest first. */
    public String dialogs() {
        StringBuilder sb = new StringBuilder();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) texts(shown.get(i).getWindow().getDecorView(), sb.append(" |"));
        }
        return sb.toString();
    }

    private static View withText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View w = withText(((ViewGroup) v).getChildAt(i), text);
                if (w != null) return w;
            }
        }
        return null;
    }

    /** Taps the entry `item` of the list dialog (an AlertDialog with items) shown last. */
    public void dialogItem(String item) {
        Dialog d = ShadowDialog.getLatestDialog();
        ListView lv = d instanceof android.support.v7.app.AlertDialog
                ? ((android.support.v7.app.AlertDialog) d).getListView() : ((android.app.AlertDialog) d).getListView();
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (item.equals(lv.getAdapter().getItem(i))) lv.performItemClick(null, i, i);
        run(100);
    }

    /** Taps the button (DialogInterface.BUTTON_POSITIVE...) of the alert dialog shown last. */
    public void alertClick(int which) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof android.support.v7.app.AlertDialog) ((android.support.v7.app.AlertDialog) d).getButton(which).performClick();
        else ((android.app.AlertDialog) d).getButton(which).performClick();
        run(100);
    }

    /** Taps row `pos` of the list `idName`. */
    public void tapRow(String idName, int pos) {
        AdapterView<?> lv = (AdapterView<?>) view(idName);
        View row = lv.getAdapter().getView(pos, null, lv);
        // A row with its own click listener takes the tap itself, as on a device.
        if (row.hasOnClickListeners()) row.performClick();
        else lv.performItemClick(row, pos, lv.getAdapter().getItemId(pos));
        run(100);
    }

    /**
     * The texts of every row of the list `idName`, a row a line, drawn from its adapter whether on
     * screen or not (for an expandable list: every group, each followed by all its children).
     */
    public String rows(String idName) {
        View v = view(idName);
        StringBuilder sb = new StringBuilder();
        if (v instanceof ExpandableListView) {
            ExpandableListView lv = (ExpandableListView) v;
            ExpandableListAdapter a = lv.getExpandableListAdapter();
            for (int g = 0; g < a.getGroupCount(); g++) {
                texts(a.getGroupView(g, true, null, lv), sb.append('\n'));
                for (int c = 0; c < a.getChildrenCount(g); c++)
                    texts(a.getChildView(g, c, c == a.getChildrenCount(g) - 1, null, lv), sb.append('\n'));
            }
            return sb.toString();
        }
        AdapterView<?> lv = (AdapterView<?>) v;
        for (int i = 0; i < lv.getAdapter().getCount(); i++) texts(lv.getAdapter().getView(i, null, (ViewGroup) lv), sb.append('\n'));
        return sb.toString();
    }

    /**
     * Taps child `child` of group `group` of the expandable list `idName`, opening the group first
     * as a user would (under Robolectric a list may drop its open groups when another thread's
     * SystemClock.sleep moves the clock during a data change).
     */
    public void tapChild(String idName, int group, int child) {
        ExpandableListView lv = (ExpandableListView) view(idName);
        lv.expandGroup(group);
        tapRow(idName, lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)));
    }

    /** Long-presses row `pos` of the list `idName`. */
    public void longTapRow(String idName, int pos) {
        AdapterView<?> lv = (AdapterView<?>) view(idName);
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(pos, null, lv), pos, lv.getAdapter().getItemId(pos));
        run(100);
    }

    /** The texts the top screen shows, in view order. */
    public String screen() {
        Activity a = top();
        StringBuilder sb = new StringBuilder(a == null ? "(none)" : a.getClass().getSimpleName()).append(":");
        if (a != null) texts(a.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(" [").append(((TextView) v).getText()).append(']');
        }
        if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
        }
        if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
            sb.append(" {").append(((AdapterView<?>) v).getAdapter().getCount()).append(" rows}");
        }
    }

    /** Answers the pending request for a result that no screen of the app takes (outside) with RESULT_OK and data. */
    public void answer(Intent data) {
        ShadowActivity.IntentForResult r = shadowOf(top()).getNextStartedActivityForResult();
        shadowOf(top()).receiveResult(r.intent, Activity.RESULT_OK, data);
        run(100);
    }

    /** The texts row `pos` of the list `idName` shows, in view order. */
    public String rowText(String idName, int pos) {
        AdapterView<?> lv = (AdapterView<?>) view(idName);
        StringBuilder sb = new StringBuilder();
        texts(lv.getAdapter().getView(pos, null, lv), sb);
        return sb.toString();
    }
}
