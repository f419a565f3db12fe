/*
 * Lets the signed-in user look up another account by its 11-digit phone number and, when the
 * signed-in user's type is 3, edit that account and send it back. A search clears the current
 * match, shows the progress row, starts a 6-second timeout and sends a 5519 request with the
 * phone. The receiver answers a "get wallet" broadcast with a 5503 request for AM.mywallet.id, and
 * a "seacherInfo" broadcast stops the timeout and matches the phone against AM.user_map. The match
 * is held in user_t, which the chat, call, car-list and submit handlers read and the dialogs and
 * state switch change in place. Submitting packs user_t into a 416-byte 5500 request.
 */
package cn.com.alvatec.www.alvatec_c.act.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import cn.com.alvatec.www.alvatec_c.Chatmain_Activity;
import cn.com.alvatec.www.alvatec_c.R;
import cn.com.alvatec.www.alvatec_c.RS;
import cn.com.alvatec.www.alvatec_c.RSdata;
import cn.com.alvatec.www.alvatec_c.act.BaseActivity;
import cn.com.alvatec.www.alvatec_c.act.pact.Gethiscar_Activity;
import cn.com.alvatec.www.alvatec_c.global.AM;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.global.TRACE;
import cn.com.alvatec.www.alvatec_c.myinterface.MSG_H;
import cn.com.alvatec.www.alvatec_c.myinterface.USER_T;
import cn.com.alvatec.www.alvatec_c.utils.CityUtils;
import cn.com.alvatec.www.alvatec_c.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class Searchuser_Activity extends BaseActivity implements
		View.OnClickListener {

	private TextView tv_title, orderL, myorderR;
	private Button btn_search, btn_submit, btn_hiscar, btn_call, btn_chat;
	private EditText et_phone;
	private LinearLayout ll_user, ll_pb;
	private TextView per_name, per_ident, per_addr, per_shopname, per_qianyue,
			per_bird, per_sex, per_city, per_phone, per_utype, per_vip,
			per_regtime, per_metal;

	/**
	 * The user found by the last search, or null before a match and while a new search runs. It is
	 * the very object taken from AM.user_map or AM.user_t, so the edit dialogs and state switch
	 * change that shared object before anything is submitted.
	 */
	private USER_T user_t;

	private Switch sw_state;
	private RelativeLayout rl_state;
	/**
	 * Sign value at the time the user was last shown; alertUserInfo compares it with user_t.sign
	 * to detect a change from 0 to 1.
	 */
	private byte oldSign = 0;

	private MSG_MYORDER msg_receive;
	/**
	 * Trimmed phone of the current search, kept so the result broadcast can be matched against it
	 * later.
	 */
	private String tempPhone;

	/**
	 * Pending search timeout, or null when no search is waiting; a newer search replaces it, and
	 * the receiver and onDestroy cancel it.
	 */
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchuser);

		// Registered before the views are set up and unregistered in onDestroy, so replies are
		// only handled while this screen exists.
		msg_receive = new MSG_MYORDER();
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

		ll_user = (LinearLayout) findViewById(R.id.ll_user);
		ll_pb = (LinearLayout) findViewById(R.id.ll_pb);

		per_name = (TextView) findViewById(R.id.per_name);
		per_ident = (TextView) findViewById(R.id.per_ident);
		per_addr = (TextView) findViewById(R.id.per_addr);
		per_shopname = (TextView) findViewById(R.id.per_shopname);
		per_qianyue = (TextView) findViewById(R.id.per_qianyue);
		per_bird = (TextView) findViewById(R.id.per_bird);
		per_sex = (TextView) findViewById(R.id.per_sex);
		per_city = (TextView) findViewById(R.id.per_city);
		per_phone = (TextView) findViewById(R.id.per_phone);
		per_utype = (TextView) findViewById(R.id.per_utype);
		per_vip = (TextView) findViewById(R.id.per_vip);
		per_regtime = (TextView) findViewById(R.id.per_regtime);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		per_metal = (TextView) findViewById(R.id.per_metal);

		btn_hiscar = (Button) findViewById(R.id.btn_hiscar);

		rl_state = (RelativeLayout) findViewById(R.id.rl_state);
		sw_state = (Switch) findViewById(R.id.sw_state);
		btn_call = (Button) findViewById(R.id.btn_call);
		btn_chat = (Button) findViewById(R.id.btn_chat);
	}

	private void initListener() {

		btn_submit.setOnClickListener(this);

		orderL.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		orderL.setOnClickListener(this);
		btn_hiscar.setOnClickListener(this);
		btn_call.setOnClickListener(this);
		btn_chat.setOnClickListener(this);

	}

	private void initData() {
		tv_title.setText("查询用户");
		orderL.setText("返回");
		myorderR.setVisibility(View.GONE);
		ll_user.setVisibility(View.GONE);

		// Only when the signed-in user's type is 3 do the type, sign and medal rows become
		// clickable (shown in blue) and the state switch write to user_t; for everyone else they
		// stay read-only.
		if (AM.user_t.utype == 3) {
			per_utype.setOnClickListener(this);
			per_qianyue.setOnClickListener(this);
			per_metal.setOnClickListener(this);

			per_utype.setTextColor(getResources().getColor(R.color.colorBlue));
			per_qianyue.setTextColor(getResources().getColor(R.color.colorBlue));
			per_metal.setTextColor(getResources().getColor(R.color.colorBlue));

			sw_state.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Any change of the check, including the one caused by setChecked in
					// showUserInfo, stores valid as exactly 0 or 1.
					if (isChecked)
						user_t.valid = 1;
					else
						user_t.valid = 0;
				}
			});
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search:
			searchUser();
			break;

		case R.id.btn_chat:
			// user_t is null before a match, so chat, call and car-list clicks do nothing until a
			// search succeeds.
			if (user_t != null) {
				// The chat peer is passed through GV.CHATYOUID rather than through an intent
				// extra, so it is set before the chat screen starts.
				GV.CHATYOUID = user_t.id;
				startAnimAct(Chatmain_Activity.class, false);
			}
			break;

		case R.id.btn_call:
			if (user_t != null) {
				this.requestCallPhonePermission(user_t.realPhone);
			}
			break;

		case R.id.btn_submit:
			alertUserInfo();
			break;

		case R.id.per_utype:
			selectType();
			break;

		case R.id.per_qianyue:
			selectSign();
			break;

		case R.id.per_metal:
			selectMetal();
			break;

		case R.id.btn_hiscar:
			if (user_t != null) {
				// Only type-0 users get the car list; the user's id goes into the "hisId" extra.
				if (user_t.utype == 0) {
					startAnimAct(Gethiscar_Activity.class, false, "hisId",
							user_t.id);
				} else {
					Utils.showToast("查询用户为非卖家，没有车源", 3000);
				}
			}
			break;

		case R.id.T_L:
			finisAnimAct();
			break;

		default:
			break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
		case 8: {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				// user_t is read again when the answer arrives, so the number dialed is that of
				// whoever is shown at that moment.
				callPhone(user_t.realPhone);
			} else {
				Utils.showToast("权限被拒绝", 5000);
			}
			return;
		}
		}
	}

	private void selectMetal() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择勋章类型");
		final String[] items = { "普通用户", "金牌用户", "银牌用户", "铜牌用户", "铁牌用户" };
		final int[] index = { 0, 1, 2, 3, 4 };

		// The medal byte indexes the five labels directly, so it must be 0 to 4 or this lookup
		// throws.
		int defaultSelect = index[user_t.metal];

		builder.setSingleChoiceItems(items, defaultSelect,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Picking an item changes user_t.metal and the label at once; the OK
						// button only closes the dialog, and nothing is sent until Submit.
						user_t.metal = (byte) index[which];

						per_metal.setText(items[which]);

					}
				});

		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.show();

	}

	private void selectSign() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择签约类型");
		final String[] items = { "未签约", "签约" };
		final int[] index = { 0, 1 };

		// sign must be 0 or 1 for this lookup.
		int defaultSelect = index[user_t.sign];

		builder.setSingleChoiceItems(items, defaultSelect,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						user_t.sign = (byte) index[which];
						per_qianyue.setText(items[which]);

					}
				});

		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.show();
	}

	private void selectType() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择用户性质");
		final String[] items = { "卖家", "买家", "客服", "财务", "系统" };
		// index maps a list position to the stored type and, because it only swaps 3 and 4, also
		// maps a stored type back to its position: type 3 gives index[3]=4, the 系统 item, and
		// picking 财务 (position 3) stores index[3]=4.
		final int[] index = { 0, 1, 2, 4, 3 };
		int defaultSelect = index[user_t.utype];

		builder.setSingleChoiceItems(items, defaultSelect,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						user_t.utype = (byte) index[which];
						TRACE.S(2, "用户性质："
								+ (int) user_t.utype);
						per_utype.setText(items[which]);

					}
				});

		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.show();

	}

	/**
	 * 搜索用户
	 */
	private void searchUser() {
		// Cleared first so a stale match cannot be called, edited or submitted while the new
		// search is pending.
		user_t = null;
		String phone = et_phone.getText().toString().trim();

		// Only the length of the trimmed text is checked: " 13800000000 " trims to 11 characters
		// and is accepted, while a 10-digit entry is rejected without sending any request.
		if (phone.length() != 11) {
			Utils.showToast("请输入正确的手机号", 3000);
		} else {
			ll_pb.setVisibility(View.VISIBLE);
			ll_user.setVisibility(View.GONE);
			btn_submit.setVisibility(View.GONE);
			rl_state.setVisibility(View.GONE);
			startTimer();
			tempPhone = phone;
			sendGetWallet(tempPhone);
		}
	}

	private void startTimer() {

		if (timer != null) {
			timer.cancel();
		}
		final Timer t = new Timer();
		timer = t;
		// First fires 6000 ms after the search, then every 2000 ms until it is cancelled.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A task already posted to the UI thread can still run after its timer was
						// cancelled or replaced; comparing it with the current timer keeps an
						// older search's timeout from hiding a newer result.
						if (timer == t) {
							ll_user.setVisibility(View.GONE);
							ll_pb.setVisibility(View.GONE);
							Utils.showToast("查询失败，请检查手机号是否输入正确", 3000);
							// Cancelling on the first firing makes the failure toast appear once
							// instead of every 2 seconds.
							t.cancel();
							timer = null;
						}
					}
				});
			}
		}, 6000, 2000);

	}

	/**
	 * 匹配相关用户
	 */
	private void handleSearchResult() {
		// Searching for one's own phone uses AM.user_t directly instead of scanning the map.
		if (!GV.MYPHONE.equals(tempPhone)) {
			Set<Map.Entry<String, USER_T>> set = AM.user_map.entrySet();
			for (Map.Entry<String, USER_T> e : set) {
				// user_t holds each candidate in turn. A match breaks the loop with it kept,
				// otherwise it is reset, so no match leaves null; with duplicate phones, the first
				// one in map iteration order wins.
				user_t = e.getValue();
				if (user_t.phone.equals(tempPhone))
					break;
				user_t = null;
			}
		} else {
			Utils.showToast("查询用户为本人", 3000);
			user_t = AM.user_t;
		}

		if (user_t == null) {
			Utils.showToast("不存在该用户", 3000);
		} else {
			showUserInfo(user_t);
		}
	}

	private void showUserInfo(USER_T userInfo) {

		// Captured before any edit so alertUserInfo can tell whether sign was switched on.
		oldSign = userInfo.sign;

		per_ident.setText(userInfo.iden != null ? userInfo.iden : "未填");
		per_phone.setText(userInfo.phone);
		per_name.setText(userInfo.name != null ? userInfo.name : "未填");
		// Any sex value other than 1 shows 女士.
		per_sex.setText(userInfo.sex == 1 ? "先生" : "女士");
		per_addr.setText(userInfo.addr != null ? userInfo.addr : "未填");
		per_bird.setText(userInfo.bird != null ? userInfo.bird : "未填");
		per_utype.setText(userInfo.getUserTypeDes());
		per_shopname.setText(userInfo.shopname);
		per_vip.setText(1 == userInfo.vip ? "尊贵的VIP客户" : "否");
		per_regtime.setText(userInfo.regtime);
		per_qianyue.setText(userInfo.sign == 1 ? "是" : "否");
		// For a type-3 viewer this can fire the switch listener, which rewrites user_t.valid as 0
		// or 1.
		sw_state.setChecked(userInfo.valid == 0 ? false : true);

		per_city.setText(CityUtils.getCityAreaNameForCityId(userInfo.cityid,
				"待选"));
		per_metal.setText(userInfo.getMetalDes());

		ll_pb.setVisibility(View.GONE);
		ll_user.setVisibility(View.VISIBLE);

		// Submit and the state row are shown only to a type-3 viewer, matching the editing rights
		// set in initData.
		if (AM.user_t.utype == 3) {
			btn_submit.setVisibility(View.VISIBLE);
			rl_state.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 根据keyid来获取用户信息
	 */
	private void sendGetMyInfo(String id) {
		MSG_H h = new MSG_H();
		h.ev = 5503;
		h.id = GV.MYPHONE;
		// The body is one 15-byte slot for id, and the buffer is sized from h.len, so id must
		// encode to at most 15 bytes. A shorter id leaves trailing zeros from the zero-filled
		// buffer, and the position moves to the slot end whatever the id length.
		h.len = 15;

		ByteBuffer req = ByteBuffer.allocate(h.len + GV.HEADLEN);
		req.clear();
		RS.write_msghead(req, h);

		byte[] by = id.getBytes();
		int mark = req.position();
		req.put(by, 0, by.length);
		req.position(mark + 15);

		new RSdata(req).start();
	}

	/**
	 * 根据手机号来获取钱包信息
	 */
	private void sendGetWallet(String phone) {
		MSG_H h = new MSG_H();
		h.ev = 5519;
		h.id = GV.MYPHONE;
		// Same single-slot layout with 11 bytes; searchUser has already required 11 characters,
		// and an 11-digit number encodes to exactly 11 bytes.
		h.len = 11;

		ByteBuffer req = ByteBuffer.allocate(h.len + GV.HEADLEN);
		req.clear();
		RS.write_msghead(req, h);

		byte[] by = phone.getBytes();
		int mark = req.position();
		req.put(by, 0, by.length);
		req.position(mark + 11);

		new RSdata(req).start();
	}

	private void alertUserInfo() {
		if (user_t != null) {
			// 待选 is the fallback text that showUserInfo passes to CityUtils; while it is shown, an
			// empty city id is sent instead of user_t.cityid.
			if (per_city.getText().toString().equals("待选")) {
				user_t.cityid = "";
			}

			MSG_H h = new MSG_H();
			h.ev = 5500;
			h.id = GV.MYPHONE;
			h.len = 416;

			ByteBuffer req = ByteBuffer.allocate(h.len + GV.HEADLEN);
			req.clear();
			// The body is a fixed-layout record of 416 bytes, matching h.len:
			// 11+12+18+10+7+15+6+20+50+6+100+30+10+20+100+1. Each field is written at its start
			// and the position then jumps to start+width, so shorter values are left zero-padded.
			// Every value must fit its width. An unset ID, birthday, name or address is sent empty;
			// the other strings used here must be non-null.
			RS.write_msghead(req, h);

			// 11
			byte[] by = user_t.phone.getBytes();
			int mark = req.position();
			req.put(by, 0, by.length);
			req.position(mark + 11);

			// 12
			by = user_t.tel.getBytes();
			mark = req.position();
			req.put(by, 0, by.length);
			req.position(mark + 12);

			// 18
			by = (user_t.iden != null ? user_t.iden : "").getBytes();
			mark = req.position();
			req.put(by, 0, by.length);
			req.position(mark + 18);

			// 10
			by = (user_t.bird != null ? user_t.bird : "").getBytes();
			mark = req.position();
			req.put(by, 0, by.length);
			req.position(mark + 10);

			// 7
			req.put(user_t.sex);
			req.put(user_t.utype);
			req.put(user_t.vip);
			req.put(user_t.sign);
			req.put(user_t.picidx);
			req.put(user_t.state);
			req.put(user_t.valid);
			// 15
			by = user_t.id.getBytes();
			mark = req.position();
			req.put(by, 0, by.length);
			req.position(mark + 15);

			TRACE.S(2, user_t.id);

			// 6
			by = user_t.pass.getBytes();
			mark = req.position();
			req.put(by, 0, by.length);
			req.position(mark + 6);

			// 20
			try {
				by = (user_t.name != null ? user_t.name : "").getBytes("GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Name, shop name, address and intro are GBK-encoded at two bytes per Chinese
			// character, so this 20-byte slot holds 10 such characters.
			mark = req.position();
			req.put(by, 0, by.length);
			req.position(mark + 20);

			// 50
			try {
				by = user_t.shopname.getBytes("GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			mark = req.position();
			req.put(by, 0, by.length);
			req.position(mark + 50);

			// 6
			by = user_t.cityid.getBytes();
			mark = req.position();
			req.put(by, 0, by.length);
			req.position(mark + 6);

			// 100
			try {
				by = (user_t.addr != null ? user_t.addr : "").getBytes("GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			mark = req.position();
			req.put(by, 0, by.length);
			req.position(mark + 100);

			// 30
			by = user_t.headPicName.getBytes();
			mark = req.position();
			req.put(by, 0, by.length);
			req.position(mark + 30);

			// 10
			by = user_t.regtime.getBytes();
			mark = req.position();
			req.put(by, 0, by.length);
			req.position(mark + 10);

			// 20
			by = "192.168.0.1".getBytes();
			mark = req.position();
			req.put(by, 1, by.length - 1);
			req.position(mark + 20);

			// 100
			if (oldSign == 0 && user_t.sign == 1) {
				try {
					by = "价格到位、诚信经营，欢迎私信、来电洽谈、请猛戳车源在挖车下定".getBytes("GBK");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				try {
					by = user_t.intro.getBytes("GBK");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			mark = req.position();
			req.put(by, 0, by.length);
			req.position(mark + 100);

			req.put(user_t.metal);

			new RSdata(req).start();

		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling here keeps a pending timeout from showing its toast after the screen is gone.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		unregLB(msg_receive);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		finisAnimAct();
		super.onBackPressed();
	}

	/**
	 * Each extra is checked on its own, so one broadcast may trigger more than one branch.
	 */
	public class MSG_MYORDER extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean myInfo = intent.getBooleanExtra("seacherInfo", false);
			// A result stops the timeout before matching, so the failure toast cannot follow a
			// found user.
			if (myInfo) {
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				handleSearchResult();
			}

			String mywallet = intent.getStringExtra("mywallet");
			if (mywallet != null && mywallet.equals("get wallet")) {
				// GV.WHO is reset to 0 before the 5503 request for AM.mywallet.id is sent.
				GV.WHO = 0;
				sendGetMyInfo(AM.mywallet.id);
			}

			String m = intent.getStringExtra("modifyinfo");
			// Any non-null modifyinfo value is taken as success of a submit.
			if (m != null) {
				Utils.showToast("修改用户信息成功", 3000);
			}
		}
	}

}
