/*
 * Runs the login screen. The user types a phone number and password, or picks an account saved
 * through AlvatecDAO. login() checks the input, disables the button, sets a 6-second fallback
 * through handler and sends the request with CommRequest. Results come back as broadcasts to
 * MyBroadcastReceiver, which is registered in onCreate and unregistered in onDestroy. Keyboard
 * show and hide events slide the form up and down. On a successful login, the auto-login choice is
 * stored, MainActivity is opened and the credentials are re-saved on a background pool.
 */
package cn.com.alvatec.www.alvatec_c;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.alvatec.www.alvatec_c.act.BaseActivity;
import cn.com.alvatec.www.alvatec_c.dao.AlvatecDAO;
import cn.com.alvatec.www.alvatec_c.domain.SaveUserInfo;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.global.INIT;
import cn.com.alvatec.www.alvatec_c.global.TRACE;
import cn.com.alvatec.www.alvatec_c.manager.AppManager;
import cn.com.alvatec.www.alvatec_c.manager.ThreadManager;
import cn.com.alvatec.www.alvatec_c.utils.AndroidBug5497Workaround;
import cn.com.alvatec.www.alvatec_c.utils.CommRequest;
import cn.com.alvatec.www.alvatec_c.utils.SpUtils;
import cn.com.alvatec.www.alvatec_c.utils.Utils;

import java.util.List;

public class Login_Activity2 extends BaseActivity implements View.OnClickListener{
	private EditText etphone;
	private EditText etpass;
	private TextView tv_left;
	private TextView tv_right;
	private TextView tv_forgot;
	private ImageView login_logo;
	private Button btn_login;
	private TextView tv_reg;
	private ImageView iv_jianTou;
	private MyBroadcastReceiver receiver;
	private List<SaveUserInfo> allUserList;
	private PopupWindow popu;
	/**
	 * Any message that arrives here puts the login button back to its idle state. login() uses
	 * this as a timeout. The Runnables posted from onClick run directly and do not pass through
	 * handleMessage.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			btn_login.setEnabled(true);
			btn_login.setText("登 录");
		}
	};
	private RelativeLayout rl_connFail;
	/**
	 * Set in onStop and cleared in onStart, so the update dialog in the receiver is only shown
	 * while the screen is started.
	 */
	private boolean isOnStop=false;
	private CheckBox cb_autoLogin;
	/**
	 * Holds the last keyboard state that was reported. startImgAnim animates only when this
	 * changes, and onClick reads it to decide whether to wait for the keyboard to close.
	 */
	private boolean KeyBoardStateIsShow=false;
	private LinearLayout ll_box;
	/**
	 * 400 ms is both the length of the keyboard animation and the delay before opening the
	 * register or password screens, so the form finishes sliding back first.
	 */
	private final int ANIM_TIME=400;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_login2);
		receiver = new MyBroadcastReceiver();
		regLB(receiver);
		initView();
		initListener();
		initData();
	}
	
	private void initView(){
		TextView tv=(TextView) findViewById(R.id.TITLE);
		tv.setText("登录");
		rl_connFail = (RelativeLayout) findViewById(R.id.rl_connFail);
		etphone = (EditText) findViewById(R.id.phone);
		etpass = (EditText) findViewById(R.id.password);
		tv_left = (TextView) findViewById(R.id.T_L);
		tv_left.setVisibility(View.GONE);
		tv_right = (TextView) findViewById(R.id.T_R);
		tv_right.setVisibility(View.GONE);
		tv_forgot = (TextView) findViewById(R.id.forgot);
		login_logo = (ImageView) findViewById(R.id.login_logo);
		btn_login = (Button) findViewById(R.id.btn_login);
		tv_reg = (TextView) findViewById(R.id.tv_reg);
		iv_jianTou = (ImageView) findViewById(R.id.iv_jianTou);
		cb_autoLogin = (CheckBox) findViewById(R.id.cb_autoLogin);
		RelativeLayout rl_hRoot=(RelativeLayout) findViewById(R.id.h);
		rl_hRoot.setVisibility(View.GONE);
		ll_box = (LinearLayout) findViewById(R.id.ll_box);
	}
	
	
	private void initListener(){
		tv_forgot.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		tv_reg.setOnClickListener(this);
		iv_jianTou.setOnClickListener(this);
		etphone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//手机号被清空时，同时清空密码框
				if(etphone.getText().length()==0){
					etpass.setText("");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		AndroidBug5497Workaround.assistActivity(Login_Activity2.this,
				new AndroidBug5497Workaround.KeyboardChange() {
					
					@Override
					public void keyboardShow() {
						startImgAnim(true);
					}
					
					@Override
					public void keyboardHide() {
						startImgAnim(false);
					}
				});
	}
	
	private void startImgAnim(boolean isShow) {
		// Only acts on a real change. A second keyboardShow call in a row finds isShow equal to
		// the stored state and does nothing, so the animation never replays from a wrong starting
		// point.
		if(isShow!=KeyBoardStateIsShow){
			KeyBoardStateIsShow=isShow;
			ObjectAnimator ox=null;
			ObjectAnimator oy=null;
			ObjectAnimator ot=null;
			if(isShow){
				ox=ObjectAnimator.ofFloat(login_logo, "scaleX", 1,0);
				oy=ObjectAnimator.ofFloat(login_logo, "scaleY", 1,0);
				// With the keyboard up, the logo shrinks to scale 0 while the box rises 130dp. The
				// else branch runs exactly the reverse.
				ot=ObjectAnimator.ofFloat(ll_box, "translationY", 0,-Utils.dip2px(130));
			}else{
				ox=ObjectAnimator.ofFloat(login_logo, "scaleX", 0,1);
				oy=ObjectAnimator.ofFloat(login_logo, "scaleY", 0,1);
				ot=ObjectAnimator.ofFloat(ll_box, "translationY", -Utils.dip2px(130),0);
			}
			//3个动画放在一个动画集合里，使其在指定时间内同时动画
			AnimatorSet set = new AnimatorSet();
			set.setDuration(ANIM_TIME);
			set.playTogether(ox,oy,ot);
			set.start();
		}
	}
	
	private void initData(){
		//初始化checkbox为上一次用户定义的状态
		cb_autoLogin.setChecked(SpUtils.getBoolean("isAutoLogin", true));
		AlvatecDAO dao = new AlvatecDAO(this);
		allUserList = dao.findAllUser();
		// The dropdown arrow is visible only when at least one saved account exists.
		if(allUserList!=null&&allUserList.size()>0){
			iv_jianTou.setVisibility(View.VISIBLE);
		}else{
			iv_jianTou.setVisibility(View.GONE);
		}
		if(allUserList!=null&&allUserList.size()>0){
			// The first entry from findAllUser fills both fields. The intent extras below may
			// overwrite them.
			etphone.setText(allUserList.get(0).phone);
			etpass.setText(allUserList.get(0).password);
		}
		String finishOther = getIntent().getStringExtra("finishOther");
		// With the "finishOther" extra, other activities are closed through AppManager and the
		// data is reset. Otherwise, an "autoWrite" extra of any value fills the fields from
		// GV.MYPHONE and GV.MYPASS.
		if(finishOther!=null&&finishOther.equals("finishOther")){
			AppManager.getAppManager().noFinishBossAndLogin();
			INIT.InitMyData();
		}else{
			String autoWrite = getIntent().getStringExtra("autoWrite");
			if(autoWrite!=null){
				etphone.setText(GV.MYPHONE);
				etpass.setText(GV.MYPASS);
			}
		}
	}
	@Override
	protected void onStart() {
		isOnStop=false;
		super.onStart();
	}
	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		switch (v.getId()) {
		case R.id.iv_jianTou:
			// When the keyboard is open, it is hidden and the popup waits 500 ms. That is longer
			// than the 400 ms slide-back, so the popup anchors to the phone field in its final
			// position.
			if(KeyBoardStateIsShow){
				imm.hideSoftInputFromWindow(etpass.getWindowToken(), 0);
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						showUserPopu();
					}
				}, 500);
			}else{
				showUserPopu();
			}
			break;
		case R.id.tv_reg:
			if(KeyBoardStateIsShow){
				imm.hideSoftInputFromWindow(etpass.getWindowToken(), 0);
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						startAnimAct(Regist_Activity2.class, false);
					}
				}, ANIM_TIME);
			}else{
				startAnimAct(Regist_Activity2.class, false);
			}
			break;
		case R.id.btn_login:
			// The keyboard is hidden before every login attempt, whether or not the input passes
			// validation.
			imm.hideSoftInputFromWindow(etpass.getWindowToken(), 0);
			login();
			break;
		case R.id.forgot:
			if(KeyBoardStateIsShow){
				imm.hideSoftInputFromWindow(etpass.getWindowToken(), 0);
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						startAnimAct(Chnpass_Activity2.class, false);
					}
				}, ANIM_TIME);
			}else{
				startAnimAct(Chnpass_Activity2.class, false);
			}
			break;
		default:
			break;
		}
	}
	
	private void showUserPopu(){
		// Nothing is shown when there are no saved accounts.
		if(allUserList==null||allUserList.size()==0){
			return;
		}
		// A new popup and list are built each time unless one is already on screen, so deletions
		// made earlier show up on the next opening.
		if(popu==null||popu.isShowing()==false){
			View view = View.inflate(this, R.layout.login_userpopu, null);
			ListView lv=(ListView) view.findViewById(R.id.lv);
			PopuLvAdapter adapter = new PopuLvAdapter();
			//计算listview的高度，然后再设置popu的高度
			//popu默认不是wrap_content，listview才是，所以可以再测量时使listview返回正确高度
			//但是否显示滚动条是popu自己的事儿，超过高度，强行截掉，不给滚，所以我们要手动算出高度给popu
			int totalHeight=0;
			lv.setAdapter(adapter);
			// Each row is measured with an unspecified size and the heights are added up. For
			// example, three 48px rows give 144. The total is capped at 200dp, because the popup
			// clips rather than scrolls past its own height.
			for(int i=0; i<adapter.getCount(); i++){
				View item = adapter.getView(i, null, lv);
				if(item != null){
					item.measure(0, 0);
					totalHeight+=item.getMeasuredHeight();
				}
			}
			popu = new PopupWindow();
			// Matches the phone field's width. showAsDropDown places the popup right under that
			// field.
			popu.setWidth(etphone.getWidth());
			popu.setHeight(totalHeight>Utils.dip2px(200)?Utils.dip2px(200):totalHeight);
			
			
			popu.setContentView(view);
			//背面drawable必须设，否则不响应点击外部事件
			popu.setBackgroundDrawable(new BitmapDrawable());
			popu.setAnimationStyle(-1);
			//获得焦点
			popu.setFocusable(true);
			//点击外面消失
			popu.setOutsideTouchable(true);
			//设置关于输入法模式
			popu.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			popu.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			popu.showAsDropDown(etphone, 0, 0);
		}
	}
	private void login() {
		GV.MYPHONE=etphone.getText().toString().trim();
		GV.MYPASS=etpass.getText().toString().trim();
		// Only the lengths are checked, after trimming: exactly 11 characters for the phone and 6
		// for the password. "13800000000" with "123456" passes; a 5-character password shows the
		// format dialog.
		if(11!=GV.MYPHONE.length()||6!=GV.MYPASS.length()){
			showSimpeDialog("格式错误", "您的输入有误，请正确输入手机号码和6位数字密码");
		}else{
			btn_login.setText("正在登陆...");
			btn_login.setEnabled(false);
			// If no broadcast restores the button within 6000 ms, handler does. This message is
			// not removed when a result arrives, so it still fires later and sets the same idle
			// state again.
			handler.sendEmptyMessageDelayed(0, 6000);
			INIT.InitMyData();
			CommRequest.sendLogin(GV.MYPHONE, GV.MYPASS);
		}
	}
	protected class MyBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// 99 means the extra is absent. Any other value is a failure code passed to
			// loginFailTip, and code 2 also opens the registration screen.
			byte loginFail = intent.getByteExtra("loginFail", (byte) 99);
			if(loginFail!=99){
				btn_login.setEnabled(true);
				btn_login.setText("登 录");
				loginFailTip(loginFail);
				if(loginFail==2){
					startAnimAct(Regist_Activity2.class, false);
				}
			}
			// The "connect" extra shows the connection-failure banner and re-enables the button on
			// "connectFail", and hides the banner on "connectSuccess".
			String connect = intent.getStringExtra("connect");
			if(connect!=null&&connect.equals("connectFail")){//连接失败时结束请求
				btn_login.setEnabled(true);
				btn_login.setText("登 录");
				rl_connFail.setVisibility(View.VISIBLE);
			}else if(connect!=null&&connect.equals("connectSuccess")){
				rl_connFail.setVisibility(View.GONE);
			}
			//成功了
			byte usertype = intent.getByteExtra("successLogin", (byte) 100);
			if(usertype!=100){
				if(usertype==0||2==usertype||3==usertype||1==usertype||4==usertype){
					SpUtils.setBoolean("isAutoLogin", cb_autoLogin.isChecked());
					startActYouAnim(MainActivity.class,true, "", "",R.anim.index_in,R.anim.index_out);
					// The background task deletes and then re-inserts the account, so it is stored
					// once with a fresh timestamp. It reads GV.MYPHONE and GV.MYPASS when it runs,
					// not when it is posted.
					ThreadManager.getInstance().createLongPool().excute(new Runnable() {
						
						@Override
						public void run() {
							AlvatecDAO dao = new AlvatecDAO(Login_Activity2.this);
							dao.deleteUser(GV.MYPHONE);
							dao.insertUser(GV.MYPHONE, GV.MYPASS, System.currentTimeMillis()+"");
						}
					});
				}else{
					Utils.showToast("非法用户", 3000);
					TRACE.S(1, "未知用户类型");
					return;
				}
			}
			String updateTip = intent.getStringExtra("needUpdateApp");
			// The update prompt also re-enables the button, and is suppressed after onStop.
			if(updateTip!=null&&!isOnStop){
				btn_login.setEnabled(true);
				btn_login.setText("登 录");
				showNeedUpdateDialog(updateTip, null);
			}
		}
	}
	/**
	 * Reads allUserList directly. getItem and getItemId return placeholders because each row sets
	 * its own click handlers.
	 */
	private class PopuLvAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return allUserList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = View.inflate(Login_Activity2.this, R.layout.login_lvitem, null);
			}
			TextView tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
			RelativeLayout rl_delete = (RelativeLayout) convertView.findViewById(R.id.rl_delete);
			// position and userInfo are captured per row. Deleting removes that index from the
			// list and then dismisses the popup, so no other row's captured index goes stale while
			// it is on screen.
			final SaveUserInfo userInfo = allUserList.get(position);
			tv_phone.setText(userInfo.phone);
			tv_phone.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					etphone.setText(userInfo.phone);
					etpass.setText(userInfo.password);
					// Refers to the popu field, which is the popup currently built in
					// showUserPopu.
					popu.dismiss();
				}
			});
			rl_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlvatecDAO dao = new AlvatecDAO(Login_Activity2.this);
					dao.deleteUser(userInfo.phone);
					allUserList.remove(position);
					// Hides the dropdown arrow once the last saved account is deleted, matching
					// the check in initData.
					if(allUserList.size()==0){
						iv_jianTou.setVisibility(View.GONE);
					}
					popu.dismiss();
				}
			});
			return convertView;
		}
		
	}
	
	@Override
	protected void onStop() {
		isOnStop=true;
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		unregLB(receiver);
		// Clears the pending login timeout and any delayed navigation Runnables, so none of them
		// touch views after the activity is destroyed.
		if(handler!=null){
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// Back closes every activity tracked by AppManager before the default handling finishes
		// this one.
		AppManager.getAppManager().finishAllActivity();
		super.onBackPressed();
	}
}
