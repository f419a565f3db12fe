/*
 * Builds a home screen with shortcut tiles that open other screens and a list of at most five rows
 * read from AM.jiangJiaList. getMyView registers a broadcast receiver with the host activity, and
 * onDestroyView unregisters it. A pull-to-refresh, or an empty list when data is set up, calls
 * preGetData. That turns the spinner on, arms an eight-second timeout on UpdateUIHandler and sends
 * the list request. The receiver later loads a downloaded picture into the view tagged with its
 * name, or, on a jiangJiaBang broadcast, stops the spinner and redraws the list.
 */
package cn.com.alvatec.www.alvatec_c.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.alvatec.www.alvatec_c.Brand_Activity;
import cn.com.alvatec.www.alvatec_c.HandlerEvent;
import cn.com.alvatec.www.alvatec_c.HelpActivity;
import cn.com.alvatec.www.alvatec_c.MessageActivity;
import cn.com.alvatec.www.alvatec_c.MyApplication;
import cn.com.alvatec.www.alvatec_c.Order_Activity;
import cn.com.alvatec.www.alvatec_c.QuanActivity;
import cn.com.alvatec.www.alvatec_c.R;
import cn.com.alvatec.www.alvatec_c.Searchresult_Activity;
import cn.com.alvatec.www.alvatec_c.TemaiActivity;
import cn.com.alvatec.www.alvatec_c.act.sact.TeYueActivity;
import cn.com.alvatec.www.alvatec_c.domain.JiangJiaBang;
import cn.com.alvatec.www.alvatec_c.global.AM;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.global.INIT;
import cn.com.alvatec.www.alvatec_c.manager.ThreadManager;
import cn.com.alvatec.www.alvatec_c.utils.CarUtils;
import cn.com.alvatec.www.alvatec_c.utils.CommRequest;
import cn.com.alvatec.www.alvatec_c.utils.NumberUtils;
import cn.com.alvatec.www.alvatec_c.utils.Utils;
import cn.com.alvatec.www.alvatec_c.utils.ViewStyleUtils;

import java.io.File;
import java.lang.ref.WeakReference;

public class PuserHomeFragment extends BaseHomeFragment implements View.OnClickListener {

	private RelativeLayout tv_search, tv_myorder, tv_collect, tv_show,puser_quan,puser_message,puser_help;
	private ListView lv;
	private TextView tv_more;
	private JiangJiaAdapter adapter;
	/**
	 * Registered in getMyView and unregistered in onDestroyView; both calls are skipped when
	 * mActivity is null.
	 */
	private MyBroadcastReceiver receive;
	/**
	 * Created in initData only when null and cleared in onDestroyView, so a recreated view gets a
	 * new handler; every use is guarded against null for that reason.
	 */
	private UpdateUIHandler handler;

	@Override
	protected View getMyView() {
		receive = new MyBroadcastReceiver();
		if (mActivity != null)
			mActivity.regLB(receive);
		
		return View.inflate(mActivity, R.layout.fragment_puser_home3, null);
	}

	@Override
	protected void initView() {
		super.initView();

		tv_search = (RelativeLayout) view.findViewById(R.id.puser_search);
		tv_myorder = (RelativeLayout) view
				.findViewById(R.id.puser_order);
		tv_collect = (RelativeLayout) view.findViewById(R.id.puser_ect);
		tv_show = (RelativeLayout) view.findViewById(R.id.puser_show);
		puser_quan=(RelativeLayout) view.findViewById(R.id.puser_quan);
		puser_message=(RelativeLayout) view.findViewById(R.id.puser_message);
		puser_help=(RelativeLayout) view.findViewById(R.id.puser_help);
		lv = (ListView) view.findViewById(R.id.lv);
		tv_more = (TextView) view.findViewById(R.id.tv_more);
		refreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.refreshLayout);
		sv = (ScrollView) view.findViewById(R.id.sv);
	}

	@Override
	protected void initListener() {
		super.initListener();
		tv_search.setOnClickListener(this);
		tv_myorder.setOnClickListener(this);
		tv_collect.setOnClickListener(this);
		tv_show.setOnClickListener(this);
		puser_quan.setOnClickListener(this);
		puser_message.setOnClickListener(this);
		puser_help.setOnClickListener(this);
		tv_more.setOnClickListener(this);
		refreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						preGetData();
					}
				});
	}

	@Override
	protected void initData() {
		super.initData();

		if (handler == null)
			handler = new UpdateUIHandler(this);
		mActivity.setTitle(getString(R.string.tit_home));
		mActivity.setLeft("", View.GONE, null);
		mActivity.setRight("", View.GONE, null);

		ViewStyleUtils.setSwipeRefreshLayoutStyle(refreshLayout);

		adapter = new JiangJiaAdapter();
		lv.setAdapter(adapter);
		// Sized here while the list may still be empty; the receiver repeats this after a
		// jiangJiaBang broadcast changes the row count.
		ViewStyleUtils.setListViewHeightBasedOnChildren(lv);

		// Requests data only when AM holds no cached entries, so returning to this screen reuses
		// the earlier result.
		if (AM.jiangJiaList == null || AM.jiangJiaList.size() == 0) {
			preGetData();
		}
		
		//防止listview内容加载时,焦点在listview上而出现自动滚动到底部的问题
		puser_quan.setFocusable(true);
		puser_quan.setFocusableInTouchMode(true);
		puser_quan.requestFocus();
	}

	private void preGetData() {
		// Switched on through post, so the change runs later from the view's message queue rather
		// than inside this call.
		refreshLayout.post(new Runnable() {
			public void run() {
				refreshLayout.setRefreshing(true);
			}
		});
		if(handler!=null){
			// Timeout: if no jiangJiaBang broadcast stops the spinner within 8 * 1000 = 8000 ms,
			// this message 0 reaches UpdateUIHandler and stops it anyway.
			handler.sendEmptyMessageDelayed(0, 8 * 1000);
		}
		// 耗时
		if (INIT.dbDataIsEmpty()) {
			ThreadManager.getInstance().createLongPool()
					.excute(new Runnable() {
						@Override
						public void run() {
							SystemClock.sleep(3000);
							CommRequest.sendGetJiangJia();
						}
					});
		} else {
			CommRequest.sendGetJiangJia();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.puser_quan:
			startActAnim(QuanActivity.class);
			break;
		case R.id.puser_ect:
			startActAnim(TeYueActivity.class);
			break;
		case R.id.puser_help:
			startActAnim(HelpActivity.class);
			break;
		case R.id.puser_order:
			startActAnim(Order_Activity.class);
			break;
		case R.id.puser_message:
			startActAnim(MessageActivity.class);
			break;
		case R.id.puser_show:
			startActAnim(TemaiActivity.class);
			break;
		case R.id.puser_search:
			// Resets GV.PAYTYPE to GV.PAYNULL before Brand_Activity opens, so no earlier payment
			// type is still set there.
			GV.PAYTYPE = GV.PAYNULL;
			startActAnim(Brand_Activity.class);
			break;
		case R.id.tv_more:
			// Swaps the host activity's fragment instead of starting a new activity.
			mActivity.ReplaceFragment(3);
			break;
		default:
			break;
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mActivity != null)
			mActivity.unregLB(receive);
		
		if(handler!=null){
			// Drops the pending 8-second timeout so it cannot reach the handler after the view is
			// gone.
			handler.removeCallbacksAndMessages(null);
			handler=null;
		}
	}

	/**
	 * Stored as the row's tag so a recycled row reuses its child views without another
	 * findViewById.
	 */
	private static class JiangJiaViewHolder {
		TextView tv_carInfo, tv_guanjia, tv_zhijiang;
		ImageView iv_car;
	}

	private class JiangJiaAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			// Caps the list at five rows. With 12 entries this returns 5, with 3 it returns 3, and
			// with a null list it returns 0, which keeps getView from reading a null list.
			int num = 5;
			if (AM.jiangJiaList == null)
				num = 0;
			else if (AM.jiangJiaList.size() < 5) {
				num = AM.jiangJiaList.size();
			}

			return num;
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

			JiangJiaViewHolder viewHolder;
			if (convertView != null) {
				viewHolder = (JiangJiaViewHolder) convertView.getTag();
			} else {
				viewHolder = new JiangJiaViewHolder();
				convertView = View.inflate(getActivity(),
						R.layout.home_jiangjia_lvitem, null);

				viewHolder.tv_carInfo = (TextView) convertView
						.findViewById(R.id.tv_carInfo);
				viewHolder.tv_zhijiang = (TextView) convertView
						.findViewById(R.id.tv_zhijiang);
				viewHolder.tv_guanjia = (TextView) convertView
						.findViewById(R.id.tv_guanjia);
				viewHolder.iv_car = (ImageView) convertView.findViewById(R.id.iv);

				convertView.setTag(viewHolder);
			}

			// position is always below getCount, which never exceeds the list size, so this get
			// stays in range.
			final JiangJiaBang jiangJiaBang = AM.jiangJiaList.get(position);

			String picName = CarUtils.getSerCarPicName(jiangJiaBang.carId);

			File file = new File(GV.APPPATH + "/" + picName);

			// 防止listview复用问题,对imageView设置tag,因为数据与position有关,
			// 对比tag对于当前数据正确否
			viewHolder.iv_car.setTag(picName);

			// 优先显示本地
			if (file.exists()) {
				// The cached file under GV.APPPATH is shown when present. Otherwise a placeholder
				// is shown and a download is requested, and the later "picture" broadcast finds
				// this ImageView by the picName tag set above.
				MyApplication.getBitmapUtils().display(viewHolder.iv_car,
						GV.APPPATH + "/" + picName);
			} else {
				// 防止不显示或显示到别的view上需默认占位图
				viewHolder.iv_car.setImageResource(R.mipmap.icon_pic_load);
				// 发送图片下载请求
				HandlerEvent.getpicturereq(picName);
			}

			viewHolder.tv_carInfo.setText(CarUtils
					.getCarAllName(jiangJiaBang.carId));

			// The formatted price (true) is displayed, while the unformatted one (false) is passed
			// with salep to moneyChaJiaFormat for the reduction text.
			String formatGuanJia = NumberUtils.getGuanJiaForCarId(
					jiangJiaBang.carId, true);
			String guanJia = NumberUtils.getGuanJiaForCarId(jiangJiaBang.carId,
					false);

			viewHolder.tv_guanjia.setText("官价：" + formatGuanJia + "万");
			// setFlags replaces the whole flag set, so anti-aliasing is named again alongside the
			// strike-through.
			viewHolder.tv_guanjia.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			viewHolder.tv_zhijiang.setText("直降："
					+ NumberUtils.moneyChaJiaFormat(guanJia,
							jiangJiaBang.salep) + "万");

			// A new listener is set on every bind and captures this row's jiangJiaBang, so a
			// recycled row opens the car it currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					String[] keys = new String[] { "searchCarId",
							"searchCityId" };
					// searchCarId comes from the row; searchCityId is always the fixed string
					// "000000".
					String[] values = new String[] { jiangJiaBang.carId,
							"000000" };
					mActivity.startAnimAct(Searchresult_Activity.class, false,
							keys, values);

				}
			});

			return convertView;
		}

	}

	public class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// The "picture" extra is a file name under GV.APPPATH and is matched against the
			// ImageView tags set in getView.
			String picture = intent.getStringExtra("picture");

			// 需要判断是否是当前数据图片
			if (picture != null && !picture.equals("")) {

				// Looks in viewPager for an ImageView tagged with this name. The same name is then
				// passed with the row image id to Utils.displayInRows for the list.
				if (viewPager != null) {
					View view = viewPager.findViewWithTag(picture);
					if (view != null) // 判断为空第一次加载可能不成功
						MyApplication.getBitmapUtils().display((ImageView) view,
								GV.APPPATH + "/" + picture);
				}

				if (adapter != null) {
					Utils.displayInRows(lv, R.id.iv, picture);
				}

			}

			// On a jiangJiaBang broadcast, message 0 stops the spinner and clears the pending
			// timeout. The list is then redrawn and its height recomputed for the new row count.
			boolean jiangJiaBang = intent.getBooleanExtra("jiangJiaBang",
					false);
			if (jiangJiaBang) {
				if (adapter != null) {
					
					if(handler!=null){
						handler.sendEmptyMessage(0);
					}
					
					adapter.notifyDataSetChanged();
					ViewStyleUtils.setListViewHeightBasedOnChildren(lv);
				}
			}

		}
	}
	
	/**
	 * Holds the fragment weakly, so a delayed message waiting in this handler does not keep a
	 * destroyed fragment reachable.
	 */
	private static class UpdateUIHandler extends Handler {
		private WeakReference<PuserHomeFragment> mFragment;

		UpdateUIHandler(PuserHomeFragment fragment) {
			this.mFragment = new WeakReference<PuserHomeFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			PuserHomeFragment fragment = mFragment.get();
			if (fragment != null) {
				// Removes every other pending message, so the first of the broadcast or the
				// timeout stops the spinner and the other never arrives. For example, a broadcast
				// at 2 s sends message 0, which removes the timeout queued for 8 s.
				removeCallbacksAndMessages(null);
				if (fragment.refreshLayout != null) {
					fragment.refreshLayout.setRefreshing(false);
				}
			}
		}
	}

}
