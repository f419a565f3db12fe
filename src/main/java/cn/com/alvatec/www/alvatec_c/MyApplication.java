/*
 * Holds process-wide statics: the application context, the main thread id, a Handler, the screen
 * width and a BitmapUtils created on first use. onCreate fills these, stores the files directory
 * path in GV.APPPATH and initializes EmojiParser. The static getters return null or 0 until
 * onCreate has run.
 */
package cn.com.alvatec.www.alvatec_c;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.view.WindowManager;

import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.utils.CrashHandler;
import cn.com.alvatec.www.alvatec_c.utils.EmojiParser;

import com.lidroid.xutils.BitmapUtils;

public class MyApplication extends Application {

    private static Context application;
    private static int mainTid;
    public static Handler handler = new Handler();
    public static int windowWidth = 0;
    public static android.app.NotificationManager notifyManager;
    /**
     * MessageActivity.goSendMessage counts type 0 notices against this limit.
     */
    public static final int maxMsg = 6; //买家能发布寻车的最大数量
    public static final int maxHelpMsg = 5;
    private static BitmapUtils bitmapUtils;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set first, because the next lines call getApplication().
        application = this;
        // 主线程id
        mainTid = android.os.Process.myTid();
        // 获取本程序数据存储路径
        GV.APPPATH = getApplication().getFilesDir().getAbsolutePath();
        // 获取屏幕宽
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowWidth = wm.getDefaultDisplay().getWidth();
        EmojiParser.getInstance(this);
    }

    private void initErrorHandler() {
        CrashHandler crashHandler = CrashHandler.getInstance();
        // 注册crashHandler
        crashHandler.init(this);
    }

    // 获取全局的上下文对象
    public static Context getApplication() {
        return application;
    }

    // 获取主线程的Id
    public static int getMainTid() {
        return mainTid;
    }

    // 获取全局Handler对象
    public static Handler getHandler() {
        return handler;
    }

    public static BitmapUtils getBitmapUtils() {
        // Built on first call using the application cache directory. It needs onCreate to have set
        // the context first.
        if (bitmapUtils == null) {
            bitmapUtils = new BitmapUtils(getApplication(), getApplication().getCacheDir().toString());
        }
        return bitmapUtils;
    }

}
