/*
 * Shows the sharing screen with the app version and a QR image, and opens an "about us" dialog on
 * request. The image and the HTML page are asked for through HandlerEvent.getpicturereq, and a
 * local broadcast receiver shows each file from GV.APPPATH once its name arrives in the "picture"
 * extra.
 */
package cn.com.alvatec.www.alvatec_c;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.alvatec.www.alvatec_c.act.BaseActivity;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.utils.Utils;

/**
 * 活动：关于
 */
public class Recommend_Activity extends BaseActivity {

	private TextView tv_right;
	private TextView tv_left;
	private TextView tv_title;
	private ImageView iv_erweima;
	private TextView tv_aboutus;
	private Context now;
	private TextView tv_version;
	private WebView wv;
	private Button btn_share;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend);
		now = this;
		msg_receive = new MSG_RECOMMEND();
		// The receiver is registered before initData asks for the image, so the reply broadcast
		// has a handler.
		regLB(msg_receive);
		initView();
		initListener();
		initData();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.TITLE);
		tv_left = (TextView) findViewById(R.id.T_L);
		tv_right = (TextView) findViewById(R.id.T_R);

		iv_erweima = (ImageView) findViewById(R.id.iv_erweima);
		tv_aboutus = (TextView) findViewById(R.id.aboutus);
		tv_version = (TextView) findViewById(R.id.tv_version);
		btn_share = (Button) findViewById(R.id.btn_share);
	}

	private void initListener() {
		tv_aboutus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAboutusDialog();
			}
		});

		btn_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.shareApp(Recommend_Activity.this, "");
			}
		});

		tv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the screen with the base class's exit animation.
				finisAnimAct();

			}
		});
	}

	private void initData() {
		tv_title.setText("合作共享");
		tv_left.setText("返回");
		tv_right.setVisibility(View.GONE);
		tv_version.setText(getString(R.string.app_name) + " V"
				+ Utils.getAppVersion());

		String erpicName = "er.png";
		// Only sends the request; the image is shown later by MSG_RECOMMEND.
		HandlerEvent.getpicturereq(erpicName);

	}

	/**
	 * 显示关于我们的弹出框
	 */
	private void showAboutusDialog() {
		String htmlName = "aus.html";
		// The page is requested each time the dialog opens; wv is set below and is the view the
		// receiver fills.
		HandlerEvent.getpicturereq(htmlName);

		LinearLayout aboutView = (LinearLayout) getLayoutInflater().inflate(
				R.layout.comm_dia_webview, null);
		((TextView) aboutView.findViewById(R.id.tv_title)).setText("关于我们");
		wv = (WebView) aboutView.findViewById(R.id.wv);
		AlertDialog.Builder builder = new AlertDialog.Builder(now);
		builder.setView(aboutView).setPositiveButton("确定", null).show();
	}

	private MSG_RECOMMEND msg_receive;

	public class MSG_RECOMMEND extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String fileName = intent.getStringExtra("picture");
			if (fileName != null && !fileName.equals("")) {
				// Each file name has its own target view; any other name is ignored.
				if (fileName.equals("aus.html")) {
					// wv stays null until the dialog has been opened once, so the page is not
					// loaded before that.
					if (wv != null) {
						wv.loadUrl("file://" + GV.APPPATH + "/" + fileName);
					}
				} else if (fileName.equals("er.png")) {
					MyApplication.getBitmapUtils()
							.display(iv_erweima, GV.APPPATH + "/" + fileName);
				}
			}
		}

	}

	@Override
	public void onBackPressed() {
		/* 按返回键时调起此方法 */
		finisAnimAct();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Pairs with regLB in onCreate so the receiver does not outlive the activity.
		unregLB(msg_receive);
		super.onDestroy();
	}
}
