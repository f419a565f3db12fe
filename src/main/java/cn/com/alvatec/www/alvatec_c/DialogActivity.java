/*
 * Shows a modal notice chosen by the "event" Intent extra. Three of the events send the user to
 * Login_Activity2 when the button is tapped, passing the key and value "finishOther". The
 * system-message event shows the "systemMessage" extra and only closes itself. On opening, it
 * cancels all notifications if MyApplication.notifyManager exists. Back is ignored and outside
 * touches are disabled, so the button is the only way out.
 */
package cn.com.alvatec.www.alvatec_c;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.alvatec.www.alvatec_c.act.BaseActivity;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.utils.SpUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DialogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);

        setFinishOnTouchOutside(false);

        TextView tv_positiveButton = (TextView) findViewById(R.id.positiveButton);
        TextView tv_title = (TextView) findViewById(R.id.title);
        TextView tv_msg = (TextView) findViewById(R.id.message);

        // Removes all shown notifications once the notice is open.
        if(MyApplication.notifyManager!=null) {
            MyApplication.notifyManager.cancelAll();
        }

        String event = getIntent().getStringExtra("event");

        if (event != null) {

            // Set for every forced-logout event; a system message keeps the session. Any other
            // event string keeps the layout's default text and leaves the button without a listener.
            if (!event.equals("系统信息")) GV.qiangZhiLogout = true;

            if (event.equals("其他终端登录")) {
                Date date = new Date();
                // Formats the current time in the device's default time zone. For example, March 5
                // at 14:07 becomes "03-05 14:07".
                DateFormat format = new SimpleDateFormat("MM-dd HH:mm");
                String time = format.format(date);
                tv_title.setText("下线通知");
                tv_msg.setText("您的账号于" + time + "在其他终端登录，若非本人操作，您的密码可能已经泄漏，请及时修改密码");

                tv_positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the login screen with "finishOther" passed as the key and the
                        // value. The same call is used for each event that leads back to login.
                        startAnimAct(Login_Activity2.class, true, new String[]{"finishOther"}, new String[]{"finishOther"});
                    }
                });

            } else if (event.equals("服务器重启")) {
                tv_title.setText("重要通知");
                tv_msg.setText("服务器即将重启升级，请5分钟后再登录使用，带来不便敬请谅解！");

                tv_positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startAnimAct(Login_Activity2.class, true, new String[]{"finishOther"}, new String[]{"finishOther"});
                    }
                });

            } else if (event.equals("登录失效")) {
                tv_title.setText("提示");
                tv_msg.setText("登录状态失效，可能有新版本等待您更新，请重新登录");

                // Overwrites the stored "userInfoJson" entry as soon as the notice is shown,
                // before the user taps the button.
                SpUtils.setString("userInfoJson", "");
                tv_positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startAnimAct(Login_Activity2.class, true, new String[]{"finishOther"}, new String[]{"finishOther"});
                    }
                });

            } else if (event.equals("系统信息")) {
                // The message body comes from the "systemMessage" extra. If it is absent, the
                // message view is set to null text.
                String systemMessage = getIntent().getStringExtra("systemMessage");
                tv_title.setText("系统信息");
                tv_msg.setText(systemMessage);

                tv_positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finisAnimAct();
                    }
                });
            }
        }
    }

    /**
     * Left empty so the back key cannot dismiss the notice. The user has to tap the button.
     */
    @Override
    public void onBackPressed() {
    }
}
