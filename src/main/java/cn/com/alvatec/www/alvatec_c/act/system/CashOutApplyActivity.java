/*
 * Collects a cash-out request (amount, holder name, card number, bank name, phone, and which
 * balance to draw from), checks it locally, asks for a numeric password and sends it as a
 * fixed-layout binary message. Five text watchers keep the next button enabled only while every
 * field has text, and the bank card screen can prefill the fields through onActivityResult.
 * Sending arms a 10-second timeout in the handler; a reply byte arriving through the broadcast
 * receiver cancels that timeout and shows the outcome dialog, whose confirm closes the screen.
 * Available amounts come from AM.mywallet.
 */
package cn.com.alvatec.www.alvatec_c.act.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.alvatec.www.alvatec_c.R;
import cn.com.alvatec.www.alvatec_c.RS;
import cn.com.alvatec.www.alvatec_c.RSdata;
import cn.com.alvatec.www.alvatec_c.act.BaseActivity;
import cn.com.alvatec.www.alvatec_c.domain.BankInfo;
import cn.com.alvatec.www.alvatec_c.global.AM;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.manager.TipManager;
import cn.com.alvatec.www.alvatec_c.myinterface.MSG_H;
import cn.com.alvatec.www.alvatec_c.ui.CustomDialog;
import cn.com.alvatec.www.alvatec_c.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

public class CashOutApplyActivity extends BaseActivity implements TextWatcher,View.OnClickListener {
	private TextView tv_left,tv_right,tv_title,tv_myBankCard;
	private EditText et_cash,et_kahao,et_name,et_brank,et_phone;
	private Button btn_next;
	private RadioButton rb_myBalanceMoney,rb_mySelfMoney;
	private RadioGroup rg;
	/**
	 * Held so the delayed timeout can be posted after sending and cancelled when a reply arrives
	 * or the activity is destroyed.
	 */
	private UpdateUIHandler uiHandler;
	private MyBroadcastReceiver receiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cash_out);
		// The receiver is registered here and unregistered in onDestroy, so replies are only
		// handled while this screen exists.
		receiver=new MyBroadcastReceiver();
		regLB(receiver);
		uiHandler=new UpdateUIHandler(this);
		initView();
		initListener();
		initData();
	}
	private void initView(){
		tv_left=(TextView)findViewById(R.id.T_L);
		tv_right=(TextView)findViewById(R.id.T_R);
		tv_title=(TextView)findViewById(R.id.TITLE);
		tv_myBankCard=(TextView)findViewById(R.id.tv_myBankCard);
		et_cash=(EditText)findViewById(R.id.et_cash);
		et_kahao=(EditText)findViewById(R.id.et_kahao);
		et_name=(EditText)findViewById(R.id.et_name);
		et_brank=(EditText)findViewById(R.id.et_brank);
		et_phone=(EditText)findViewById(R.id.et_phone);
		btn_next=(Button)findViewById(R.id.btn_next);
		rb_myBalanceMoney=(RadioButton)findViewById(R.id.rb_myBalanceMoney);
		rb_mySelfMoney=(RadioButton)findViewById(R.id.rb_mySelfMoney);
		rg=(RadioGroup)findViewById(R.id.rg);
	}
	private void initListener(){
		et_cash.addTextChangedListener(this);
		et_kahao.addTextChangedListener(this);
		et_name.addTextChangedListener(this);
		et_brank.addTextChangedListener(this);
		et_phone.addTextChangedListener(this);
		tv_left.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		tv_myBankCard.setOnClickListener(this);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(AM.mywallet==null){
					return;
				}
				if(rb_myBalanceMoney.isChecked()){
					et_cash.setHint("可提金额:"+AM.mywallet.validm+"元");
				}else if(rb_mySelfMoney.isChecked()){
					et_cash.setHint("可提金额:"+AM.mywallet.selfm+"元");
				}
			}
		});
	}
	/**
	 * The string resources carry placeholders that are replaced with the wallet amounts before
	 * being rendered as HTML; without a wallet the radio labels and hint stay as laid out.
	 */
	private void initData(){
		tv_title.setText("提现申请");
		tv_right.setText("提现记录");
		btn_next.setEnabled(false);
		if(AM.mywallet!=null){
			String myBalanceMoneyHtml=getString(R.string.my_balance_money).replace("yuEMoney",AM.mywallet.validm+"");
			String mySelfMoneyHtml=getString(R.string.my_self_money).replace("siFangMoney",AM.mywallet.selfm+"");
			rb_myBalanceMoney.setText(Html.fromHtml(myBalanceMoneyHtml));
			rb_mySelfMoney.setText(Html.fromHtml(mySelfMoneyHtml));
			et_cash.setHint("可提金额:"+AM.mywallet.validm+"元");
		}
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 888 matches the request code used when opening BankCardActivity; only a 999 result
		// carrying a bankInfo extra fills the fields.
		if(requestCode==888&&resultCode==999&&data!=null){
			BankInfo bankInfo=(BankInfo)data.getSerializableExtra("bankInfo");
			if(bankInfo!=null){
				// Each setText fires the text watcher, so the next button is re-evaluated once all
				// four fields are filled.
				et_phone.setText(bankInfo.cardPhone);
				et_kahao.setText(bankInfo.account);
				et_name.setText(bankInfo.cardName);
				et_brank.setText(bankInfo.bankName);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_myBankCard:
			statAnimActForResult(BankCardActivity.class, false, 888);
			break;
		case R.id.btn_next:
			checkInputPassword();
			break;
		case R.id.T_L:
			finisAnimAct();
			break;
		case R.id.T_R:
			startAnimAct(CashOutRecordActivity.class, false);
			break;
		}
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Runs on every keystroke in any of the five fields.
		checkInputInfo();
	}
	@Override
	public void afterTextChanged(Editable s) {}
	
	/**
	 * Checks in order: at least 10, then not above the amount of the selected source, then asks
	 * for the password; any failed check clears the amount field, which also disables the button.
	 */
	private void checkInputPassword(){
		String cashOut=et_cash.getText().toString().trim();
		int wantCashOut=Integer.parseInt(cashOut);
		if(wantCashOut<10){
			Utils.showToast("提现金额不可小于10元，请重新输入提现金额", 5000);
			et_cash.setText("");
		}else{
			if(rb_myBalanceMoney.isChecked()){
				if(wantCashOut>AM.mywallet.validm){
					Utils.showToast("账户余额不足，请重新输入提现金额", 5000);
					et_cash.setText("");
					return;
				}
			}else if(rb_mySelfMoney.isChecked()){
				if(wantCashOut>AM.mywallet.selfm){
					Utils.showToast("私房钱不足，请重新输入提现金额", 5000);
					et_cash.setText("");
					return;
				}
			}
			RelativeLayout inputview = (RelativeLayout) getLayoutInflater().inflate(R.layout.comm_inputview, null);
			final EditText et_input = (EditText) inputview.findViewById(R.id.input);
			et_input.setHint("请输入挖车密码");
			// Combining the number class with the password variation gives a masked numeric
			// keypad.
			et_input.setInputType(InputType.TYPE_CLASS_NUMBER| InputType.TYPE_NUMBER_VARIATION_PASSWORD);
			CustomDialog.Builder builder = new CustomDialog.Builder(CashOutApplyActivity.this).setTitle("输入挖车密码").setContentView(inputview).setNegBtn("取消", null).setPosBtn("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String inputPassword = et_input.getText().toString().trim();
							// On a match the request is sent and the button is locked; on a
							// mismatch the dialog stays open with the input cleared so the user
							// can retry.
							if (inputPassword.equals(GV.MYPASS)) {
								try {
									sendCashOutApply();
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								TipManager.closeCustomDialog();
								btn_next.setText("正在提交...");
								btn_next.setClickable(false);
								// Message 0 fires only if no reply cancels it within 10000 ms,
								// restoring the button and warning about the network.
								uiHandler.sendEmptyMessageDelayed(0, 10000);
							} else {
								Utils.showToast("密码错误，请重试", 3000);
								et_input.setText("");
							}
						}
					});
			TipManager.showCustomDialog(builder, false);
		}
	}
	/**
	 * A field counts as filled only if it has text after trimming, so whitespace-only input keeps
	 * the button disabled.
	 */
	private void checkInputInfo(){
		int cashL=et_cash.getText().toString().trim().length();
		int brankL=et_brank.getText().toString().trim().length();
		int kahaoL=et_kahao.getText().toString().trim().length();
		int nameL=et_name.getText().toString().trim().length();
		int phoneL=et_phone.getText().toString().trim().length();
		
		if(cashL>0&&brankL>0&&kahaoL>0&&nameL>0&&phoneL>0){
			btn_next.setEnabled(true);
			btn_next.setClickable(true);
		}else{
			btn_next.setEnabled(false);
			btn_next.setClickable(false);
		}
	}
	private class MyBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// 99 is the default when the extra is absent, so broadcasts without a CashOutApply
			// byte are ignored.
			byte cashOutApply=intent.getByteExtra("CashOutApply", (byte)99);
			if(cashOutApply!=99){
				showCashOutApplyResult(cashOutApply);
			}
		}
	}
	
	public void showCashOutApplyResult(byte result) {
		// Message 1 restores the button and removes the pending timeout message before the dialog
		// appears.
		uiHandler.sendEmptyMessage(1);
		String message="";
	    // Codes 0, 1 and 2 each have a text; any other value shows the dialog with an empty
	    // message.
	    if(result==0){
	    	message="您的提现申请已成功提交，请等待平台操作";
		}else if(result==1){
			message="余额不足，提现失败";
		}else if(result==2){
			message="提现失败";
		}
	    TipManager.showCustomDialog(new CustomDialog.Builder(CashOutApplyActivity.this).setTitle("提示")
	    		.setMessage(message)
				.setPosBgDraw(R.drawable.dia_sele_onedefbtn)
				.setPosBtn("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						TipManager.closeCustomDialog();
						finisAnimAct();
					}
				}),false);
	
	}

	/**
	 * The payload is laid out after the header in fixed slots: amount int (4), name (60), card
	 * number (25), bank name (60), phone (11), source byte (1), totalling 4+60+25+60+11+1 = 161,
	 * which is head.len.
	 */
	private void sendCashOutApply() throws UnsupportedEncodingException {
		int cash=Integer.parseInt(et_cash.getText().toString().trim());
		String name=et_name.getText().toString().trim();
		String kahao=et_kahao.getText().toString().trim();
		String brankName=et_brank.getText().toString().trim();
		String phone=et_phone.getText().toString().trim();
		// 0 draws from the balance and 1 from the other source; if neither radio is checked
		// nothing is sent.
		byte cashType=0;
		if(rb_myBalanceMoney.isChecked()){
			cashType=0;
		}else if(rb_mySelfMoney.isChecked()){
			cashType=1;
		}else{
			return;
		}
		MSG_H head = new MSG_H();
		head.ev = 5506;
		head.id = GV.MYPHONE;
		head.len = 161;
		
		// ByteBuffer.allocate zero-fills, so bytes a field does not use stay zero and pad its
		// slot.
		ByteBuffer req = ByteBuffer.allocate(GV.HEADLEN+head.len);
		req.clear();
		RS.write_msghead(req, head);
		byte[] bytes;
		req.putInt(cash);
		bytes = name.getBytes("GBK");
		// Each text field is written at the slot start, then the position jumps to start plus slot
		// width so the next field begins at its fixed offset whatever the text length; name and
		// bank name use GBK, card number and phone the platform default charset.
		int mark = req.position();
		req.put(bytes, 0, bytes.length);
		req.position(mark + 60);
		bytes = kahao.getBytes();
		mark = req.position();
		req.put(bytes, 0, bytes.length);
		req.position(mark + 25);
		bytes = brankName.getBytes("GBK");
		mark = req.position();
		req.put(bytes, 0, bytes.length);
		req.position(mark + 60);
		bytes = phone.getBytes();
		mark = req.position();
		req.put(bytes, 0, bytes.length);
		req.position(mark + 11);
		req.put(cashType);
		// Sending happens on a separate RSdata thread started with the filled buffer.
		new RSdata(req).start();
	}
	/**
	 * UI更新handler 静态类 否则会出内存泄露
	 *
	 */
	private static class UpdateUIHandler extends Handler {
		/**
		 * A weak reference lets the activity be collected while a delayed message is still queued;
		 * messages are dropped once it is gone.
		 */
		private WeakReference<CashOutApplyActivity> mActivity;
		UpdateUIHandler(CashOutApplyActivity activity) {
			this.mActivity = new WeakReference<CashOutApplyActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			CashOutApplyActivity activity = mActivity.get();
			if (activity != null) {
				// Both message kinds first return the button to its ready state, undoing the lock
				// set when sending.
				activity.btn_next.setText("下一步");
				activity.btn_next.setEnabled(true);
				activity.btn_next.setClickable(true);
				switch (msg.what) {
				case 0:
					Utils.showToast("您的网络不顺畅......", 3000);
					break;
				case 1:
					// Clears everything queued on this handler, including the pending timeout
					// message 0.
					removeCallbacksAndMessages(null);
					break;

				}
			}
		}
	}
	@Override
	protected void onDestroy() {
		// Removing queued messages stops the timeout toast from appearing after the screen has
		// closed.
		unregLB(receiver);
		if(uiHandler!=null){
			uiHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}
	@Override
	public void onBackPressed() {
		// Plays the screen's own finish transition before the default back handling.
		finisAnimAct();
		super.onBackPressed();
	}

}
