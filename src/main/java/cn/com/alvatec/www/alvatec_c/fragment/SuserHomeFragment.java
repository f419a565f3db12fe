/*
 * Builds a home screen of shortcut tiles and a list of at most five entries from AM.reSouList,
 * each showing a car picture, name and search count. The receiver registered in getMyView and
 * unregistered in onDestroyView handles two broadcasts. A "picture" name loads a downloaded image
 * into the view tagged with it, and a resouBang flag stops the refresh spinner and redraws the
 * list. preGetData runs on pull-to-refresh, or from initData when no list is cached. It turns the
 * spinner on, schedules an eight-second timeout on UpdateUIHandler and sends
 * CommRequest.sendGetReSou.
 */
package cn.com.alvatec.www.alvatec_c.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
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

import cn.com.alvatec.www.alvatec_c.HandlerEvent;
import cn.com.alvatec.www.alvatec_c.HelpActivity;
import cn.com.alvatec.www.alvatec_c.MessageActivity;
import cn.com.alvatec.www.alvatec_c.MyApplication;
import cn.com.alvatec.www.alvatec_c.Order_Activity;
import cn.com.alvatec.www.alvatec_c.QuanActivity;
import cn.com.alvatec.www.alvatec_c.R;
import cn.com.alvatec.www.alvatec_c.Searchresult_Activity;
import cn.com.alvatec.www.alvatec_c.TemaiActivity;
import cn.com.alvatec.www.alvatec_c.act.sact.CareMeActivity;
import cn.com.alvatec.www.alvatec_c.act.sact.Susercar_Activity;
import cn.com.alvatec.www.alvatec_c.domain.ReSouBang;
import cn.com.alvatec.www.alvatec_c.global.AM;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.global.INIT;
import cn.com.alvatec.www.alvatec_c.manager.ThreadManager;
import cn.com.alvatec.www.alvatec_c.utils.CarUtils;
import cn.com.alvatec.www.alvatec_c.utils.CommRequest;
import cn.com.alvatec.www.alvatec_c.utils.Utils;
import cn.com.alvatec.www.alvatec_c.utils.ViewStyleUtils;

import java.io.File;
import java.lang.ref.WeakReference;

public class SuserHomeFragment extends BaseHomeFragment implements
		View.OnClickListener {

	private RelativeLayout myorder, mycar, quan, myshow,suser_share,suser_message,suser_careMe;
	private TextView tv_more;
	private ListView lv;
	private ReSouAdapter adapter;
	/**
	 * Lives from getMyView to onDestroyView; registration is skipped when mActivity is null.
	 */
	private MyBroadcastReceiver receive;
	/**
	 * Made in initData when null and set to null in onDestroyView, which is why each use checks it
	 * first.
	 */
	private UpdateUIHandler handler;

	@Override
	protected View getMyView() {

		receive = new MyBroadcastReceiver();
		if (mActivity != null)
			mActivity.regLB(receive);
		
		return View.inflate(mActivity, R.layout.fragment_suser_home3, null);
	}

	@Override
	protected void initView() {
		super.initView();

		mycar = (RelativeLayout) view.findViewById(R.id.suser_mycar);
		myorder = (RelativeLayout) view.findViewById(R.id.suser_myorder);
		quan = (RelativeLayout) view.findViewById(R.id.suser_quan);
		myshow = (RelativeLayout) view.findViewById(R.id.suser_show);
		suser_share=(RelativeLayout) view.findViewById(R.id.suser_share);
		suser_message=(RelativeLayout) view.findViewById(R.id.suser_message);
		suser_careMe=(RelativeLayout) view.findViewById(R.id.suser_careMe);
		lv = (ListView) view.findViewById(R.id.lv);
		tv_more = (TextView) view.findViewById(R.id.tv_more);
		refreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.refreshLayout);
		sv = (ScrollView) view.findViewById(R.id.sv);

	}

	@Override
	protected void initListener() {
		super.initListener();

		myorder.setOnClickListener(this);
		mycar.setOnClickListener(this);
		quan.setOnClickListener(this);
		myshow.setOnClickListener(this);
		suser_share.setOnClickListener(this);
		suser_message.setOnClickListener(this);
		suser_careMe.setOnClickListener(this);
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

		adapter = new ReSouAdapter();
		lv.setAdapter(adapter);
		// Sized while the list may still be empty; the receiver sizes it again after a resouBang
		// broadcast.
		ViewStyleUtils.setListViewHeightBasedOnChildren(lv);

		// Skips the request when AM already holds entries from an earlier load.
		if (AM.reSouList == null || AM.reSouList.size() == 0) {
			preGetData();
		}

		//防止listview内容加载时,焦点在listview上而出现自动滚动到底部的问题
		quan.setFocusable(true);
		quan.setFocusableInTouchMode(true);
		quan.requestFocus();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_more:
			mActivity.ReplaceFragment(3);
			break;
		case R.id.suser_quan:
			startActAnim(QuanActivity.class);
			break;
		case R.id.suser_share:
			startActAnim(HelpActivity.class);
			break;
		case R.id.suser_message:
			startActAnim(MessageActivity.class);
			break;
		case R.id.suser_myorder:
			startActAnim(Order_Activity.class);
			break;
		case R.id.suser_careMe:
			startActAnim(CareMeActivity.class);
			break;
		case R.id.suser_show:
			startActAnim(TemaiActivity.class);
			break;
		case R.id.suser_mycar:
			startActAnim(Susercar_Activity.class);
			break;

		default:
			break;
		}

	}

	private static class ReSouViewHolder {
		TextView tv_carInfo, tv_count;
		ImageView iv_car;
	}

	private class ReSouAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			// Caps the list at five rows: 8 entries give 5, 2 give 2, and a null list gives 0, so
			// getView never runs against a null list.
			int num = 5;
			if (AM.reSouList == null)
				num = 0;
			else if (AM.reSouList.size() < 5) {
				num = AM.reSouList.size();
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

			ReSouViewHolder viewHolder;
			// A new row gets its views looked up once and stored in its tag; a recycled row reads
			// them back from that tag.
			if (convertView == null) {
				viewHolder = new ReSouViewHolder();
				convertView = View.inflate(getActivity(),
						R.layout.home_resou_lvitem, null);

				viewHolder.tv_carInfo = (TextView) convertView
						.findViewById(R.id.tv_carInfo);
				viewHolder.tv_count = (TextView) convertView
						.findViewById(R.id.tv_count);
				viewHolder.iv_car = (ImageView) convertView.findViewById(R.id.iv);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ReSouViewHolder) convertView.getTag();
			}

			// position is always below getCount, which never exceeds the list size.
			final ReSouBang reSouBang = AM.reSouList.get(position);

			String picName = CarUtils.getSerCarPicName(reSouBang.carId);
			File file = new File(GV.APPPATH + "/" + picName);

			// The picture name becomes the ImageView's tag, so a later "picture" broadcast can
			// find the row that asked for that image even after recycling.
			viewHolder.iv_car.setTag(picName);

			// A local copy under GV.APPPATH is shown directly. Otherwise a placeholder fills the
			// view and a download is requested, whose completion arrives through the receiver.
			if (file.exists()) {
				MyApplication.getBitmapUtils().display(viewHolder.iv_car,
						GV.APPPATH + "/" + picName);
			} else {
				viewHolder.iv_car.setImageResource(R.mipmap.icon_pic_load);
				HandlerEvent.getpicturereq(picName);
			}

			viewHolder.tv_carInfo.setText(CarUtils.getCarAllName(reSouBang.carId));
			viewHolder.tv_count.setText("搜索次数：" + reSouBang.count);

			// Rebound on every getView so the captured reSouBang always matches the row's current
			// data.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					String[] keys = new String[] { "searchCarId",
							"searchCityId" };
					// The row's carId is passed with the fixed city string "000000".
					String[] values = new String[] { reSouBang.carId,
							"000000" };
					mActivity.startAnimAct(Searchresult_Activity.class, false,
							keys, values);

				}
			});

			return convertView;
		}

	}

	/**
	 * 
	 * @类描述：监听图片下载好,需要对应显示到imageview
	 * 
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String picture = intent.getStringExtra("picture");

			// 需要判断是否是当前数据图片
			if (picture != null) {
				
				// Images in viewPager are found by their tag. The same name then goes to
				// Utils.displayInRows to update matching list rows.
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

			// A resouBang broadcast sends message 0 at once, ending the spinner and the pending
			// timeout, then refreshes the rows and list height.
			boolean resouBang = intent.getBooleanExtra("resouBang", false);
			if (resouBang) {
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
	
	private void preGetData() {
		// Turned on via post, so it runs from the view's queue after the current call returns.
		refreshLayout.post(new Runnable() {
			public void run() {
				refreshLayout.setRefreshing(true);
			}
		});
		if(handler!=null){
			// Stops the spinner after 8000 ms if no resouBang broadcast has done so first.
			handler.sendEmptyMessageDelayed(0, 8 * 1000);
		}
		// 耗时
		if (INIT.dbDataIsEmpty()) {
			ThreadManager.getInstance().createLongPool()
					.excute(new Runnable() {
						@Override
						public void run() {
							SystemClock.sleep(3000);
							CommRequest.sendGetReSou();
						}
					});
		} else {
			CommRequest.sendGetReSou();
		}

	}
	
	@Override
	public void onDestroyView() {
		// Unregisters the receiver before super.onDestroyView runs.
		if (mActivity != null)
			mActivity.unregLB(receive);
		
		if(handler!=null){
			// Clears the queued timeout so it cannot be delivered after the view is torn down.
			handler.removeCallbacksAndMessages(null);
			handler=null;
		}
		super.onDestroyView();
	}
	
	/**
	 * References the fragment weakly, so a message still queued for up to 8 s does not keep it
	 * reachable.
	 */
	private static class UpdateUIHandler extends Handler {
		private WeakReference<SuserHomeFragment> mFragment;

		UpdateUIHandler(SuserHomeFragment fragment) {
			this.mFragment = new WeakReference<SuserHomeFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			SuserHomeFragment fragment = mFragment.get();
			if (fragment != null) {
				// Clears all other queued messages, so only the first of the broadcast and the
				// timeout takes effect.
				removeCallbacksAndMessages(null);
				if (fragment.refreshLayout != null) {
					fragment.refreshLayout.setRefreshing(false);
				}
			}
		}
	}

}
