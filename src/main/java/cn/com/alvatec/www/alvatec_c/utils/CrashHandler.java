/*
 * getInstance hands out the single instance, and init stores the application context and installs
 * that instance as the default handler for every thread. init keeps the handler that was the
 * default before, so uncaughtException can pass each crash on after logging it. init must run
 * before any uncaught exception arrives, because saveCrashInfo needs the stored context.
 */
package cn.com.alvatec.www.alvatec_c.utils;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 全局异常捕获
 * Appends the stack trace of an uncaught exception to crash.log in the app's files dir, then hands
 * the exception to the handler that was installed before, so the process still ends as usual.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler instance;
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        // Read before the swap; reading it afterwards would return this object, and
        // uncaughtException would call itself.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        saveCrashInfo(thread, ex);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            // With no earlier handler, the process is ended here, so the crashed thread does not
            // carry on.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    private void saveCrashInfo(Thread thread, Throwable ex) {
        PrintWriter pw = null;
        try {
            File file = new File(context.getFilesDir(), "crash.log");
            // The true flag appends, so each crash adds a timestamp with the thread name, then the
            // trace, then a blank line.
            pw = new PrintWriter(new FileWriter(file, true));
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            pw.println(sdf.format(new Date()) + " " + thread.getName());
            ex.printStackTrace(pw);
            pw.println();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (pw != null) {
                pw.close();
            }
        }
    }
}
