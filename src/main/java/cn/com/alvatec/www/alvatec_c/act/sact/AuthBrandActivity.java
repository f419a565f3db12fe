/*
 * Lets a user tick brands in a brand list grouped by first letter and submit them, with a validity
 * checkbox, as an AuthBrand; for user type 2 a brand click instead adds that brand and all its
 * series to the local maps. Data arrives asynchronously: initData sends a request, and the local
 * broadcast receiver takes the AuthBrand, picture-download notices and the update result, then
 * calls fillData or handleUpdateResult. fillData builds the letter list and per-letter brand lists
 * that BrandAdapt reads, and records each header's list position for the side bar.
 * mAuthBrand.mainBrandList is kept in step with the rows' isSelect flags and drives the flow
 * layout of chosen brand names.
 */
package cn.com.alvatec.www.alvatec_c.act.sact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.alvatec.www.alvatec_c.HandlerEvent;
import cn.com.alvatec.www.alvatec_c.MyApplication;
import cn.com.alvatec.www.alvatec_c.R;
import cn.com.alvatec.www.alvatec_c.act.BaseActivity;
import cn.com.alvatec.www.alvatec_c.domain.AuthBrand;
import cn.com.alvatec.www.alvatec_c.global.AM;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.manager.TipManager;
import cn.com.alvatec.www.alvatec_c.myinterface.BRAND_T;
import cn.com.alvatec.www.alvatec_c.myinterface.SERIES_T;
import cn.com.alvatec.www.alvatec_c.ui.PinnedHeaderExpandableListView;
import cn.com.alvatec.www.alvatec_c.ui.SideBar;
import cn.com.alvatec.www.alvatec_c.ui.XCFlowLayout;
import cn.com.alvatec.www.alvatec_c.utils.CarUtils;
import cn.com.alvatec.www.alvatec_c.utils.CommRequest;
import cn.com.alvatec.www.alvatec_c.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AuthBrandActivity extends BaseActivity {
	private PinnedHeaderExpandableListView lv_brand;
	private SideBar sideBar;//侧滑栏
	private TextView tv_letter;//侧滑栏右边用以显示哪个英文字母的提示框
	private CheckBox cb;
	private RelativeLayout rl_content;
	private MyBroadcastReceiver receiver;//广播接收者
	/**
	 * Parallel to allBrandIterms: entry i holds, under key bcap, the letter shown as the header of
	 * group i.
	 */
	private ArrayList<Map<String, String>> brandCapIterms = new ArrayList<Map<String,String>>();//首字母集合
	/**
	 * Entry i holds the brands of group i, each a map with keys bname, bid and isSelect ("1" when
	 * ticked, else "0").
	 */
	private ArrayList<List<Map<String, String>>> allBrandIterms = new ArrayList<List<Map<String,String>>>();//品牌集合
	private BrandAdapt brandadapt;
	/**
	 * Null until the receiver delivers an AuthBrand; preUpdateAuth checks for this before
	 * submitting.
	 */
	private AuthBrand mAuthBrand;
	private TextView tv_title;//标题
	private TextView tv_left;//左按钮
	private TextView tv_right;//右按钮
	private Button btn_submit;//提交修改信息按钮
	/**
	 * List position of each letter header, indexed by group; filled by fillData and read by the
	 * side bar listener.
	 */
	private int[] pos;//存放首字母头的索引值
	private XCFlowLayout flow_layout;
	private TextView tv_tip;//tip
	/**
	 * When true, getChildView requests missing images while binding rows; any scroll state change
	 * sets it false and a side bar jump sets it true again, so scrolled-past rows do not each
	 * request their picture.
	 */
	private boolean initBrandImg = true;//是否在绑定条目时主动请求品牌图片
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_main_brand);		
		receiver = new MyBroadcastReceiver();//初始化广播接收者
		regLB(receiver);//注册广播接收者
		initView();//初始化物件
		initListener();//初始化事件
		initData();//初始化显示数据
	}
	private void initView(){
		tv_title = (TextView) findViewById(R.id.TITLE);
		tv_left = (TextView) findViewById(R.id.T_L);
		tv_right = (TextView) findViewById(R.id.T_R);
		lv_brand = (PinnedHeaderExpandableListView) findViewById(R.id.lv_brand);
		sideBar = (SideBar) findViewById(R.id.sideBar);
		tv_letter = (TextView) findViewById(R.id.tv_Letter);
		cb = (CheckBox) findViewById(R.id.cb);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		flow_layout = (XCFlowLayout) findViewById(R.id.flow_layout);
		rl_content = (RelativeLayout) findViewById(R.id.rl_content);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
	}
	private void initListener(){
		// For user type 2 the validity checkbox cannot be changed, and the submit button does
		// nothing for that type either.
		if(2==AM.user_t.utype){
			cb.setClickable(false);
		}
		tv_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finisAnimAct();
			}
		});
		//lv_brand条目图片load
		lv_brand.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Once the user scrolls, binding stops requesting images; they are fetched only
				// for the rows visible when scrolling stops.
				initBrandImg=false;
				switch(scrollState){
				// State 0 is AbsListView.SCROLL_STATE_IDLE, so images load only after scrolling
				// ends.
				case 0://空闲
					int count=view.getChildCount();//从第一个到最后一个可见的item都会load图片
					for(int i=0;i<count;i++){
						
						//开始找控件
						ImageView imageView=(ImageView) view.getChildAt(i).findViewById(R.id.brand_img);
						// Letter header rows have no brand_img view, so they come back null and
						// are skipped.
						if (imageView != null) {
							// The tag is the picture name set in getChildView, so a missing file
							// is requested under the same name.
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
			
			public void onScroll(AbsListView arg0, int arg1, int arg2,
					int arg3) {
				
				
			}
		});
		//lv_brand上面的黏性头的初始化及更新
		lv_brand.setOnHeaderUpdateListener(new PinnedHeaderExpandableListView.OnHeaderUpdateListener() {
			private View mHeaderView;
			@Override
			public View getPinnedHeader() {
				// The header view is inflated once and reused on every update.
				if(mHeaderView == null){
					mHeaderView = (ViewGroup) getLayoutInflater().inflate(
							R.layout.brand_lv_bandhead, null);
					mHeaderView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				}
				return mHeaderView; 
			}

			@Override
			public void updatePinnedHeader(int firstVisibleGroupPos) {
				// Guards the lookup while no data has arrived and the letter list is empty.
				if(brandCapIterms.size()!=0){
				TextView brandcap = (TextView) getPinnedHeader().findViewById(R.id.brand_cap);
				brandcap.setText(brandCapIterms.get(firstVisibleGroupPos).get("bcap"));
				}
			}
		});
		//点击brand条目：客服添加该品牌下所有车型，其他用户切换该品牌的选中状态
		lv_brand.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {
				if(2==AM.user_t.utype){
					String bid = allBrandIterms.get(groupPosition).get(childPosition).get("bid");
					keFuAddAllSeries(bid);
				}else{
					// The list is rebuilt from scratch after the toggle, so mainBrandList holds
					// ticked brands in list order, not in click order.
					mAuthBrand.mainBrandList.clear();
					CheckBox cb = (CheckBox) v.findViewById(R.id.cb);
					// The row's checkbox is toggled here and its state is stored into the row's
					// map, so recycled rows are redrawn with the right tick.
					cb.toggle();
					if (cb.isChecked()) {
						allBrandIterms.get(groupPosition).get(childPosition).put("isSelect", "1");
					} else {
						allBrandIterms.get(groupPosition).get(childPosition).put("isSelect", "0");
					}
					for (List<Map<String, String>> list:allBrandIterms) {
						for (Map<String, String> map : list) {
							String bid = map.get("bid");
							String isSelect = map.get("isSelect");
							if ("1".equals(isSelect)) {
								mAuthBrand.mainBrandList.add(bid);
							}
						}
					}
					fillFlowLayout();
				}
				// Returning false leaves the click unconsumed.
				return false;
			}

		});
		//分组点击不做折叠
		lv_brand.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
					long id) {
				// Returning true consumes the click, so groups, all expanded by fillData, cannot
				// be collapsed.
				return true;
			}
		});
		//sideBar点击响应事件
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s,int section) {
				// Rows bound after the jump request their missing images again.
				initBrandImg=true;
				// The section index is used directly as the group index into pos; e.g. with a
				// first group of 3 brands, section 1 selects position 4.
				lv_brand.setSelection(pos[section]);									
				}
		});
		//提交修改信息按钮event
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(2!=AM.user_t.utype){
					preUpdateAuth();
				}
			}
		});
	}
	//客服点击某品牌，具有添加该品牌下所有车型的功能
	private void keFuAddAllSeries(final String bId){
		showTwoButtomDialog("提示", "是否添加该品牌下所有车型？\n（注：默认已上架，原添加车型信息不覆盖）",
				true, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The brand is added from brand_map under bId, then each of its series
						// (a series id starts with its brand id) into myseries_map. The brand id
						// is broadcast under addAllSeries before the screen closes.
						AM.mybrand_map.put(bId, AM.brand_map.get(bId));
						for (Map.Entry<String, SERIES_T> entry : AM.series_map.entrySet()) {
							SERIES_T series_t = entry.getValue();
							if (series_t.id.startsWith(bId))
								AM.myseries_map.put(series_t.id,series_t);
						}
						Intent intent_series = new Intent();
						intent_series.putExtra("addAllSeries", bId);
						sendLB(intent_series);//发送通知车型界面添加该品牌车型的广播
						finisAnimAct();
					}
				}, null);
	}
	/**
	 * Content stays hidden until fillData shows it. User type 2 requests another user's
	 * authorization using the hisId intent extra; other users request their own. The answer
	 * arrives through the broadcast receiver.
	 */
	private void initData(){
		tv_title.setText("授权客服上架车源");
		tv_right.setVisibility(View.GONE);
		tv_letter.setVisibility(View.GONE);
		rl_content.setVisibility(View.GONE);
		sideBar.setTextView(tv_letter);//TextView关联到sideBar用来显示当前字母
		ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = 5;
		lp.rightMargin = 5;
		lp.topMargin = 5;
		lp.bottomMargin = 5;
		TextView textView1 = creatTextView("我的主营品牌:", R.color.colorDark, R.drawable.main_brand_sh_tv_bg2);
		flow_layout.addView(textView1, lp);
		if(2==AM.user_t.utype){
			String hisId = getIntent().getStringExtra("hisId");
			CommRequest.sendGetHisAuthBrandForKefu(hisId);
		}else{
			CommRequest.sendGetAuthBrand();
		}
		
	}
	/**
	 * Rebuilds the flow layout from scratch: the label first, then one tag per id in
	 * mainBrandList, named through CarUtils. The tip shows only when the list is empty.
	 */
	private void fillFlowLayout() {
		if (mAuthBrand.mainBrandList.size() == 0) {
			tv_tip.setVisibility(View.VISIBLE);
		} else {
			tv_tip.setVisibility(View.GONE);
		}
		flow_layout.removeAllViews();
		// Margins in MarginLayoutParams are pixels; the same params object is shared by every
		// added view.
		ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = 5;
		lp.rightMargin = 5;
		lp.topMargin = 5;
		lp.bottomMargin = 5;
		TextView textView1 = creatTextView("我的主营品牌:", R.color.colorDark, R.drawable.main_brand_sh_tv_bg2);
		flow_layout.addView(textView1, lp);
		for (String brandId : mAuthBrand.mainBrandList) {
			TextView textView = creatTextView(CarUtils.getCarBrandName(brandId), R.color.colorDark, R.drawable.main_brand_sh_tv_bg);
			flow_layout.addView(textView, lp);
		}
	}
	/**
	 * Text size 12 uses setTextSize's default unit, scaled pixels; a background id of 0 leaves the
	 * view without a background.
	 */
	private TextView creatTextView(String s, int textColor, int background) {
		TextView textView = new TextView(this);
		textView.setTextSize(12);
		textView.setText(s);
		textView.setTextColor(getResources().getColor(textColor));
		if (background != 0) {
			Drawable mdraw = getResources().getDrawable(background);
			textView.setBackgroundDrawable(mdraw);
		}
		return textView;
	}

	/**
	 * Called each time an AuthBrand arrives; it rebuilds both lists as new objects and installs a
	 * new adapter, so earlier row state is replaced.
	 */
	protected void fillData() {
		if(mAuthBrand.valid==1){
			cb.setChecked(true);
		}else{
			cb.setChecked(false);
		}
		fillFlowLayout();
		rl_content.setVisibility(View.VISIBLE);
		//准备品牌首字母集合
		brandCapIterms = new ArrayList<>();
		//准备品牌集合
		allBrandIterms = new ArrayList<>();
		
		// A new group starts whenever a brand's cap differs from the previous brand's, and it
		// collects every brand with that cap from the whole map; e.g. caps A, A, B give group A
		// with two brands and group B with one.
		String samecap = "";
		String cap;
		BRAND_T b;
		Iterator<Map.Entry<String, BRAND_T>> iters = AM.brand_map.entrySet().iterator();
		//遍历品牌集合
		for (int idx = 0; idx < AM.brand_map.size(); idx++) {
			Map.Entry<String, BRAND_T> entry = iters.next();
			b = entry.getValue();
			cap = b.cap;
			//遍历到下一个首字母时，创建品牌集合列表
			if (!(samecap.equals(cap))) {
				samecap = cap;
				Map<String, String> capitem = new LinkedHashMap<>();
				capitem.put("bcap", cap);// 添加首字母表
				brandCapIterms.add(capitem);
				List<Map<String, String>> brandIterms = new ArrayList<Map<String, String>>();
				Iterator<Map.Entry<String, BRAND_T>> iterc = AM.brand_map.entrySet().iterator();
				//添加当前首字母表下的brand
				for (int idxc = 0; idxc < AM.brand_map.size(); idxc++) {
					Map.Entry<String, BRAND_T> entrybrand = iterc.next();
					BRAND_T bitem = entrybrand.getValue();
					String bcap = bitem.cap;
					if (bcap.equals(cap)) {
						Map<String, String> branditem = new LinkedHashMap<String, String>();
						branditem.put("bname", bitem.name);// 添加品牌名
						branditem.put("bid", bitem.id);// 添加品牌id
						branditem.put("isSelect", "0");
						// Rows start ticked when their id is already in mainBrandList, so the list
						// matches the loaded authorization.
						if (mAuthBrand.mainBrandList.contains(bitem.id)) {
							branditem.put("isSelect", "1");
						} else {
							branditem.put("isSelect", "0");
						}
						brandIterms.add(branditem);// 根据首字母添加品牌进品牌集合
					}
				}
				allBrandIterms.add(brandIterms);
			}
		}
		brandadapt = new BrandAdapt();
		lv_brand.setAdapter(brandadapt);
		//默认展开所有分组，并记录每个首字母头的位置
		
		int exCount = lv_brand.getCount();
		pos = new int[exCount];
		for(int i = 0;i < exCount;i++){
			lv_brand.expandGroup(i);
			if(i==0){
				pos[i]=0;
			}else{
				// A header sits after the previous header and all its brand rows; e.g. group 0
				// with 3 brands puts header 1 at 0 + 3 + 1 = 4.
				pos[i]=pos[i-1]+allBrandIterms.get(i-1).size()+1;	
			}
		}
	}
	//提交前的检查
	private void preUpdateAuth(){
		// With no AuthBrand loaded there is nothing to submit, so the screen is closed after a
		// toast.
		if(mAuthBrand==null){
			Utils.showToast("提交失败，请重试", 5000);
			finisAnimAct();
		}else{		
			TipManager.showProgressDialog(this, "提示", "正在提交...", true, false);		
		// The validity flag is copied from the checkbox only at submit time.
		if(cb.isChecked()) 
			mAuthBrand.valid=1;
		else mAuthBrand.valid=0;
		// The result comes back through the receiver as updateAuthResult, which ends in
		// handleUpdateResult.
		CommRequest.sendUpdateAuthBrand(mAuthBrand);
	}
	}
	
	/**
	 * Closes the dialog opened by preUpdateAuth; 0 means success and any other value failure.
	 */
	public void handleUpdateResult(byte result){
		TipManager.closeProgressDialog();
		if(result==0)
			showSimpeDialog("成功", "提交成功");
		else
			showSimpeDialog("失败", "提交失败");
	}
	
	//重写返回键回调方法
	@Override
	public void onBackPressed() {
		// Calls finisAnimAct before the default back handling.
		finisAnimAct();
		super.onBackPressed();
	}

	// 广播接收者
	private class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 收到图片下载完成的通知
			String picName = intent.getStringExtra("picture");
			// Picture notices are ignored until the adapter exists, since no rows are shown before
			// that.
			if (picName != null && !picName.equals("")&&brandadapt!=null) {
				// 只更新当前列表中可见的图片
				View view = lv_brand.findViewWithTag(picName);
				if (view != null) {
					MyApplication.getBitmapUtils().display((ImageView)view, GV.APPPATH + "/" + picName);
				}
			}
			// 收到授权品牌信息
			AuthBrand authBrand = (AuthBrand) intent.getSerializableExtra("authBrand");
			if (authBrand != null) {
				mAuthBrand = authBrand;
				fillData();
			}
			//更新权限修改结果
			byte updateAuthResult=intent.getByteExtra("updateAuthResult", (byte) 99);
			if(updateAuthResult!=99)
				handleUpdateResult(updateAuthResult);	
		}
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters the receiver registered in onCreate.
		unregLB(receiver);
		super.onDestroy();
	}
	
	// 品牌列表适配器
	class BrandAdapt extends BaseExpandableListAdapter {

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return allBrandIterms.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are only positions, matching hasStableIds returning false.
			return  childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
								 boolean isLastChild, View convertView, ViewGroup parent) {
			ChildViewHolder holder;
			 if(convertView == null){
				 holder = new ChildViewHolder();
				 convertView = View.inflate(AuthBrandActivity.this, R.layout.brand_lv_brand_cb_item, null);
				 holder.tv_name = (TextView) convertView.findViewById(R.id.brand_name);
				 holder.iv_pic = (ImageView) convertView.findViewById(R.id.brand_img);
				 holder.cb = (CheckBox) convertView.findViewById(R.id.cb);
				 convertView.setTag(holder);
			 }else{
				 holder = (ChildViewHolder) convertView.getTag();
			 }
				String brandid = allBrandIterms.get(groupPosition).get(childPosition).get("bid");
				String isSelect = allBrandIterms.get(groupPosition).get(childPosition).get("isSelect");
				String imgname=CarUtils.getBrandCarPicName(brandid);
				// The picture name is stored as the image tag for the scroll listener and the
				// broadcast receiver to find.
				holder.iv_pic.setTag(imgname);
				String filename = GV.APPPATH + "/" + imgname;
			    File f = new File(filename);
			    // A missing file shows a placeholder and is requested only while initBrandImg is
			    // true; the downloaded file is shown later by the receiver.
			    if(!f.exists()){//如果图片没有缓存
			    	 holder.iv_pic.setImageResource(R.mipmap.icon_pic_load);
			    	 //通知CommService取图片
			    	 if(initBrandImg){
			    		 HandlerEvent.getpicturereq(imgname);
			    	 }
			    }else{//如果有缓存
			    	 MyApplication.getBitmapUtils().display(holder.iv_pic, filename);
			    }
				holder.tv_name.setText(allBrandIterms.get(groupPosition).get(childPosition).get("bname"));
				// The checkbox is always set from the map, since a recycled row may still show
				// another brand's state.
				if ("1".equals(isSelect)) {
					holder.cb.setChecked(true);
				} else {
					holder.cb.setChecked(false);
				}
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return allBrandIterms.get(groupPosition).size();
			
		}

		@Override
		public Object getGroup(int groupPosition) {
			return brandCapIterms.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return brandCapIterms.size();
		}
 
		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupViewHolder holder;
			if (convertView == null) {
				holder = new GroupViewHolder();
				convertView = View.inflate(AuthBrandActivity.this,
						R.layout.brand_lv_bandhead, null);
				holder.tv_belong = (TextView) convertView
						.findViewById(R.id.brand_cap);
				convertView.setTag(holder);
			} else {
				holder = (GroupViewHolder) convertView.getTag();
			}
			holder.tv_belong.setText((brandCapIterms.get(groupPosition).get("bcap")));
			return convertView;
		}
		
		@Override
		public boolean hasStableIds() {
			return false;
		}
 
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	/**
	 * Caches the row's views in the row's tag so recycled rows skip findViewById.
	 */
	private static class ChildViewHolder {
		TextView tv_name;
		ImageView iv_pic;
		CheckBox cb;
	}

	private static class GroupViewHolder {
		TextView tv_belong;
	}
}
