/*
 * Shows a congratulation screen with an animated GIF and a message taken from the
 * "congratulateMsg" Intent extra. It closes with one pair of exit animations in three cases: on a
 * tap on the root layout, on back, or when a message posted 8000 ms after creation reaches
 * UpdateUIHandler. onDestroy drops that pending message.
 */
package cn.com.alvatec.www.alvatec_c;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.alvatec.www.alvatec_c.act.BaseActivity;
import cn.com.alvatec.www.alvatec_c.ui.GifView;

import java.lang.ref.WeakReference;

public class CongratulateActivity extends BaseActivity {

    private GifView gifView;
    private TextView tv;
    private RelativeLayout rl_root;
    private UpdateUIHandler uiHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_congratulate);

        // Touches outside the window do not finish the activity. Only a tap on rl_root, back, or
        // the timer closes it.
        setFinishOnTouchOutside(false);

        gifView = (GifView) findViewById(R.id.gifView);
        tv = (TextView) findViewById(R.id.tv);
        rl_root = (RelativeLayout) findViewById(R.id.rl_root);

        gifView.setMovieResource(R.mipmap.congratulate);
        String congratulateMsg = getIntent().getStringExtra("congratulateMsg");
        tv.setText(congratulateMsg);

        uiHandler = new UpdateUIHandler(this);
        // Schedules the automatic close 8000 ms after creation.
        uiHandler.sendEmptyMessageDelayed(0, 8000);

        rl_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finisActYouAnim(R.anim.chou_finish_top_in, R.anim.chou_finish_top_out);
            }
        });
    }

    @Override
    public void onBackPressed() {
        finisActYouAnim(R.anim.chou_finish_top_in, R.anim.chou_finish_top_out);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Drops the pending close message, so handleMessage cannot run against an activity that is
        // already destroyed.
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
        super.onDestroy();
    }

    /**
     * Static, and holds the activity only through a WeakReference, so a queued message does not
     * keep a finished activity alive.
     */
    private static class UpdateUIHandler extends Handler {

        private WeakReference<CongratulateActivity> mActivity;

        UpdateUIHandler(CongratulateActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CongratulateActivity activity = mActivity.get();
            if (activity != null) {
                // Clears any other queued messages so the close runs only once.
                removeCallbacksAndMessages(null);
                activity.finisActYouAnim(R.anim.chou_finish_top_in, R.anim.chou_finish_top_out);
            }
        }
    }
}
