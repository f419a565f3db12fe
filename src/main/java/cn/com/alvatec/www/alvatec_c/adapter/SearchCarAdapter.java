/*
 * Backs an expandable list whose groups come from vipIterms, each with a "vip" title, and whose
 * children come from the parallel lists in allcarIterms. Each child row shows city, price, a sign
 * badge, an optional service fee and the percent difference from the price in guanJiaNoFormat. It
 * also shows a head picture read from GV.APPPATH, which is requested through HandlerEvent when the
 * file is missing. Group 0 is red and later groups green. myNotifyDataSetChanged swaps both lists
 * and refreshes the list.
 */
package cn.com.alvatec.www.alvatec_c.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.alvatec.www.alvatec_c.HandlerEvent;
import cn.com.alvatec.www.alvatec_c.MyApplication;
import cn.com.alvatec.www.alvatec_c.R;
import cn.com.alvatec.www.alvatec_c.global.GV;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class SearchCarAdapter extends BaseExpandableListAdapter {

	/**
	 * When false, rows whose head picture file is missing show the placeholder without requesting
	 * the picture; setInitHeadImg sets this flag.
	 */
	private boolean initHeadImg = true;
	private Context context;
	private List<Map<String, String>> vipIterms;
	private List<List<Map<String, String>>> allcarIterms;
	/**
	 * The reference price as text; every child's percent difference is measured against it.
	 */
	private String guanJiaNoFormat;

	public SearchCarAdapter(Context context, List<Map<String, String>> vipIterms, List<List<Map<String, String>>> allcarIterms, String guanJiaNoFormat) {
		this.context = context;
		this.vipIterms = vipIterms;
		this.allcarIterms = allcarIterms;
		this.guanJiaNoFormat = guanJiaNoFormat;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return allcarIterms.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder;
		if (convertView == null) {
			holder = new ChildViewHolder();
			convertView = View.inflate(context, R.layout.search_lv_item, null);
			holder.iv_head = (ImageView) convertView.findViewById(R.id.center_head);
			holder.iv_qianYue = (ImageView) convertView.findViewById(R.id.iv_qianyue);
			holder.tv_city = (TextView) convertView.findViewById(R.id.search_city);
			holder.tv_selfPrice = (TextView) convertView.findViewById(R.id.search_price);
			holder.tv_floatPre = (TextView) convertView.findViewById(R.id.tv_floatpre);
			holder.tv_serverPrice = (TextView) convertView.findViewById(R.id.tv_serverPrice);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		//取出数据
		Map<String, String> map = allcarIterms.get(groupPosition).get(childPosition);
		String headPicName = map.get("headPicName");
		String salep = map.get("selfprice");
		String selfPriceNoFormat = map.get("selfPriceNoFormat");
		// The sign, metal and allowance entries must be integer strings, because Integer.parseInt
		// throws NumberFormatException on anything else, including null.
		int sign = Integer.parseInt(map.get("sign"));
		String cityName = map.get("cityname");
		int metal = Integer.parseInt(map.get("metal"));
		int allowance = Integer.parseInt(map.get("allowance"));

		holder.tv_city.setText(cityName);
		holder.tv_selfPrice.setText(salep);
		//判断签约
		if (sign == 1) {
			holder.iv_qianYue.setVisibility(View.VISIBLE);
		} else {
			holder.iv_qianYue.setVisibility(View.GONE);
		}
		//判断vip 且 金额不为0
		if ((metal == 3 || metal == 2)) {
			if (allowance != 0) {
				holder.tv_serverPrice.setVisibility(View.VISIBLE);
				holder.tv_serverPrice.setText("+ 服务费：" + allowance + " 元");
			} else {
				holder.tv_serverPrice.setVisibility(View.GONE);
			}
		} else {
			//否则gone
			holder.tv_serverPrice.setVisibility(View.GONE);
		}

		//除以管家价格，计算浮动
		float guanJiaF = Float.parseFloat(guanJiaNoFormat);
		float selfPriceF = Float.parseFloat(selfPriceNoFormat);
		float diffPrice = selfPriceF - guanJiaF;
		float per = Math.abs(diffPrice) / guanJiaF * 100;
		DecimalFormat decimalFormat = new DecimalFormat("0.0");
		String perFormat = decimalFormat.format(per);
		if (diffPrice > 0) {
			holder.tv_floatPre.setText("上: " + perFormat + "%");
		} else if (diffPrice < 0) {
			holder.tv_floatPre.setText("下: " + perFormat + "%");
		} else if (diffPrice == 0) {
			holder.tv_floatPre.setText("持平");
		}

		//处理头像
		String filename = GV.APPPATH + "/" + headPicName;
		// A missing local file shows the placeholder and, if enabled, requests the picture; an
		// existing file is displayed from GV.APPPATH.
		File f = new File(filename);
		if (!f.exists()) {
			holder.iv_head.setImageResource(R.mipmap.icon_pic_load);
			if (initHeadImg) {
				// The request is made each time a row without its file is bound, so repeated
				// binding repeats it until the file exists.
				HandlerEvent.getpicturereq(headPicName);
			}
		} else {
			MyApplication.getBitmapUtils().display(holder.iv_head, (GV.APPPATH + "/" + headPicName));
		}
		// The tag records which picture this reused row currently shows.
		holder.iv_head.setTag(headPicName);

		// Group 0's rows are red and all others green, matching the group header colours in
		// getGroupView.
		if(groupPosition==0){
			holder.tv_selfPrice.setTextColor(context.getResources().getColor(R.color.colorRed));
			holder.tv_floatPre.setTextColor(context.getResources().getColor(R.color.colorRed));
		}else{
			holder.tv_selfPrice.setTextColor(context.getResources().getColor(R.color.colorGreen));
			holder.tv_floatPre.setTextColor(context.getResources().getColor(R.color.colorGreen));
		}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Only a null outer list is guarded: allcarIterms must hold a child list for every group
		// index.
		return allcarIterms == null ? 0 : allcarIterms.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return vipIterms.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return vipIterms == null ? 0 : vipIterms.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		if (convertView == null) {
			holder = new GroupViewHolder();
			convertView = View.inflate(context, R.layout.search_lv_head, null);
			holder.tv_vip = (TextView) convertView.findViewById(R.id.vip_title);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		holder.tv_vip.setText(vipIterms.get(groupPosition).get("vip"));

		if(groupPosition==0){
			holder.tv_vip.setTextColor(context.getResources().getColor(R.color.colorRed));
		}else{
			holder.tv_vip.setTextColor(context.getResources().getColor(R.color.colorGreen));
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they do not stay tied to an item when the data changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * 设置图片状态
	 *
	 * @param b
	 */
	public void setInitHeadImg(boolean b) {
		this.initHeadImg = b;
	}

	/**
	 * 刷新数据
	 *
	 * @param vipIterms   vip 头部Iterm
	 * @param allcarIterms 车辆Iterm
	 */
	public void myNotifyDataSetChanged(List<Map<String, String>> vipIterms, List<List<Map<String, String>>> allcarIterms) {
		// The lists are replaced by reference, so the caller's later changes to them show at the
		// next bind.
		this.vipIterms = vipIterms;
		this.allcarIterms = allcarIterms;

		notifyDataSetChanged();
	}

	private static class ChildViewHolder {
		ImageView iv_head;
		ImageView iv_qianYue;
		TextView tv_city;
		TextView tv_selfPrice;
		TextView tv_floatPre;
		TextView tv_serverPrice;
	}

	private static class GroupViewHolder {
		TextView tv_vip;
	}
}
