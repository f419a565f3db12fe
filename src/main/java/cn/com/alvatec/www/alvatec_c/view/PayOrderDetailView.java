/*
 * Builds the order-detail payment dialog. getView inflates the layout, caches its rows and text
 * views in fields and strikes through the two original-price labels. setData needs getView to have
 * run first and fills those views from an order and its service record. The finansvr code picks
 * one of four layouts, choosing which rows to hide and how the first payment, final payment and
 * total are computed. The rows that stay visible are then faded in and slid down one after
 * another.
 */
package cn.com.alvatec.www.alvatec_c.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.alvatec.www.alvatec_c.R;
import cn.com.alvatec.www.alvatec_c.global.FINANCE;
import cn.com.alvatec.www.alvatec_c.myinterface.ORDER_T;
import cn.com.alvatec.www.alvatec_c.myinterface.SERVICE_T;
import cn.com.alvatec.www.alvatec_c.utils.CarUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 担保支付时的对话框
 * 
 */

public class PayOrderDetailView extends BaseView {
	// 标题，把名称显示给用户
	private TextView tv_dia_title;
	/**
	 * Rows the dialog can hide or animate; setData queues them in a fixed order that sets each
	 * row's animation delay.
	 */
	private RelativeLayout rl1, rl2, rl3, rl4, rl5, rl6, rl7, rl8_yunFei,
			rl9_yanCheFei, rl10;
	private RelativeLayout rl11, rl16, rl15;
	private RelativeLayout rl12, rl13, rl14;// 第二栏
	private TextView tv_id, tv_carName, tv_carMoney, tv_carNumber, tv_yunFei,
			tv_yanCheFei, tv_xiaoFeiMoney, tv_fuWuMoney, tv_chengYiJin,
			tv_endMoney, tv_startMoneyOrg, tv_startMoney, tv_totalMoney,
			tv_totalMoneyOrg, tv_dingCash;
	private TextView tv_left5, tv_left6, tv_left7, tv_left8;
	private TextView tv1_value, tv2_value, tv3_value;

	@Override
	public View getView(Context context) {
		// 加载订单明细布局
		LinearLayout detailView = (LinearLayout) View.inflate(context,
				R.layout.order_dia_pay_detail, null);

		tv_dia_title = (TextView) detailView.findViewById(R.id.tv_dia_title);
		tv_id = (TextView) detailView.findViewById(R.id.tv_id);
		tv_carName = (TextView) detailView.findViewById(R.id.tv_carName);
		tv_carMoney = (TextView) detailView.findViewById(R.id.tv_carMoney);
		tv_carNumber = (TextView) detailView.findViewById(R.id.tv_carNumber);
		tv_left5 = (TextView) detailView.findViewById(R.id.tv_left5);
		tv_left6 = (TextView) detailView.findViewById(R.id.tv_left6);
		tv_left7 = (TextView) detailView.findViewById(R.id.tv_left7);
		tv_left8 = (TextView) detailView.findViewById(R.id.tv_left8);

		tv1_value = (TextView) detailView.findViewById(R.id.tv1_value);
		tv2_value = (TextView) detailView.findViewById(R.id.tv2_value);
		tv3_value = (TextView) detailView.findViewById(R.id.tv3_value);

		tv_yunFei = (TextView) detailView.findViewById(R.id.tv_yunFei);
		tv_yanCheFei = (TextView) detailView.findViewById(R.id.tv_yanCheFei);
		tv_xiaoFeiMoney = (TextView) detailView
				.findViewById(R.id.tv_xiaoFeiMoney);
		tv_fuWuMoney = (TextView) detailView.findViewById(R.id.tv_fuWuMoney);
		tv_chengYiJin = (TextView) detailView.findViewById(R.id.tv_chengYiJin);

		tv_startMoney = (TextView) detailView.findViewById(R.id.tv_startMoney);
		tv_startMoneyOrg = (TextView) detailView
				.findViewById(R.id.tv_startMoneyOrg);

		tv_endMoney = (TextView) detailView.findViewById(R.id.tv_endMoney);
		tv_totalMoney = (TextView) detailView.findViewById(R.id.tv_totalMoney);
		tv_totalMoneyOrg = (TextView) detailView
				.findViewById(R.id.tv_totalMoneyOrg);
		tv_dingCash = (TextView) detailView.findViewById(R.id.tv_dingCash);

		rl1 = (RelativeLayout) detailView.findViewById(R.id.rl1);
		rl2 = (RelativeLayout) detailView.findViewById(R.id.rl2);
		rl3 = (RelativeLayout) detailView.findViewById(R.id.rl3);
		rl4 = (RelativeLayout) detailView.findViewById(R.id.rl4);
		rl5 = (RelativeLayout) detailView.findViewById(R.id.rl5);
		rl6 = (RelativeLayout) detailView.findViewById(R.id.rl6);
		rl7 = (RelativeLayout) detailView.findViewById(R.id.rl7);
		rl8_yunFei = (RelativeLayout) detailView.findViewById(R.id.rl8_yunFei);
		rl9_yanCheFei = (RelativeLayout) detailView
				.findViewById(R.id.rl9_yanCheFei);
		rl10 = (RelativeLayout) detailView.findViewById(R.id.rl10);
		rl11 = (RelativeLayout) detailView.findViewById(R.id.rl11);

		rl15 = (RelativeLayout) detailView.findViewById(R.id.rl15);
		rl16 = (RelativeLayout) detailView.findViewById(R.id.rl16);
		rl12 = (RelativeLayout) detailView.findViewById(R.id.rl12);
		rl13 = (RelativeLayout) detailView.findViewById(R.id.rl13);
		rl14 = (RelativeLayout) detailView.findViewById(R.id.rl14);

		// setFlags replaces the paint's flags, so these two labels draw crossed out with
		// anti-aliasing; they hold the price before the deposit is deducted.
		tv_totalMoneyOrg.getPaint().setFlags(
				Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		tv_startMoneyOrg.getPaint().setFlags(
				Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

		return detailView;
	}

	public void setData(ORDER_T ot, SERVICE_T service, boolean isSync) {
		tv_dia_title.setText("订单明细");
		// List order sets animation order: rl15 and rl16 are queued before rl12 to rl14.
		List<View> views = new ArrayList<View>();

		views.add(rl1);
		views.add(rl2);
		views.add(rl3);
		views.add(rl4);
		views.add(rl5);
		views.add(rl6);
		views.add(rl7);
		views.add(rl8_yunFei);
		views.add(rl9_yanCheFei);
		views.add(rl10);
		views.add(rl11);
		views.add(rl15);
		views.add(rl16);
		views.add(rl12);
		views.add(rl13);
		views.add(rl14);

		// Both stay 0 when finansvr is 0 or any unlisted code, and endMoney stays 0 for code 3.
		int startMoney = 0;// 首款
		int endMoney = 0;// 尾款
		// 担保交易
		if (ot.finansvr == 1) {
			// Code 1 relabels the first two value rows for a guarantee fee and a prepayment; only
			// tv1_value and tv2_value are filled.
			tv_left5.setText("担保费用：");
			tv_left6.setText("预  付  款：");

			tv_yunFei.setText(ot.num + " x 2 x " + service.transfee + " 元");
			tv_yanCheFei.setText(ot.num + " x " + service.svrfee + " 元");

			tv1_value.setText(service.danbaofei + " 元");
			tv2_value.setText(service.yufukuan + " 元");

			// 设置首款
			if (isSync) {
				// isSync keeps the whole totalfee as the first payment; otherwise the deposit is
				// taken off, e.g. totalfee 5000 and dingCash 1000 give 4000, and the
				// struck-through original shows 1000 + 4000 = 5000.
				startMoney = service.totalfee;
			} else {
				startMoney = service.totalfee - ot.dingCash;
			}
			tv_startMoneyOrg.setVisibility(View.VISIBLE);// 显示原价
			if (ot.dingCash != 0) {
				// 设置首款
				tv_startMoneyOrg.setText((ot.dingCash + startMoney) + " 元");
			}
			// The hidden row is also dropped from the animation list so the remaining rows keep
			// consecutive delays. The final payment below is total minus prepayment minus transfee
			// per car, e.g. 100000 − 20000 − 2 × 500 = 79000.
			rl7.setVisibility(View.GONE);
			views.remove(rl7);

			// 设置尾款是总的费用 - 预付款 - 运费
			endMoney = service.total - service.yufukuan
					- (service.transfee * ot.num);
		} else if (ot.finansvr == 2) {
			// Codes 1 and 2 show the transport line as num x 2 x transfee, while code 3 shows num
			// x transfee.
			tv_yunFei.setText(ot.num + " x 2 x " + service.transfee + " 元");
			tv_yanCheFei.setText(ot.num + " x " + service.svrfee + " 元");

			// Code 2 fills all three value rows with the percentage, loan and loan fee. The final
			// payment is the loan less transfee per car, e.g. 80000 − 2 × 500 = 79000.
			tv1_value.setText(service.per + " %");
			tv2_value.setText(service.loan + " 元");
			tv3_value.setText(service.loanfee + " 元");

			// 设置尾款
			endMoney = service.loan - (service.transfee * ot.num);
			if (isSync) {
				startMoney = service.totalfee;
			} else {
				startMoney = service.totalfee - ot.dingCash;
			}
			tv_startMoneyOrg.setVisibility(View.VISIBLE);// 显示原价
			if (ot.dingCash != 0) {
				// 设置首款
				tv_startMoneyOrg.setText((ot.dingCash + startMoney) + " 元");
			}
		} else if (ot.finansvr == 3) {
			// Code 3 hides all three value rows and takes the whole totalfee as the first payment,
			// ignoring isSync and the deposit.
			tv_yunFei.setText(ot.num + " x " + service.transfee + " 元");
			tv_yanCheFei.setText(ot.num + " x " + service.svrfee + " 元");
			rl5.setVisibility(View.GONE);
			rl6.setVisibility(View.GONE);
			rl7.setVisibility(View.GONE);
			views.remove(rl5);
			views.remove(rl6);
			views.remove(rl7);
			startMoney = service.totalfee;
		} else if (ot.finansvr == 0) {
			// Code 0 hides the three value rows plus rl8_yunFei and rl9_yanCheFei, leaving eleven
			// rows to animate.
			rl5.setVisibility(View.GONE);
			rl6.setVisibility(View.GONE);
			rl7.setVisibility(View.GONE);

			rl8_yunFei.setVisibility(View.GONE);
			rl9_yanCheFei.setVisibility(View.GONE);

			views.remove(rl5);
			views.remove(rl6);
			views.remove(rl7);
			views.remove(rl8_yunFei);
			views.remove(rl9_yanCheFei);
		}
		tv_fuWuMoney.setText(ot.num + " x " + ot.allowance + " 元");
		tv_id.setText(ot.id);
		tv_carName.setText(CarUtils.getCarAllName(ot.carid));
		tv_carNumber.setText(ot.num + " 台");

		tv_chengYiJin.setText(ot.num + " x " + FINANCE.cyj + " 元");
		tv_xiaoFeiMoney.setText((int) ot.preward + " 元");

		tv_endMoney.setText(endMoney + " 元");
		tv_dingCash.setText("- " + ot.dingCash + " 元");

		tv_carMoney.setText(ot.total + " 元");
		// 显示首款
		tv_startMoney.setText(startMoney + " 元");

		// 先求原价格
		if (ot.finansvr == 0) {// 全额支付
			// 只计算车款和服务费
			tv_totalMoney.setText(ot.total + (ot.allowance * ot.num)
					- ot.dingCash + " 元");
			// For code 0 the total is the car price plus allowance per car minus the deposit. Only
			// a non-zero deposit reveals the struck-through figure without that deduction, e.g.
			// 100000 + 2 × 300 − 1000 = 99600 against 100600.
			if (ot.dingCash != 0) {
				tv_totalMoneyOrg.setVisibility(View.VISIBLE);
				tv_totalMoneyOrg.setText(ot.total
						+ (ot.allowance * ot.num) + " 元");
			}
		} else if (ot.finansvr == 2 || ot.finansvr == 1) {
			// Codes 1 and 2 add the two payments and allowance per car. Unless isSync is set, the
			// deposit was already taken out of startMoney, so the original figure adds it back.
			tv_totalMoney.setText(startMoney + endMoney + ot.allowance * ot.num
					+ " 元");
			if (ot.dingCash != 0) {
				tv_totalMoneyOrg.setVisibility(View.VISIBLE);
				tv_totalMoneyOrg.setText(startMoney + endMoney
						+ (ot.allowance * ot.num) + ot.dingCash + " 元");
			}
		} else if (ot.finansvr == 3) {
			// Code 3 adds the car price to the first payment and the allowance, then subtracts the
			// deposit.
			tv_totalMoney.setText(ot.total + startMoney + ot.allowance * ot.num
					- ot.dingCash + " 元");
			if (ot.dingCash != 0) {
				tv_totalMoneyOrg.setVisibility(View.VISIBLE);
				tv_totalMoneyOrg.setText(ot.total + startMoney
						+ ot.allowance * ot.num + " 元");
			}
		}

		// 显示动画的效果,先把透明度设置成0
		for (int i = 0; i < views.size(); i++) {
			// A 0-to-0 alpha animation makes every listed row transparent at once, so rows still
			// waiting on their start delay stay hidden.
			ObjectAnimator animator = ObjectAnimator.ofFloat(views.get(i),
					"alpha", 0.0f, 0.0f);
			animator.start();
		}
		for (int i = 0; i < views.size(); i++) {
			ObjectAnimator btnAnimator1 = ObjectAnimator.ofFloat(
					views.get(i), "alpha", 0.0f, 1.0f);

			ObjectAnimator btnAnimator2 = ObjectAnimator.ofFloat(
					views.get(i), "translationY", -70.0f, 0.0f);

			AnimatorSet animatorSet = new AnimatorSet();
			animatorSet.setTarget(views.get(i));
			animatorSet.playTogether(btnAnimator1, btnAnimator2);

			// Each row fades in and slides down 70 pixels over 300 ms, starting 300 ms after the
			// previous one; with all 16 rows queued, the last starts at 4500 ms.
			animatorSet.setStartDelay(i * 300);

			animatorSet.setDuration(300);
			animatorSet.start();
		}
	}

}
