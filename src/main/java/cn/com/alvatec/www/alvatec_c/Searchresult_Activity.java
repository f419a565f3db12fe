/*
 * Shows the sale offers for one car model in one city, split into two groups by each offer's vip
 * flag. onCreate takes the car and city ids from the launching Intent, or from saved state after a
 * restart, fills the header and starts a search at once. preSendGetSaleCar clears the shared
 * AM.sale_vec and the list, shows the progress view, disables the refresh button and sends the
 * request. When a local broadcast arrives with searchResult true, DisplaySearchResult builds the
 * two child lists from AM.sale_vec and AM.user_map for SearchCarAdapter. UpdateUIHandler turns
 * refresh back on when a result arrives or after 5 seconds.
 */
package cn.com.alvatec.www.alvatec_c;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.alvatec.www.alvatec_c.act.BaseActivity;
import cn.com.alvatec.www.alvatec_c.act.pact.CreateOrder_Activity;
import cn.com.alvatec.www.alvatec_c.act.pact.MessageReleaseActivity;
import cn.com.alvatec.www.alvatec_c.adapter.SearchCarAdapter;
import cn.com.alvatec.www.alvatec_c.global.AM;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.manager.TipManager;
import cn.com.alvatec.www.alvatec_c.myinterface.SALE_T;
import cn.com.alvatec.www.alvatec_c.myinterface.USER_T;
import cn.com.alvatec.www.alvatec_c.ui.CustomDialog;
import cn.com.alvatec.www.alvatec_c.utils.CarUtils;
import cn.com.alvatec.www.alvatec_c.utils.CityUtils;
import cn.com.alvatec.www.alvatec_c.utils.CommRequest;
import cn.com.alvatec.www.alvatec_c.utils.NumberUtils;
import cn.com.alvatec.www.alvatec_c.utils.UserUtils;
import cn.com.alvatec.www.alvatec_c.utils.Utils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Searchresult_Activity extends BaseActivity {
	/**
	 * Registered with regLB in onCreate and unregistered in onDestroy, so broadcasts reach this
	 * screen only while it exists.
	 */
	private MSG_MYMSG msg_receive;
	private TextView tv_title, tv_left, tv_right;
	private TextView searchhead_type, searchhead_city, searchhead_price,
			searchhead_total, searchhead_vipnum;
	private ExpandableListView exView;
	private SearchCarAdapter adapter;
	private RelativeLayout pb;
	private RelativeLayout rl_connFail;
	/**
	 * Unformatted price for the searched car id, handed to SearchCarAdapter when it is built.
	 */
	private String guanJiaNoFormat;
	private TextView tv_noData;

	/**
	 * getStringExtra returns null when the extra is absent, so these can be null;
	 * preSendGetSaleCar then stops with a toast.
	 */
	private String searchCarId = "";
	private String searchCityId = "";

	/**
	 * Index 0 holds offers with vip == 1 and index 1 those with vip == 0, matching the two headers
	 * in vipIterms; child clicks read it by group and child position.
	 */
	private List<List<Map<String, String>>> allcarIterms;
	private List<Map<String, String>> vipIterms;

	private UpdateUIHandler uiHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchresult);
		msg_receive = new MSG_MYMSG();
		regLB(msg_receive);
		uiHandler = new UpdateUIHandler(this);

		// 取传递参数
		Intent intent = getIntent();
		searchCarId = intent.getStringExtra("searchCarId");
		searchCityId = intent.getStringExtra("searchCityId");

		// Saved values replace the Intent's, so a search the user changed through city selection
		// survives a restart.
		if (savedInstanceState != null) {
			// 意外销毁时的处理
			searchCarId = savedInstanceState.getString("searchCarId");
			searchCityId = savedInstanceState.getString("searchCityId");
		}

		initView();
		initListener();
		initData();

		preSendGetSaleCar(searchCarId, searchCityId);
	}

	/**
	 * 当前activiy被销毁时回调
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("searchCarId", searchCarId);
		outState.putString("searchCityId", searchCityId);
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.TITLE);
		tv_left = (TextView) findViewById(R.id.T_L);
		tv_right = (TextView) findViewById(R.id.T_R);
		searchhead_type = (TextView) findViewById(R.id.searchhead_type);
		searchhead_city = (TextView) findViewById(R.id.searchhead_city);
		searchhead_price = (TextView) findViewById(R.id.searchhead_price);
		searchhead_total = (TextView) findViewById(R.id.searchhead_total);
		searchhead_vipnum = (TextView) findViewById(R.id.searchhead_vipnum);
		exView = (ExpandableListView) findViewById(R.id.searchlist);
		tv_noData = (TextView) findViewById(R.id.tv_noData);
		pb = (RelativeLayout) findViewById(R.id.rl_pb);
		rl_connFail = (RelativeLayout) findViewById(R.id.rl_connFail);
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
				// 发送搜索请求
				preSendGetSaleCar(searchCarId, searchCityId);
			}
		});
		searchhead_city.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳到城市选择界面
				statAnimActForResult(MainCity_Activity.class, false, 888);
			}
		});
		// Each scroll-state change turns off the adapter's head-image setup; when scrolling stops,
		// every visible row whose head image file is missing under GV.APPPATH triggers a picture
		// request.
		exView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (adapter != null) {
					adapter.setInitHeadImg(false);
				}
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					int count = view.getChildCount();
					for (int i = 0; i < count; i++) {
						ImageView imageView = (ImageView) view.getChildAt(i)
								.findViewById(R.id.center_head);
						// Rows without a center_head view are skipped.
						if (imageView == null) {
							continue;
						}
						String imageName = (String) imageView.getTag();
						File f = new File(GV.APPPATH + "/"
								+ imageName);
						if (f.exists() == false) {
							HandlerEvent.getpicturereq(imageName);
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

			}
		});
		exView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// 车商点击不进入下单界面
				if (AM.user_t.utype != 0) {
					GV.SELSALEID = (String) allcarIterms.get(groupPosition)
							.get(childPosition).get("saleid");
					GV.SELUSERID = (String) allcarIterms.get(groupPosition)
							.get(childPosition).get("userid");
					startAnimAct(CreateOrder_Activity.class, false,
							"whereEnter", 1);
				}
				return false;// 如果为true表明事件已经从这里处理结束了，false,则事件继续向下传递
			}
		});
	}

	private void initData() {
		tv_title.setText("搜索结果");
		tv_left.setText("返回");
		tv_right.setText("刷新");

		// Only users whose utype is not 0 also get the hint about publishing a car-wanted notice.
		if (AM.user_t.utype == 0) {
			tv_noData.setText("本区域暂无该车型报价，改变搜车范围试试?");
		} else {
			tv_noData.setText("本区域暂无该车型报价，改变搜车范围试试?" + "\n\n" + "或者您可通过'寻车告示'发布寻车信息");
		}
		// Stays hidden until a search returns no offers.
		tv_noData.setVisibility(View.GONE);
		searchhead_type.setText(CarUtils.getCarAllName(searchCarId));
		guanJiaNoFormat = NumberUtils.getGuanJiaForCarId(searchCarId, false);
		searchhead_price.setText(NumberUtils.getGuanJiaForCarId(searchCarId,
				true) + " 万");
		searchhead_city.setText(CityUtils.getMainCityName(searchCityId)
				+ " (区域筛选)");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 888 is the request code used by both the city header and the empty-result dialog; 999 is
		// the result code that means a city was chosen.
		if (requestCode == 888 && resultCode == 999) {
			// With no data the old city id is kept, but the header and search still refresh.
			if (data != null) {
				// 更换搜索范围
				searchCityId = data.getStringExtra("searchCityId");
			}
			if (searchhead_city != null) {
				searchhead_city.setText(CityUtils.getMainCityName(searchCityId)
						+ " (区域筛选)");
			}
			// 发送搜索请求
			preSendGetSaleCar(searchCarId, searchCityId);
		}
	}

	/**
	 * Hides the progress view, then either shows the empty state or rebuilds the whole list from
	 * AM.sale_vec.
	 */
	protected void DisplaySearchResult() {
		pb.setVisibility(View.GONE);
		if (AM.sale_vec == null || AM.sale_vec.size() == 0) {
			tv_noData.setVisibility(View.VISIBLE);
			searchhead_total.setText("0");
			searchhead_vipnum.setText("0");
			// Only utype 1 gets the dialog offering a city change or a car-wanted notice.
			if (1 == AM.user_t.utype) {
				CustomDialog.Builder builder = new CustomDialog.Builder(this)
						.setTitle("提示")
						.setMessage("当前区域暂无报价，您可以" + "\n" + "1:更换区域" + "\n"
								+ "2:发布寻车")
						.setNegBtn("更换区域",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
										statAnimActForResult(
												MainCity_Activity.class, false,
												888);
									}
								}).setPosBtn("发布寻车",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
										startAnimAct(
												MessageReleaseActivity.class,
												true, "searchCarId",
												searchCarId);
									}
								});
				TipManager.showCustomDialog(builder, false);
			}
		} else {
			tv_noData.setVisibility(View.GONE);
			vipIterms = new ArrayList<Map<String, String>>();
			allcarIterms = new ArrayList<List<Map<String, String>>>();
			Map<String, String> vipitem = new LinkedHashMap<String, String>();
			vipitem.put("vip", "--- 保证金加持的车源 ---");
			vipIterms.add(vipitem);

			Map<String, String> novipitem = new LinkedHashMap<String, String>();
			novipitem.put("vip", "--- 随时可加保证金的车源 ---");
			vipIterms.add(novipitem);

			String totalnum = "" + AM.sale_vec.size();
			int VIPnum = 0;

			// Two passes over the same offers: the first keeps vip == 1, the second vip == 0. With
			// vip values 1,0,1,0,0, group 0 gets 2 rows, group 1 gets 3, VIPnum is 2 and the total
			// is 5. An offer with any other vip value is in neither group but still counts in
			// totalnum.
			for (int idxv = 0; idxv < 2; idxv++) {
				int type = 1; // 确定先加载vip
				if (1 == idxv)
					type = 0; // 再加载非vip

				List<Map<String, String>> carIterms = new ArrayList<Map<String, String>>();
				for (int idx = 0; idx < AM.sale_vec.size(); idx++) {
					SALE_T st = AM.sale_vec.get(idx);
					// The seller, looked up by the offer's userid; its head picture and sign go
					// into the row.
					USER_T user_t = AM.user_map.get(st.userid);
					if (type == st.vip) {
						if (1 == st.vip) {
							VIPnum++;
						}
						Map<String, String> caritem = new LinkedHashMap<String, String>();
						// An empty price is written back as "0" into the shared SALE_T itself, not
						// only into the row.
						if (st.price == null || st.price.equals("")
								|| st.price.length() == 0) {
							st.price = "0";
						}
						caritem.put("headPicName", ""+UserUtils.getUserHeadPicName(user_t));
						caritem.put("userid", st.userid);
						caritem.put("cityname",
								CityUtils.getCityAreaNameForCityId(st.cityid, ""));
						caritem.put("selfPriceNoFormat", st.salep);
						caritem.put("selfprice",
								NumberUtils.moneyFormat(st.salep));
						caritem.put("typeid", st.carid);
						caritem.put("saleid", st.id);
						// Sign and metal are cast to int and stored as whole-number strings.
						caritem.put("sign", "" + (int) user_t.sign);
						caritem.put("metal", "" + (int) st.metal);
						caritem.put("allowance", "" + st.allowance);
						carIterms.add(caritem);
					}
				}
				allcarIterms.add(carIterms);
			}

			// 一级列表2个item，二级列表信息，联合显示，保证父子 child之间一一对应
			adapter = new SearchCarAdapter(this, vipIterms, allcarIterms,
					guanJiaNoFormat);
			exView.setAdapter(adapter);
			// 设置动画,每个item每隔0.25秒去加载动画
			Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.lv_item_show);
			LayoutAnimationController controller = new LayoutAnimationController(
					animation, 1.0f);
			controller.setDelay(0.25f);
			exView.setLayoutAnimation(controller);

			// While all groups are collapsed the list count is the group count, 2, so this loop
			// expands both groups.
			int exCount = exView.getCount();
			for (int i = 0; i < exCount; i++) {
				exView.expandGroup(i);
			}
			searchhead_total.setText("" + totalnum);
			searchhead_vipnum.setText("" + VIPnum);
		}
	}

	/**
	 * 搜索车辆信息
	 * 
	 * @param searchCarId
	 *            搜索车辆ID
	 * @param searchCityId
	 *            按区域搜索的ID
	 */
	private void preSendGetSaleCar(String searchCarId, String searchCityId) {
		// Checks run before any state changes, so bad ids leave the current list, progress view
		// and refresh button as they were.
		if (TextUtils.isEmpty(searchCarId)) {
			Utils.showToast("搜索车型有误", 5000);
			return;
		}
		if (TextUtils.isEmpty(searchCityId)) {
			Utils.showToast("搜索城市有误", 5000);
			return;
		}
		// 请求发出后的rightButton防抖动处理
		if (null != uiHandler) {
			// Re-enables refresh after 5000 ms even if no reply arrives; a reply re-enables it
			// sooner.
			uiHandler.sendEmptyMessageDelayed(0, 5000);
		}
		pb.setVisibility(View.VISIBLE);
		tv_right.setClickable(false);
		allcarIterms = new ArrayList<List<Map<String, String>>>();
		vipIterms = new ArrayList<Map<String, String>>();
		// AM.sale_vec is shared and filled by the reply, so stale offers are dropped before the
		// new request.
		AM.sale_vec.clear(); // 删除上次返回的车源信息
		if (adapter != null) {
			// Handing the adapter the new empty lists clears the rows shown until the reply
			// arrives.
			adapter.myNotifyDataSetChanged(vipIterms, allcarIterms);
		}
		tv_noData.setVisibility(View.GONE);
		// 发送搜索报文
		CommRequest.sendGetSaleCar(searchCarId, searchCityId);
	}

	@Override
	protected void onDestroy() {
		if (vipIterms != null) {
			vipIterms.clear();
		}
		if (allcarIterms != null) {
			allcarIterms.clear();
		}
		unregLB(msg_receive);
		super.onDestroy();
	}

	// 返回键
	@Override
	public void onBackPressed() {
		finisAnimAct();
		super.onBackPressed();
	}

	/**
	 * One intent may carry any of three independent extras: a downloaded picture name, a
	 * search-done flag and a connection state.
	 */
	public class MSG_MYMSG extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String picName = intent.getStringExtra("picture"); // 图片名字
			if (null != picName && !picName.equals("") && null != adapter) {

				// Finds the rows' images by the file-name tag that the list rows carry.
				Utils.displayInRows(exView, R.id.center_head, picName);
			}
			boolean searchResult = intent
					.getBooleanExtra("searchResult", false);
			// DisplaySearchResult runs first, then an immediate message re-enables refresh and
			// removes the pending delayed one.
			if (searchResult) {
				// 当接收到广播，取报文数据
				DisplaySearchResult();
				if (null != uiHandler) {
					uiHandler.sendEmptyMessage(0);
				}
			}
			String connect = intent.getStringExtra("connect");
			if (null != connect && connect.equals("connectFail")) {
				// 连接失败，显示界面
				rl_connFail.setVisibility(View.VISIBLE);
			} else if (null != connect && connect.equals("connectSuccess")) {
				rl_connFail.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Holds the activity weakly, so a delayed message still queued does not keep a finished
	 * activity in memory.
	 */
	private static class UpdateUIHandler extends Handler {
		private WeakReference<Searchresult_Activity> mActivity;

		UpdateUIHandler(Searchresult_Activity activity) {
			this.mActivity = new WeakReference<Searchresult_Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			Searchresult_Activity activity = mActivity.get();
			if (null != activity) {
				// Whichever message runs first removes any others still queued.
				removeCallbacksAndMessages(null);
				activity.tv_right.setClickable(true);
			}
		}
	}
}
