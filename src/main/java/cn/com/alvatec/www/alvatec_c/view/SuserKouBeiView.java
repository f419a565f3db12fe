/*
 * Inflates a seller reputation panel with four rating bars, their numeric scores and good, normal
 * and bad counts, then fills them from a praise record. getView must run before setData so that
 * the widgets exist.
 */
package cn.com.alvatec.www.alvatec_c.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.com.alvatec.www.alvatec_c.R;
import cn.com.alvatec.www.alvatec_c.myinterface.PRA_T;
import cn.com.alvatec.www.alvatec_c.myinterface.USER_T;

/**
 * 卖家口碑
 */
public class SuserKouBeiView extends BaseView{
	// 标题，把名称显示给用户
	private TextView title;
	// 评价单位
	private TextView tv_hzValue;
	private TextView tv_jsValue;
	private TextView tv_xlValue;
	private TextView tv_tdValue;
	// 评价条
	private RatingBar rb_hz;
	private RatingBar rb_js;
	private RatingBar rb_xl;
	private RatingBar rb_td;

	// 其他的就是用户的信息
	private TextView tv_good_count;
	private TextView tv_normal_count;
	private TextView tv_bad_count;

	/**
	 * 获得窗口内容
	 */
	@Override
	public View getView(Context context) {
		// 加载口碑布局
		LinearLayout suserinfoview = (LinearLayout) View.inflate(context,
				R.layout.comm_dia_skoubei, null);
		title = (TextView) suserinfoview.findViewById(R.id.suserinfo_title);
		rb_hz = (RatingBar) suserinfoview.findViewById(R.id.rb_hz);
		rb_js = (RatingBar) suserinfoview.findViewById(R.id.rb_js);
		rb_xl = (RatingBar) suserinfoview.findViewById(R.id.rb_xl);
		rb_td = (RatingBar) suserinfoview.findViewById(R.id.rb_td);
		tv_hzValue = (TextView) suserinfoview.findViewById(R.id.tv_hzValue);
		tv_jsValue = (TextView) suserinfoview.findViewById(R.id.tv_jsValue);

		tv_xlValue = (TextView) suserinfoview.findViewById(R.id.tv_xlValue);
		tv_tdValue = (TextView) suserinfoview.findViewById(R.id.tv_tdValue);

		tv_good_count = (TextView) suserinfoview
				.findViewById(R.id.tv_good_count);
		tv_normal_count = (TextView) suserinfoview
				.findViewById(R.id.tv_normal_count);
		tv_bad_count = (TextView) suserinfoview
				.findViewById(R.id.tv_bad_count);
		return suserinfoview;
	}

	public void setData(USER_T userInfo, PRA_T praInfo) {
		if (userInfo != null) {
			// The title depends only on userInfo, so it is set even when the praise record is null
			// or empty.
			title.setText(userInfo.name + "的口碑");
		}

		if (praInfo != null) {
			// When count is zero only the title changes, and no division by zero takes place.
			if (0 != praInfo.count) {
				// 平均值
				float hzValue = praInfo.cargo / praInfo.count;
				float jsValue = praInfo.price / praInfo.count;
				float xlValue = praInfo.eff / praInfo.count;
				float tdValue = praInfo.att / praInfo.count;

				rb_hz.setRating(hzValue / 10);
				rb_js.setRating(jsValue / 10);
				rb_xl.setRating(xlValue / 10);
				rb_td.setRating(tdValue / 10);

				// The int cast drops the fraction, so an average of 45.8 is displayed as 45.
				tv_hzValue.setText("" + (int) hzValue);
				tv_jsValue.setText("" + (int) jsValue);

				tv_xlValue.setText("" + (int) xlValue);
				tv_tdValue.setText("" + (int) tdValue);

				tv_good_count.setText(praInfo.good + " 次");
				tv_normal_count.setText(praInfo.normal + " 次");
				tv_bad_count.setText(praInfo.bad + " 次");
			}
		}
	}

}
