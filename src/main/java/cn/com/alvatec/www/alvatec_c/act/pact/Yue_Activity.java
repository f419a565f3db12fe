/*
 * Shows the user's subscription list held in AM.myyue_list, and reloads it on open, on
 * pull-to-refresh, and when the right button is tapped before any reply has come. preGetData
 * clears the list, starts the spinner, disables the right button, arms a 5-second timeout on
 * UpdateUIHandler and sends the request. The reply arrives as a broadcast to MSG_MYYUE, which
 * calls fillData to rebuild the list and fire the handler at once. Brand pictures are read from
 * files under GV.APPPATH; missing ones are requested by name while the list is idle.
 */
package cn.com.alvatec.www.alvatec_c.act.pact;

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

import cn.com.alvatec.www.alvatec_c.Brand_Activity;
import cn.com.alvatec.www.alvatec_c.HandlerEvent;
import cn.com.alvatec.www.alvatec_c.MyApplication;
import cn.com.alvatec.www.alvatec_c.R;
import cn.com.alvatec.www.alvatec_c.act.BaseActivity;
import cn.com.alvatec.www.alvatec_c.global.AM;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.myinterface.YUE_T;
import cn.com.alvatec.www.alvatec_c.utils.CarUtils;
import cn.com.alvatec.www.alvatec_c.utils.CommRequest;
import cn.com.alvatec.www.alvatec_c.utils.Utils;

import java.io.File;
import java.lang.ref.WeakReference;

public class Yue_Activity extends BaseActivity {
	private TextView tv_title,tv_left,tv_right, tv_noDingYue;
	private ListView yuelist;
	private YueAdapter adapter;
	private MSG_MYYUE msg_receive;
	private SwipeRefreshLayout refreshLayout;
	private boolean initBrandPic=true;//是否初始化加载品牌图片True:初始化 false:滑动时加载
	private UpdateUIHandler uiHandler;
	/**
	 * True only after fillData has run for the latest request; preGetData resets it. It decides
	 * whether the right button opens Brand_Activity or starts a reload.
	 */
	private boolean isGetData=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yue);
		// Registered before initData sends the first request, and unregistered in onDestroy.
		msg_receive = new MSG_MYYUE();
		regLB(msg_receive);
		
		// Order matters: initListener and initData use the views found by initView, and initData
		// creates uiHandler before preGetData uses it.
		initView();
		initListener();
		initData();

	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.TITLE);
		tv_left = (TextView) findViewById(R.id.T_L);
		tv_right = (TextView) findViewById(R.id.T_R);
		yuelist = (ListView) findViewById(R.id.yue_list);
		tv_noDingYue = (TextView) findViewById(R.id.tv_noData);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);

	}

	private void initListener() {
		tv_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finisAnimAct();
			}
		});
		tv_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button is clickable again only after a reply or the 5-second timeout, so a
				// tap after a timeout with no data retries the load instead of opening
				// Brand_Activity.
				if(isGetData){
					GV.PAYTYPE =GV.PAYYUE;
					startAnimAct(Brand_Activity.class, false);
				}else{
					preGetData();
				}
			}
		});
		yuelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				goYueDetailAct(position);
			}
		});

		yuelist.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// While the list scrolls, getView does not request pictures. Missing ones are then
				// requested here, when the list comes to rest, and only for the rows on screen.
				initBrandPic = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
				switch(scrollState){ 
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {//SCROLL_STATE_IDLE(表示屏幕静止)
					// getChildCount covers only the row views currently attached, that is the
					// visible rows, not every adapter item.
					int count=view.getChildCount();
					ImageView imageView;
					String imageName;
					for(int i=0;i<count;i++){
						View v=view.getChildAt(i);
						imageView=(ImageView)v.findViewById(R.id.yue_img);
						//如果该Item可见且本地不存在该图片，则请求图片
						if(imageView!=null) {

							// The tag is the picture file name set in getView, so this checks the
							// same file that getView looked for.
							imageName = (String) imageView.getTag();
							File f= new File(GV.APPPATH + "/" + imageName);

							if (!f.exists()) {//如果该图片存在则不需要发送请求

								HandlerEvent.getpicturereq(imageName);
							}

						}
					}
					break;
				}
				default:
					//AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL触摸后滚动
					//AbsListView.OnScrollListener.SCROLL_STATE_FLING滚屏：滑滚动条
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
			}
		});
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				preGetData();
			}
		});
	}

	private void initData() {
		uiHandler = new UpdateUIHandler(this);
		tv_title.setText("我的订阅");
		tv_left.setText("返回");
		tv_right.setText("添加");
		tv_noDingYue.setText("请添加订阅品牌，第一时间了解品牌的全国最底价");
		
		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		refreshLayout.setDistanceToTriggerSync(150);
		refreshLayout.setProgressBackgroundColor(R.color.colorWhite);
		refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);

		preGetData();
	}

	private void fillData() {
		isGetData = true;
		// Cancels the pending 5-second timeout and sends an immediate message instead, so the
		// spinner stops and the right button is enabled as soon as data arrives; a reply after 2 s
		// ends the refresh at 2 s rather than 5 s.
		uiHandler.removeCallbacksAndMessages(null);
		uiHandler.sendEmptyMessage(0);

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		} else {
			adapter = new YueAdapter();
			yuelist.setAdapter(adapter);
		}
		// The empty hint shows only for a non-null empty list; a null list leaves it hidden.
		if (AM.myyue_list != null && AM.myyue_list.size() == 0) {
			tv_noDingYue.setVisibility(View.VISIBLE);
		} else {
			tv_noDingYue.setVisibility(View.GONE);
		}
		yuelist.setLayoutAnimation(getListViewAnim());
	}

	protected void goYueDetailAct(int pos) {
		// Only entries with state 1 open the detail screen; any other state shows a toast and
		// stops.
		if (1 != AM.myyue_list.get(pos).state) {
			Utils.showToast("抱歉，该订阅已失效", 3000);
			return;
		}
		Class<YueDetail_Activity> cls = YueDetail_Activity.class;
		String yueId = AM.myyue_list.get(pos).id;
		String yueBrandId = AM.myyue_list.get(pos).brandid;
		// Names and values are paired by index.
		String[] names = { "yueId", "yueBrandId" };
		String[] values = { yueId, yueBrandId };
		startAnimAct(cls, false, names, values);
	}

	private void preGetData() {
		// Clearing and notifying first empties the visible rows while the new request is pending.
		if (AM.myyue_list != null) {
			AM.myyue_list.clear();
		}
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
		tv_noDingYue.setVisibility(View.GONE);
		// 刷新控件与返回
		refreshLayout.post(new Runnable() {
			@Override
			public void run() {
				refreshLayout.setRefreshing(true);
			}
		});
		//5秒后还没有返回数据则自动消除刷新状态
		uiHandler.removeCallbacksAndMessages(null);
		uiHandler.sendEmptyMessageDelayed(0, 5000L);
		tv_right.setClickable(false);
		isGetData = false;
		CommRequest.sendGetMyYue();
	}

	@Override
	public void onBackPressed() {
		finisAnimAct();
		super.onBackPressed();
	}


	private static class ViewHolder {
		TextView tv_brandName;
		TextView tv_start;
		TextView tv_end;
		ImageView iv_pic;
	}

	private class YueAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return AM.myyue_list==null?0:AM.myyue_list.size();
		}

		@Override
		public Object getItem(int position) {
			return AM.myyue_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position; rows have no stable id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row is reused with its holder; only new rows are inflated and their views
			// looked up.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(Yue_Activity.this, R.layout.yue_lv_item, null);
				holder.tv_brandName = (TextView) convertView.findViewById(R.id.yue_name);
				holder.tv_start = (TextView) convertView.findViewById(R.id.yue_start);
				holder.tv_end = (TextView) convertView.findViewById(R.id.yue_end);
				holder.iv_pic = (ImageView) convertView.findViewById(R.id.yue_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			YUE_T yue = AM.myyue_list.get(position);
			//设置品牌文本和开始结束时间设置
			holder.tv_brandName.setText(CarUtils.getCarBrandName(yue.brandid));
			holder.tv_start.setText("生效日期：" + yue.start);
			holder.tv_end.setText("失效日期：" + yue.end);

			//处理品牌图片------------------------------------------
			String imgname = CarUtils.getBrandCarPicName(yue.brandid);
			// The tag links the ImageView to its picture name; the idle scroll handler reads it
			// back to decide which file to request.
			holder.iv_pic.setTag(imgname);
			String filename = GV.APPPATH + "/" + imgname;
				File f = new File(filename);
				if (!f.exists()) {
					//不存在图片则显示占位图
					holder.iv_pic.setImageResource(R.mipmap.icon_pic_load);

					// Pictures are requested here only while the list is not scrolling; rows bound
					// during a scroll are handled by the idle handler.
					if(initBrandPic) {
						HandlerEvent.getpicturereq(imgname);
					}
				} else {//存在图片则做处理
						MyApplication.getBitmapUtils().display(holder.iv_pic,filename);

				}

			//处理品牌图片  END---------------------------------------
			return convertView;
		}

	}

	public class MSG_MYYUE extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// One receiver handles two kinds of extra, which may both come in one intent: a
			// picture name, passed to Utils.displayInRows once the adapter exists, and a success
			// flag for the list reply.
			String picture = intent.getStringExtra("picture");
			if (picture != null && !picture.equals("")) {
				if (adapter != null) {
					Utils.displayInRows(yuelist, R.id.yue_img, picture);
				}
			}
			boolean myDingYueSuccess = intent.getBooleanExtra("myDingYueSuccess", false);
			if (myDingYueSuccess) {
				fillData();
			}
		}
	}
	@Override
	protected void onDestroy() {
		// Removing queued messages keeps a pending timeout from firing after the activity is gone.
		unregLB(msg_receive);
		if (uiHandler != null) {
			uiHandler.removeCallbacksAndMessages(null);
			uiHandler=null;
		}
		super.onDestroy();
	}
	private static class UpdateUIHandler extends Handler {
		/**
		 * Holds the activity weakly so a queued delayed message does not keep a finished activity
		 * in memory; a cleared reference makes the message do nothing.
		 */
		private WeakReference<Yue_Activity> mActivity;
		UpdateUIHandler(Yue_Activity activity) {
			mActivity = new WeakReference<>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			Yue_Activity activity = mActivity.get();
			if (activity != null) {
				// Drops any other queued message, so one handled message ends the refresh and
				// later ones do not repeat it.
				removeCallbacksAndMessages(null);
				activity.tv_right.setClickable(true);
				activity.refreshLayout.setRefreshing(false);
			}
		}
	}
}
