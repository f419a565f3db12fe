package cn.com.alvatec.www.alvatec_c;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.LineData;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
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
    /** The texts of the toasts shown, in order. */
    public final List<String> toasts = new ArrayList<>();
    private int toastCount;
    private final Set<String> services = new HashSet<>();
    /** Screens started for a result: the screen that asked and its request code. */
    private final Map<Activity, ShadowActivity.IntentForResult> results = new HashMap<>();
    private final Map<Activity, Activity> callers = new HashMap<>();
    /** Screens covered by another: true for one stopped, false for one only paused (under a see-through screen). */
    private final Map<Activity, Boolean> covered = new HashMap<>();

    /** Starts screen c over the top one, which pauses, and stops too unless c's window lets it be seen. */
    public <T extends Activity> T launch(Class<T> c, Intent intent) {
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) below.pause();
        ActivityController<T> ctl = Robolectric.buildActivity(c, intent).setup();
        if (below != null) {
            TypedArray t = ctl.get().obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent, android.R.attr.windowIsFloating});
            boolean seeThrough = t.getBoolean(0, false) || t.getBoolean(1, false);
            t.recycle();
            if (!seeThrough) below.stop();
            covered.put(below.get(), !seeThrough);
        }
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
        if (top() != null) frame(top().getWindow().getDecorView());
        if (ShadowToast.shownToastCount() > toastCount) {
            toastCount = ShadowToast.shownToastCount();
            toasts.add(ShadowToast.getTextOfLatestToast());
        }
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

    /** A frame as a phone draws one: each view's scrolling moves on with the clock (a drawer slides in). */
    private static void frame(View v) {
        v.computeScroll();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) frame(((ViewGroup) v).getChildAt(i));
    }

    /**
     * Destroys the screens that finished and hands their results to the screens that asked; a screen
     * that shows again comes back (restarted if it was stopped) and hears its result before it resumes.
     */
    private void closeFinished() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> ctl = stack.get(i);
            if (ctl.get().isFinishing() || ctl.get().isDestroyed()) {
                stack.remove(i);
                Boolean was = covered.remove(ctl.get());
                if (!ctl.get().isDestroyed() && was == null) ctl.pause();
                ActivityController<? extends Activity> under = i == stack.size() && i > 0 ? stack.get(i - 1) : null;
                if (under != null && (under.get().isFinishing() || !covered.containsKey(under.get()))) under = null;
                if (under != null && covered.get(under.get())) under.restart();
                ShadowActivity.IntentForResult r = results.remove(ctl.get());
                if (r != null) {
                    shadowOf(callers.remove(ctl.get())).callOnActivityResult(r.requestCode,
                            shadowOf(ctl.get()).getResultCode(), shadowOf(ctl.get()).getResultIntent());
                }
                if (under != null) {
                    covered.remove(under.get());
                    under.resume();
                }
                if (!ctl.get().isDestroyed()) {
                    if (!Boolean.TRUE.equals(was)) ctl.stop();
                    ctl.destroy();
                }
            }
        }
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    public View view(String idName) {
        Activity a = top();
        View v = lookup(a.getWindow().getDecorView(), idName);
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

    /** Taps the view idName (e.g. cd_pos, the confirm button) of the newest dialog still showing that has one. */
    public void dialogClick(String idName) {
        dialogView(idName).performClick();
        run(100);
    }

    /** Picks item `pos` of the list in the dialog shown last (e.g. a single-choice AlertDialog). */
    public void dialogChoose(int pos) {
        AdapterView<?> lv = adapterView(showing().get(0).getWindow().getDecorView());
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

    /** The dialogs still showing, newest first: those of the application and of the screens in sight. */
    private List<Dialog> showing() {
        List<Dialog> l = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && inSight(d.getContext())) l.add(0, d);
        return l;
    }

    /** Whether a window made with context c can be seen: the application's, or one of an open screen that is not stopped. */
    private boolean inSight(Context c) {
        while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        if (!(c instanceof Activity)) return true;
        for (ActivityController<? extends Activity> ctl : stack)
            if (ctl.get() == c) return !Boolean.TRUE.equals(covered.get(c));
        return false;
    }

    /** The view idName in the newest dialog still showing that has one, or null. */
    public View dialogView(String idName) {
        for (Dialog d : showing()) {
            View v = lookup(d.getWindow().getDecorView(), idName);
            if (v != null) return v;
        }
        return null;
    }

    /** Taps the view reading `text` (a button, usually) in the newest dialog still showing that has one. */
    public void dialogTap(String text) {
        for (Dialog d : showing()) {
            View v = withText(d.getWindow().getDecorView(), text);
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
        for (Dialog d : showing()) texts(d.getWindow().getDecorView(), sb.append(" |"));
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
        Dialog d = showing().get(0);
        ListView lv = d instanceof android.support.v7.app.AlertDialog
                ? ((android.support.v7.app.AlertDialog) d).getListView() : ((android.app.AlertDialog) d).getListView();
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (item.equals(lv.getAdapter().getItem(i))) lv.performItemClick(null, i, i);
        run(100);
    }

    /** Taps the button (DialogInterface.BUTTON_POSITIVE...) of the newest dialog still showing, an alert. */
    public void alertClick(int which) {
        Dialog d = showing().get(0);
        if (d instanceof android.support.v7.app.AlertDialog) ((android.support.v7.app.AlertDialog) d).getButton(which).performClick();
        else ((android.app.AlertDialog) d).getButton(which).performClick();
        run(100);
    }

    /** Taps row `pos` of the list `idName`. */
    public void tapRow(String idName, int pos) {
        tapRow(view(idName), pos, null);
    }

    /**
     * Taps row `pos` of the list v (or of the first list inside v, as SelectFaceHelper's grid); the
     * view `part` of that row (a button on the row) if one is named.
     */
    public void tapRow(View v, int pos, String part) {
        AdapterView<?> lv = adapterView(v);
        // A finger taps only a row on screen: the list scrolls to it first.
        if (pos < lv.getFirstVisiblePosition() || pos > lv.getLastVisiblePosition()) {
            lv.setSelection(pos);
            run(100);
        }
        View row = lv.getChildAt(pos - lv.getFirstVisiblePosition());
        if (row == null) row = lv.getAdapter().getView(pos, null, lv);
        View p = part == null ? null : row.findViewById(id(part));
        if (p != null && (!shown(p, row) || !p.isEnabled())) throw new IllegalStateException(part + " is not shown or disabled on row " + pos);
        if (p != null) p.performClick();
        // A row with its own click listener takes the tap itself, as on a device.
        else if (row.hasOnClickListeners()) row.performClick();
        else lv.performItemClick(row, pos, lv.getAdapter().getItemId(pos));
        run(100);
    }

    /**
     * The texts of every row of the list `idName`, a row a line, drawn from its adapter whether on
     * screen or not (for an expandable list: every group, each followed by all its children).
     */
    public String rows(String idName) {
        return rows(view(idName));
    }

    /** As rows(idName), for the list v. */
    public String rows(View v) {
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
        tapChild(view(idName), group, child);
    }

    /** As tapChild(idName, group, child), for the expandable list v. */
    public void tapChild(View v, int group, int child) {
        ExpandableListView lv = (ExpandableListView) v;
        lv.expandGroup(group);
        tapRow(lv, lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), null);
    }

    /** Long-presses row `pos` of the list `idName`. */
    public void longTapRow(String idName, int pos) {
        longTapRow(view(idName), pos);
    }

    /** Long-presses row `pos` of the list v. */
    public void longTapRow(View v, int pos) {
        AdapterView<?> lv = (AdapterView<?>) v;
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(pos, null, lv), pos, lv.getAdapter().getItemId(pos));
        run(100);
    }

    private static int id(String idName) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", RuntimeEnvironment.getApplication().getPackageName());
    }

    /** The view idName under root, one outside the lists' rows before one on a row. */
    private static View lookup(View root, String idName) {
        int id = id(idName);
        View v = outsideRows(root, id);
        return v != null ? v : root.findViewById(id);
    }

    private static View outsideRows(View v, int id) {
        if (v.getId() == id) return v;
        for (int i = 0; v instanceof ViewGroup && !(v instanceof AdapterView) && i < ((ViewGroup) v).getChildCount(); i++) {
            View w = outsideRows(((ViewGroup) v).getChildAt(i), id);
            if (w != null) return w;
        }
        return null;
    }

    private PopupWindow popupWindow() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p != null && p.isShowing() && inSight(p.getContentView().getContext()) ? p : null;
    }

    /** The view idName where a user finds it: in the popup window showing, else in the newest dialog showing, else on the top screen. */
    public View find(String idName) {
        View v = popupWindow() == null ? null : lookup(popupWindow().getContentView(), idName);
        if (v == null) v = dialogView(idName);
        return v != null ? v : view(idName);
    }

    /**
     * find(idName) where a finger can touch it: shown (it and each parent visible), enabled, and not
     * on a screen under a dialog; else an IllegalStateException that says why.
     */
    public View reach(String idName) {
        View v = find(idName);
        if (!showing().isEmpty() && v.getRootView() == top().getWindow().getDecorView())
            throw new IllegalStateException(idName + " is under the dialog");
        if (!shown(v, null)) throw new IllegalStateException(idName + " is not shown");
        if (!v.isEnabled()) throw new IllegalStateException(idName + " is disabled");
        return v;
    }

    /** Whether v and its parents up to (not counting) root are visible. */
    private static boolean shown(View v, View root) {
        for (; v != null && v != root; v = v.getParent() instanceof View ? (View) v.getParent() : null)
            if (v.getVisibility() != View.VISIBLE) return false;
        return true;
    }

    /** The pull-down of the SwipeRefreshLayout v: its spinner shows and its listener refreshes, as the gesture does. */
    public void pullDown(View v) {
        SwipeRefreshLayout s = (SwipeRefreshLayout) v;
        s.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(s, "mListener")).onRefresh();
        run(100);
    }

    /** The texts of the popup window showing, if one is. */
    public String popup() {
        StringBuilder sb = new StringBuilder();
        if (popupWindow() != null) texts(popupWindow().getContentView(), sb.append(" |popup:"));
        return sb.toString();
    }

    /**
     * Turns the number picker `index` (0 the first, in view order) of the newest dialog showing one,
     * else of the screen, to the entry that reads `entry`, as scrolling it does: its listener hears
     * of a change.
     */
    public void turnPicker(int index, String entry) {
        List<NumberPicker> found = new ArrayList<>();
        for (Dialog d : showing()) if (found.isEmpty()) pickers(d.getWindow().getDecorView(), found);
        if (found.isEmpty()) pickers(top().getWindow().getDecorView(), found);
        NumberPicker p = found.get(index);
        String[] shown = p.getDisplayedValues();
        int i = shown != null ? Arrays.asList(shown).indexOf(entry) : entry.matches("\\d+") ? Integer.parseInt(entry) - p.getMinValue() : -1;
        if (i < 0 || i > p.getMaxValue() - p.getMinValue())
            throw new IllegalArgumentException(entry + " is not one of " + (shown == null ? p.getMinValue() + ".." + p.getMaxValue() : Arrays.toString(shown)));
        ReflectionHelpers.callInstanceMethod(NumberPicker.class, p, "setValueInternal",
                ReflectionHelpers.ClassParameter.from(int.class, p.getMinValue() + i), ReflectionHelpers.ClassParameter.from(boolean.class, true));
        run(100);
    }

    private static void pickers(View v, List<NumberPicker> found) {
        if (v instanceof NumberPicker) found.add((NumberPicker) v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) pickers(((ViewGroup) v).getChildAt(i), found);
    }

    /** Drags the rating bar v to `stars` and lets go, as a finger does. */
    public void rate(View v, float stars) {
        RatingBar bar = (RatingBar) v;
        ReflectionHelpers.callInstanceMethod(ProgressBar.class, bar, "setProgressInternal",
                ReflectionHelpers.ClassParameter.from(int.class, Math.round(stars * bar.getMax() / bar.getNumStars())),
                ReflectionHelpers.ClassParameter.from(boolean.class, true), ReflectionHelpers.ClassParameter.from(boolean.class, false));
        ReflectionHelpers.callInstanceMethod(bar, "onStopTrackingTouch");
        run(100);
    }

    /** Sets the date picker of the newest date dialog showing to year-month-day (month 1 to 12); its OK button confirms. */
    public void setDate(int year, int month, int day) {
        for (Dialog d : showing())
            if (d instanceof DatePickerDialog) {
                ((DatePickerDialog) d).getDatePicker().updateDate(year, month - 1, day);
                run(100);
                return;
            }
        throw new IllegalStateException("no date dialog: " + dialogs());
    }

    /** A finger put down on v at `fraction` of its height from the top (0 the top, 1 the bottom), then lifted. */
    public void touch(View v, float fraction) {
        float x = v.getWidth() / 2f, y = v.getHeight() * fraction;
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        run(100);
    }

    /**
     * Answers the pending picture pick with `file` the way a gallery does: a content address of the
     * media store, whose _data column holds the file's path.
     */
    public void pick(final File file) {
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor c = new MatrixCursor(new String[]{"_data"});
                c.addRow(new Object[]{file.getAbsolutePath()});
                return c;
            }

            @Override public boolean onCreate() { return true; }
            @Override public String getType(Uri uri) { return "image/jpeg"; }
            @Override public Uri insert(Uri uri, ContentValues v) { return null; }
            @Override public int delete(Uri uri, String s, String[] a) { return 0; }
            @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        });
        answer(new Intent().setData(Uri.parse("content://media/external/images/media/" + Math.abs(file.hashCode()))));
    }

    /** The back key, as Android delivers it: to the popup window or the newest dialog showing, else to the top screen. */
    public void back() {
        if (popupWindow() != null) popupWindow().dismiss();
        else if (!showing().isEmpty()) showing().get(0).onBackPressed();
        else top().onBackPressed();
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
        // A picker shows the entry it stands on (its own text field shows the bare value here).
        if (v instanceof NumberPicker) {
            NumberPicker p = (NumberPicker) v;
            sb.append(" [").append(p.getDisplayedValues() == null ? p.getValue() : p.getDisplayedValues()[p.getValue() - p.getMinValue()]).append(']');
            return;
        }
        if (v instanceof CompoundButton) sb.append(((CompoundButton) v).isChecked() ? " [x]" : " [ ]");
        if (v instanceof ImageView && v.getId() != View.NO_ID && ((ImageView) v).getDrawable() != null)
            sb.append(" <").append(picture(((ImageView) v).getDrawable())).append('>');
        if (v instanceof Chart) sb.append(" <").append(chart(ReflectionHelpers.getField(v, "data"))).append('>');
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(" [").append(((TextView) v).getText()).append(']');
        }
        if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
        }
        if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
            sb.append(" {").append(((AdapterView<?>) v).getAdapter().getCount()).append(" rows}");
            if (v instanceof AbsSpinner) sb.append(" [").append(((AbsSpinner) v).getSelectedItem()).append(']');
            else if (((AdapterView<?>) v).getChildCount() > 0) {
                texts(((AdapterView<?>) v).getChildAt(0), sb.append(" {first shown:"));
                sb.append('}');
            }
        }
    }

    /** The picture a drawable shows: the file its bitmap was decoded from, else its resource's name. */
    private static String picture(Drawable d) {
        String file = d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null
                ? shadowOf(((BitmapDrawable) d).getBitmap()).getCreatedFromPath() : null;
        if (file != null) file = new File(file).getName();
        int res = shadowOf(d).getCreatedFromResId();
        return file != null ? file : res > 0 ? RuntimeEnvironment.getApplication().getResources().getResourceEntryName(res) : d.getClass().getSimpleName();
    }

    /** The labels and values a chart stand-in holds: each data set's label, then label=value for each entry. */
    private static String chart(Object data) {
        if (data == null) return "no data";
        List<?> labels = ReflectionHelpers.getField(data, "xVals");
        List<?> sets = data instanceof LineData ? ReflectionHelpers.getField(data, "dataSets") : Arrays.asList((Object) ReflectionHelpers.getField(data, "dataSet"));
        StringBuilder sb = new StringBuilder();
        for (Object set : sets) {
            sb.append(sb.length() > 0 ? "; " : "").append((Object) ReflectionHelpers.getField(set, "label")).append(':');
            for (Object e : (List<?>) ReflectionHelpers.getField(set, "yVals"))
                sb.append(' ').append(labels.get(ReflectionHelpers.<Integer>getField(e, "xIndex"))).append('=').append(ReflectionHelpers.<Float>getField(e, "val"));
        }
        return sb.toString();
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
