package cn.com.alvatec.www.alvatec_c;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Host part: Activity.finishActivity(requestCode), which Robolectric leaves undone, is noted here;
 * AppDriver then closes the screen started for that request, whether open already or only asked for.
 */
@Implements(Activity.class)
public class FinishSubActivity extends ShadowActivity {
    /** The asker and its request code, each. */
    static final List<Object[]> asked = new ArrayList<>();
    @RealObject private Activity real;

    @Implementation
    protected void finishActivity(int requestCode) {
        synchronized (asked) {
            asked.add(new Object[]{real, requestCode});
        }
    }
}
