/*
 * Runs one payment screen for the payment kind held in the global GV.PAYTYPE: an order reward, a
 * deposit, a subscription, a wallet top-up, a special sale, a like or a deposit car search. The
 * user can pay from the wallet, with a coupon, through WeChat Pay or through the UnionPay plugin.
 * The amount and title come from GV.PAYCOUNT and GV.PAYTITLE, while yuanPayCount keeps the
 * pre-coupon amount that getChildContent writes into the binary request. An external payment takes
 * two round trips: a prepay request whose reply reaches the MSG_MYM receiver, then
 * sendCachePayData, which wraps the child request with the prepay id. Only when the receiver sees
 * cachePay 0 does it launch the WeChat or UnionPay SDK. Every reply arrives as a broadcast handled
 * by MSG_MYM, and each result handler resets GV.PAYTYPE before showing its dialog.
 */
package cn.com.alvatec.www.alvatec_c;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.alvatec.www.alvatec_c.act.BaseActivity;
import cn.com.alvatec.www.alvatec_c.act.pact.Gethiscar_Activity;
import cn.com.alvatec.www.alvatec_c.act.pact.MessageReleaseActivity;
import cn.com.alvatec.www.alvatec_c.act.pact.Yue_Activity;
import cn.com.alvatec.www.alvatec_c.act.sact.Susercar_Activity;
import cn.com.alvatec.www.alvatec_c.act.sact.TeYueActivity;
import cn.com.alvatec.www.alvatec_c.domain.Quan;
import cn.com.alvatec.www.alvatec_c.domain.WxPrepayIdInfo;
import cn.com.alvatec.www.alvatec_c.domain.YlPrepayIdInfo;
import cn.com.alvatec.www.alvatec_c.global.AM;
import cn.com.alvatec.www.alvatec_c.global.FINANCE;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.global.TRACE;
import cn.com.alvatec.www.alvatec_c.manager.AppManager;
import cn.com.alvatec.www.alvatec_c.manager.TipManager;
import cn.com.alvatec.www.alvatec_c.myinterface.MSG_H;
import cn.com.alvatec.www.alvatec_c.myinterface.ORDER_T;
import cn.com.alvatec.www.alvatec_c.ui.CustomDialog;
import cn.com.alvatec.www.alvatec_c.ui.Wachepicker;
import cn.com.alvatec.www.alvatec_c.utils.CommRequest;
import cn.com.alvatec.www.alvatec_c.utils.Utils;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

/**
 * Acts as the click listener for the back label and all four payment views wired in initListener.
 */
public class Pay_Activity extends BaseActivity implements View.OnClickListener {

	private TextView orderL, tv_youHui;
	private TextView pay_count, pay_usemoney, pay_mymoney, pay_title;
	private MSG_MYM msg_receive;
	private ORDER_T currentOrder;
	/**
	 * Number of deposit shares chosen in the 1 to 5 picker; the amount shown and later charged is
	 * depositCount times FINANCE.bzj.
	 */
	private byte depositCount;
	private RelativeLayout tv_weChatPay, pay_tonglian;
	/**
	 * Becomes true once a broadcast carrying the mywallet extra arrives; until then onClick
	 * refuses every payment view and asks for the wallet again.
	 */
	private boolean isGetMyWallet = false;
	private TextView tv_seleQuan;
	/**
	 * Picker index shared by the top-up and special-sale dialogs; initData builds only one of them
	 * per screen, chosen by GV.PAYTYPE.
	 */
	private int addMoneyIndex;
	/**
	 * Non-null while a WeChat prepay reply is held; the switch, cancel and restart paths test it
	 * to decide whether a pending order must be cancelled first.
	 */
	private WxPrepayIdInfo myWxPrepayIdInfo = null;
	private YlPrepayIdInfo myYlPrepayIdInfo = null;
	/**
	 * ylPayId is the 18-character UnionPay order id made in sendGetYLPrepayId and reused by the
	 * cache and cancel messages.
	 */
	private String zanId, ylPayId;
	/**
	 * Coupon applied by useQuanReuslt, or null; when set, its id is appended to the subscription,
	 * special-sale and like requests.
	 */
	private Quan selectQuan = null;
	private int clickWhatPay;// 1：微信 2：银联
	/**
	 * Amount before any coupon; useQuanReuslt restores GV.PAYCOUNT from it so coupons never stack,
	 * and getChildContent writes it rather than the discounted amount.
	 */
	private int yuanPayCount;

	/**
	 * Values stored in clickWhatPay; they equal the bank-type bytes 1 and 2 that the receiver
	 * passes to sendCachePayData.
	 */
	private final int CLICK_WX_PAY = 1, CLICK_YL_PAY = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		// One serial number per screen; every request built here copies GV.LIUSHUI into a 17-byte
		// field, so the prepay, cache and direct requests share it.
		GV.LIUSHUI = Utils.getliuShuiHao();
		msg_receive = new MSG_MYM();
		// Registered before the wallet request at the end of onCreate, so the receiver is in place
		// when that reply comes; onDestroy unregisters it.
		regLB(msg_receive);
		initView();
		initListener();
		initData();
		CommRequest.sendGetMyWallet();// 获取钱包
	}

	private void initView() {
		TextView Title = (TextView) findViewById(R.id.TITLE);
		orderL = (TextView) findViewById(R.id.T_L);
		TextView orderR = (TextView) findViewById(R.id.T_R);
		tv_weChatPay = (RelativeLayout) findViewById(R.id.tv_weChatPay);
		pay_usemoney = (TextView) findViewById(R.id.pay_usemoney);// 用钱包支付
		pay_count = (TextView) findViewById(R.id.pay_count);// 交钱数目
		pay_title = (TextView) findViewById(R.id.pay_title);
		pay_mymoney = (TextView) findViewById(R.id.pay_mymoney);// 我的钱包
		pay_tonglian = (RelativeLayout) findViewById(R.id.pay_tonglian);
		tv_seleQuan = (TextView) findViewById(R.id.tv_seleQuan);
		tv_youHui = (TextView) findViewById(R.id.tv_youHui);
		orderR.setVisibility(View.GONE);
		Title.setText("支付");
	}

	private void initListener() {
		orderL.setOnClickListener(this);
		pay_usemoney.setOnClickListener(this);
		pay_tonglian.setOnClickListener(this);
		tv_weChatPay.setOnClickListener(this);
		tv_seleQuan.setOnClickListener(this);
	}

	private void initData() {
		orderL.setText("返回");
		// Matches the deposit picker's starting value of 1.
		depositCount = 1;
		// Snapshot of the amount before any coupon; the dialog branches below overwrite it when
		// the user confirms a choice.
		yuanPayCount = GV.PAYCOUNT;
		pay_count.setText("￥ " + GV.PAYCOUNT);
		pay_mymoney.setText("加载中");
		pay_title.setText(GV.PAYTITLE);
		// Each branch sets up the screen for one payment kind; an unknown GV.PAYTYPE closes the
		// screen at the final else.
		if (GV.PAYVIP == GV.PAYTYPE) {// 保证金
			tv_seleQuan.setVisibility(View.GONE);
			pay_usemoney.setVisibility(View.GONE);
			// The label follows every picker change, but GV.PAYCOUNT changes only on confirm.
			// Example: choosing 3 shows, and on confirm charges, 3 × FINANCE.bzj.
			final NumberPicker picker = new NumberPicker(this);
			picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			picker.setMinValue(1);
			picker.setMaxValue(5);
			picker.setValue(1);
			picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker picker, int oldVal,
						int newVal) {
					depositCount = (byte) newVal;
					pay_count.setText("￥ " + depositCount * FINANCE.bzj);
				}
			});
			CustomDialog.Builder builder = new CustomDialog.Builder(this)
					.setTitle("每份保证金可担保一个订单，请选择您的保证金份数")
					.setContentView(picker).setPosBgDraw(R.drawable.dia_sele_onedefbtn)
					.setPosBtn("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							GV.PAYCOUNT = depositCount * FINANCE.bzj;
							yuanPayCount = GV.PAYCOUNT;
							Utils.showToast("您选择了 " + depositCount + " 份保证金",
									5000);
							TipManager.closeCustomDialog();
						}
					});
			TipManager.showCustomDialog(builder, false);
		} else if (GV.PAYTYPE == GV.PAYORDER) {// 订单
			tv_seleQuan.setVisibility(View.GONE);
			// The order must already be in AM.order_map under GV.THENEWORDERID; a missing order or
			// a preward of 0 ends the screen before any payment.
			currentOrder = AM.order_map.get(GV.THENEWORDERID);
			if (currentOrder == null) {
				TRACE.S(1, "支付异常，订单ID异常 "
						+ GV.THENEWORDERID);
				finisAnimAct();
			} else if (0 == currentOrder.preward) {
				Utils.showToast("打赏金没有正确获取，请重新抽取", 3000);
				finisAnimAct();
			}
		} else if (GV.PAYTYPE == GV.PAYYUE) {// 订阅费，无需额外设置
		} else if (GV.PAYADDMONEY == GV.PAYTYPE) {// 钱包充值
			tv_seleQuan.setVisibility(View.GONE);
			pay_usemoney.setVisibility(View.GONE);

			// Index 2 selects the "500" entry, matching setValue(2) below.
			addMoneyIndex = 2;
			Wachepicker wachepicker = new Wachepicker(this);
			// moneys holds the amounts parsed on confirm and moneysStr the labels shown; both
			// arrays must keep the same length and order.
			final String[] moneys = new String[] { "100", "200", "500", "1000",
					"1500", "2000", "2500", "3000", "3500", "4000", "4500",
					"5000" };
			String[] moneysStr = new String[] { "100元", "200元", "500元", "1000元",
					"1500元", "2000元", "2500元", "3000元", "3500元", "4000元",
					"4500元", "5000元" };

			wachepicker
					.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			wachepicker.setDisplayedValues(moneysStr);
			wachepicker.setMinValue(0);
			wachepicker.setMaxValue(moneys.length - 1);
			wachepicker.setValue(2);
			wachepicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker picker, int oldVal,
						int newVal) {
					addMoneyIndex = newVal;
				}
			});
			CustomDialog.Builder builder = new CustomDialog.Builder(this)
					.setTitle("请选择给钱包充值的金额").setContentView(wachepicker)
					.setNegBtn("取消", null)
					.setPosBtn("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Example: picker index 4 gives moneys[4] = "1500", so GV.PAYCOUNT
							// becomes 1500.
							GV.PAYCOUNT = Integer
									.parseInt(moneys[addMoneyIndex]);
							yuanPayCount = GV.PAYCOUNT;
							pay_count.setText("￥ " + GV.PAYCOUNT);
							TipManager.closeCustomDialog();
						}
					});
			TipManager.showCustomDialog(builder, false);
		} else if (GV.PAYTYPE == GV.PAYSHOW) {// 特卖
			pay_usemoney.setVisibility(View.GONE);

			Wachepicker wachepicker = new Wachepicker(this);
			// Indexes 0, 1 and 2 map to 3, 4 and 5 days at FINANCE.xcf per day; addMoneyIndex is
			// still its default 0 here, matching setValue(0).
			final int[] moneys = new int[] { FINANCE.xcf * 3, FINANCE.xcf * 4,
					FINANCE.xcf * 5 };
			String[] dayStr = new String[] { "3天", "4天", "5天" };

			wachepicker
					.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			wachepicker.setDisplayedValues(dayStr);
			wachepicker.setMinValue(0);
			wachepicker.setMaxValue(dayStr.length - 1);
			wachepicker.setValue(0);
			wachepicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker picker, int oldVal,
						int newVal) {
					addMoneyIndex = newVal;
				}
			});
			CustomDialog.Builder builder = new CustomDialog.Builder(this)
					.setTitle("请选择特卖天数").setContentView(wachepicker)
					.setNegBtn("取消", null)
					.setPosBtn("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							GV.PAYCOUNT = moneys[addMoneyIndex];
							yuanPayCount = GV.PAYCOUNT;
							pay_count.setText("￥ " + GV.PAYCOUNT);
							TipManager.closeCustomDialog();
						}
					});
			TipManager.showCustomDialog(builder, false);
		} else if (GV.PAYZAN == GV.PAYTYPE) {// 点赞
			pay_usemoney.setVisibility(View.GONE);
			// The like target comes from the launching intent; null or empty closes the screen,
			// because the like request writes it into a 23-byte field.
			zanId = getIntent().getStringExtra("zanId");
			if (null == zanId || zanId.equals("")) {
				finisAnimAct();
			}
		} else if (GV.PAY_DING_SEARCH == GV.PAYTYPE) {// 订金寻车
			tv_seleQuan.setVisibility(View.GONE);
			// Stored globally because getChildContent reads it from GV when building the 5588
			// request; empty text closes the screen.
			GV.DING_SEARCH_STR = getIntent().getStringExtra(
					"dingSearchStr");
			if (TextUtils.isEmpty(GV.DING_SEARCH_STR)) {
				finisAnimAct();
			}
		} else {
			finisAnimAct();
		}
	}

	@Override
	public void onClick(View v) {
		// The back label always asks before cancelling; every other view first needs the wallet
		// balance to have arrived.
		if (v.getId() == R.id.T_L) {
			caclePay();
		} else {
			if (!isGetMyWallet) {
				Utils.showToast("可用余额获取失败，正在重新获取", 3000);
				// The user must press again after the mywallet broadcast sets isGetMyWallet.
				CommRequest.sendGetMyWallet();
			} else {
				switch (v.getId()) {
				case R.id.tv_seleQuan// 使用优惠
				:
					startAnimAct(QuanUseActivity.class, false);
					break;
				case R.id.pay_usemoney// 使用余额支付
				:
					if (GV.PAYCOUNT == 0) {
						ByteBuffer childBuffer = getChildContent(
								(byte) 5, false,
								selectQuan);
						if (null != childBuffer) {
							TipManager.showProgressDialog(this, "提示",
									"正在提交,请稍后...", true, false);
							new RSdata(childBuffer).start();
						}
					} else {
						// Otherwise the wallet's valid balance must cover the discounted
						// GV.PAYCOUNT; the wallet payment screen gets the original amount and the
						// coupon, if there is one.
						if (AM.mywallet.validm < GV.PAYCOUNT) {
							Utils.showToast("可用余额不足，请选择其他支付方式", 3000);
						} else {
							if (null != selectQuan) {
								startAnimAct(Paybymymoney_Activity.class, true,
										"yuanPayCount", yuanPayCount,
										"selectQuan", selectQuan);
							} else {
								startAnimAct(Paybymymoney_Activity.class, true,
										"yuanPayCount", yuanPayCount);
							}
						}
					}
					break;
				// The WeChat view checks for a pending UnionPay order and ends in
				// preStartWeChatPay; the UnionPay view mirrors this through checkWxPayIsRunning.
				case R.id.tv_weChatPay: {
					checkYlPayIsRunning();
					break;
				}
				case R.id.pay_tonglian: {
					checkWxPayIsRunning();
					break;
				}
				}
			}
		}
	}

	/**
	 * 检测微信支付是否已经调起
	 */
	private void checkWxPayIsRunning() {
		// Reached from the UnionPay view: with no held WeChat order it goes straight to
		// preStartYLPay; otherwise the user must confirm cancelling the WeChat order first.
		if (null == myWxPrepayIdInfo) {
			preStartYLPay();
		} else {
			TipManager.showCustomDialog(
					new CustomDialog.Builder(Pay_Activity.this)
							.setTitle("当前微信支付未完成")
							.setMessage("确定取消微信支付？")
							.setNegBtn("取消", null)
							.setPosBgDraw(R.drawable.dia_sele_rightredbtn)
							.setPosColorDraw(
									getResources().getColor(R.color.colorWhite))
							.setPosBtn("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											dialog.dismiss();
											// The cancel message reads wxOrderId, so it is sent
											// before the field is cleared.
											sendCancleWxPay();
											myWxPrepayIdInfo = null;
											preStartYLPay();
										}
									}), true);
		}
	}

	private void preStartWeChatPay() {
		// A held prepay order is reused rather than requested again; a new request's reply reaches
		// MSG_MYM, which caches the payment data before startWeChatPay runs.
		if (!isWXAppInstalledAndSupported()) {
			Utils.showToast("您还未安装微信客户端", 3000);
		} else {
			if (null == myWxPrepayIdInfo) {
				TipManager.showProgressDialog(this, "提示", "正在生成订单,请稍后...",
						false, false);
				sendGetWXPrepayId();
			} else {
				startWeChatPay(myWxPrepayIdInfo);
			}
		}
	}

	private void startWeChatPay(WxPrepayIdInfo wxPrepayIdInfo) {
		TipManager.closeProgressDialog();
		// getSign() false marks the prepay reply as unusable: the held order is dropped so the
		// next press asks for a fresh one.
		if (!wxPrepayIdInfo.getSign()) {
			myWxPrepayIdInfo = null;
			Utils.showToast("订单获取失败，请重试", 3000);
		} else {
			// All PayReq fields are copied from the server's prepay reply; the app id is
			// registered with the SDK before the request is sent.
			IWXAPI api = WXAPIFactory.createWXAPI(this, wxPrepayIdInfo.appid,
					false);
			api.registerApp(wxPrepayIdInfo.appid);

			PayReq req = new PayReq();
			req.appId = wxPrepayIdInfo.appid;
			req.partnerId = wxPrepayIdInfo.partnerid;
			req.prepayId = wxPrepayIdInfo.prepayid;
			req.nonceStr = wxPrepayIdInfo.noncestr;
			req.timeStamp = wxPrepayIdInfo.timestamp;
			req.packageValue = wxPrepayIdInfo.package1;
			req.sign = wxPrepayIdInfo.sign;
			api.sendReq(req);
		}
	}

	private boolean isWXAppInstalledAndSupported() {
		// The client must be installed and must also support the API; if either check fails, this
		// counts as not installed.
		IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
		boolean sIsWXAppInstalledAndSupported = msgApi.isWXAppInstalled()
				&& msgApi.isWXAppSupportAPI();
		return sIsWXAppInstalledAndSupported;
	}

	/**
	 * 检测银联支付是否已经调起
	 */
	private void checkYlPayIsRunning() {
		// Reached from the WeChat view: with no held UnionPay order it goes straight to
		// preStartWeChatPay; otherwise the user must confirm cancelling the UnionPay order first.
		if (null == myYlPrepayIdInfo) {
			preStartWeChatPay();
		} else {
			TipManager.showCustomDialog(
					new CustomDialog.Builder(Pay_Activity.this)
							.setTitle("当前银联支付未完成")
							.setMessage("确定取消银联支付？")
							.setNegBtn("取消", null)
							.setPosBgDraw(R.drawable.dia_sele_rightredbtn)
							.setPosColorDraw(
									getResources().getColor(R.color.colorWhite))
							.setPosBtn("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											dialog.dismiss();
											// Sent before myYlPrepayIdInfo is cleared because the
											// cancel message reads its tn.
											sendCancleYlPay();
											myYlPrepayIdInfo = null;
											preStartWeChatPay();
										}
									}), true);
		}
	}

	private void preStartYLPay() {
		// Without the UnionPay plugin the user is offered an install, and no order is requested.
		if (UPPayAssistEx.checkInstalled(Pay_Activity.this)) {
			if (null == myYlPrepayIdInfo) {
				TipManager.showProgressDialog(Pay_Activity.this, "提示",
						"正在生成订单,请稍后...", false, false);
				sendGetYLPrepayId();
			} else {
				startYLPay(myYlPrepayIdInfo);
			}
		} else {
			showSimpeDialog("提示", "完成支付需要安装银联支付控件，是否安装？", true,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							UPPayAssistEx.installUPPayPlugin(Pay_Activity.this);
						}
					});
		}
	}

	private void startYLPay(YlPrepayIdInfo ylPrepayIdInfo) {
		TipManager.closeProgressDialog();
		// Result 0 launches the plugin with the server's tn; any other result drops the held order
		// so the next press requests a new one.
		if (ylPrepayIdInfo.result == 0) {
			String serverMode = "00";
			UPPayAssistEx.startPay(Pay_Activity.this, null, null,
					ylPrepayIdInfo.tn, serverMode);
		} else {
			myYlPrepayIdInfo = null;
			Utils.showToast("生成预付订单失败，请重新获取", 3000);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles the UnionPay plugin's answer from the pay_result extra; a null intent is
		// ignored.
		if (data != null) {
			String str = data.getExtras().getString("pay_result");
			// Success only clears the held order; fail and cancel first send the server cancel,
			// while tn is still held, and then clear it.
			if (str.equalsIgnoreCase("success")) {
				myYlPrepayIdInfo = null;
			} else if (str.equalsIgnoreCase("fail")) {
				sendCancleYlPay();
				myYlPrepayIdInfo = null;
				showSimpeDialog("提示", "支付失败!");
			} else if (str.equalsIgnoreCase("cancel")) {
				sendCancleYlPay();
				myYlPrepayIdInfo = null;
				showSimpeDialog("提示", "你已取消了本次银联的支付!");
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void useQuanReuslt(Quan selectQuanNew) {
		// Starts again from the original amount so that a new coupon replaces the old discount.
		// Example: 100 with a 30 coupon gives 70 and shows a 30 discount; 100 with a 150 coupon
		// gives -50, so the shown discount stops at 100 and GV.PAYCOUNT becomes 0.
		GV.PAYCOUNT = yuanPayCount;
		int youHuiAfterValue = GV.PAYCOUNT - selectQuanNew.quanZhi;
		if (youHuiAfterValue <= 0) {
			tv_youHui.setText("使用了" + selectQuanNew.quanName + ",优惠 "
					+ GV.PAYCOUNT + " 元");
			GV.PAYCOUNT = 0;
		} else {
			tv_youHui.setText("使用了" + selectQuanNew.quanName + ",优惠 "
					+ selectQuanNew.quanZhi + " 元");
			GV.PAYCOUNT = youHuiAfterValue;
		}
		selectQuan = selectQuanNew;
		pay_count.setText("￥ " + GV.PAYCOUNT);
		// A fully covered amount skips the choice of method: the dialog either restores the
		// original amount and drops the coupon, or submits the bank-type-5 request directly.
		if (GV.PAYCOUNT == 0) {
			CustomDialog.Builder builder = new CustomDialog.Builder(this)
					.setTitle("支付").setMessage("直接使用优惠券支付")
					.setPosBgDraw(R.drawable.dia_sele_rightredbtn)
					.setPosColorDraw(getResources().getColor(R.color.colorWhite))
					.setNegBtn("放弃支付", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							GV.PAYCOUNT = yuanPayCount;
							selectQuan = null;
							pay_count.setText("￥ " + GV.PAYCOUNT);
							tv_youHui.setText("");
							dialog.dismiss();
						}
					}).setPosBtn("确定支付", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							ByteBuffer childBuffer = getChildContent(
									(byte) 5, false,
									selectQuan);
							if (null != childBuffer) {
								TipManager.showProgressDialog(
										Pay_Activity.this, "提示",
										"正在提交,请稍后...", false, false);
								new RSdata(childBuffer).start();
							}
						}
					});
			TipManager.showCustomDialog(builder, false);
		}
	}

	/**
	 * 显示发布订金寻车的结果
	 * 
	 * @param result
	 */
	private void showDingSearchRspDialog(final byte result) {
		TipManager.closeProgressDialog();
		// Each result handler resets GV.PAYTYPE to PAYNULL, so getChildContent and caclePay no
		// longer select this payment kind.
		GV.PAYTYPE = GV.PAYNULL;
		String title, message;
		if (result == 0) {
			title = "支付成功";
			message = "订金寻车发布成功\n客服将很快联系您，请保持电话畅通";
		} else {
			title = "支付失败";
			message = "订金寻车发布失败";
		}
		// The release screen closes at once; the dingSearchSuccess broadcast goes out only for
		// result 0, when the user dismisses the dialog.
		AppManager.getAppManager().finishActivity(MessageReleaseActivity.class);
		showSimpeDialog(title, message, false,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (result == 0) {// 支付成功才发出通知
							Intent intent = new Intent();
							intent.putExtra("dingSearchSuccess", true);
							sendLB(intent);
						}
						finisAnimAct();
					}
				});
	}

	/**
	 * 显示点赞支付的结果
	 * 
	 * @param result
	 */
	private void showZanRspDialog(final byte result) {
		TipManager.closeProgressDialog();
		GV.PAYTYPE = GV.PAYNULL;
		String title, message;
		if (result == 0) {
			title = "支付成功";
			message = "点赞支付成功";
		} else {
			title = "支付失败";
			message = "点赞支付失败（告示已删除或过期）";
		}
		showSimpeDialog(title, message, false,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (result == 0) {// 支付成功才发出通知
							Intent intent = new Intent();
							// The broadcast carries zanId as the value of zanSuccess, and only
							// after a result of 0.
							intent.putExtra("zanSuccess", zanId);
							sendLB(intent);
						}
						finisAnimAct();
					}
				});
	}

	private void showCommitOrderSuccess() {
		GV.PAYTYPE = GV.PAYNULL;
		TipManager.closeProgressDialog();
		// Closes the browsing screens that led to this order; dismissing then opens Order_Activity
		// and closes this screen.
		AppManager.getAppManager().finishActivity(Searchresult_Activity.class);
		AppManager.getAppManager().finishActivity(
				KeywordSearchCarActivity.class);
		AppManager.getAppManager().finishActivity(Brand_Activity.class);
		AppManager.getAppManager().finishActivity(TemaiActivity.class);
		AppManager.getAppManager().finishActivity(Order_Activity.class);
		AppManager.getAppManager().finishActivity(Gethiscar_Activity.class);
		AppManager.getAppManager().finishActivity(TeYueActivity.class);

		showSimpeDialog("恭喜您",
				"您的订单已提交成功，请随时在 <我的订单> 里查看订单状态", false,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startAnimAct(Order_Activity.class, true);
						finisAnimAct();
					}
				});
	}

	/**
	 * 显示下订单不成功的错误
	 * 
	 * @param resultCode
	 */
	private void showFailOrderDialog(final byte resultCode) {
		GV.PAYTYPE = GV.PAYNULL;
		TipManager.closeProgressDialog();
		// resultCode indexes this array: 1, 2 and 3 pick a message; 0 is an empty slot because
		// success goes to showCommitOrderSuccess instead.
		String[] tipStrs = new String[] {
				"",
				"打赏金获取失败，支付款已退还到您的钱包账户",
				"该订单在支付期间因卖家保证金不足导致订单提交失败，支付款已退还到您的钱包账户",
				"您的钱包余额不足" };
		showSimpeDialog("订单提交失败", tipStrs[resultCode], false,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finisAnimAct();
					}
				});
	}

	private void showCommitVipSuccess() {
		GV.PAYTYPE = GV.PAYNULL;
		TipManager.closeProgressDialog();
		// Sets the cached user's vip flag locally; the vipChange broadcast goes out after the
		// dialog is dismissed and the screen closed.
		AM.user_t.vip = 1;
		showSimpeDialog("恭喜您", "加保操作成功，祝您订单源源不断!", false,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finisAnimAct();
						Intent intent = new Intent();
						intent.putExtra("vipChange", true);
						sendLB(intent);
					}
				});
	}

	private void showCommitTemaiSuccess(final byte result) {
		GV.PAYTYPE = GV.PAYNULL;
		TipManager.closeProgressDialog();
		AppManager.getAppManager().finishActivity(Susercar_Activity.class);
		// result indexes resultDes from 0 to 4; dismissing reopens Susercar_Activity, which was
		// closed just above.
		String[] resultDes = new String[] { "支付特卖费成功", "其他失败", "流水号重复",
				"已经在特卖列表中,支付款已退还到您的钱包账户", "车源表更新错误" };

		showSimpeDialog("提示", resultDes[result], false,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startAnimAct(Susercar_Activity.class, true);
					}
				});
	}

	private void showCommitAddMoneySuccess() {
		GV.PAYTYPE = GV.PAYNULL;
		TipManager.closeProgressDialog();
		// The wallet's total and valid balance both grow locally by the topped-up amount, and the
		// label is refreshed from validm.
		AM.mywallet.sum += GV.PAYCOUNT;
		AM.mywallet.validm += GV.PAYCOUNT;
		pay_mymoney.setText("￥ " + AM.mywallet.validm);
		showSimpeDialog("提示", "钱包充值成功!", false,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finisAnimAct();
					}
				});
	}

	private void showCommitYueSuccess() {
		GV.PAYTYPE = GV.PAYNULL;
		TipManager.closeProgressDialog();
		// Yue_Activity closes now and reopens when the dialog is dismissed.
		AppManager.getAppManager().finishActivity(Yue_Activity.class);
		showSimpeDialog("提示", "订阅操作成功，立即生效!", false,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startAnimAct(Yue_Activity.class, true);
					}
				});
	}

	/**
	 * 服务器返回了预付订单ID后，把下订单的数据报连同此ID发给服务器缓存
	 */
	private void sendCachePayData(byte bankType) {
		// Checks the held prepay reply before wrapping it: the WeChat order id must be exactly 18
		// characters and the UnionPay tn non-empty; on failure the held order is dropped and
		// nothing is sent.
		if (bankType == 1) {
			if (myWxPrepayIdInfo == null || myWxPrepayIdInfo.wxOrderId == null
					|| myWxPrepayIdInfo.wxOrderId.equals("")
					|| myWxPrepayIdInfo.wxOrderId.length() != 18) {
				TipManager.closeProgressDialog();
				myWxPrepayIdInfo = null;
				Utils.showToast("微信预付订单获取错误,请重试", 3000);
				return;
			}
		} else if (bankType == 2) {
			if (myYlPrepayIdInfo == null || myYlPrepayIdInfo.tn == null
					|| myYlPrepayIdInfo.tn.equals("")) {
				TipManager.closeProgressDialog();
				myYlPrepayIdInfo = null;
				Utils.showToast("银联预付订单获取错误,请重试", 3000);
				return;
			}
		}
		// isFlip true flips the child, so put(childBuffer) below copies it from its start to its
		// limit; unflipped, it would have no bytes remaining to copy.
		ByteBuffer childBuffer = getChildContent(bankType, true, selectQuan);
		if (null != childBuffer) {
			MSG_H outH = new MSG_H();
			outH.ev = 5555;
			outH.id = GV.MYPHONE;
			// Outer body: an 18-byte order id, then the whole child message with its head, since
			// limit() after the flip equals the child's head plus body.
			outH.len = childBuffer.limit() + 18;// 18为得到的预先订单ID的长度
			ByteBuffer outReq = ByteBuffer.allocate(outH.len + GV.HEADLEN);
			outReq.clear();
			RS.write_msghead(outReq, outH);

			byte[] by = null;
			// WeChat uses the server's wxOrderId and UnionPay uses the client-made ylPayId; both
			// are 18 characters.
			if (bankType == 1) {
				by = myWxPrepayIdInfo.wxOrderId.getBytes();
			} else if (bankType == 2) {
				by = ylPayId.getBytes();
			}
			// Fixed-width field: after the write, the position jumps to mark + 18 so the next
			// field always starts at the same offset; a shorter value leaves the zero bytes from
			// allocate.
			int mark = outReq.position();
			outReq.put(by, 0, by.length);
			outReq.position(mark + 18);
			outReq.put(childBuffer);
			new RSdata(outReq).start();
		}
	}

	/**
	 * Builds the request for the current GV.PAYTYPE; it returns null for an unknown type or when
	 * the PAYORDER order cannot be found. Each layout writes its string fields as fixed-width
	 * zero-padded slots. bankType is 1 for WeChat, 2 for UnionPay and 5 on the zero-amount path,
	 * and isFlip readies the buffer for nesting in sendCachePayData.
	 */
	private ByteBuffer getChildContent(byte bankType, boolean isFlip,
			Quan quan) {
		// A coupon adds a 10-byte id field only to the subscription, special-sale and like
		// layouts.
		int quanIdLen = 0;
		if (null != quan) {
			quanIdLen = 10;
		}

		ByteBuffer buffer = null;
		if (GV.PAYORDER == GV.PAYTYPE) {// 买家付打赏金
			if ("".equals(GV.THENEWORDERID)) {
				TRACE.S(1, "买家支付费用后，订单ID为空");
			} else {
				ORDER_T currentOrder = AM.order_map
						.get(GV.THENEWORDERID);
				if (null == currentOrder) {
					TRACE.S(1, "买家支付费用后，订单查询不到，ID为 "
							+ GV.THENEWORDERID);
				} else {
					MSG_H h = new MSG_H();
					h.ev = 5505;
					h.id = GV.MYPHONE;
					// 66 = 16 order id + 1 next state + 1 bank type + 4 amount + 17 serial + 23
					// ding id + 4 ding cash.
					h.len = 66;

					buffer = ByteBuffer.allocate(h.len + GV.HEADLEN);
					buffer.clear();
					RS.write_msghead(buffer, h);

					byte[] by = GV.THENEWORDERID.getBytes();
					int mark = buffer.position();
					buffer.put(by, 0, by.length);
					buffer.position(mark + 16);
					buffer.put(GV.NEXTORDERSTATE);
					buffer.put(bankType);
					buffer.putInt(yuanPayCount);
					by = GV.LIUSHUI.getBytes();
					mark = buffer.position();
					buffer.put(by, 0, by.length);
					buffer.position(mark + 17);
					by = currentOrder.dingId.getBytes();
					mark = buffer.position();
					buffer.put(by, 0, by.length);
					buffer.position(mark + 23);
					buffer.putInt(currentOrder.dingCash);
					if (isFlip) {
						buffer.flip();
					}
				}
			}
		} else if (GV.PAYVIP == GV.PAYTYPE) {// 买家付保证金
			MSG_H h = new MSG_H();
			h.ev = 5054;
			h.id = GV.MYPHONE;
			// 22 = 1 bank type + 4 amount + 17 serial.
			h.len = 22;

			buffer = ByteBuffer.allocate(h.len + GV.HEADLEN);
			buffer.clear();
			RS.write_msghead(buffer, h);
			buffer.put(bankType);
			buffer.putInt(yuanPayCount);
			byte[] by = GV.LIUSHUI.getBytes();
			int mark = buffer.position();
			buffer.put(by, 0, by.length);
			buffer.position(mark + 17);
			if (isFlip) {
				buffer.flip();
			}
		} else if (GV.PAYYUE == GV.PAYTYPE) {// 买家付订阅费
			MSG_H h = new MSG_H();
			h.ev = 5511;
			h.id = GV.MYPHONE;
			// 26 = 1 bank type + 4 amount + 1 count + 3 brand id + 17 serial, plus 10 with a
			// coupon.
			h.len = quanIdLen + 26;

			buffer = ByteBuffer.allocate(h.len + GV.HEADLEN);
			buffer.clear();
			RS.write_msghead(buffer, h);
			buffer.put(bankType);
			buffer.putInt(yuanPayCount);
			// The original amount divided by FINANCE.dyf, sent as one byte; an amount of 3 ×
			// FINANCE.dyf sends 3.
			int last = yuanPayCount / FINANCE.dyf;
			buffer.put((byte) last);
			byte[] by = GV.SELBRANDID.getBytes();
			int mark = buffer.position();
			buffer.put(by, 0, by.length);
			buffer.position(mark + 3);
			by = GV.LIUSHUI.getBytes();
			mark = buffer.position();
			buffer.put(by, 0, by.length);
			buffer.position(mark + 17);
			if (null != quan) {
				by = quan.id.getBytes();
				mark = buffer.position();
				buffer.put(by, 0, by.length);
				buffer.position(mark + 10);
			}
			if (isFlip) {
				buffer.flip();
			}
		} else if (GV.PAYADDMONEY == GV.PAYTYPE) {// 钱包充值
			MSG_H h = new MSG_H();
			h.ev = 5530;
			h.id = GV.MYPHONE;
			// Same 22-byte layout as the deposit request, under a different event code.
			h.len = 22;

			buffer = ByteBuffer.allocate(h.len + GV.HEADLEN);
			buffer.clear();
			RS.write_msghead(buffer, h);
			buffer.put(bankType);
			buffer.putInt(yuanPayCount);
			byte[] by = GV.LIUSHUI.getBytes();
			int mark = buffer.position();
			buffer.put(by, 0, by.length);
			buffer.position(mark + 17);
			if (isFlip) {
				buffer.flip();
			}
		} else if (GV.PAYSHOW == GV.PAYTYPE) {// 特卖车源
			MSG_H h = new MSG_H();
			h.ev = 5510;
			h.id = GV.MYPHONE;
			// 31 = 9 car id + 1 bank type + 4 amount + 17 serial, plus 10 with a coupon.
			h.len = quanIdLen + 31;

			buffer = ByteBuffer.allocate(h.len + GV.HEADLEN);
			buffer.clear();
			RS.write_msghead(buffer, h);
			byte[] by = GV.TEMAICARID.getBytes();
			int mark = buffer.position();
			buffer.put(by, 0, by.length);
			buffer.position(mark + 9);
			buffer.put(bankType);
			buffer.putInt(yuanPayCount);
			by = GV.LIUSHUI.getBytes();
			mark = buffer.position();
			buffer.put(by, 0, by.length);
			buffer.position(mark + 17);
			if (null != quan) {
				by = quan.id.getBytes();
				mark = buffer.position();
				buffer.put(by, 0, by.length);
				buffer.position(mark + 10);
			}
			if (isFlip) {
				buffer.flip();
			}
		} else if (GV.PAYZAN == GV.PAYTYPE) {// 点赞
			MSG_H h = new MSG_H();
			h.ev = 5561;
			h.id = GV.MYPHONE;
			// 45 = 1 bank type + 4 amount + 17 serial + 23 zanId, plus 10 with a coupon.
			h.len = quanIdLen + 45;

			buffer = ByteBuffer.allocate(h.len + GV.HEADLEN);
			buffer.clear();
			RS.write_msghead(buffer, h);
			buffer.put(bankType);
			buffer.putInt(yuanPayCount);
			byte[] by = GV.LIUSHUI.getBytes();
			int mark = buffer.position();
			buffer.put(by, 0, by.length);
			buffer.position(mark + 17);
			by = zanId.getBytes();
			mark = buffer.position();
			buffer.put(by, 0, by.length);
			buffer.position(mark + 23);
			if (null != quan) {
				by = quan.id.getBytes();
				mark = buffer.position();
				buffer.put(by, 0, by.length);
				buffer.position(mark + 10);
			}
			if (isFlip) {
				buffer.flip();
			}
		} else if (GV.PAY_DING_SEARCH == GV.PAYTYPE) {// 订金寻车
			byte[] strBy = null;
			try {
				// The search text is sent GBK-encoded with its byte length, so the body size
				// varies: 26 = 1 + 4 + 17 + 4 for the length prefix, plus the text bytes.
				strBy = GV.DING_SEARCH_STR.getBytes("GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			MSG_H h = new MSG_H();
			h.ev = 5588;
			h.id = GV.MYPHONE;
			h.len = 26 + strBy.length;

			buffer = ByteBuffer.allocate(h.len + GV.HEADLEN);
			buffer.clear();
			RS.write_msghead(buffer, h);
			buffer.put(bankType);
			buffer.putInt(yuanPayCount);
			byte[] by = GV.LIUSHUI.getBytes();
			int mark = buffer.position();
			buffer.put(by, 0, by.length);
			buffer.position(mark + 17);
			buffer.putInt(strBy.length);
			mark = buffer.position();
			buffer.put(strBy, 0, strBy.length);
			// Unlike the fixed fields, the position here advances by exactly the text's byte
			// count.
			buffer.position(strBy.length + mark);
			if (isFlip) {
				buffer.flip();
			}
		}
		return buffer;
	}

	/**
	 * 获取微信预付订单
	 */
	private void sendGetWXPrepayId() {
		// Body: a 4-byte GBK title length, the title, then the 4-byte discounted GV.PAYCOUNT;
		// h.len starts at 8 and grows by the title's byte count.
		MSG_H h = new MSG_H();
		h.ev = 5526;
		h.id = GV.MYPHONE;
		h.len = 4 + 4;

		try {
			byte[] titleByte = GV.PAYTITLE.getBytes("GBK");
			int length = titleByte.length;
			h.len += length;
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		ByteBuffer req = ByteBuffer.allocate(h.len + GV.HEADLEN);
		req.clear();

		RS.write_msghead(req, h);

		try {
			byte[] by = GV.PAYTITLE.getBytes("GBK");
			req.putInt(by.length);
			int mark = req.position();
			req.put(by, 0, by.length);
			req.position(mark + by.length);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The prepay asks for the amount after the coupon, while the cached child request carries
		// the original amount and the coupon id.
		req.putInt(GV.PAYCOUNT);
		new RSdata(req).start();
	}

	/**
	 * 获取银联预付订单
	 */
	private void sendGetYLPrepayId() {
		// ylPayId is the GMT+8 time as 14 digits plus a random number from 1000 to 9998
		// (nextInt(8999) gives 0 to 8998), so it is always 18 characters, for example the stamp
		// followed by 4321.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		String time = dateFormat.format(new Date());
		int randomStr = new Random().nextInt(8999) + 1000;
		ylPayId = time + randomStr;

		MSG_H h = new MSG_H();
		h.ev = 5539;
		h.id = GV.MYPHONE;
		// 26 = 4 title length + 4 amount + 18 ylPayId, plus the title bytes.
		h.len = 22 + 4;

		try {
			byte[] titleByte = GV.PAYTITLE.getBytes("GBK");
			int length = titleByte.length;
			h.len += length;
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		ByteBuffer req = ByteBuffer.allocate(h.len + GV.HEADLEN);
		req.clear();

		RS.write_msghead(req, h);

		try {
			byte[] by = GV.PAYTITLE.getBytes("GBK");
			req.putInt(by.length);
			int mark = req.position();
			req.put(by, 0, by.length);
			req.position(mark + by.length);
		} catch (Exception e) {
			e.printStackTrace();
		}

		req.putInt(GV.PAYCOUNT);

		byte[] by = ylPayId.getBytes();
		int mark = req.position();
		req.put(by, 0, by.length);
		req.position(mark + 18);

		new RSdata(req).start();
	}

	/**
	 * 发现客户关闭了微信支付界面，则立即把订单取消
	 */
	private void sendCancleWxPay() {
		// A cancel is sent only for an 18-character wxOrderId; otherwise the held info is simply
		// dropped. After a send, the field stays set until the canclePay broadcast clears it.
		if (null != myWxPrepayIdInfo && myWxPrepayIdInfo.wxOrderId != null
				&& !myWxPrepayIdInfo.wxOrderId.equals("")
				&& myWxPrepayIdInfo.wxOrderId.length() == 18) {
			MSG_H h = new MSG_H();
			h.ev = 5556;
			h.id = GV.MYPHONE;
			// The body is only the 18-byte WeChat order id.
			h.len = 18;

			ByteBuffer req = ByteBuffer.allocate(h.len + GV.HEADLEN);
			req.clear();

			RS.write_msghead(req, h);
			byte[] by = myWxPrepayIdInfo.wxOrderId.getBytes();
			int mark = req.position();
			req.put(by, 0, by.length);
			req.position(mark + 18);
			new RSdata(req).start();
		} else {
			myWxPrepayIdInfo = null;
		}
	}

	/**
	 * 发现客户关闭了银联支付界面，则立即把订单取消
	 */
	private void sendCancleYlPay() {
		// Both tn and ylPayId must be present; otherwise the held info is simply dropped.
		if (null != myYlPrepayIdInfo && myYlPrepayIdInfo.tn != null
				&& !myYlPrepayIdInfo.tn.equals("") && ylPayId != null
				&& !ylPayId.equals("")) {
			MSG_H h = new MSG_H();
			h.ev = 5593;
			h.id = GV.MYPHONE;
			// 43 = 18 ylPayId + 21 tn + 4 amount.
			h.len = 22 + 21;

			ByteBuffer req = ByteBuffer.allocate(h.len + GV.HEADLEN);
			req.clear();
			RS.write_msghead(req, h);

			byte[] by = ylPayId.getBytes();
			int mark = req.position();
			req.put(by, 0, by.length);
			req.position(mark + 18);

			by = myYlPrepayIdInfo.tn.getBytes();
			mark = req.position();
			req.put(by, 0, by.length);
			req.position(mark + 21);

			req.putInt(GV.PAYCOUNT);

			new RSdata(req).start();
		} else {
			myYlPrepayIdInfo = null;
		}
	}

	@Override
	protected void onDestroy() {
		unregLB(msg_receive);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back goes through the same confirmation as the back label rather than closing at once.
		caclePay();
	}

	private void caclePay() {
		String message = "您确定要取消支付？";
		// Order payments warn that the order is cancelled if it stays unpaid for 24 hours.
		if (GV.PAYORDER == GV.PAYTYPE) {
			message = "您确定要取消支付？如24小时内未支付诚意金，订单将被取消，请尽快完成支付";
		}
		TipManager.showCustomDialog(new CustomDialog.Builder(this)
				.setTitle("提示").setMessage(message).setNegBtn("继续支付", null)
				.setPosBgDraw(R.drawable.dia_sele_rightredbtn)
				.setPosColorDraw(getResources().getColor(R.color.colorWhite))
				.setPosBtn("确认离开", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Confirming clears the pay type and cancels any held prepay orders; each
						// cancel method sends only when its held data is complete.
						GV.PAYTYPE = GV.PAYNULL;
						sendCancleWxPay();
						sendCancleYlPay();
						finisAnimAct();
					}
				}), false);
	}

	/**
	 * Receives every reply this screen waits for; one intent may carry several extras, and each is
	 * checked on its own, with 99, false or null meaning absent.
	 */
	public class MSG_MYM extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			byte updateOrderResult = intent.getByteExtra("updateOrderResult",
					(byte) 99);

			if (updateOrderResult != 99) {// 订单有返回了
				if (0 == updateOrderResult) {
					showCommitOrderSuccess();
				} else {
					showFailOrderDialog(updateOrderResult);
				}
			}

			String VIPsucc = intent.getStringExtra("VIPsucc");
			if (null != VIPsucc && VIPsucc.equals("VIP操作成功")) {
				showCommitVipSuccess();
			}
			String yuesucc = intent.getStringExtra("yuesucc");
			if (null != yuesucc && yuesucc.equals("订阅操作成功")) {
				showCommitYueSuccess();
			}
			String addMoney = intent.getStringExtra("addMoney");
			if (null != addMoney && addMoney.equals("钱包充值成功")) {
				showCommitAddMoneySuccess();
			}
			byte teMaiResult = intent.getByteExtra("addTeMaiResult", (byte) 99);
			if (teMaiResult != 99) {// 支付特卖费
				showCommitTemaiSuccess(teMaiResult);
			}

			byte payZan = intent.getByteExtra("payZan", (byte) 99);
			if (payZan != 99) {// 点赞支付结果
				showZanRspDialog(payZan);
			}

			byte dingSearchResult = intent.getByteExtra("dingSearchResult",
					(byte) 99);
			if (dingSearchResult != 99) {// 订金寻车发布结果
				showDingSearchRspDialog(dingSearchResult);
			}

			// A selected coupon arrives as selectQuanObj and recomputes the amount through
			// useQuanReuslt.
			Quan selectQuanNew = (Quan) intent.getSerializableExtra("selectQuanObj");
			if (null != selectQuanNew) {
				useQuanReuslt(selectQuanNew);
			}

			String mywallet = intent.getStringExtra("mywallet");
			if (null != mywallet) {
				// Unlocks the payment views; the balance shown is read from AM.mywallet, not from
				// the extra.
				isGetMyWallet = true;
				pay_mymoney.setText("￥ " + AM.mywallet.validm);
			}

			byte cachePay = intent.getByteExtra("cachePay", (byte) 99);
			if (cachePay != 99) {// 缓存支付订单有返回
				// Step two of an external payment: the server has cached the wrapped request, so
				// the SDK launches for the method in clickWhatPay; a non-zero reply drops that
				// method's held order instead.
				if (cachePay == 0) {// 表示支付订单已缓存在服务器
					if (CLICK_WX_PAY == clickWhatPay
							&& myWxPrepayIdInfo != null) {
						startWeChatPay(myWxPrepayIdInfo);
					} else if (CLICK_YL_PAY == clickWhatPay
							&& myYlPrepayIdInfo != null) {
						startYLPay(myYlPrepayIdInfo);
					}
				} else {
					TipManager.closeProgressDialog();
					if (CLICK_WX_PAY == clickWhatPay) {
						myWxPrepayIdInfo = null;
					} else if (CLICK_YL_PAY == clickWhatPay) {
						myYlPrepayIdInfo = null;
					}
					Utils.showToast("订单获取失败，请重试", 3000);
				}
			}

			WxPrepayIdInfo wxPrepayIdInfo = (WxPrepayIdInfo) intent
					.getSerializableExtra("wxPrepayIdInfoObj");
			// Step one: the prepay reply is stored and the method recorded before
			// sendCachePayData, which checks and reads the held info.
			if (null != wxPrepayIdInfo) {// 返回了微信预付订单ID
				myWxPrepayIdInfo = wxPrepayIdInfo;
				clickWhatPay = CLICK_WX_PAY;
				sendCachePayData((byte) 1);
			}

			YlPrepayIdInfo ylPrepayIdInfo = (YlPrepayIdInfo) intent
					.getSerializableExtra("ylPrepayIdInfoObj");
			if (null != ylPrepayIdInfo) {// 返回了银联预付订单ID
				myYlPrepayIdInfo = ylPrepayIdInfo;
				clickWhatPay = CLICK_YL_PAY;
				sendCachePayData((byte) 2);
			}

			boolean canclePay = intent.getBooleanExtra("canclePay", false);
			// Server confirmations of a cancel clear the held order, so the next press requests a
			// new one.
			if (canclePay) {// 销订单成功
				myWxPrepayIdInfo = null;
			}

			boolean cancelYl = intent.getBooleanExtra("cancelYl", false);
			if (cancelYl) {// 销订单成功
				myYlPrepayIdInfo = null;
			}

			int wxPayResult = intent.getIntExtra("wxPayResult", 99);
			// WeChat result codes: -2 (cancel) and -1 (failure) send the server cancel before
			// dropping the order, 0 only drops it, and 99 means the extra was absent.
			switch (wxPayResult) {
			case -2:// 支付取消
				sendCancleWxPay();
				myWxPrepayIdInfo = null;
				showSimpeDialog("取消支付", "取消微信支付");
				break;
			case -1:// 支付失败
				sendCancleWxPay();
				myWxPrepayIdInfo = null;
				showSimpeDialog("支付失败", "微信支付失败");
				break;
			case 0:// 支付成功
				myWxPrepayIdInfo = null;
				break;
			default:
				break;
			}

		}
	}
}
