/*
 * Shows the stock car entries held in AM.userResPool at the index passed as the "position" extra,
 * grouped first by brand and then by six-character series id. initData feeds sortsBrand, which
 * fills the brand lists. selectBrand then fills the series lists for one brand, and
 * ResPoolDetailAdapter reads them by index to draw an expandable list with one group per series.
 * Tapping a child runs preAddCar, which asks for confirmation. addCar then writes a T_PRICE into
 * AM.mycar_t.TP_map and registers the brand and series in the shared AM maps.
 */
package cn.com.alvatec.www.alvatec_c.act.sact;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.alvatec.www.alvatec_c.R;
import cn.com.alvatec.www.alvatec_c.act.BaseActivity;
import cn.com.alvatec.www.alvatec_c.domain.ResPool;
import cn.com.alvatec.www.alvatec_c.global.AM;
import cn.com.alvatec.www.alvatec_c.myinterface.T_PRICE;
import cn.com.alvatec.www.alvatec_c.utils.CarUtils;
import cn.com.alvatec.www.alvatec_c.utils.NumberUtils;
import cn.com.alvatec.www.alvatec_c.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ResPoolDetailActivity extends BaseActivity {

	private TextView tv_title, tv_left,tv_right,tv_currBrand,tv_changBrand;
	private ExpandableListView lv;
	private ResPoolDetailAdapter adapter;
	/**
	 * Parallel lists: index i of allBrandResPools holds the pools of the brand named at index i of
	 * myBrands, and currSeriesResPools pairs with currMySeries the same way for the selected
	 * brand's series.
	 */
	private List<List<ResPool>> allBrandResPools,currSeriesResPools;
	/**
	 * Null until sortsBrand and selectBrand first run, and replaced wholesale on each call; the
	 * adapters null-check them for that reason.
	 */
	private List<String> myBrands, currMySeries;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_res_pool_detail);
		// Views must be found before listeners attach to them, and initData runs last because
		// selectBrand sets the adapter on lv.
		initView();
		initListener();
		initData();
	}

	private void initView() {
		tv_title=(TextView)findViewById(R.id.TITLE);
		tv_left=(TextView) findViewById(R.id.T_L);
		tv_right=(TextView)findViewById(R.id.T_R);
		lv=(ExpandableListView) findViewById(R.id.lv);
		tv_changBrand=(TextView) findViewById(R.id.tv_changeBrand);
		tv_currBrand=(TextView) findViewById(R.id.tv_currBrand);
	}

	private void initListener() {
		tv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finisAnimAct();
			}
		});
		tv_changBrand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showBrand();
			}
		});
		lv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				preAddCar(groupPosition,childPosition);
				// Returning false leaves the click unconsumed, so default child-click handling
				// still runs.
				return false;
			}
		});
	}

	private void initData() {
		tv_title.setText("库存车源详情");
		tv_left.setText("返回");
		tv_right.setVisibility(View.GONE);
		List<ResPool> resPools = new ArrayList<>();
		// 9999 is the default when the extra is absent; resPools then stays empty, so sortsBrand
		// builds empty lists and nothing is shown. The same happens when AM.userResPool is null.
		int position = getIntent().getIntExtra("position", 9999);
		if (position != 9999) {
			if (AM.userResPool != null) {
				// The position is not range-checked, so an out-of-range index makes get throw.
				resPools = AM.userResPool.get(position);
			}
		}
		sortsBrand(resPools);
	}

	// Groups the pools by brand name
	private void sortsBrand(List<ResPool> resPools) {
		Map<String, List<ResPool>> tempMap = new HashMap<>();
		for (ResPool resPool : resPools) {
			String carBrandName = CarUtils.getCarBrandName(resPool.typeId);
			if (tempMap.containsKey(carBrandName)) {
				tempMap.get(carBrandName).add(resPool);
			} else {
				List<ResPool> list = new ArrayList<>();
				list.add(resPool);
				tempMap.put(carBrandName, list);
			}
		}
		allBrandResPools = new ArrayList<>();
		myBrands = new ArrayList<>();
		// tempMap is a HashMap, so brand order in myBrands follows hash iteration, not input
		// order, and the brand shown first by selectBrand(0) is whichever key iterates first.
		for (Map.Entry<String, List<ResPool>> map : tempMap.entrySet()) {
			String key = map.getKey();
			List<ResPool> value = map.getValue();
			myBrands.add(key);
			allBrandResPools.add(value);
		}
		// On empty input, selectBrand's size guards make this call a no-op.
		selectBrand(0);
	}

	private void showBrand() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog dialog = builder.create();
		LinearLayout view = (LinearLayout) View.inflate(this, R.layout.scar_dia_lv, null);
		ListView lv=(ListView) view.findViewById(R.id.lv_brand);
		MyBrandAdapter adapter=new MyBrandAdapter();
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row position maps directly to a myBrands index, because MyBrandAdapter draws row
				// i from myBrands.get(i).
				selectBrand(position);
				dialog.dismiss();
			}
		});
		dialog.show();
		dialog.setContentView(view);
	}

	private void selectBrand(int position) {
		// Each guard skips its part when position is out of range, so an empty brand list leaves
		// the label and the list untouched.
		if(myBrands!=null&&myBrands.size()>position){
			String brandName = myBrands.get(position);
			tv_currBrand.setText(brandName);
		}
		if(allBrandResPools!=null&&allBrandResPools.size()>position){
			currMySeries=new ArrayList<>();
			currSeriesResPools=new ArrayList<>();
			List<ResPool> showBrandResPools = allBrandResPools.get(position);
			Map<String, List<ResPool>> tempMap=new HashMap<>();
			for (ResPool resPool : showBrandResPools) {
				// The first six characters of the type id are the series id
				String serId = resPool.typeId.substring(0, 6);
				if(tempMap.containsKey(serId)){
					tempMap.get(serId).add(resPool);
				}else{
					List<ResPool> list=new ArrayList<>();
					list.add(resPool);
					tempMap.put(serId, list);
				}
			}
			// Series groups also come out in HashMap iteration order.
			for(Map.Entry<String, List<ResPool>> map:tempMap.entrySet()){
				String key = map.getKey();
				List<ResPool> value = map.getValue();
				currMySeries.add(key);
				currSeriesResPools.add(value);
			}

			// A fresh adapter is set only after both series lists are filled, since it reads them
			// through the outer fields.
			adapter = new ResPoolDetailAdapter();
			lv.setAdapter(adapter);
			// The count is read right after setAdapter, while every group is collapsed, so it
			// equals the group count and stays a fixed bound as groups expand.
			int exCount = lv.getCount();
			for (int i = 0; i < exCount; i++) {
				lv.expandGroup(i);
			}
		}
	}

	private void preAddCar(int groupPosition, final int childPosition) {
		// The click indices match currSeriesResPools directly, because the adapter draws from the
		// same lists.
		final ResPool resPool = currSeriesResPools.get(groupPosition).get(childPosition);
		// vaild arrives as a string; a non-numeric or null value makes parseInt throw. 0 marks an
		// expired source, which gets a toast and no dialog.
		int vaild = Integer.parseInt(resPool.vaild);
		if(vaild==0){
			Utils.showToast("该车源已失效",5000);
		}else{
			resPool.typeId.substring(0, 6);
			// Three cases: an entry exists and checkIsRes is true, so the prompt asks to
			// overwrite; an entry exists otherwise, so it is still updated in place; no entry
			// exists, so addCar creates one.
			if(AM.mycar_t.TP_map.containsKey(resPool.typeId)&&AM.mycar_t.TP_map.get(resPool.typeId).checkIsRes()){
				showTwoButtomDialog("提示", "您的展厅车源已有该车型，是否覆盖？", true,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						addCar(resPool,true);
						dialog.dismiss();
					}
				}, null);
			}else if(AM.mycar_t.TP_map.containsKey(resPool.typeId)){
				showTwoButtomDialog("提示", "是否从库存添加该车源？", true,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						addCar(resPool, true);
						dialog.dismiss();
					}
				}, null);
			}else{
				showTwoButtomDialog("提示", "是否从库存添加该车源？", true,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						addCar(resPool,false);
						dialog.dismiss();
					}
				}, null);
			}
		}
	}

	private void addCar(ResPool resPool,boolean hasCar) {
		// Brand id is the first three characters, series id the first six
		String brandId = resPool.typeId.substring(0, 3);
		String serId = resPool.typeId.substring(0, 6);
		// An existing entry is changed in place, keeping its object and typeid; every entry is
		// scanned and only the one whose key equals the full typeId is touched.
		if(hasCar){
			Set<Map.Entry<String, T_PRICE>> entrySet = AM.mycar_t.TP_map.entrySet();
			Iterator<Map.Entry<String, T_PRICE>> iterator = entrySet.iterator();
			while(iterator.hasNext()){
				Map.Entry<String, T_PRICE> entry = iterator.next();
				String keyTypeId = entry.getKey();
				if(keyTypeId.equals(resPool.typeId)){
					T_PRICE t_price = entry.getValue();
					// Fees, note and show flags reset to zero. The source name, origin, phone and
					// count come from the pool, and salep comes from getGuanJiaForCarId with
					// false, where the list display passes true.
					t_price.valid=0;
					t_price.allowance=0;
					t_price.buTieMoney=0;
					t_price.dingMoney=0;
					t_price.otherMoney=0;
					t_price.note=0;
					t_price.noteText="";
					t_price.show=0;
					t_price.resName=resPool.name;
					t_price.resOrigin=resPool.origin;
					t_price.resPhone=resPool.phone;
					t_price.resNumber=resPool.num;
					t_price.salep= NumberUtils.getGuanJiaForCarId(resPool.typeId,false);
				}
			}
		}else{
			// New entries get the same field values plus typeid and are keyed by the full typeId.
			T_PRICE t_price=new T_PRICE();
			t_price.typeid=resPool.typeId;
			t_price.valid=0;
			t_price.allowance=0;
			t_price.buTieMoney=0;
			t_price.dingMoney=0;
			t_price.otherMoney=0;
			t_price.note=0;
			t_price.noteText="";
			t_price.show=0;
			t_price.resName=resPool.name;
			t_price.resOrigin=resPool.origin;
			t_price.resPhone=resPool.phone;
			t_price.resNumber=resPool.num;
			t_price.salep= NumberUtils.getGuanJiaForCarId(resPool.typeId,false);
			AM.mycar_t.TP_map.put(resPool.typeId,t_price);
		}
		// In both cases the brand and series are copied from the global catalogs into the user
		// maps, keyed by the 3- and 6-character prefixes. A key missing from the catalog stores
		// null.
		AM.mybrand_map.put(brandId, AM.brand_map.get(brandId));
		AM.myseries_map.put(serId, AM.series_map.get(serId));
		Intent intent_series = new Intent();
		// The "mycar_series" extra carries the brand id, not a series id.
		intent_series.putExtra("mycar_series", brandId);
		sendLB(intent_series);
		Utils.showToast("添加成功",5000);
	}


	/**
	 * Groups are series ids from currMySeries; children are the pools at the same group index in
	 * currSeriesResPools.
	 */
	class ResPoolDetailAdapter extends BaseExpandableListAdapter{

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return currSeriesResPools.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView==null){
				viewHolder=new ViewHolder();
				convertView=View.inflate(ResPoolDetailActivity.this,R.layout.res_pool_detail_lv_item, null);
				viewHolder.tv_allCarName=(TextView) convertView.findViewById(R.id.tv_allCarName);
				viewHolder.tv_guanJia=(TextView) convertView.findViewById(R.id.tv_guanJia);
				viewHolder.tv_selfPrice=(TextView) convertView.findViewById(R.id.tv_selfPrice);
				viewHolder.tv_otherInfo=(TextView) convertView.findViewById(R.id.tv_otherInfo);
				viewHolder.tv_facDate=(TextView) convertView.findViewById(R.id.tv_facDate);
				viewHolder.tv_num=(TextView) convertView.findViewById(R.id.tv_num);
				viewHolder.iv_wuXiao=(ImageView) convertView.findViewById(R.id.iv_wuXiao);
				viewHolder.tv_bei=(TextView) convertView.findViewById(R.id.tv_bei);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			ResPool resPool = currSeriesResPools.get(groupPosition).get(childPosition);
			viewHolder.tv_allCarName.setText(CarUtils.getCarTypeName(resPool.typeId));
			viewHolder.tv_guanJia.setText("官价："+NumberUtils.getGuanJiaForCarId(resPool.typeId,true)+"万");
			viewHolder.tv_selfPrice.setText(NumberUtils.moneyFormat(resPool.selfprice));
			viewHolder.tv_facDate.setText("生产日期："+resPool.factorDate);
			viewHolder.tv_num.setText("数量：" + resPool.num);
			viewHolder.tv_otherInfo.setText("外观："+CarUtils.getOutColor(resPool.outColorId)+"   内饰："+resPool.innerColor+"\n发动机编号："+resPool.motorId);
			viewHolder.tv_bei.setText("备注："+resPool.noteText);
			// Visibility is set in both branches because recycled rows keep the previous row's
			// state.
			int vaild = Integer.parseInt(resPool.vaild);
			if(vaild==0){
				viewHolder.iv_wuXiao.setVisibility(View.VISIBLE);
			}else{
				viewHolder.iv_wuXiao.setVisibility(View.GONE);
			}
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Only the outer list is null-checked; a group index past its size throws.
			return currSeriesResPools==null?0:currSeriesResPools.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return currMySeries.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return currMySeries==null?0:currMySeries.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			GroupViewHolder holder;
			if(convertView==null){
				holder=new GroupViewHolder();
				convertView=View.inflate(ResPoolDetailActivity.this,R.layout.res_pool_detail_lv_head, null);
				holder.tv_name=(TextView) convertView.findViewById(R.id.carseries);
				holder.tv_belong=(TextView) convertView.findViewById(R.id.carbelong);
				convertView.setTag(holder);
			}else{
				holder=(GroupViewHolder) convertView.getTag();
			}
			String serId = currMySeries.get(groupPosition);
			// The header text is looked up by series id through CarUtils on each bind.
			holder.tv_name.setText(CarUtils.getCarSeriesName(serId));
			holder.tv_belong.setText(CarUtils.getCarBelong(serId));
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
	class MyBrandAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return myBrands==null?0:myBrands.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the row position, not the brand name.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are inflated with the application context and reused; the name is reset on
				// every call.
				convertView = View.inflate(getApplication(), R.layout.scar_dia_lv_item, null);
			}
			TextView tv_brandname = (TextView) convertView.findViewById(R.id.tv_brandname);
			tv_brandname.setText(myBrands.get(position));
			return convertView;
		}
		
	}
	/**
	 * Cached on each row with setTag so recycled views skip the findViewById lookups.
	 */
	private static class GroupViewHolder {
		TextView tv_name;
		TextView tv_belong;
	}
	private static class ViewHolder {
		TextView tv_allCarName;
		TextView tv_guanJia;
		TextView tv_selfPrice;
		TextView tv_otherInfo;
		TextView tv_facDate;
		TextView tv_num;
		ImageView iv_wuXiao;
		TextView tv_bei;
	}
	@Override
	public void onBackPressed() {
		// Runs finisAnimAct before the default back handling.
		finisAnimAct();
		super.onBackPressed();
	}
}
