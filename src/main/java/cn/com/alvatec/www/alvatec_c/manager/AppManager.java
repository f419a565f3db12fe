package cn.com.alvatec.www.alvatec_c.manager;

import android.app.Activity;

import cn.com.alvatec.www.alvatec_c.Login_Activity2;
import cn.com.alvatec.www.alvatec_c.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 应用Activity管理
 * Every BaseActivity adds itself in onCreate and is removed in onDestroy, so the stack holds the
 * activities that are alive, oldest first.
 */
public class AppManager {

    private static Stack<Activity> activityStack = new Stack<Activity>();
    private static AppManager instance;

    private AppManager() {
    }

    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * 添加Activity到堆栈
     */
    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * 结束指定的Activity
     * Removes it from the stack and finishes it unless it is already finishing, so it may also be
     * called from the activity's own onDestroy.
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 结束指定类名的Activity
     */
    public void finishActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    /**
     * 结束所有Activity
     */
    public void finishAllActivity() {
        List<Activity> all = new ArrayList<Activity>(activityStack);
        activityStack.clear();
        for (Activity activity : all) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 结束除主页(MainActivity)和登录页以外的所有Activity
     * Used on the forced-logout path, where Login_Activity2 is opened over MainActivity.
     */
    public void noFinishBossAndLogin() {
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            Class<?> cls = activity.getClass();
            if (!cls.equals(MainActivity.class) && !cls.equals(Login_Activity2.class)) {
                finishActivity(activity);
            }
        }
    }

    /**
     * 指定类名的Activity是否存在
     */
    public boolean isExistActivity(Class<?> cls) {
        for (Activity activity : activityStack) {
            if (activity.getClass().equals(cls)) {
                return true;
            }
        }
        return false;
    }
}
