/*
 * Inflates a user-profile panel and fills it from a USER_T, substituting 未填 for missing text
 * fields and mapping numeric codes to labels. The region line is built from AM's district and city
 * maps. getView must run before setData.
 */
package cn.com.alvatec.www.alvatec_c.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.alvatec.www.alvatec_c.R;
import cn.com.alvatec.www.alvatec_c.global.AM;
import cn.com.alvatec.www.alvatec_c.myinterface.USER_T;

/**
 * 用户信息
 * 
 */
public class UserInfoView extends BaseView {

	// 标题，把名称显示给用户
	private TextView tv_dia_title;

	// 其他的就是用户的信息
	private TextView per_name;
	private TextView per_ident;
	private TextView per_addr;
	private TextView per_shopname;
	private TextView per_qianyue;
	private TextView per_bird;
	private TextView per_sex;
	private TextView per_city;
	private TextView per_phone;
	private TextView per_utype;
	private TextView per_vip;
	private TextView per_regtime;

	/**
	 * 获得窗口内容
	 */
	@Override
	public View getView(Context context) {
		// 加载用户资料布局
		LinearLayout view = (LinearLayout) View.inflate(context, R.layout.comm_userinfo, null);
		tv_dia_title = (TextView) view.findViewById(R.id.tv_dia_title);
		per_name = (TextView) view.findViewById(R.id.per_name);
		per_ident = (TextView) view.findViewById(R.id.per_ident);
		per_addr = (TextView) view.findViewById(R.id.per_addr);
		per_shopname = (TextView) view.findViewById(R.id.per_shopname);

		per_qianyue = (TextView) view.findViewById(R.id.per_qianyue);
		per_bird = (TextView) view.findViewById(R.id.per_bird);
		per_sex = (TextView) view.findViewById(R.id.per_sex);
		per_city = (TextView) view.findViewById(R.id.per_city);

		per_phone = (TextView) view.findViewById(R.id.per_phone);
		per_utype = (TextView) view.findViewById(R.id.per_utype);
		per_vip = (TextView) view.findViewById(R.id.per_vip);
		per_regtime = (TextView) view.findViewById(R.id.per_regtime);
		return view;
	}

	public void setData(USER_T userInfo) {
		// The generic title stays only when userInfo is null; otherwise it is replaced by the
		// user's name. With a null user every other field keeps its current text.
		tv_dia_title.setText("用户资料");
		if (userInfo != null) {
			tv_dia_title.setText(userInfo.name + "的资料");
			per_ident.setText(userInfo.iden != null ? userInfo.iden : "未填");
			per_phone.setText(userInfo.phone);
			per_name.setText(userInfo.name != null ? userInfo.name : "未填");
			// sex 1 maps to 先生 and every other value to 女士; vip and sign likewise treat only 1 as
			// yes.
			per_sex.setText(userInfo.sex == 1 ? "先生" : "女士");
			per_addr.setText(userInfo.addr != null ? userInfo.addr : "未填");
			per_bird.setText(userInfo.bird != null ? userInfo.bird : "未填");

			String[] items = { "卖家", "买家", "客服", "系统", "财务" };
			// 设置用户类型
			per_utype.setText(items[userInfo.utype]);
			per_shopname.setText(userInfo.shopname);

			per_vip.setText(1 == userInfo.vip ? "尊贵的VIP客户" : "否");
			per_regtime.setText(userInfo.regtime);
			per_qianyue.setText(userInfo.sign == 1 ? "是" : "否");

			// 取城市编号前4位拼成所在地区编号
			if (!userInfo.cityid.equals("") && userInfo.cityid.length() >= 4) {
				// The first four characters plus "00" form the district key, e.g. cityid "310105"
				// gives "310100". That key is looked up in district_map, the full id in city_map,
				// and the two names are joined by a space. Shorter ids leave per_city unchanged.
				String did = userInfo.cityid.substring(0, 4) + "00";
				String area = (String) AM.district_map.get(did) + " " + (String) AM.city_map.get(userInfo.cityid);
				per_city.setText(area);
			}

		}
	}

}
