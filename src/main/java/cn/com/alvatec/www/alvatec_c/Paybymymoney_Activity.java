/*
 * Lets the user pay from their wallet balance for one of three kinds of payment, chosen by the
 * global GV.PAYTYPE: an order, a subscription or a deposit search. Submitting checks the typed
 * password and then requests a wallet refresh. The receiver gets the refreshed wallet and, if the
 * available balance covers GV.PAYCOUNT, sendData builds a binary request for the current pay type
 * and hands it to RSdata. Later broadcasts carry the server result, which opens a success or
 * failure dialog that resets GV.PAYTYPE to PAYNULL. Leaving by back or the title button asks for
 * confirmation and also resets the pay type.
 */
package cn.com.alvatec.www.alvatec_c;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.alvatec.www.alvatec_c.act.BaseActivity;
import cn.com.alvatec.www.alvatec_c.act.pact.Gethiscar_Activity;
import cn.com.alvatec.www.alvatec_c.act.pact.MessageReleaseActivity;
import cn.com.alvatec.www.alvatec_c.act.pact.Yue_Activity;
import cn.com.alvatec.www.alvatec_c.act.sact.TeYueActivity;
import cn.com.alvatec.www.alvatec_c.domain.Quan;
import cn.com.alvatec.www.alvatec_c.global.AM;
import cn.com.alvatec.www.alvatec_c.global.FINANCE;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.global.TRACE;
import cn.com.alvatec.www.alvatec_c.manager.AppManager;
import cn.com.alvatec.www.alvatec_c.manager.TipManager;
import cn.com.alvatec.www.alvatec_c.myinterface.MSG_H;
import cn.com.alvatec.www.alvatec_c.myinterface.ORDER_T;
import cn.com.alvatec.www.alvatec_c.ui.ClearEditText;
import cn.com.alvatec.www.alvatec_c.ui.CustomDialog;
import cn.com.alvatec.www.alvatec_c.utils.CommRequest;
import cn.com.alvatec.www.alvatec_c.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

// 使用余额支付的界面

public class Paybymymoney_Activity extends BaseActivity implements View.OnClickListener {

	private TextView tv_title;
	private TextView tv_left;
	private TextView tv_right;
	
	/**
	 * Handles every server reply for this screen; it is registered in onCreate and unregistered in
	 * onDestroy.
	 */
	private MSG_MYM msg_receive;
	
	private TextView mym_title;
	private TextView mym_count;
	private ClearEditText mym_pass;
	private TextView mym_submit;
	
	private ORDER_T ot;
	
	/**
	 * Coupon passed in by the caller; when set, its id adds a 10-byte field to the subscription
	 * request.
	 */
	private Quan selectQuan=null;
	/**
	 * Subscription amount from the intent, or 0 when the extra is absent.
	 */
	private int yuanPayCount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paybymymoney);
		
		msg_receive=new MSG_MYM();
		// Registered before any request is sent, so the wallet and result broadcasts can reach the
		// receiver.
		regLB(msg_receive);
		
		initView();
		initListener();
		initData();
	}

	private void initView() {
		//公共头
		tv_title = (TextView) findViewById(R.id.TITLE);
		tv_left = (TextView) findViewById(R.id.T_L);
		tv_right = (TextView) findViewById(R.id.T_R);
		
		mym_title=(TextView)findViewById(R.id.mym_title);
		mym_count=(TextView)findViewById(R.id.mym_count);
		mym_pass=(ClearEditText)findViewById(R.id.mym_pass);
		mym_submit=(TextView)findViewById(R.id.mym_submit);
	}

	private void initListener() {
		//公共头
		tv_left.setOnClickListener(this);
		mym_submit.setOnClickListener(this);
	}

	private void initData() {
		selectQuan = (Quan) getIntent().getSerializableExtra("selectQuan");
		yuanPayCount = getIntent().getIntExtra("yuanPayCount",0);
		
		//公共头
		tv_title.setText("使用钱包");
		tv_left.setText("返回");
		tv_right.setVisibility(View.GONE);
		
		mym_title.setText(GV.PAYTITLE);
		mym_count.setText("￥ " + GV.PAYCOUNT);
		
		if(GV.PAYTYPE==GV.PAYORDER)
		{
			// The order must exist, because updateorderstate later reads this field's dingId and
			// dingCash; if it is missing, the screen closes.
			ot = AM.order_map.get(GV.THENEWORDERID);
			if (ot==null)
			{
				TRACE.S(1, "支付异常，订单ID异常 " + GV.THENEWORDERID);
				finisAnimAct();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mym_submit:
			submit();
			break;
		case R.id.T_L:
			caclePay();
			break;
		default:
			break;
		}
	}
	

	private void showDingSearchRspDialog(final byte result) {
		TipManager.closeProgressDialog();
		
		
		// Cleared before the dialog, so other screens no longer see a payment in progress.
		GV.PAYTYPE=GV.PAYNULL;
		
		String title;
		String message;
		
		if (0 == result) {
			title = "支付成功";
			message = "订金寻车发布成功\n客服将很快联系您，请保持电话畅通";
		} else {
			title = "支付失败";
			message = "订金寻车发布失败";
		}
		
		// The release screen is closed whether the payment succeeded or failed.
		AppManager.getAppManager().finishActivity(MessageReleaseActivity.class);
		
		showSimpeDialog(title, message, false, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				if (0 == result) {
					Intent intent = new Intent();
					intent.putExtra("dingSearchSuccess", true);
					// Only on success are other screens told by broadcast that the deposit search
					// was published.
					sendLB(intent);
				}
				
				finisAnimAct();
			}
		});
	}
	
	
	private void showSuccessOrderDialog() {
		
		TipManager.closeProgressDialog();
		
		//reduce user's money amount
				
		AM.mywallet.validm = AM.mywallet.validm - GV.PAYCOUNT;
		GV.PAYTYPE=GV.PAYNULL;
		
		// Closes the screens of the ordering flow, so the user lands on a fresh order list after
		// the dialog.
		AppManager.getAppManager().finishActivity(Searchresult_Activity.class);
		AppManager.getAppManager().finishActivity(KeywordSearchCarActivity.class);
		AppManager.getAppManager().finishActivity(Brand_Activity.class);
		AppManager.getAppManager().finishActivity(TemaiActivity.class);
		AppManager.getAppManager().finishActivity(Order_Activity.class);
		AppManager.getAppManager().finishActivity(Gethiscar_Activity.class);
		AppManager.getAppManager().finishActivity(TeYueActivity.class);
		
        showSimpeDialog("恭喜您", "您的订单已提交成功，请随时在 <我的订单> 里查看订单状态", false, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				startAnimAct(Order_Activity.class,true);
			}
		});
	}
	
	
	private void showFailOrderDialog(byte index) {
		
		TipManager.closeProgressDialog();
		
		GV.PAYTYPE=GV.PAYNULL;
		
		String tip = "";
		// Only result codes 1 to 3 have a message; code 0 is sent to the success dialog by the
		// receiver, so slot 0 stays empty.
		String [] tipStrs = {"","打赏金获取失败","该订单在支付期间因卖家保证金不足导致订单提交失败。","您的钱包余额不足"};
		
		
		tip = tipStrs[index]; 
		
        showSimpeDialog("订单提交失败",tip,false,new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				dialog.dismiss();
				finisAnimAct();
			}
		});
	}
	
	private void showCommitYueSuccess() {
		
		GV.PAYTYPE=GV.PAYNULL;
		TipManager.closeProgressDialog();
		
		AppManager.getAppManager().finishActivity(Yue_Activity.class);
		
		showSimpeDialog("提示", "订阅操作成功，立即生效!", false, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				startAnimAct(Yue_Activity.class,true);
			}
		});
	}
	
	private void submit(){
		
		String pass_content=mym_pass.getText().toString().trim();
		
		// The trimmed input is compared with GV.MYPASS; on a match the payment goes on only when
		// the wallet reply arrives as a "mywallet" broadcast.
		if(pass_content!=null && pass_content.equals(GV.MYPASS))
		{
			TipManager.showProgressDialog(this, "提示", "正在提交，请稍后...", true, false);
			CommRequest.sendGetMyWallet();
		}else{
        	Utils.showToast("您输入的密码不正确",3000);
		}
		
	}
	
	private void sendData() {
		
		// Width of the optional coupon id field; it stays 0 when no coupon was chosen.
		int quanIdLen=0;
		if(selectQuan!=null)
		{
			quanIdLen=10;
		}
		
		if(GV.PAYTYPE==GV.PAYORDER)
		{
			if("".equals(GV.THENEWORDERID))
			{
				TRACE.S(1, "买家支付费用后，订单ID为空");
			}else{
				// This local shadows the field ot, and updateorderstate reads the field set in
				// initData.
				ORDER_T ot = AM.order_map.get(GV.THENEWORDERID);
				if (ot == null) {
					TRACE.S(1, "买家支付费用后，订单查询不到，ID为 " + GV.THENEWORDERID);
				} else {
					updateorderstate();
				}
			}
		}
		else if(GV.PAYTYPE==GV.PAYYUE)
		{
			MSG_H mh=new MSG_H();
			mh.ev=5511;
			mh.id=GV.MYPHONE;
			// The 26-byte body is 1 flag + 4 amount + 1 count + 3 brand id + 17 serial number; a
			// coupon adds 10 more, giving 36.
			mh.len=26+quanIdLen;
			
			ByteBuffer req = ByteBuffer.allocate(GV.HEADLEN + mh.len);
			((Buffer) req).clear();
			RS.write_msghead(req,mh);
			
			req.put((byte)0);

			req.putInt(yuanPayCount);
			// Integer quotient of the amount by FINANCE.dyf; the byte cast keeps only its low 8
			// bits.
			int temp = yuanPayCount/FINANCE.dyf;
			req.put((byte)temp);
			byte[] by = GV.SELBRANDID.getBytes();
			// Fixed-width field: the bytes are written, then the position jumps to start + 3, so a
			// shorter string leaves the rest at the buffer's initial zeros.
			int pos = req.position();
			req.put(by, 0, by.length);
			((Buffer) req).position(pos+3);

			by = GV.LIUSHUI.getBytes();
			pos = req.position();
			req.put(by, 0, by.length);
			((Buffer) req).position(pos+17);
			
			if(selectQuan!=null)
			{
				by = selectQuan.id.getBytes();
				pos = req.position();
				req.put(by, 0, by.length);
				((Buffer) req).position(pos+10);
			}

			new RSdata(req).start();
		}
		else if(GV.PAYTYPE==GV.PAY_DING_SEARCH)
		{
			byte[] strBy = null;
			try {
				// GBK bytes are used for both the length field and the payload, so the two always
				// match.
				strBy = GV.DING_SEARCH_STR.getBytes("GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			// 9 is 1 flag + 4 amount + 4 string length; with the 17-byte serial and, say, a
			// 20-byte string, mh.len is 46.
			int len = 9;
			len = len+ strBy.length;
			
			MSG_H mh = new MSG_H();
			mh.ev = 5588;
			mh.id =GV.MYPHONE;

			mh.len = len + 17;
			
			ByteBuffer req = ByteBuffer.allocate(GV.HEADLEN + mh.len);
			((Buffer) req).clear();
			RS.write_msghead(req, mh);
			
			req.put((byte) 0);
			
			req.putInt(GV.PAYCOUNT);
			byte[] by = GV.LIUSHUI.getBytes();
			int pos = req.position();
			req.put(by, 0, by.length);
			((Buffer) req).position(pos + 17);
			
			req.putInt(strBy.length);

			pos = req.position();
			req.put(strBy, 0, strBy.length);
			((Buffer) req).position(pos + strBy.length);

			new RSdata(req).start();
		}
		
	}
	
	public void updateorderstate() {
		MSG_H mh=new MSG_H();
		mh.ev=5505;
		mh.id=GV.MYPHONE;
		// 66 is 16 order id + 1 next state + 1 zero + 4 amount + 17 serial + 23 deposit id + 4
		// deposit cash.
		mh.len=66;

		ByteBuffer req = ByteBuffer.allocate(GV.HEADLEN + mh.len);
		((Buffer) req).clear();
		RS.write_msghead(req,mh);
		
		byte[] by = GV.THENEWORDERID.getBytes();
		int pos = req.position();
		req.put(by, 0, by.length);
		((Buffer) req).position(pos+16);
		
		req.put(GV.NEXTORDERSTATE);
		req.put((byte)0);
		req.putInt(GV.PAYCOUNT);
		
		by = GV.LIUSHUI.getBytes();
		pos = req.position();
		req.put(by, 0, by.length);
		((Buffer) req).position(pos+17);
		
		

		by = ot.dingId.getBytes();
		pos = req.position();
		req.put(by, 0, by.length);
		((Buffer) req).position(pos+23);
		
		req.putInt(ot.dingCash);
		
		new RSdata(req).start();
	}
	
	private class MSG_MYM extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// 99 marks an absent extra; each block below checks its own extra, so one intent may
			// trigger several handlers.
			byte updateOrderResult = intent.getByteExtra("updateOrderResult",(byte)99);
			if(updateOrderResult!=99)
			{
				if(0==updateOrderResult)
				{
					showSuccessOrderDialog();
			    }else{
			    	showFailOrderDialog(updateOrderResult);
			    }
			}
			
			String yueResult = intent.getStringExtra("yuesucc");
			// Only this exact reply text counts as a successful subscription.
			if(yueResult!=null && yueResult.equals("订阅操作成功"))
			{
				showCommitYueSuccess();
			}
			
			byte dingSearchResult = intent.getByteExtra("dingSearchResult",(byte)99);
			if(dingSearchResult!=99)
			{
				showDingSearchRspDialog(dingSearchResult);
			}
			
			String mywallet = intent.getStringExtra("mywallet");
			if(mywallet!=null)
			{
				// Checked against the freshly fetched balance; if it falls short, the progress
				// dialog is closed and nothing is sent.
				if(AM.mywallet.validm>=GV.PAYCOUNT)
				{
					sendData();
				}else{
					TipManager.closeProgressDialog();
					Utils.showToast("您的钱包可用余额不足",5000);
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		unregLB(msg_receive);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back goes through the confirmation dialog instead of closing at once.
		caclePay();
	}
	
	private void caclePay() {
		String message="您确定要取消支付？";
		if(GV.PAYTYPE==GV.PAYORDER)
		{
			// For orders the prompt warns that the order is cancelled if the deposit is not paid
			// within 24 hours.
			message = "您确定要取消支付？如24小时内未支付诚意金，订单将被取消，请尽快完成支付";
		}

		CustomDialog.Builder builder = new CustomDialog.Builder(
				Paybymymoney_Activity.this).setTitle("提示").setMessage(message)
				.setNegBtn("继续支付", null)
				.setPosBgDraw(R.drawable.dia_sele_rightredbtn).setPosColorDraw(getResources().getColor(R.color.colorWhite))
				.setPosBtn("确认离开", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 结束本次对话框
						TipManager.closeCustomDialog();
						
						// Cleared so that no pending payment type is left after the user leaves.
						GV.PAYTYPE=GV.PAYNULL;
						
						finisAnimAct();
					}
				}
				);
		TipManager.showCustomDialog(builder, false);
	}
}
