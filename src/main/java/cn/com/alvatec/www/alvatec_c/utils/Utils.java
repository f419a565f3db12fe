package cn.com.alvatec.www.alvatec_c.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.alvatec.www.alvatec_c.MyApplication;
import cn.com.alvatec.www.alvatec_c.R;
import cn.com.alvatec.www.alvatec_c.global.GV;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * App-wide static helpers. They use the application context kept by MyApplication, so they work
 * only after MyApplication.onCreate has run.
 */
public class Utils {

    /**
     * One toast is reused, so a new text replaces the one on screen instead of queueing behind it.
     */
    private static Toast toast;

    /**
     * Shows the downloaded picture picName in every row of list whose image view imageId carries
     * that name as its tag. A row that has scrolled away or been reused no longer carries the tag;
     * it picks the file up when it is next bound.
     */
    public static void displayInRows(ViewGroup list, int imageId, String picName) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View iv = list.getChildAt(i).findViewById(imageId);
            if (iv != null && picName.equals(iv.getTag())) {
                MyApplication.getBitmapUtils().display((ImageView) iv, GV.APPPATH + "/" + picName);
            }
        }
    }

    // 获取全局的上下文对象
    public static Context getContext() {
        return MyApplication.getApplication();
    }

    /**
     * 弹出提示
     * Safe to call from any thread: off the main thread the toast is posted to the main handler.
     * A toast only knows two lengths, so up to 2000 ms gives the short one (about 2 s) and anything
     * longer the long one (about 3.5 s).
     */
    public static void showToast(final String text, final int duration) {
        if (android.os.Process.myTid() == MyApplication.getMainTid()) {
            showToastOnMain(text, duration);
        } else {
            MyApplication.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    showToastOnMain(text, duration);
                }
            });
        }
    }

    private static void showToastOnMain(String text, int duration) {
        int length = duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        if (toast == null) {
            toast = Toast.makeText(getContext(), text, length);
        } else {
            toast.setText(text);
            toast.setDuration(length);
        }
        toast.show();
    }

    // dp转px，四舍五入
    public static int dip2px(int dip) {
        float density = getContext().getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }

    public static String getResString(int resId) {
        return getContext().getResources().getString(resId);
    }

    /**
     * 分享
     * Opens the system share chooser with plain text. An empty text shares the app name.
     */
    public static void shareApp(Activity activity, String text) {
        String appName = activity.getString(R.string.app_name);
        if (text == null || text.length() == 0) {
            text = appName;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, appName);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, "分享到"));
    }

    /**
     * POST body for the SMS gateway (http://www.xinxinke.com/api/send): the phone, the code the
     * client generated, and the template number that picks the message text ("000000" register,
     * "111111" change password). The gateway's field names are not in the project; phone, code and
     * tpl are assumed. The body is written with DataOutputStream.writeBytes, which keeps one byte
     * per char, so it must stay ASCII (all three values are digits).
     */
    public static String getRegChnParam(String phone, String code, String tpl) {
        return "phone=" + phone + "&code=" + code + "&tpl=" + tpl;
    }

    /**
     * 流水号
     * The local time to the millisecond, yyyyMMddHHmmssSSS: exactly the 17 bytes the requests
     * reserve for it.
     */
    public static String getliuShuiHao() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        return sdf.format(new Date());
    }

    /**
     * 获取版本名，取不到时返回空串
     */
    public static String getAppVersion() {
        Context context = getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 服务是否正在运行
     * @param className the full class name of the service
     */
    public static boolean isRunningService(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                if (className.equals(info.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * MD5 of the UTF-8 bytes, as 32 lower-case hex digits.
     */
    public static String md5(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
