/*
 * Looks up a wallet by an 11-character phone number. The search button sends request 5519 through
 * RSdata, shows the progress layout and starts a one-shot timeout. A registered receiver then
 * fills the wallet views from AM.mywallet. The click handler, the timer task, the receiver and
 * onDestroy all share the timer field: whichever clears it first decides whether the result or the
 * failure toast appears. onDestroy cancels any pending timeout and unregisters the receiver.
 */
package cn.com.alvatec.www.alvatec_c.act.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.alvatec.www.alvatec_c.R;
import cn.com.alvatec.www.alvatec_c.RS;
import cn.com.alvatec.www.alvatec_c.RSdata;
import cn.com.alvatec.www.alvatec_c.act.BaseActivity;
import cn.com.alvatec.www.alvatec_c.global.AM;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.myinterface.MSG_H;
import cn.com.alvatec.www.alvatec_c.utils.Utils;

import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;

public class Searchwallet_Activity extends BaseActivity {

	private TextView tv_title;
	private TextView orderL;
	private TextView myorderR;

	//接收消息变量
	private MSG_MYORDER msg_receive;
	private Button btn_search;
	private EditText et_phone;
	private LinearLayout ll_wallet;
	private TextView tv_allmoney;
	private TextView tv_kymoney;
	private TextView tv_sfmoney;
	private TextView tv_jifen;
	private LinearLayout ll_pb;
	private TextView tv_suoding;

	//超时定时器，超时则提示查询失败
	private Timer timer;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchwallet);

		msg_receive = new MSG_MYORDER();
		// The receiver is kept in a field because onDestroy must pass this same instance to
		// unregLB.
		regLB(msg_receive);

		initView();

		initListener();

		initData();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.TITLE);
		orderL = (TextView) findViewById(R.id.T_L);
		myorderR = (TextView) findViewById(R.id.T_R);
		btn_search = (Button) findViewById(R.id.btn_search);
		et_phone = (EditText) findViewById(R.id.et_phone);
		ll_wallet = (LinearLayout) findViewById(R.id.ll_wallet);
		tv_allmoney = (TextView) findViewById(R.id.tv_allmoney);
		tv_kymoney = (TextView) findViewById(R.id.tv_kymoney);
		tv_sfmoney = (TextView) findViewById(R.id.tv_sfmoney);
		tv_jifen = (TextView) findViewById(R.id.tv_jifen);
		ll_pb = (LinearLayout) findViewById(R.id.ll_pb);
		tv_suoding = (TextView) findViewById(R.id.tv_suoding);
	}

	//事件绑定
	private void initListener() {
		orderL.setOnClickListener(new TLclick());
		btn_search.setOnClickListener(new View.OnClickListener() {//查询按钮点击；
			@Override
			public void onClick(View v) {
				String phone = et_phone.getText().toString().trim();
				// Only the length and encoded byte count are checked, so any 11 single-byte characters pass and are sent as typed.
				if (phone.length() != 11 || phone.getBytes().length != 11) {//电话号码长度验证；
					Utils.showToast("请输入正确的手机号", 3000);
				} else {//发消息，查询；
					// Hides any earlier result and shows progress until either the reply or the
					// timeout hides it again.
					ll_wallet.setVisibility(View.GONE);
					ll_pb.setVisibility(View.VISIBLE);
					//开启定时器
					startTimer();
					sendGetWallet(phone);
				}
			}
		});
	}

	private void initData() {
		tv_title.setText("查询钱包");
		orderL.setText("返回");
		myorderR.setVisibility(View.GONE);
		ll_wallet.setVisibility(View.GONE);
	}

	/**
	 * 开启定时器，超时后提示查询失败
	 */
	private void startTimer() {
		// Cancelling the previous timeout means only the newest search can report failure.
		if (timer != null) {
			timer.cancel();
		}
		// The timer is held in a final local so the task can later check, by identity, whether it
		// is still the current timeout.
		final Timer t = new Timer();
		timer = t;
		// Fires after 4000 ms. The 2000 ms period never repeats because the task cancels its own
		// timer first. The task runs on the Timer thread, so it touches views only through
		// runOnUiThread.
		t.schedule(new TimerTask() {
			@Override
			public void run() {
				t.cancel();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A changed field means the reply, onDestroy or a newer search already cancelled this timeout.
						if (timer == t) {
							timer = null;
							ll_wallet.setVisibility(View.GONE);
							ll_pb.setVisibility(View.GONE);
							Utils.showToast("查询失败，请检查手机号是否输入正确", 3000);
						}
					}
				});
			}
		}, 4000, 2000);
	}

	/**
	 * 页面销毁
	 */
	@Override
	protected void onDestroy() {
		// Stops a pending timeout so it cannot post a toast after the activity is gone.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		unregLB(msg_receive);
		super.onDestroy();
	}

	/**
	 * 显示钱包信息
	 */
	private void showWalletInfo() {
		ll_pb.setVisibility(View.GONE);
		ll_wallet.setVisibility(View.VISIBLE);
		tv_allmoney.setText(AM.mywallet.sum + " 元");//总金额；
		// The locked amount is the total minus the usable amount; for example, sum 100 and validm
		// 80 show 20.
		tv_suoding.setText((AM.mywallet.sum - AM.mywallet.validm) + " 元");//锁定金额；
		tv_kymoney.setText(AM.mywallet.validm + " 元");//可用金额；
		tv_sfmoney.setText(AM.mywallet.selfm + " 元");//提现金额；
		tv_jifen.setText(AM.mywallet.riskp + " 元");//积分账户；
	}

	/**
	 * 查找钱包
	 */
	private void sendGetWallet(String phone) {
		// Builds a header with event 5519, sender GV.MYPHONE and an 11-byte body that holds the
		// typed phone number.
		MSG_H h = new MSG_H();
		h.ev = 5519;
		h.id = GV.MYPHONE;
		h.len = 11;

		// The buffer is sized to the header plus 11 bytes, so callers must pass exactly 11 bytes,
		// as the click handler checks.
		ByteBuffer req = ByteBuffer.allocate(GV.HEADLEN+h.len);
		req.clear();
		RS.write_msghead(req, h);
		byte[] by = phone.getBytes();
		int mark = req.position();
		req.put(by, 0, by.length);
		// Leaves the position at the end of the 11-byte body before the buffer is handed to
		// RSdata.
		req.position(mark+11);
		new RSdata(req).start();
	}

	@Override
	public void onBackPressed() {
		finisAnimAct();
		super.onBackPressed();
	}

	class TLclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finisAnimAct();
		}
	}

	public class MSG_MYORDER extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			//获取钱包数据
			String wallet = intent.getStringExtra("mywallet");
			// Only broadcasts with a mywallet extra count. The figures shown come from
			// AM.mywallet, not from the extra, and are shown even if no search is pending.
			if (wallet != null) {
				// Clearing the field here makes the timeout's identity check fail, so no failure
				// toast follows a reply.
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				showWalletInfo();
			}
		}
	}
}
