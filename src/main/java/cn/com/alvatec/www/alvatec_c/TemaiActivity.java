/*
 * Shows a pull-to-refresh list of sale entries held in the shared AM.teMaiList, which
 * CommRequest.sendGetTeMai refills and a local broadcast reports back. preGetData clears the list,
 * shows the spinner and starts a 5-second timeout on UpdateUIHandler. When the broadcast carries
 * teMaiListData it sends the same message at once and redraws through fillTeMaiData, so the reply
 * or the timeout stops the spinner and re-enables the refresh button. Row pictures are files under
 * GV.APPPATH named after the car; missing ones are requested through HandlerEvent.getpicturereq,
 * and a broadcast naming a picture redraws the matching rows.
 */
package cn.com.alvatec.www.alvatec_c;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.alvatec.www.alvatec_c.act.BaseActivity;
import cn.com.alvatec.www.alvatec_c.act.pact.CreateOrder_Activity;
import cn.com.alvatec.www.alvatec_c.global.AM;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.global.TRACE;
import cn.com.alvatec.www.alvatec_c.myinterface.SALE_T;
import cn.com.alvatec.www.alvatec_c.myinterface.USER_T;
import cn.com.alvatec.www.alvatec_c.utils.CarUtils;
import cn.com.alvatec.www.alvatec_c.utils.CityUtils;
import cn.com.alvatec.www.alvatec_c.utils.CommRequest;
import cn.com.alvatec.www.alvatec_c.utils.NumberUtils;
import cn.com.alvatec.www.alvatec_c.utils.Utils;

import java.io.File;
import java.lang.ref.WeakReference;

public class TemaiActivity extends BaseActivity implements View.OnClickListener {

	private SwipeRefreshLayout refreshLayout;
	private TextView tv_title, tv_left, tv_right, tv_noTemai;
	private ListView lv;

	private TemaiAdapter adapter;
	private MyBroadcastReceiver receive;
	private UpdateUIHandler uiHandler;
	/**
	 * True until the list changes scroll state, and set again when new list data arrives. While
	 * true, getView requests missing pictures itself. Otherwise, they are requested only when
	 * scrolling stops.
	 */
	private boolean isInitTemaiImg = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_temai);
		receive = new MyBroadcastReceiver();
		regLB(receive);
		uiHandler = new UpdateUIHandler(this);
		// initData may call preGetData, which uses uiHandler, the views and the adapter, so the
		// handler and views must exist before this call.
		initView();
		initListener();
		initData();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.TITLE);
		tv_left = (TextView) findViewById(R.id.T_L);
		tv_right = (TextView) findViewById(R.id.T_R);
		tv_noTemai = (TextView) findViewById(R.id.tv_noData);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
		lv = (ListView) findViewById(R.id.lv);
	}

	private void initListener() {
		tv_left.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				preGetData();
			}
		});
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any scroll state change, including the start of a drag, ends the initial mode,
				// so rows bound while flinging no longer request pictures one by one.
				isInitTemaiImg = false;
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// 空闲状态
					// Only when scrolling stops, each attached row is checked: the picture name
					// that getView stored as the image tag gives the file path, and only absent
					// files are requested.
					int count = view.getChildCount();
					for (int i = 0; i < count; i++) {
						View v = view.getChildAt(i);
						ImageView iv_temai = (ImageView) v
								.findViewById(R.id.iv_temai);
						if (iv_temai != null) {
							String imageName = (String) iv_temai.getTag();
							File f = new File(GV.APPPATH + "/"
									+ imageName);
							if (!f.exists()) {
								HandlerEvent.getpicturereq(imageName);
							}
						}
					}
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// do nothing
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only a user whose utype is 1 can order. The position indexes AM.teMaiList
				// directly, the same list the adapter counts and binds from.
				if (AM.user_t.utype == 1) {
					SALE_T teMaiInfo = AM.teMaiList.get(position);
					GV.SELSALEID = teMaiInfo.id;
					GV.SELUSERID = teMaiInfo.userid;
					startAnimAct(CreateOrder_Activity.class, false,
							"whereEnter", 2);
				} else {
					Utils.showToast("非买家不可下定", 3000);
				}
			}
		});
	}

	private void initData() {
		tv_right.setText("刷新");
		tv_title.setText("特卖汇");
		tv_noTemai.setText("暂无特卖");
		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		refreshLayout.setDistanceToTriggerSync(150);// 设置手指在屏幕下拉多少距离才开始触发下拉刷新
		refreshLayout.setProgressBackgroundColor(R.color.colorWhite); // 设置背景色
		refreshLayout.setSize(SwipeRefreshLayout.DEFAULT); // 设置刷新图标大小
		adapter = new TemaiAdapter();
		lv.setAdapter(adapter);
		// A non-empty list left from an earlier visit is shown as it is; a fetch starts only when
		// the list is null or empty.
		if (AM.teMaiList != null && AM.teMaiList.size() > 0) {
			tv_noTemai.setVisibility(View.GONE);
		} else {
			preGetData();
		}
	}

	private void preGetData() {
		// The list is cleared and the adapter notified so the old rows disappear while loading; if
		// the list is null, getCount already returns 0.
		if (AM.teMaiList != null) {
			AM.teMaiList.clear();
		}
		adapter.notifyDataSetChanged();
		// The refresh button stays disabled until UpdateUIHandler handles its message, so taps
		// cannot stack requests.
		tv_right.setClickable(false);
		tv_noTemai.setVisibility(View.GONE);
		// Posted so the spinner is switched on after the layout's current pass, which also covers
		// a call made from onCreate.
		refreshLayout.post(new Runnable() {
			@Override
			public void run() {
				refreshLayout.setRefreshing(true);
			}
		});
		// Pending messages are dropped first, so repeated refreshes keep only one 5000 ms timeout.
		// That timeout stops the spinner even if no reply ever arrives.
		uiHandler.removeCallbacksAndMessages(null);
		uiHandler.sendEmptyMessageDelayed(0, 5000);
		CommRequest.sendGetTeMai();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.T_L:
			finisAnimAct();
			break;
		case R.id.T_R:
			preGetData();
			break;
		default:
			break;
		}
	}

	/**
	 * Caches a row's child views in the row's tag, so findViewById runs only when a row is
	 * inflated, not each time it is recycled.
	 */
	private static class ViewHolder {
		TextView tv_name, tv_area, tv_temaiser, tv_yikoujia, tv_zhijiang,
				tv_allowance, tv_bei;
		ImageView iv_jiang, iv_temai, iv_qianyue;
	}

	@SuppressWarnings("deprecation")
	private class TemaiAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return AM.teMaiList == null ? 0 : AM.teMaiList.size();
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

			if (view == null) {
				viewHolder = new ViewHolder();
				view = View.inflate(TemaiActivity.this, R.layout.temai_lv_item,
						null);
				viewHolder.tv_name = (TextView) view
						.findViewById(R.id.tv_name);
				viewHolder.tv_area = (TextView) view
						.findViewById(R.id.tv_area);
				viewHolder.tv_temaiser = (TextView) view
						.findViewById(R.id.tv_temaiser);
				viewHolder.tv_zhijiang = (TextView) view
						.findViewById(R.id.tv_zhijiang);
				viewHolder.tv_yikoujia = (TextView) view
						.findViewById(R.id.tv_yikoujia);
				viewHolder.tv_allowance = (TextView) view
						.findViewById(R.id.tv_allowance);
				viewHolder.tv_bei = (TextView) view.findViewById(R.id.tv_bei);
				viewHolder.iv_jiang = (ImageView) view
						.findViewById(R.id.iv_jiang);
				viewHolder.iv_temai = (ImageView) view
						.findViewById(R.id.iv_temai);
				viewHolder.iv_qianyue = (ImageView) view
						.findViewById(R.id.iv_qianyue);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			// Every field is set again on each call, both to visible and to hidden, because a
			// recycled row still shows the last entry bound to it.
			SALE_T teMaiInfo = AM.teMaiList.get(position);
			// The seller is looked up by userid; when no user is found the name is blanked, the
			// signed badge hidden and the id logged.
			USER_T user_t = AM.user_map.get(teMaiInfo.userid);
			if (user_t != null) {
				viewHolder.tv_name.setText("卖家：" + user_t.name);
				if (user_t.sign == 1) {
					viewHolder.iv_qianyue.setVisibility(View.VISIBLE);
				} else {
					viewHolder.iv_qianyue.setVisibility(View.GONE);
				}
			} else {
				viewHolder.iv_qianyue.setVisibility(View.GONE);
				viewHolder.tv_name.setText("");
				TRACE.S(1, "特卖列表找不到用户:" + teMaiInfo.userid);
			}
			if (teMaiInfo.note == 1) {
				viewHolder.tv_bei.setVisibility(View.VISIBLE);
				viewHolder.tv_bei.setText(teMaiInfo.noteText);
			} else {
				viewHolder.tv_bei.setVisibility(View.GONE);
			}
			viewHolder.tv_temaiser.setText(CarUtils
					.getCarAllName(teMaiInfo.carid));
			viewHolder.tv_yikoujia.setText("现报价："
					+ NumberUtils.moneyFormat(teMaiInfo.salep) + "万");
			// The sign of the difference picks the style: above 0 gives red "直降" with icon_jiang,
			// below 0 gives green "仅加" with icon_zhang, and 0 gives gray "持平". The shown amount
			// comes from the separate formatting call.
			int chajia = NumberUtils.moneyChaJia(teMaiInfo.price,
					teMaiInfo.salep);
			String chaS = NumberUtils.moneyChaJiaFormat(teMaiInfo.price,
					teMaiInfo.salep);
			if (chajia > 0) {
				viewHolder.tv_zhijiang.setText("直降：" + chaS + "万元");
				viewHolder.tv_zhijiang.setTextColor(getResources().getColor(
						R.color.colorRed));
				viewHolder.iv_jiang.setBackgroundResource(R.mipmap.icon_jiang);
			} else if (chajia < 0) {
				viewHolder.tv_zhijiang.setText("仅加：" + chaS + "万元");
				viewHolder.tv_zhijiang.setTextColor(getResources().getColor(
						R.color.colorGreen));
				viewHolder.iv_jiang.setBackgroundResource(R.mipmap.icon_zhang);
			} else if (chajia == 0) {
				viewHolder.tv_zhijiang.setText("持平");
				viewHolder.tv_zhijiang.setTextColor(getResources().getColor(
						R.color.colorGray));
				viewHolder.iv_jiang.setBackgroundResource(R.mipmap.icon_pin);
			}
			// The fee line shows only for metal 2 or 3 with a non-zero allowance; for example,
			// metal 3 with allowance 500 gives "+ 服务费：500 元". Any other case clears the text so a
			// recycled row shows no old fee.
			if ((teMaiInfo.metal == 3 || teMaiInfo.metal == 2)
					&& teMaiInfo.allowance != 0) {
				viewHolder.tv_allowance.setText("+ 服务费："
						+ teMaiInfo.allowance + " 元");
			} else
				viewHolder.tv_allowance.setText("");
			viewHolder.tv_area.setText(CityUtils.getCityAreaNameForCityId(
					teMaiInfo.cityid, ""));
			String picName = CarUtils.getSerCarPicName(teMaiInfo.carid);
			File file = new File(GV.APPPATH + "/" + picName);
			// The tag is set before the file check, so the scroll listener and the receiver can
			// find this row by picture name whether or not the file exists yet.
			viewHolder.iv_temai.setTag(picName);
			if (file.exists()) {
				MyApplication.getBitmapUtils().display(viewHolder.iv_temai,
						GV.APPPATH + "/" + picName);
			} else {
				// The placeholder replaces any picture left from a recycled row until the file
				// arrives.
				viewHolder.iv_temai.setImageResource(R.mipmap.icon_pic_load);
				// 第一次打开特卖列表
				if (isInitTemaiImg)
					HandlerEvent.getpicturereq(picName);
			}
			return view;
		}
	}

	private class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent receivedIntent) {
			Intent intent = receivedIntent;
			// One broadcast may carry a picture name, the list flag, or both; each part is handled
			// on its own.
			String pictureName = intent.getStringExtra("picture");
			if (pictureName != null && !pictureName.equals("")) {
				if (adapter != null) {
					// Only rows currently attached with that tag are updated. Rows bound later
					// load the file in getView.
					Utils.displayInRows(lv, R.id.iv_temai, pictureName);
				}
			}
			boolean teMaiListData = intent.getBooleanExtra("teMaiListData",
					false);
			if (teMaiListData) {
				// Message 0 is handled at once: it drops the pending 5-second timeout, stops the
				// spinner and re-enables the refresh button.
				uiHandler.sendEmptyMessage(0);
				fillTeMaiData();
			}
		}
	}

	private void fillTeMaiData() {
		// Set again so that getView requests pictures for newly bound rows until the user scrolls.
		isInitTemaiImg = true;
		adapter.notifyDataSetChanged();
		lv.setLayoutAnimation(getListViewAnim());
		if (AM.teMaiList == null || AM.teMaiList.size() == 0)
			tv_noTemai.setVisibility(View.VISIBLE);
		else
			tv_noTemai.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		// Unregistering and clearing the handler's queue keeps a late broadcast or the delayed
		// timeout from touching this activity after it is destroyed.
		unregLB(receive);
		if (uiHandler != null) {
			uiHandler.removeCallbacksAndMessages(null);
			uiHandler = null;
		}
		super.onDestroy();
	}

	/**
	 * 防止内存泄漏
	 */
	private static class UpdateUIHandler extends Handler {
		private WeakReference<TemaiActivity> mActivity;

		UpdateUIHandler(TemaiActivity activity) {
			this.mActivity = new WeakReference<TemaiActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			TemaiActivity activity = mActivity.get();
			if (activity != null) {
				// Clears any other queued message, so a timeout still pending after the reply is
				// dropped instead of running a second time.
				removeCallbacksAndMessages(null);
				activity.tv_right.setClickable(true);
				activity.refreshLayout.setRefreshing(false);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back uses the same animated finish as the left title button.
		finisAnimAct();
	}
}
