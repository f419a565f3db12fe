/*
 * Lets the user look up the consumption records ("流水") for an 11-character phone number. A search
 * builds a request of a message header plus the phone bytes and hands it to RSdata to send. The
 * results arrive later in the shared AM.consum_list, and a broadcast with the "myConsumInfo" flag
 * tells this screen to show them. The adapter reads AM.consum_list directly, and the receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package cn.com.alvatec.www.alvatec_c.act.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.alvatec.www.alvatec_c.R;
import cn.com.alvatec.www.alvatec_c.RS;
import cn.com.alvatec.www.alvatec_c.RSdata;
import cn.com.alvatec.www.alvatec_c.act.BaseActivity;
import cn.com.alvatec.www.alvatec_c.domain.Consum;
import cn.com.alvatec.www.alvatec_c.global.AM;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.myinterface.MSG_H;
import cn.com.alvatec.www.alvatec_c.utils.Utils;

import java.nio.ByteBuffer;
import java.util.Collections;

public class SearchLiushui_activity extends BaseActivity implements View.OnClickListener {

	private TextView tv_title, tv_left, tv_right, tv_noLiushui, tv_count;
	private Button btn_search;
	private EditText et_phone;
	private ListView lv;
	private ConsumAdapter adapter;
	/**
	 * Kept in a field so that the same instance registered in onCreate can be passed to unregLB in
	 * onDestroy.
	 */
	private MyBroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_searchliushui);
		receiver = new MyBroadcastReceiver();
		regLB(receiver);
		initView();
		initListener();
		initData();

	}

	private void initView() {
		tv_right = (TextView) findViewById(R.id.T_R);
		tv_left = (TextView) findViewById(R.id.T_L);
		tv_title = (TextView) findViewById(R.id.TITLE);
		lv = (ListView) findViewById(R.id.lv_consumer);
		tv_count = (TextView) findViewById(R.id.tv_count);
		btn_search = (Button) findViewById(R.id.btn_search);
		et_phone = (EditText) findViewById(R.id.et_phone);
		tv_noLiushui = (TextView) findViewById(R.id.tv_noLiushui);
		tv_right.setVisibility(View.GONE);
	}

	private void initListener() {
		tv_left.setOnClickListener(this);
		btn_search.setOnClickListener(this);
	}

	private void initData() {
		tv_count.setText("");
		adapter = new ConsumAdapter();
		lv.setAdapter(adapter);
		// The list stays hidden until the receiver reports results.
		lv.setVisibility(View.GONE);
		tv_title.setText("查流水");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search:
			btnSearch();
			break;
		case R.id.T_L:
			finisAnimAct();
			break;

		}

	}

	private void btnSearch() {
		String phone = et_phone.getText().toString().trim();
		// Only the length is checked, 11 characters and 11 encoded bytes after trimming; the digits
		// themselves are not checked.
		if (phone.length() != 11 || phone.getBytes().length != 11) {
			Utils.showToast("请输入正确的手机号", 3000);
		} else {
			// Clears the previous count and hides both the list and the empty label, so old
			// results are not shown while the new reply is pending.
			tv_count.setText("");
			tv_noLiushui.setVisibility(View.GONE);
			lv.setVisibility(View.GONE);
			sendGetOtherConsumer(phone);
		}
	}

	private static class ViewHolder {
		public TextView tv_des, tv_money, tv_time, tv_payDes;

	}

	private class ConsumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// There is no local copy of the data, so changes to AM.consum_list only appear on
			// screen after notifyDataSetChanged.
			return AM.consum_list.size();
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
			// Each row layout is inflated once, and its child views are stored in the tag so
			// recycled rows skip findViewById.
			if (view == null) {
				viewHolder = new ViewHolder();
				view = View.inflate(SearchLiushui_activity.this,
						R.layout.consum_lv_item, null);
				viewHolder.tv_des = (TextView) view.findViewById(R.id.tv_des);
				viewHolder.tv_money = (TextView) view
						.findViewById(R.id.tv_money);
				viewHolder.tv_time = (TextView) view.findViewById(R.id.tv_time);
				viewHolder.tv_payDes = (TextView) view
						.findViewById(R.id.tv_payDes);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			Consum consum = AM.consum_list.get(position);
			viewHolder.tv_payDes.setText("支付方式：" + consum.payTypeDes);
			viewHolder.tv_des.setText("描述：" + consum.getDes());
			viewHolder.tv_money.setText("金额：" + consum.zfMoney + "元");
			viewHolder.tv_time.setText("时间：" + consum.time);

			return view;
		}

	}

	private class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts without this extra set to true are ignored.
			boolean myConsumInfo = intent.getBooleanExtra("myConsumInfo", false);
			if (myConsumInfo) {
				// An empty list shows the "no records" label instead of the list.
				if (AM.consum_list != null
						&& AM.consum_list.size() == 0) {
					tv_noLiushui.setVisibility(View.VISIBLE);
					lv.setVisibility(View.GONE);
				} else {
					tv_noLiushui.setVisibility(View.GONE);
					lv.setVisibility(View.VISIBLE);
					if (adapter != null) {
						tv_count.setText("共 " + AM.consum_list.size()
								+ " 条消费记录");
						// The shared list is reversed in place each time this branch runs, so the
						// rows appear in the opposite order to how the list was stored.
						Collections.reverse(AM.consum_list);
						adapter.notifyDataSetChanged();
					}
				}
			}
		}

	}

	/**
	 * The request is a header of GV.HEADLEN bytes written by RS.write_msghead, followed by an
	 * 11-byte body that holds the phone number. The buffer capacity is GV.HEADLEN + 11.
	 */
	private void sendGetOtherConsumer(String phone) {
		MSG_H h = new MSG_H();
		h.ev = 5554;
		h.id = GV.MYPHONE;
		h.len = 11;
		ByteBuffer req = ByteBuffer.allocate(GV.HEADLEN + h.len);
		req.clear();
		RS.write_msghead(req, h);
		byte[] by = phone.getBytes();
		int mark = req.position();
		req.put(by, 0, by.length);
		// Moves the position to the end of the 11-byte body, counted from the header end. With the
		// 11-byte check in btnSearch, this matches the position left by put.
		req.position(mark + h.len);
		RSdata sd = new RSdata(req);
		sd.start();
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy so no further broadcasts reach this finishing
		// activity.
		unregLB(receiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Runs the activity's animated finish before the default back handling.
		finisAnimAct();
		super.onBackPressed();
	}
}
