/*
 * Lets the user compose a car-search notice (car, exterior and interior colour, plate city, target
 * price, remark) and send it either free through CommRequest.sendAddXunChe or with a deposit by
 * handing the text to Pay_Activity. Every asynchronous result reaches the screen through the inner
 * broadcast receiver: the outcome of a send, a city id, a chosen car id, a downloaded head
 * picture, and a flag saying sale listings are ready. Picking a car clears the old listings and
 * requests new ones for that car. When the listings arrive, DisplaySearchResult splits AM.sale_vec
 * into two groups for the expandable list, whose rows can open order creation.
 */
package cn.com.alvatec.www.alvatec_c.act.pact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.alvatec.www.alvatec_c.Brand_Activity;
import cn.com.alvatec.www.alvatec_c.City_Activity;
import cn.com.alvatec.www.alvatec_c.HandlerEvent;
import cn.com.alvatec.www.alvatec_c.Pay_Activity;
import cn.com.alvatec.www.alvatec_c.R;
import cn.com.alvatec.www.alvatec_c.act.BaseActivity;
import cn.com.alvatec.www.alvatec_c.adapter.SearchCarAdapter;
import cn.com.alvatec.www.alvatec_c.global.AM;
import cn.com.alvatec.www.alvatec_c.global.FINANCE;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.manager.TipManager;
import cn.com.alvatec.www.alvatec_c.myinterface.SALE_T;
import cn.com.alvatec.www.alvatec_c.myinterface.USER_T;
import cn.com.alvatec.www.alvatec_c.ui.CustomDialog;
import cn.com.alvatec.www.alvatec_c.ui.CustomExpandableListView;
import cn.com.alvatec.www.alvatec_c.utils.CarUtils;
import cn.com.alvatec.www.alvatec_c.utils.CityUtils;
import cn.com.alvatec.www.alvatec_c.utils.CommRequest;
import cn.com.alvatec.www.alvatec_c.utils.NumberUtils;
import cn.com.alvatec.www.alvatec_c.utils.UserUtils;
import cn.com.alvatec.www.alvatec_c.utils.Utils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 发布寻车消息界面
 */
public class MessageReleaseActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_left;
	private TextView tv_title;
	private TextView tv_right;
	private RelativeLayout rl_carInfo;
	private RelativeLayout rl_carOutColor;
	private RelativeLayout rl_carInColor;
	private RelativeLayout rl_carAddress;
	private RelativeLayout rl_dingTip;
	private TextView tv_carInfo;
	private TextView tv_carOutColor;
	private TextView tv_carInColor;
	private TextView tv_carAddress;
	private LinearLayout ll_searchCarTitle;
	private CustomExpandableListView lv;
	private EditText et_bei;
	private Button btn_send;
	private Button btn_dingSend;
	private EditText et_price;
	private CheckBox cb_notOpen;

	/**
	 * Filled by selectOutColor and read by its item click listener, so a clicked position maps
	 * straight to the colour name.
	 */
	private String[] colorNameStr;
	/**
	 * Empty until a car is chosen; selectOutColor refuses to open while it is null or empty.
	 */
	private String selectCarId;
	/**
	 * Group headers and their children are kept as parallel lists: index g in vipIterms is the
	 * header for allcarIterms.get(g), and child clicks index allcarIterms by these same positions.
	 */
	private List<Map<String, String>> vipIterms;
	private List<List<Map<String, String>>> allcarIterms;
	private MyBroadcastReceiver receive;// 广播接收者
	/**
	 * Stays null until the first non-empty search result, so the scroll listener and the picture
	 * update both check for null.
	 */
	private SearchCarAdapter adapter;
	/**
	 * Official price for the chosen car, kept unformatted and passed to the adapter with each new
	 * result set.
	 */
	private String guanJiaNoFormat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_release);
		
		receive = new MyBroadcastReceiver();
		// The receiver is registered before anything else and is unregistered in onDestroy.
		regLB(receive);

		// initView must run before initData, because initData may call updateSelectCarId, which
		// writes to the views.
		initView();
		initListener();
		initData();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.TITLE);
		tv_left = (TextView) findViewById(R.id.T_L);
		tv_right = (TextView) findViewById(R.id.T_R);
		rl_carInfo = (RelativeLayout) findViewById(R.id.rl_carInfo);
		rl_carOutColor = (RelativeLayout) findViewById(R.id.rl_carOutColor);
		rl_carInColor = (RelativeLayout) findViewById(R.id.rl_carInColor);
		rl_carAddress = (RelativeLayout) findViewById(R.id.rl_carAddress);
		rl_dingTip = (RelativeLayout) findViewById(R.id.rl_dingTip);
		tv_carInfo = (TextView) findViewById(R.id.tv_carInfo);
		tv_carOutColor = (TextView) findViewById(R.id.tv_carOutColor);
		tv_carInColor = (TextView) findViewById(R.id.tv_carInColor);
		tv_carAddress = (TextView) findViewById(R.id.tv_carAddress);
		ll_searchCarTitle = (LinearLayout) findViewById(R.id.ll_searchCarTitle);
		et_bei = (EditText) findViewById(R.id.et_bei);
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_dingSend = (Button) findViewById(R.id.btn_dingSend);
		et_price = (EditText) findViewById(R.id.et_price);
		cb_notOpen = (CheckBox) findViewById(R.id.cb_notOpen);
		lv = (CustomExpandableListView) findViewById(R.id.lv);
	}

	private void initListener() {
		rl_carInfo.setOnClickListener(this);
		rl_carOutColor.setOnClickListener(this);
		rl_carInColor.setOnClickListener(this);
		rl_carAddress.setOnClickListener(this);
		rl_dingTip.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		btn_dingSend.setOnClickListener(this);

		tv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finisAnimAct();
			}
		});
		
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The flag is cleared on every scroll state change, before the idle check below.
				if (adapter != null)
					adapter.setInitHeadImg(false);
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// 停止滚动时, 请求本地不存在的头像
					int visiNum = view.getChildCount();
					for (int i = 0; i < visiNum; i++) {
						ImageView imageView = (ImageView) view.getChildAt(i).findViewById(R.id.center_head);
						if (imageView != null) {
							String imageName = (String) imageView.getTag();
							File f = new File(GV.APPPATH + "/" + imageName);
							if (!f.exists()) {
								HandlerEvent.getpicturereq(imageName);
							}
						}

					}
					break;
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		lv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Clicks do nothing when utype is 0. Returning false leaves the click unconsumed.
				if (AM.user_t.utype != 0) {// 进入订单确认
					// groupPosition 0 is the deposit-backed group and 1 is the other, matching the
					// order in which DisplaySearchResult builds them.
					GV.SELSALEID = allcarIterms.get(groupPosition).get(childPosition).get("saleid");
					GV.SELUSERID = allcarIterms.get(groupPosition).get(childPosition).get("userid");
					startAnimAct(CreateOrder_Activity.class, false, "whereEnter", 1);
				} 
				return false;
			}
		});
	}

	private void initData() {
		ll_searchCarTitle.setVisibility(View.GONE);
		tv_title.setText("发布寻车");
		tv_left.setText("取消");
		tv_right.setVisibility(View.GONE);
		String searchCarId = getIntent().getStringExtra("searchCarId");
		// A caller may preselect a car. This also starts a sale-listing request for it.
		if(!TextUtils.isEmpty(searchCarId)) {
			updateSelectCarId(searchCarId);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_carInfo:// 选择车型
			startAnimAct(Brand_Activity.class, false, "whereEnter", 11);
			break;
		case R.id.rl_carOutColor:// 外观颜色
			selectOutColor();
			break;
		case R.id.rl_carInColor:// 内饰颜色
			selectInColor();
			break;
		case R.id.rl_carAddress:// 上牌地址
			startAnimAct(City_Activity.class, false);
			break;
		case R.id.rl_dingTip:// 订金寻车介绍
			showDingTipDialog();
			break;
		case R.id.btn_send:// 免费发送
			perSend(false);
			break;
		case R.id.btn_dingSend:// 订金发送
			perSend(true);
			break;
		}

	}

	private void showDingTipDialog() {
		LinearLayout view = (LinearLayout) View.inflate(MessageReleaseActivity.this, R.layout.message_dia_ding_tip, null);
		((TextView)view.findViewById(R.id.tv_dia_title)).setText("订金寻车");
		AlertDialog.Builder builder = new AlertDialog.Builder(MessageReleaseActivity.this).setView(view).setPositiveButton("我清楚了", null);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/** 发布寻车, isDing 为 true 时走订金支付 */
	private void perSend(boolean isDing) {
		String carInfo = tv_carInfo.getText().toString().trim();
		String carOutColor = tv_carOutColor.getText().toString().trim();
		String carInColor = tv_carInColor.getText().toString().trim();
		String carAddress = tv_carAddress.getText().toString().trim();
		String beiZhu = et_bei.getText().toString().trim();
		String heartPrice = et_price.getText().toString().trim();
		// The marker prefixes the price line: [O] by default, [C] when the not-open box is
		// checked.
		String heartPriceFlag = "[O]";
		if (cb_notOpen.isChecked()) {
			heartPriceFlag = "[C]";
		}
		// The checks run in order (car, then plate city, then price), and only the first one that
		// fails shows a toast. Colours and the remark are optional.
		if (carInfo == null || carInfo.equals("")) {
			Utils.showToast("请选择品牌/系列/车型", 5000);
		} else if (carAddress == null || carAddress.equals("")) {
			Utils.showToast("请选择上牌地点", 5000);
		} else {
			if (TextUtils.isEmpty(heartPrice)) {
				Utils.showToast("请填写心动价位", 5000);
			} else {
				// Example: with car text "X\n官价：30 万", both colours empty, address "A", price "25"
				// and the box unchecked, the message is "寻：X\n官价：30
				// 万\n外观颜色：无要求\n内饰颜色：无要求\n上牌地址：A\n[O]心动价位：25". The car text already carries the
				// official price line from updateSelectCarId.
				String message = "寻：" + carInfo;
				if (carOutColor.equals("")) { // 处理空颜色
					message += "\n外观颜色：无要求";
				} else {
					message += "\n外观颜色：" + carOutColor;
				}
				if (carInColor.equals("")) {
					message += "\n内饰颜色：无要求";
				} else {
					message += "\n内饰颜色：" + carInColor;
				}
				message += "\n上牌地址：" + carAddress;
				message += "\n" + heartPriceFlag + "心动价位：" + heartPrice;
				if (!beiZhu.equals("")) {
					message += "\n备注：" + beiZhu;
				}
				// The deposit path sets the payment title, type and amount (the first
				// FINANCE.zjflv entry) and passes the finished message to Pay_Activity as
				// "dingSearchStr". It shows no progress dialog here.
				if(isDing) {
					GV.PAYTITLE = "订金寻车";
					GV.PAYTYPE = GV.PAY_DING_SEARCH;
					GV.PAYCOUNT = FINANCE.zjflv[0];
					startAnimAct(Pay_Activity.class, false, "dingSearchStr", message);
				} else {
					// The progress dialog stays up until a broadcast carrying addMessage arrives
					// and the receiver closes it.
					TipManager.showProgressDialog(MessageReleaseActivity.this, "提示", "正在发布，请稍后...", true, false);
					try {
						CommRequest.sendAddXunChe(message);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} 
				}
			}
		}
	}

	private void selectOutColor() {
		if ((selectCarId == null) || (selectCarId.equals(""))) {
			Utils.showToast("请先选择品牌/系列/车型", 5000);
			return;
		}
		// The colour list depends on the chosen car, so it is rebuilt on every opening.
		List<String> colorNameList = CarUtils.getCarOutColor(selectCarId);
		colorNameStr = new String[colorNameList.size()];
		for (int i = 0; i < colorNameList.size(); i++) {
			colorNameStr[i] = colorNameList.get(i);
		}

		RelativeLayout colorView = (RelativeLayout) View.inflate(MessageReleaseActivity.this, R.layout.order_carcolor, null);
		TextView tv_title = (TextView) colorView.findViewById(R.id.tv_title);
		ListView lv_carcolor = (ListView) colorView.findViewById(R.id.lv_carcolor);
		AlertDialog.Builder builder = new AlertDialog.Builder(MessageReleaseActivity.this);
		final AlertDialog dialog = builder.create();
		tv_title.setText("选择外观颜色");

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(MessageReleaseActivity.this, R.layout.order_carlv_item, R.id.tv_name,
				colorNameStr);
		lv_carcolor.setAdapter(adapter);
		lv_carcolor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				tv_carOutColor.setText(colorNameStr[position]);
				dialog.dismiss();
			}
		});
		// The content is set after show, so it replaces the layout the AlertDialog installs while
		// being shown. Set before show, it would be overwritten.
		dialog.show();
		dialog.setContentView(colorView);
	}

	/**
	 * Unlike the exterior picker, this one needs no chosen car, because it always offers the fixed
	 * GV.INNERC list.
	 */
	private void selectInColor() {
		RelativeLayout colorView = (RelativeLayout) View.inflate(MessageReleaseActivity.this, R.layout.order_carcolor, null);
		TextView tv_title = (TextView) colorView.findViewById(R.id.tv_title);
		ListView lv_carcolor = (ListView) colorView.findViewById(R.id.lv_carcolor);
		AlertDialog.Builder builder = new AlertDialog.Builder(MessageReleaseActivity.this);
		final AlertDialog dialog = builder.create();
		tv_title.setText("选择内饰颜色");

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(MessageReleaseActivity.this, R.layout.order_carlv_item, R.id.tv_name, GV.INNERC);
		lv_carcolor.setAdapter(adapter);
		lv_carcolor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				tv_carInColor.setText(GV.INNERC[position]);
				dialog.dismiss();
			}
		});
		dialog.show();
		dialog.setContentView(colorView);
	}
	
	private void updateSelectCarId(String id) {
		selectCarId = id;
		tv_carInfo.setText(CarUtils.getCarAllName(selectCarId) + "\n" + "官价：" + NumberUtils.getGuanJiaForCarId(selectCarId, true) + " 万");
		// Both colours are cleared, since the previous car's colour choices may not apply to the
		// new one.
		tv_carInColor.setText("");
		tv_carOutColor.setText("");

		ll_searchCarTitle.setVisibility(View.GONE);
		guanJiaNoFormat = NumberUtils.getGuanJiaForCarId(selectCarId, false);
		// Old listings are dropped, and the adapter, if one exists, is given the empty lists so
		// the previous results disappear before the new request answers.
		AM.sale_vec.clear();
		vipIterms = new ArrayList<Map<String, String>>();
		allcarIterms = new ArrayList<List<Map<String, String>>>();
		if (adapter != null) {
			adapter.myNotifyDataSetChanged(vipIterms, allcarIterms);
		}
		// The answer comes back as a broadcast with searchResult set, which leads to
		// DisplaySearchResult.
		CommRequest.sendGetSaleCar(selectCarId, "000000");
	}

	/**
	 * Does nothing when AM.sale_vec is null or empty, so the list keeps whatever updateSelectCarId
	 * last gave it.
	 */
	protected void DisplaySearchResult() {
		if ((AM.sale_vec == null) || (AM.sale_vec.size() == 0)) {

		} else {
			ll_searchCarTitle.setVisibility(View.VISIBLE);
			Utils.showToast("该车型已有报价", 5000);
			vipIterms = new ArrayList<Map<String, String>>();
			allcarIterms = new ArrayList<List<Map<String, String>>>();

			Map<String, String> vipitem = new LinkedHashMap<String, String>();
			vipitem.put("vip", "--- 保证金加持的车源 ---");
			vipIterms.add(vipitem);

			Map<String, String> novipitem = new LinkedHashMap<String, String>();
			novipitem.put("vip", "--- 随时可加保证金的车源 ---");
			vipIterms.add(novipitem);

			String s = "" + AM.sale_vec.size();
			int VIPnum = 0;
			// Pass 0 collects sales whose vip is 1, and pass 1 collects sales whose vip is 0.
			// Example: sales with vip 1, 0, 1 give group 0 two children and group 1 one child. A
			// sale with any other vip value lands in neither group.
			for (int idxv = 0; idxv < 2; idxv++) {
				int type = 1;
				if (1 == idxv) {
					type = 0;
				}
				List<Map<String, String>> carIterms = new ArrayList<Map<String, String>>();
				for (int idx = 0; idx < AM.sale_vec.size(); idx++) {
					SALE_T st = (SALE_T) AM.sale_vec.get(idx);
					// The seller record is looked up by the sale's userid and supplies the head
					// picture name and the sign value.
					USER_T user_t = (USER_T) AM.user_map.get(st.userid);
					if (type == st.vip) {
						if (1 == st.vip)
							VIPnum += 1;
						Map<String, String> caritem = new LinkedHashMap<String, String>();
						// A blank price is replaced by "0" on the SALE_T object itself, so the
						// change stays in AM.sale_vec.
						if ((st.price == null) || (st.price.equals("")) || (st.price.length() == 0))
							st.price = "0";						
						caritem.put("headPicName", "" + UserUtils.getUserHeadPicName(user_t));
						caritem.put("userid", st.userid);
						caritem.put("cityname", CityUtils.getCityAreaNameForCityId(st.cityid, ""));
						caritem.put("selfPriceNoFormat", st.salep);
						caritem.put("selfprice", NumberUtils.moneyFormat(st.salep));
						caritem.put("typeid", st.carid);
						caritem.put("saleid", st.id);
						caritem.put("sign", "" + (int) user_t.sign);
						caritem.put("metal", "" + (int) st.metal);
						caritem.put("allowance", "" + st.allowance);
						carIterms.add(caritem);
					}
				}
				allcarIterms.add(carIterms);
			}

			// A new adapter is built for each result set instead of refreshing the old one.
			adapter = new SearchCarAdapter(MessageReleaseActivity.this, vipIterms, allcarIterms, guanJiaNoFormat);
			lv.setAdapter(adapter);
			// The count is read before any group is expanded, while the flat count equals the
			// group count of 2, so each group is expanded once.
			int exCount = lv.getCount();
			for (int i = 0; i < exCount; i++) {
				lv.expandGroup(i);
			}
		}
	}

	/**
	 * One intent may carry several extras, and each is checked on its own, so a single broadcast
	 * can trigger more than one of the updates below.
	 */
	private class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 100 is the value used when the extra is absent. 0 means the send succeeded and any
			// other value means it failed. Both outcomes close the progress dialog.
			byte addMessage = intent.getByteExtra("addMessage", (byte) 100);
			if (addMessage != 100) {
				TipManager.closeProgressDialog();
				if (addMessage == 0) {
					showMyDialog("寻车告示发布成功", "请留意卖家点赞提醒");
				} else {
					showMyDialog("提示", "发布失败(发布数量或已达到上限6条)\n长按条目可删除旧寻车告示");
				}
			}
			String cityId = intent.getStringExtra("cityId");
			if (cityId != null) {
				tv_carAddress.setText(CityUtils.getCityAreaNameForCityId(cityId, ""));
			}
			String msgReleaseSelectCarId = intent.getStringExtra("msgReleaseSelectCarId");
			if (msgReleaseSelectCarId != null) {
				// A car chosen on the brand screen arrives here and restarts the listing search.
				updateSelectCarId(msgReleaseSelectCarId);
			}
			String picName = intent.getStringExtra("picture");

			// Updates only the rows whose head image carries this file name as its tag. Rows not
			// on screen are skipped.
			if ((picName != null) && !(picName.equals("")) && (adapter != null)) {
				Utils.displayInRows(lv, R.id.center_head, picName);
			}
			boolean searchResult = intent.getBooleanExtra("searchResult", false);
			// Only a true flag rebuilds the list; an absent extra reads as false.
			if (searchResult) {
				DisplaySearchResult();
			}
		}
	}
	
	/**
	 * The dialog's only button closes it, sets result code 999 and finishes the screen, so both
	 * the success and the failure message end this activity.
	 */
	private void showMyDialog(String title, String msg) {
		TipManager.showCustomDialog(new CustomDialog.Builder(MessageReleaseActivity.this).setTitle(title).setMessage(msg)
				.setPosBgDraw(R.drawable.dia_sele_onedefbtn).setPosBtn("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						MessageReleaseActivity.this.setResult(999, null);
						MessageReleaseActivity.this.finisAnimAct();
					}
				}), false);
	}

	@Override
	protected void onDestroy() {
		// The receiver is unregistered before super.onDestroy, pairing with the registration at
		// the start of onCreate.
		unregLB(receive);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back uses the same animated finish as the Cancel title button.
		finisAnimAct();
	}

}
