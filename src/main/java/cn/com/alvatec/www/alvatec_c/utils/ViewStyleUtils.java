/*
 * Applies shared styling to list widgets: a four-color refresh spinner, and a fixed height for a
 * ListView inside a ScrollView. The height is found by measuring every row the adapter produces.
 */
package cn.com.alvatec.www.alvatec_c.utils;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.com.alvatec.www.alvatec_c.R;

/**
 * 控件统一样式
 */
public class ViewStyleUtils {

	/**
	 * 下拉刷新圈的颜色
	 */
	public static void setSwipeRefreshLayoutStyle(SwipeRefreshLayout refreshLayout) {
		refreshLayout.setColorSchemeResources(R.color.colorBlue, R.color.colorGreen,
				R.color.colorOrg, R.color.colorRed);
	}

	/**
	 * ScrollView 里的 ListView 按全部条目的高度设置自身高度，数据变化后需要再次调用
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		// Before the first layout the width is 0, so rows are then measured without a width limit.
		int widthSpec;
		if (listView.getWidth() > 0) {
			widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth()
					- listView.getPaddingLeft() - listView.getPaddingRight(), View.MeasureSpec.EXACTLY);
		} else {
			widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		}
		// UNSPECIFIED lets each row report its full natural height instead of being clipped.
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int totalHeight = 0;
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			// A new row is built for each position, with no recycled view, so every row is
			// inflated once per call and the cost grows with count.
			View item = adapter.getView(i, null, listView);
			item.measure(widthSpec, heightSpec);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows: 3 rows of 50px with 2px dividers and no padding give 150
		// + 2*2 = 154. With an empty adapter, Math.max keeps the divider term at 0, leaving only
		// the padding.
		params.height = totalHeight + listView.getDividerHeight() * Math.max(count - 1, 0)
				+ listView.getPaddingTop() + listView.getPaddingBottom();
		// Setting the params again is what makes the list lay itself out with the new height.
		listView.setLayoutParams(params);
	}
}
