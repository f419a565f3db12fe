/*
 * Shows a list of cash-out requests kept in the shared AM.cashOutRecordList and lets the current
 * user act on them by sending binary requests through RSdata. Opened with the isSearchApply extra,
 * it shows a phone search box and queries only after an 11-character number is entered; otherwise
 * it queries at once. Results arrive by local broadcast: MyBroadcastReceiver redraws the list when
 * it is flagged as changed, and shows a result code after a state update before repeating the last
 * query. A user with utype 4 can set the state of a record by tapping it, while utype 0 or 1 can
 * withdraw a record by long-pressing it.
 */
package cn.com.alvatec.www.alvatec_c.act.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.alvatec.www.alvatec_c.R;
import cn.com.alvatec.www.alvatec_c.RS;
import cn.com.alvatec.www.alvatec_c.RSdata;
import cn.com.alvatec.www.alvatec_c.act.BaseActivity;
import cn.com.alvatec.www.alvatec_c.domain.CashOutRecord;
import cn.com.alvatec.www.alvatec_c.global.AM;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.manager.TipManager;
import cn.com.alvatec.www.alvatec_c.myinterface.MSG_H;
import cn.com.alvatec.www.alvatec_c.ui.CustomDialog;
import cn.com.alvatec.www.alvatec_c.utils.Utils;

import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 提现记录
 */
public class CashOutRecordActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Registered in onCreate and unregistered in onDestroy, so broadcasts are handled only while
	 * the activity exists.
	 */
	private MyBroadcastReceiver receiver;
	private TextView tv_left;
	private TextView tv_title;
	private ListView lv;
	private TextView tv_noData;
	private TextView tv_right;
	private RecordAdapter adapter;
	private EditText et_phone;
	private Button btn_search;
	private RelativeLayout rl_search;
	/**
	 * Read once from the launching intent; it also picks which query handleUpdateStateResult
	 * repeats after a state change.
	 */
	private boolean isSearchApply;
	/**
	 * Kept from the last valid search so the refresh after a state update repeats the same
	 * person's query.
	 */
	private String searchPhone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cash_out_record);
		//注册广播
		receiver = new MyBroadcastReceiver();
		regLB(receiver);
		//初始化界面
		initView();
		initListener();
		//初始化数据
		initData();
	}

	private void initView() {
		tv_left = (TextView) findViewById(R.id.T_L);
		tv_right = (TextView) findViewById(R.id.T_R);
		tv_title = (TextView) findViewById(R.id.TITLE);
		lv = (ListView) findViewById(R.id.lv);
		tv_noData = (TextView) findViewById(R.id.tv_noData);
		et_phone = (EditText) findViewById(R.id.et_phone);
		btn_search = (Button) findViewById(R.id.btn_search);
		rl_search = (RelativeLayout) findViewById(R.id.rl_search);
	}
	
	private void initListener() {
		tv_left.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		//监听item事件
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				deleteOperation(position);
				// Returns false, so the long press is reported as not consumed.
				return false;
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectOperation(position);
			}
		});
	}
	
	private void initData() {
		tv_right.setVisibility(View.GONE);
		tv_noData.setText("暂无记录");
		tv_title.setText("提现记录");
		//准备数据
		if(AM.cashOutRecordList != null) {
			// Emptied rather than replaced when it already exists, so any other holder of the same
			// list object sees it cleared before the new query.
			AM.cashOutRecordList.clear();
		} else {
			AM.cashOutRecordList = new ArrayList<CashOutRecord>();
		}
		//准备adapter
		adapter = new RecordAdapter();
		lv.setAdapter(adapter);
		
		isSearchApply = getIntent().getBooleanExtra("isSearchApply", false);
		if(isSearchApply) {
			rl_search.setVisibility(View.VISIBLE);
		} else {
			rl_search.setVisibility(View.GONE);
			//请求数据
			sendGetCashOutRecord();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search:
			searchPhone = et_phone.getText().toString().trim();
			// The check is on the trimmed length only, so any 11 characters pass, not just digits.
			if(searchPhone.length() != 11) {
				Utils.showToast("请输入11位电话", 3000);
				return;
			} else {
				sendGetCashOutRecordForPerson(searchPhone);
			}
			break;
		case R.id.T_L:
			finisAnimAct();
			break;
		}
	}
	
	private void selectOperation(int position) {
		// Only a record in state 0 or 5 opens the dialog; the button codes sent are 1 to 5 in the
		// order success, noMoney, infoFail, otherReason, lock.
		if(AM.user_t != null && AM.user_t.utype == 4) {
			CashOutRecord cashOutRecord = null;
			if(AM.cashOutRecordList != null && AM.cashOutRecordList.size() > position) {
				cashOutRecord = AM.cashOutRecordList.get(position);
			}
			if(cashOutRecord.getState() == 0 || cashOutRecord.getState() == 5) {
				final String time = cashOutRecord.time;
				RelativeLayout view = (RelativeLayout) View.inflate(this, R.layout.cashoutrecord_select_operation, null);
				final RadioButton rb_success = (RadioButton) view.findViewById(R.id.rb_success);
				final RadioButton rb_lock = (RadioButton) view.findViewById(R.id.rb_lock);
				final RadioButton rb_noMoney = (RadioButton) view.findViewById(R.id.rb_noMoney);
				final RadioButton rb_infoFail = (RadioButton) view.findViewById(R.id.rb_infoFail);
				final RadioButton rb_otherReason = (RadioButton) view.findViewById(R.id.rb_otherReason);
				// State 0 preselects lock; state 5 disables lock and preselects success, so lock
				// cannot be chosen twice.
				if(cashOutRecord.getState() == 0) {
					rb_lock.setChecked(true);
				} else if (cashOutRecord.getState() == 5) {
					rb_lock.setEnabled(false);
					rb_success.setChecked(true);
				}
				CustomDialog.Builder builder = new CustomDialog.Builder(this).setContentView(view).setTitle("选择操作").setNegBtn("取消", null).setPosBtn("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(rb_success.isChecked()) {
							sendUpdateCashOutState(time, (byte) 0x01);
						} else if(rb_noMoney.isChecked()) {
							sendUpdateCashOutState(time, (byte) 0x02);
						} else if(rb_infoFail.isChecked()) {
							sendUpdateCashOutState(time, (byte) 0x03);
						}else if(rb_otherReason.isChecked()) {
							sendUpdateCashOutState(time, (byte) 0x04);
						}else if(rb_lock.isChecked()) {
							sendUpdateCashOutState(time, (byte) 0x05);
						} else {
							Utils.showToast("请选择操作", 3000);
							// Returning before closeCustomDialog keeps the dialog open until a
							// choice is made.
							return;
						}
						TipManager.closeCustomDialog();
					}
				});
				TipManager.showCustomDialog(builder, true);
			}
		}
	}
	private void deleteOperation(int position) {
		// Only state 0 records can be withdrawn; the request reuses sendUpdateCashOutState with
		// state 0x63, the same value MyBroadcastReceiver treats as having no update result.
		if(AM.user_t != null && (AM.user_t.utype == 0 || AM.user_t.utype == 1)) {
			CashOutRecord cashOutRecord = null;
			if(AM.cashOutRecordList != null && AM.cashOutRecordList.size() > position) {
				cashOutRecord = AM.cashOutRecordList.get(position);
			}
			if(cashOutRecord != null) {
				if(cashOutRecord.getState() == 0) {
					final String time = cashOutRecord.time;
					CustomDialog.Builder builder = new CustomDialog.Builder(this).setTitle("撤回").setMessage("确定要撤回该申请？").setNegBtn("取消", null).setPosBtn("确定",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							TipManager.closeCustomDialog();
							sendUpdateCashOutState(time, (byte) 0x63);
						}
					});
					TipManager.showCustomDialog(builder, true);
				}
			}
		}
	}
	
	private void notifyDataChange() {
		// Exactly one of the empty text and the list is shown; the adapter is refreshed only when
		// there are rows.
		if(AM.cashOutRecordList == null || AM.cashOutRecordList.size() == 0) {
			tv_noData.setVisibility(View.VISIBLE);
			lv.setVisibility(View.GONE);
		} else {
			tv_noData.setVisibility(View.GONE);
			lv.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
		}
	}
	
	private void handleUpdateStateResult(byte result) {
		String tipMessage;
		String[] codeDes = new String[]{"操作成功","操作失败,不存在该申请","操作失败，当前状态不符","操作失败，没有权限","操作失败，新状态不正确","操作失败，其他原因"};
		// The result byte indexes the message table, e.g. 2 shows the "current state does not
		// match" text, and any value from 6 up falls back to a generic failure text.
		if(codeDes.length>result) {
			tipMessage = codeDes[result];
		} else {
			tipMessage = "操作失败";
		}
		//提示信息
		Utils.showToast(tipMessage, 5000);
		//刷新界面
		if(isSearchApply) {
			sendGetCashOutRecordForPerson(searchPhone);
		} else {
			sendGetCashOutRecord();
		}
	}
	
	//发送请求
	//获取申请-----请求
	private void sendGetCashOutRecord() {
		// Both views stay hidden while the reply is pending; notifyDataChange shows one of them
		// again.
		lv.setVisibility(View.GONE);
		tv_noData.setVisibility(View.GONE);
		
		MSG_H h = new MSG_H();
		h.ev = 5550;
		h.id = GV.MYPHONE;
		h.len = 0;
		// The buffer holds the payload length plus a fixed 8 + 9 bytes, and RS.write_msghead
		// writes the head first, so the payload starts at the position it leaves.
		ByteBuffer req = ByteBuffer.allocate(h.len + 8 + 9);
		req.clear();
		RS.write_msghead(req, h);
		
		RSdata rs = new RSdata(req);
		rs.start();
	}
	//根据手机号，获取申请
	private void sendGetCashOutRecordForPerson(String searchPhone) {
		lv.setVisibility(View.GONE);
		tv_noData.setVisibility(View.GONE);
		
		MSG_H h = new MSG_H();
		h.ev = 5550;
		h.id = GV.MYPHONE;
		h.len = 11;
		ByteBuffer req = ByteBuffer.allocate(h.len + 8 + 9);
		req.clear();
		RS.write_msghead(req, h);
		
		byte[] by = searchPhone.getBytes();
		int mark = req.position();
		// At most 11 bytes of the phone are copied, and the position is then moved to exactly 11
		// bytes past the mark, so the payload always fills h.len.
		req.put(by, 0, Math.min(by.length, 11));
		req.position(mark + 11);
		
		RSdata rs = new RSdata(req);
		rs.start();
	}
	// 处理申请-----请求
	private void sendUpdateCashOutState(String time,byte state) {
		MSG_H h = new MSG_H();
		h.ev = 5549;
		h.id = GV.MYPHONE;
		h.len = 24;
		ByteBuffer req = ByteBuffer.allocate(h.len + 8 + 9);
		req.clear();
		RS.write_msghead(req, h);
		
		byte[] by = time.getBytes();
		int mark = req.position();
		// The time bytes go first and the state byte is placed at offset 23, making the 24-byte
		// payload that h.len declares; a time shorter than 23 bytes leaves the gap as zeros from
		// allocate.
		req.put(by, 0, by.length);
		req.position(mark + 23);//加上最后的结束符号
		req.put(state);
		
		RSdata rs = new RSdata(req);
		rs.start();
	}
	
	@Override
	protected void onDestroy() {
		//取消注册广播
		unregLB(receiver);
		
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		finisAnimAct();
		super.onBackPressed();
	}
	
	/**
	 * Caches one row's views in the row's tag, so a recycled row skips the findViewById lookups.
	 */
	private static class ViewHolder {
		TextView tv_stateDes;
		TextView tv_time;
		TextView tv_applyCash;
		TextView tv_cash;
		TextView tv_name;
		TextView tv_phone;
		TextView tv_cardName;
		TextView tv_bankName;
		TextView tv_cardPhone;
		TextView tv_account;
		TextView tv_source;
		RelativeLayout rl_name;
		RelativeLayout rl_phone;
	}
	
	/**
	 * Reads rows straight from AM.cashOutRecordList; getItem and getItemId are unused because the
	 * click handlers index that list by position themselves.
	 */
	private class RecordAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return AM.cashOutRecordList == null ? 0 : AM.cashOutRecordList.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder viewHolder;
			if(view == null) {
				viewHolder = new ViewHolder();
				view = View.inflate(CashOutRecordActivity.this, R.layout.cashoutrecord_lv_item, null);
				viewHolder.tv_stateDes = (TextView) view.findViewById(R.id.tv_stateDes);
				viewHolder.tv_time = (TextView) view.findViewById(R.id.tv_time);
				viewHolder.tv_cash = (TextView) view.findViewById(R.id.tv_cash);
				viewHolder.tv_applyCash = (TextView) view.findViewById(R.id.tv_applyCash);
				viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
				viewHolder.tv_phone = (TextView) view.findViewById(R.id.tv_phone);
				viewHolder.tv_cardName = (TextView) view.findViewById(R.id.tv_cardName);
				viewHolder.tv_account = (TextView) view.findViewById(R.id.tv_account);
				viewHolder.tv_bankName = (TextView) view.findViewById(R.id.tv_bankName);
				viewHolder.tv_cardPhone = (TextView) view.findViewById(R.id.tv_cardPhone);
				viewHolder.tv_source = (TextView) view.findViewById(R.id.tv_source);
				viewHolder.rl_name = (RelativeLayout) view.findViewById(R.id.rl_name);
				viewHolder.rl_phone = (RelativeLayout) view.findViewById(R.id.rl_phone);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			// Visibility is set on every bind because a recycled row may carry the state left by
			// an earlier bind.
			if(AM.user_t.utype == 4) {
				viewHolder.rl_name.setVisibility(View.VISIBLE);
				viewHolder.rl_phone.setVisibility(View.VISIBLE);
			} else {
				viewHolder.rl_name.setVisibility(View.GONE);
				viewHolder.rl_phone.setVisibility(View.GONE);
			}
			
			CashOutRecord cashOutRecord = AM.cashOutRecordList.get(position);
			if(cashOutRecord != null) {
				//转换金额
				float cashF = cashOutRecord.trueCash/100f;
				DecimalFormat format = new DecimalFormat("0.00");
				String trueCash = format.format(cashF);
				
				viewHolder.tv_stateDes.setText(cashOutRecord.stateDes);
				// Shows the first 16 characters of time, so time must be at least 16 characters
				// long.
				viewHolder.tv_time.setText(cashOutRecord.time.substring(0, 16));
				viewHolder.tv_cash.setText("¥ " + trueCash);
				viewHolder.tv_applyCash.setText("¥ " + cashOutRecord.cash);
				viewHolder.tv_name.setText(cashOutRecord.name);
				viewHolder.tv_phone.setText(cashOutRecord.phone);
				viewHolder.tv_cardName.setText(cashOutRecord.cardName);
				viewHolder.tv_bankName.setText(cashOutRecord.bankName);
				viewHolder.tv_cardPhone.setText(cashOutRecord.cardPhone);
				if(AM.user_t.utype == 4) {
					viewHolder.tv_account.setText(cashOutRecord.account);
				} else {
					String account;
					// Users other than utype 4 see a masked number ending in the last four
					// characters, e.g. "6222020012345678" gives "**** **** **** 5678"; an account
					// of four characters or fewer is appended whole.
					if(cashOutRecord.account.length() > 4) {
						String splitAccount = cashOutRecord.account.substring(cashOutRecord.account.length()-4, cashOutRecord.account.length());
						account = "**** **** **** " + splitAccount;
					} else {
						account =  "**** **** **** " +cashOutRecord.account;
					}
					viewHolder.tv_account.setText(account);
				}
				// Source 0 and 1 get fixed labels, and any other value shows "未知".
				if(cashOutRecord.soure == 0){
					viewHolder.tv_source.setText("账户余额");
				} else if(cashOutRecord.soure == 1) {
					viewHolder.tv_source.setText("私房钱");
				} else {
					viewHolder.tv_source.setText("未知");
				}
			}
			return view;
		}
	}
	
	private class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			//提现记录呢
			boolean hasRecordChange = intent.getBooleanExtra("CashOutRecord", false);
			// One intent may carry both extras, so the list refresh and the update result are
			// checked independently.
			if(hasRecordChange) {
				notifyDataChange();
			}
			//处理提现申请的结果
			byte cashOutUpdate = intent.getByteExtra("CashOutUpdate",(byte)0x63);
			if(cashOutUpdate != 0x63) {
				handleUpdateStateResult(cashOutUpdate);
			}
		}
	}
}
