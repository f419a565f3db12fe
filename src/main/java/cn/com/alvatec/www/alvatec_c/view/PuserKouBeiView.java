/*
 * Inflates a reputation panel and fills it with a user's name, registration time and six praise
 * counters, each shown with a 次 suffix. getView must be called before setData, since setData
 * writes to the text views that getView looks up.
 */
package cn.com.alvatec.www.alvatec_c.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.alvatec.www.alvatec_c.R;
import cn.com.alvatec.www.alvatec_c.myinterface.PRA_T;
import cn.com.alvatec.www.alvatec_c.myinterface.USER_T;

/**
 * 货源口碑
 * 
 */
public class PuserKouBeiView extends BaseView{
	// 其他的就是用户的信息
	private TextView tv_regtime;
	private TextView tv_search;
	private TextView tv_hit;
	private TextView tv_order;
	private TextView tv_good;
	private TextView tv_normal;
	private TextView tv_bad;
	// 标题，把名称显示给用户
	private TextView tv_title;

	/**
	 * 获得窗口内容
	 */
	@Override
	public View getView(Context context) {
		// 加载口碑布局
		LinearLayout puserinfoview = (LinearLayout) View.inflate(context,
				R.layout.comm_dia_pkoubei, null);
		tv_title = (TextView) puserinfoview.findViewById(R.id.puserinfo_title);
		tv_regtime = (TextView) puserinfoview
				.findViewById(R.id.puserinfo_regtime);
		tv_search = (TextView) puserinfoview
				.findViewById(R.id.puserinfo_search);
		tv_hit = (TextView) puserinfoview.findViewById(R.id.puserinfo_hit);
		tv_order = (TextView) puserinfoview.findViewById(R.id.puserinfo_order);

		tv_good = (TextView) puserinfoview.findViewById(R.id.puserinfo_good);
		tv_normal = (TextView) puserinfoview
				.findViewById(R.id.puserinfo_normal);
		tv_bad = (TextView) puserinfoview.findViewById(R.id.puserinfo_bad);
		return puserinfoview;
	}
	
	/**
	 * Each argument is applied independently. A null user leaves the title and registration time
	 * as they are, and a null praise record leaves all six counters as they are. tv_hit shows the
	 * strike field.
	 */
	public void setData(USER_T userInfo, PRA_T praInfo) {
		if (userInfo != null) {
			tv_title.setText(userInfo.name + "的口碑");
			tv_regtime.setText(userInfo.regtime);
		}
		if (praInfo != null) {
			tv_search.setText(praInfo.search + "次");
			tv_order.setText(praInfo.order + "次");
			tv_hit.setText(praInfo.strike + "次");

			tv_good.setText(praInfo.good + "次");
			tv_normal.setText(praInfo.normal + "次");
			tv_bad.setText(praInfo.bad + "次");
		}
	}

}
