/*
 * Builds a home screen of shortcut entries, each opening another activity, some with a boolean
 * extra, plus a line of user counts. While the fragment is started, a Handler requests the online
 * count at once and then every 30 seconds. A receiver registered for the same span copies any
 * OnLineInfo from a broadcast into a field and onto the counts line. onStop undoes both, so
 * nothing polls or updates while stopped. The getMyView, initView, initListener and initData hooks
 * override BaseFragment and use its view and mActivity.
 */
package cn.com.alvatec.www.alvatec_c.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.com.alvatec.www.alvatec_c.Brand_Activity;
import cn.com.alvatec.www.alvatec_c.HelpActivity;
import cn.com.alvatec.www.alvatec_c.Order_Activity;
import cn.com.alvatec.www.alvatec_c.R;
import cn.com.alvatec.www.alvatec_c.act.pact.Collect_Activity;
import cn.com.alvatec.www.alvatec_c.act.system.ChartActivity;
import cn.com.alvatec.www.alvatec_c.act.system.MakeBbActivity;
import cn.com.alvatec.www.alvatec_c.act.system.MassActivity;
import cn.com.alvatec.www.alvatec_c.act.system.MessageForCustomActivity;
import cn.com.alvatec.www.alvatec_c.act.system.ModifyTipActivity;
import cn.com.alvatec.www.alvatec_c.act.system.Searchuser_Activity;
import cn.com.alvatec.www.alvatec_c.act.system.Searchwallet_Activity;
import cn.com.alvatec.www.alvatec_c.domain.OnLineInfo;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.utils.CommRequest;

public class KefuHomeFragment extends BaseFragment implements View.OnClickListener {

	private TextView rl_search;
	private TextView rl_order;
	private TextView rl_wallet;
	private TextView rl_user;
	private TextView rl_collect;
	private TextView rl_message;
	private TextView rl_makeBb;
	private TextView rl_modifyTip;
	private TextView rl_noCloseOrder;
	private MyBroadcastReceiver receive;
	private TextView tv_sumCount;
	private TextView rl_help;
	/**
	 * Last counts received by broadcast; kept so initData can redraw them when the view is
	 * rebuilt.
	 */
	private OnLineInfo onLineInfo;
	private TextView rl_mass;
	private TextView rl_chart;

	// 每30秒请求一次在线人数
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CommRequest.sendGetOnlineCount();
			handler.sendEmptyMessageDelayed(0, 30000L);
		}
	};

	@Override
	protected View getMyView() {
		View root = View.inflate(mActivity, R.layout.fragment_kefu_home, null);
		return root;
	}

	@Override
	protected void initView() {
		super.initView();
		rl_search = (TextView) view.findViewById(R.id.rl_search);
		rl_order = (TextView) view.findViewById(R.id.rl_order);
		rl_wallet = (TextView) view.findViewById(R.id.rl_wallet);
		rl_user = (TextView) view.findViewById(R.id.rl_user);
		rl_collect = (TextView) view.findViewById(R.id.rl_collect);
		rl_message = (TextView) view.findViewById(R.id.rl_message);
		rl_makeBb = (TextView) view.findViewById(R.id.rl_makeBb);
		rl_modifyTip = (TextView) view.findViewById(R.id.rl_modifyTip);
		rl_noCloseOrder = (TextView) view.findViewById(R.id.rl_noCloseOrder);
		tv_sumCount = (TextView) view.findViewById(R.id.tv_sumCount);
		rl_mass = (TextView) view.findViewById(R.id.rl_mass);
		rl_help = (TextView) view.findViewById(R.id.rl_help);
		rl_chart = (TextView) view.findViewById(R.id.rl_chart);
	}

	@Override
	protected void initListener() {
		super.initListener();

		rl_search.setOnClickListener(this);
		rl_order.setOnClickListener(this);
		rl_wallet.setOnClickListener(this);
		rl_user.setOnClickListener(this);
		rl_collect.setOnClickListener(this);
		rl_message.setOnClickListener(this);
		rl_makeBb.setOnClickListener(this);
		rl_modifyTip.setOnClickListener(this);
		rl_noCloseOrder.setOnClickListener(this);
		rl_mass.setOnClickListener(this);
		rl_help.setOnClickListener(this);
		rl_chart.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		super.initData();
		mActivity.setTitle(getString(R.string.tit_kefu));
		mActivity.setLeft("", View.GONE, null);
		mActivity.setRight("", View.GONE, null);
		// Redraws the last known counts; before the first broadcast onLineInfo is null and nothing
		// changes.
		updateOnLineInfo(onLineInfo);
	}

	/**
	 * 更新在线用户信息
	 */
	private void updateOnLineInfo(OnLineInfo onLineInfo) {
		// Skipped when no counts have arrived or the view is not yet bound.
		if(onLineInfo!=null&&tv_sumCount!=null){
			tv_sumCount.setText("总用户数:"+onLineInfo.sumCount + "    其中买家:"
					+ onLineInfo.pUser + "    卖家:" + onLineInfo.sUser
					+ "                  在线:" + onLineInfo.onLineCount);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_search:// 搜索
			// Clears the global pay type before the search screen opens.
			GV.PAYTYPE=GV.PAYNULL;
			startActAnim(Brand_Activity.class);
			break;
		case R.id.rl_order:// 订单
			// Order_Activity opens in two modes, told apart by the extra: isSearchMode here, and
			// kefuGetNoCloseOrder for unclosed orders.
			startActAnim(Order_Activity.class, "isSearchMode", true);
			break;
		case R.id.rl_user:// 用户信息
			startActAnim(Searchuser_Activity.class);
			break;
		case R.id.rl_collect:// 我的收藏
			startActAnim(Collect_Activity.class);
			break;
		case R.id.rl_wallet:// 钱包
			startActAnim(Searchwallet_Activity.class);
			break;
		case R.id.rl_makeBb:
			startActAnim(MakeBbActivity.class);
			break;
		case R.id.rl_modifyTip:
			startActAnim(ModifyTipActivity.class);
			break;
		case R.id.rl_help:// 帮助信息
			startActAnim(HelpActivity.class);
			break;
		case R.id.rl_noCloseOrder:// 未关闭订单
			startActAnim(Order_Activity.class, "kefuGetNoCloseOrder", true);
			break;
		case R.id.rl_message:// 给用户发信息
			startActAnim(MessageForCustomActivity.class);
			break;
		case R.id.rl_mass:// 给用户群发信息
			startActAnim(MassActivity.class);
			break;
		case R.id.rl_chart:// 查看报表
			startActAnim(ChartActivity.class);
			break;

		default:
			break;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		receive = new MyBroadcastReceiver();
		mActivity.regLB(receive);

		if(handler!=null){
			handler.removeCallbacksAndMessages(null);
			handler.sendEmptyMessage(0);
		}
	}

	@Override
	public void onStop() {
		mActivity.unregLB(receive);

		if(handler!=null){
			handler.removeCallbacksAndMessages(null);
		}

		super.onStop();
	}

	public class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			OnLineInfo info = (OnLineInfo) intent
					.getSerializableExtra("onLineInfoObj");
			// Broadcasts without an OnLineInfo extra are ignored.
			if (info != null) {
				onLineInfo = info;
				updateOnLineInfo(onLineInfo);
			}
		}
	}

}
