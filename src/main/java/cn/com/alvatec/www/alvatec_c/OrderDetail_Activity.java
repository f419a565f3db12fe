/*
 * Shows one order's details from the in-memory maps and lets the signed-in user act on it,
 * choosing what is allowed from AM.user_t.utype, the order's state and its finansvr. initData
 * fills the screen once, and the bottom button runs btnUpdateOrder, which opens a payment,
 * confirmation, note or rating flow. Changes go out either through CommRequest or as hand-built
 * ByteBuffer messages started on an RSdata thread. Replies come back as local broadcasts to
 * MSG_MYORDERDETAIL, which drives the ordering flow onward: fee reply, freight reply, order
 * creation, service submission, and then goPayActivity. currentOrder is the object held in
 * AM.order_map, and the orderService field is shared by service(), the receiver, sendservies and
 * goPayActivity, so edits made here are visible before any reply arrives.
 */
package cn.com.alvatec.www.alvatec_c;

import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.alvatec.www.alvatec_c.act.BaseActivity;
import cn.com.alvatec.www.alvatec_c.act.pact.Gethiscar_Activity;
import cn.com.alvatec.www.alvatec_c.act.pact.Ppingjia_Activity;
import cn.com.alvatec.www.alvatec_c.act.sact.Spingjia_Activity;
import cn.com.alvatec.www.alvatec_c.global.AM;
import cn.com.alvatec.www.alvatec_c.global.FINANCE;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.global.ORDER_S;
import cn.com.alvatec.www.alvatec_c.global.TRACE;
import cn.com.alvatec.www.alvatec_c.manager.TipManager;
import cn.com.alvatec.www.alvatec_c.myinterface.MSG_H;
import cn.com.alvatec.www.alvatec_c.myinterface.ORDER_T;
import cn.com.alvatec.www.alvatec_c.myinterface.PRA_T;
import cn.com.alvatec.www.alvatec_c.myinterface.SERVICE_T;
import cn.com.alvatec.www.alvatec_c.myinterface.USER_T;
import cn.com.alvatec.www.alvatec_c.ui.ClearEditText;
import cn.com.alvatec.www.alvatec_c.ui.CustomDialog;
import cn.com.alvatec.www.alvatec_c.ui.Wachepicker;
import cn.com.alvatec.www.alvatec_c.utils.CarUtils;
import cn.com.alvatec.www.alvatec_c.utils.CityUtils;
import cn.com.alvatec.www.alvatec_c.utils.CommRequest;
import cn.com.alvatec.www.alvatec_c.utils.NumberUtils;
import cn.com.alvatec.www.alvatec_c.utils.OrderServiceUtils;
import cn.com.alvatec.www.alvatec_c.utils.UserUtils;
import cn.com.alvatec.www.alvatec_c.utils.Utils;
import cn.com.alvatec.www.alvatec_c.view.PayOrderDetailView;
import cn.com.alvatec.www.alvatec_c.view.PuserKouBeiView;
import cn.com.alvatec.www.alvatec_c.view.SuserKouBeiView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;

/**
 * The activity is its own click listener for the header back label and for the action views wired
 * in initListener; onClick tells them apart by view id.
 */
public class OrderDetail_Activity extends BaseActivity implements OnClickListener {
    /**
     * The three service checkboxes of the payment-mode layout; service() and showLoanDetail both
     * reassign them from a freshly inflated view, so they refer to whichever of those dialogs was
     * built last.
     */
    CheckBox ch_danbao;
    CheckBox ch_dianzi;
    CheckBox ch_fuwu;
    private TextView myorder_fee, myorder_loan, myorder_total, myorder_num, myorder_price,
            myorder_selfp, myorder_time, myorder_pretime, myorder_desti, myorder_source,
            myorder_outter, myorder_inner, myorder_typename, myorder_sname, myorder_sregtime,
            myorder_addr, myorder_id;
    private TextView loan_orderid, loan_per, loan_loan, loan_loanfee,
            loan_totalfee, loan_yunfee2;
    /**
     * Read from the intent extras of the same names in initData.
     */
    private boolean caiwuSearAllOrder, kefuGetNoCloseOrder;
    private TextView order_shopname;
    private TextView order_kouBei;
    private TextView updateorder, tv_title, tv_left, tv_right, tv_callPhone, tv_copy, order_msg,
            order_getKeFu;
    /**
     * Payment-service draft built by service(), given its freight by the "yunfei" broadcast, sent
     * by sendservies, stored in AM.service_map on the "loanrsp" reply, and shown by goPayActivity
     * and onActivityResult.
     */
    private SERVICE_T orderService;
    /**
     * Dialog built by service(); kept so that service() refuses to open a second copy while it
     * shows, and so goPayActivity, showCreateOrderFail and onDestroy can close it.
     */
    private AlertDialog servicedialog;
    private LinearLayout serviceview;
    /**
     * Registered in onCreate and unregistered in onDestroy; it receives every reply this screen
     * reacts to.
     */
    private MSG_MYORDERDETAIL msg_receive;
    private String searchPhone;
    private boolean isSearchMode;
    private ORDER_T currentOrder;
    private USER_T ut;
    private ImageView headpic;
    private String headImgname;
    /**
     * Set when the receiver handles the tip reply for utype 0, so the generic "操作成功" dialog is not
     * shown for the state update sent in that same path.
     */
    private boolean isGetGanxie = false;
    /**
     * WebView of the agreement dialog opened last by showProWebView; the receiver loads db.html or
     * dz.html into it once the file has been fetched.
     */
    private WebView wv;
    private TextView tv_payOrderDetail;
    /**
     * Set by goPayActivity so onActivityResult can redraw the open pay summary after a deposit has
     * been bound.
     */
    PayOrderDetailView payOrderDetailView;
    private TextView tv_canModifyPrice, tv_canModifyBuTei;
    private RelativeLayout rl_butie;
    private TextView myorder_butie;
    private CheckBox ch_check;
    private ClearEditText ce_notetext;
    /**
     * Read-only checkbox on the main screen; modifyOrderNote mirrors the dialog's checkbox into
     * it, and that dialog's confirm button reads this one rather than the dialog's own.
     */
    private CheckBox ch_note;
    private TextView notetext;

    private TextView tv_fee;
    /**
     * Request and result codes for the deposit-binding screen opened from goPayActivity;
     * onActivityResult acts only when both match.
     */
    private final int BANG_DING_REQUEST_CODE = 110;
    private final int BANG_DING_RESULT_CODE = 111;
    private CheckBox cb_dbpro;
    private CheckBox cb_dkpro;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderdetail);
        // The receiver is registered before initData runs, because initData may request the head
        // picture and the answer arrives as a "picture" broadcast.
        msg_receive = new MSG_MYORDERDETAIL();
        regLB(msg_receive);

        // initView has to run first, since initListener and initData use the views it looks up.
        initView();
        initListener();
        initData();
    }

    /**
     * Looks up the main-screen views and sets the header; the two "can modify" hints start hidden
     * and initData shows them only for the editable cases.
     */
    private void initView() {
        tv_title = (TextView) findViewById(R.id.TITLE);
        tv_left = (TextView) findViewById(R.id.T_L);
        tv_right = (TextView) findViewById(R.id.T_R);
        myorder_sname = (TextView) findViewById(R.id.myorder_sname);
        myorder_addr = (TextView) findViewById(R.id.myorder_addr);
        myorder_sregtime = (TextView) findViewById(R.id.myorder_sregtime);
        myorder_typename = (TextView) findViewById(R.id.myorder_typename);
        myorder_source = (TextView) findViewById(R.id.myorder_source);
        myorder_desti = (TextView) findViewById(R.id.myorder_desti);
        myorder_pretime = (TextView) findViewById(R.id.myorder_pretime);
        myorder_time = (TextView) findViewById(R.id.myorder_time);
        myorder_price = (TextView) findViewById(R.id.myorder_price);
        myorder_selfp = (TextView) findViewById(R.id.myorder_selfp);
        myorder_num = (TextView) findViewById(R.id.myorder_num);
        myorder_total = (TextView) findViewById(R.id.myorder_total);
        myorder_loan = (TextView) findViewById(R.id.myorder_loan);
        myorder_fee = (TextView) findViewById(R.id.myorder_fee);
        tv_fee = (TextView) findViewById(R.id.tv_fee);
        myorder_id = (TextView) findViewById(R.id.myorder_id);
        myorder_outter = (TextView) findViewById(R.id.myorder_outter);
        myorder_inner = (TextView) findViewById(R.id.myorder_inner);
        myorder_id = (TextView) findViewById(R.id.myorder_id);
        notetext = (TextView) findViewById(R.id.detail_notetext);
        ch_note = (CheckBox) findViewById(R.id.detail_selectnote);
        updateorder = (TextView) findViewById(R.id.updateorder);
        tv_callPhone = (TextView) findViewById(R.id.tv_callPhone);
        order_msg = (TextView) findViewById(R.id.order_msg);
        order_kouBei = (TextView) findViewById(R.id.order_kouBei);
        tv_copy = (TextView) findViewById(R.id.tv_copy);
        order_shopname = (TextView) findViewById(R.id.order_shopname);
        tv_payOrderDetail = (TextView) findViewById(R.id.tv_payOrderDetail);
        order_getKeFu = (TextView) findViewById(R.id.order_getKeFu);
        tv_canModifyPrice = (TextView) findViewById(R.id.tv_canModifyPrice);
        tv_canModifyBuTei = (TextView) findViewById(R.id.tv_canModifyBuTei);
        rl_butie = (RelativeLayout) findViewById(R.id.rl_butie);
        myorder_butie = (TextView) findViewById(R.id.myorder_butie);
        headpic = (ImageView) findViewById(R.id.myorder_head);

        tv_title.setText("订单详情");
        tv_left.setText("返回");
        tv_right.setVisibility(View.GONE);
        tv_canModifyPrice.setVisibility(View.GONE);
        tv_canModifyBuTei.setVisibility(View.GONE);
    }

    /**
     * Routes the fixed action views to onClick; the loan, fee and price fields get their own
     * listeners later in initData, and only when the current user may act on them.
     */
    private void initListener() {
        tv_left.setOnClickListener(this);
        updateorder.setOnClickListener(this);
        tv_callPhone.setOnClickListener(this);
        order_msg.setOnClickListener(this);
        myorder_addr.setOnClickListener(this);
        order_kouBei.setOnClickListener(this);
        tv_copy.setOnClickListener(this);
        tv_payOrderDetail.setOnClickListener(this);
        order_getKeFu.setOnClickListener(this);
    }

    /**
     * Fills the screen once: it resolves the order by GV.SELORDERID and the other party by
     * GV.seleUserId, closes the screen if either is missing, and then picks fee, allowance and
     * button texts by utype, metal, state and finansvr.
     */
    private void initData() {
        Intent intent = getIntent();
        isSearchMode = intent.getBooleanExtra("isSearchMode", false);
        searchPhone = intent.getStringExtra("searchPhone");
        caiwuSearAllOrder = intent.getBooleanExtra("caiwuSearAllOrder", false);
        kefuGetNoCloseOrder = intent.getBooleanExtra("kefuGetNoCloseOrder", false);

        // utype 2 and 3 never see the action button; utype 4 loses it only when the screen was
        // opened in search mode.
        if (AM.user_t.utype == 2 || AM.user_t.utype == 3) // 客服
            updateorder.setVisibility(View.GONE);
        else if (AM.user_t.utype == 4 && isSearchMode) // 财务
            updateorder.setVisibility(View.GONE);
        // A null order map and an unknown order id both close the screen before any order field is
        // read, so everything below may assume currentOrder is non-null.
        if (AM.order_map != null) {
            currentOrder = AM.order_map.get(GV.SELORDERID);
            if (currentOrder == null) {
                TRACE.S(1, "查看订单详情时，订单ID非法 " + GV.SELORDERID);
                finisAnimAct();
                return;
            }
        } else {
            finisAnimAct();
            return;
        }
        // The amount-detail link is offered to utype 1 only after the order has left state 0.
        if (1 == AM.user_t.utype && currentOrder.state > 0) {
            tv_payOrderDetail.setVisibility(View.VISIBLE);
        }
        // ut comes from GV.seleUserId rather than from the order's sid or pid; the header details,
        // the call button, the chat and the head picture all use it.
        ut = AM.user_map.get(GV.seleUserId);
        if (ut == null) {
            TRACE.S(1, "查看订单详情时，用户信息不存在 " + GV.seleUserId);
            Utils.showToast("您处在信号良好的区域吗？ 请重新获取订单详情", 3000);
            finisAnimAct();
            return;

        }
        myorder_id.setText("订单编号: " + currentOrder.id);
        headImgname = UserUtils.getUserHeadPicName(ut);
        // A head picture already stored under GV.APPPATH is shown at once; otherwise it is
        // requested by name, and the receiver shows it when a "picture" broadcast carries
        // headImgname.
        String filename = GV.APPPATH + "/" + headImgname;
        final File f = new File(filename);
        if (!f.exists())
            HandlerEvent.getpicturereq(headImgname);
        else
            MyApplication.getBitmapUtils().display(headpic, GV.APPPATH + "/" + headImgname);
        myorder_sname.setText(ut.name);
        myorder_addr.setText("详细地址：" + ut.addr);
        myorder_sregtime.setText("注册时间：" + ut.regtime);
        order_shopname.setText("商户名称：" + ut.shopname);
        myorder_typename.setText(CarUtils.getCarAllName(currentOrder.carid));

        myorder_inner.setText(currentOrder.innerc);
        myorder_outter.setText("" + AM.outColor_map.get(currentOrder.outterc));
        myorder_source.setText(CityUtils.getCityAreaNameForCityId(currentOrder.fromcityid, ""));
        myorder_desti.setText(CityUtils.getCityAreaNameForCityId(currentOrder.tocityid, ""));
        myorder_pretime.setText(currentOrder.pretime + " 天");
        myorder_time.setText(currentOrder.ordertime);
        myorder_price.setText(NumberUtils.moneyFormat(currentOrder.price) + " 万"); // 厂商报价
        myorder_selfp.setText(NumberUtils.moneyFormat(currentOrder.salep) + " 万"); // 商户卖价
        myorder_num.setText(currentOrder.num + "");
        myorder_total.setText(NumberUtils.moneyFormatInt(currentOrder.total) + " 万"); // 订单金额
        myorder_loan.setText(currentOrder.finansvr + "");
        // For any utype other than 0, an order with a financial service (finansvr not 0) turns the
        // loan field into a blue link to showLoanDetail; utype 0 sees the raw finansvr number.
        if (AM.user_t.utype != 0 && currentOrder.finansvr != 0) { // 非经销商则查看详情
            myorder_loan.setTextColor(getResources().getColor(R.color.colorBlue));
            myorder_loan.setText("点击查看");
            myorder_loan.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    showLoanDetail();
                }
            });
        }
        // The fee row shows preward for utypes 1 to 4 and sreward for utype 0, cast to int before
        // the unit is appended; the allowance branch below may overwrite this text.
        if (1 == AM.user_t.utype)
            myorder_fee.setText((int)currentOrder.preward + " 元");
        else if (AM.user_t.utype == 0)
            myorder_fee.setText((int)currentOrder.sreward + " 元");
        else if (2 == AM.user_t.utype || 3 == AM.user_t.utype
                || 4 == AM.user_t.utype)
            myorder_fee.setText((int)currentOrder.preward + " 元");
        // ch_note only reflects the note flag here; it is made non-clickable so the flag changes
        // only through modifyOrderNote.
        ch_note.setClickable(false);
        if (1 == currentOrder.note) {
            ch_note.setChecked(true);
            notetext.setText(currentOrder.noteText);
        } else {
            ch_note.setChecked(false);
            notetext.setText("无");
        }

        // utype 0 with metal 2 or 3 sees the fee row relabelled as the per-car allowance, for
        // example "3 x 500 元" for 3 cars, editable through modifyBuTie only while the order is
        // ORDER_S.TEMP; utypes 2 to 4 see the same figure in the separate allowance row.
        if (AM.user_t.utype == 0
                && (2 == AM.user_t.metal || 3 == AM.user_t.metal)) {
            tv_fee.setText("订单补贴：");
            myorder_fee.setText(currentOrder.num + " x " + currentOrder.allowance + " 元");
            if (currentOrder.state == ORDER_S.TEMP) {
                myorder_fee.setTextColor(getResources().getColor(R.color.colorBlue));
                tv_canModifyBuTei.setVisibility(View.VISIBLE);
                myorder_fee.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        modifyBuTie();
                    }
                });
            }
        } else if (2 == AM.user_t.utype || 3 == AM.user_t.utype
                || 4 == AM.user_t.utype) {
            rl_butie.setVisibility(View.VISIBLE);
            myorder_butie.setText(currentOrder.num + " x " + currentOrder.allowance + " 元");
        }
        // 订单未开始，经销商可修改售价
        if (AM.user_t.utype == 0 && currentOrder.state == ORDER_S.TEMP) {
            myorder_selfp.setTextColor(getResources().getColor(R.color.colorBlue));
            tv_canModifyPrice.setVisibility(View.VISIBLE);
            myorder_selfp.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    modifySelfPrice();
                }
            });
        }
        // For utype 1 on a TEMP order the call button is relabelled as an enquiry for the lowest
        // price; pressing it still dials ut.realPhone.
        if (1 == AM.user_t.utype && currentOrder.state == ORDER_S.TEMP) {
            tv_callPhone.setText("询 底 价");
        }
        // 统一按钮显示
        if (currentOrder.state == ORDER_S.END) // 交易成功
            updateorder.setText("交易结束");
        else if (1 == AM.user_t.utype) {
            if (currentOrder.finansvr == 0)
                updateorder.setText(ORDER_S.pDes[currentOrder.state]);
            else if (currentOrder.finansvr == 3)
                updateorder.setText(ORDER_S.fpDes[currentOrder.state]);
            else
                updateorder.setText(ORDER_S.fpwDes[currentOrder.state]);
            if (1 == currentOrder.peva)
                updateorder.setText("交易结束");
        } else if (AM.user_t.utype == 0) {
            if (currentOrder.finansvr == 0)
                updateorder.setText(ORDER_S.sDes[currentOrder.state]);
            else if (currentOrder.finansvr == 3)
                updateorder.setText(ORDER_S.fsDes[currentOrder.state]);
            else
                updateorder.setText(ORDER_S.fswDes[currentOrder.state]);
            if (1 == currentOrder.seva)
                updateorder.setText("交易结束");
        } else if (4 == AM.user_t.utype) {
            if (currentOrder.finansvr == 3)
                updateorder.setText(ORDER_S.ffDes[currentOrder.state]);
            else if (currentOrder.finansvr == 1 || currentOrder.finansvr == 2)
                updateorder.setText(ORDER_S.ffwDes[currentOrder.state]);
        }
    }

    /**
     * Splits salep into a whole part (units of 10000) and a two-digit part (units of 100) for two
     * pickers; salep "356800" opens the big picker at 35 with range 11 to 87 (35/3 and 35*5/2) and
     * the small one at 68, and any remainder below 100 is dropped on confirm.
     */
    private void modifySelfPrice() {
        LinearLayout priceview = (LinearLayout) getLayoutInflater().inflate(
                R.layout.comm_dia_chnprice, null);
        Wachepicker bignumber = (Wachepicker) priceview.findViewById(R.id.big_numer);
        Wachepicker smallnumber = (Wachepicker) priceview.findViewById(R.id.small_numer);
        // FOCUS_BLOCK_DESCENDANTS keeps the pickers' text fields from taking focus and raising the
        // keyboard, so values change only by scrolling.
        bignumber.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        smallnumber.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        int price = Integer.parseInt(currentOrder.salep);
        final int bigp = price / 10000;
        final int smallp = (price - bigp * 10000) / 100;
        int bigMaxValue = bigp * 5 / 2;
        int bigMinValue = bigp / 3;
        // With a whole part of 0 both bounds would be 0, so the upper bound is raised to 20 to
        // leave something to pick.
        if (bigMaxValue == 0)
            bigMaxValue = 20;
        bignumber.setMinValue(bigMinValue);
        bignumber.setMaxValue(bigMaxValue);
        bignumber.setValue(bigp);
        // Labels "00" to "99" give the small picker two digits, matching the range 0 to
        // strs.length - 1 set just below.
        String[] strs = new String[100];
        for (int i = 0; i <= 99; i++) {
            if (i <= 9)
                strs[i] = "0" + i;
            else
                strs[i] = "" + i;
        }
        smallnumber.setDisplayedValues(strs);
        smallnumber.setMinValue(0);
        smallnumber.setMaxValue(strs.length - 1);
        smallnumber.setValue(smallp);

        TipManager.showCustomDialog(
                new CustomDialog.Builder(this).setTitle("慎重：修改报价").setContentView(priceview)
                        .setNegBtn("取消", null)
                        .setPosBtn("确定修改", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                int big = bignumber.getValue();
                                int small = smallnumber.getValue();
                                // Rebuilds the price in the same units as salep: big 35 and small
                                // 68 give 356800, sent as a decimal string.
                                int newprice = big * 10000 + small * 100;
                                sendModifyPrice(newprice + "");
                            }
                        }),
                false);

    }

    /**
     * 修改补贴
     */
    private void modifyBuTie() {
        // Reads three per-car amounts and multiplies each by currentOrder.num before sending; with
        // 3 cars, 500 entered as allowance, an empty deposit field and 200 as other, it sends
        // 1500, 0 and 600 with a total allowance of 2100. Empty deposit or other fields count as
        // 0, while an empty allowance field keeps the dialog open with a toast.
        LinearLayout inputview = (LinearLayout) getLayoutInflater().inflate(
                R.layout.scar_inputview_butie, null);
        final EditText et_buTie = (EditText) inputview.findViewById(R.id.et_buTie);
        final EditText et_ding = (EditText) inputview.findViewById(R.id.et_ding);
        final EditText et_other = (EditText) inputview.findViewById(R.id.et_other);

        TipManager.showCustomDialog(
                new CustomDialog.Builder(this).setTitle("设置补贴金额").setContentView(inputview)
                        .setNegBtn("取消", null)
                        .setPosBtn("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                String buTie = et_buTie.getText().toString().trim();
                                String ding = et_ding.getText().toString().trim();
                                String other = et_other.getText().toString().trim();
                                if (ding.length() == 0)
                                    ding = "0";
                                if (other.length() == 0)
                                    other = "0";
                                if (buTie.length() != 0) {
                                    int buTieMoney = Integer.parseInt(buTie) * currentOrder.num;
                                    int dingMoney = Integer.parseInt(ding) * currentOrder.num;
                                    int otherMoney = Integer.parseInt(other) * currentOrder.num;
                                    int allowance = buTieMoney + dingMoney + otherMoney;
                                    sendModifyBuTie(allowance, buTieMoney, dingMoney, otherMoney);
                                    dialog.dismiss();
                                } else {
                                    Utils.showToast("请输入补贴金额", 5000);
                                }
                            }
                        }),
                false);

    }

    /**
     * Runs the next step for the current role and order state; state 99 does nothing. Confirmed
     * steps assign the target state to currentOrder before sending, because sendupdateorder writes
     * currentOrder.state into the message.
     */
    private void btnUpdateOrder() {
        byte state = 0;
        if (currentOrder == null)
            TRACE.S(1, "订单详情中，订单为null");
        else if (currentOrder.state != 99) {
            state = currentOrder.state;
            // utype 1 with finansvr 0: state 0 opens the payment-mode dialog, 4 asks to confirm
            // receipt and moves to 8, and 8 or 14 opens the rating screen until peva is 1.
            if (1 == AM.user_t.utype) // 买家
                if (currentOrder.finansvr == 0) { // 自主
                    switch (state) {
                        case 0: // 买家计划中点击 -->支付
                            service(); // 买家支付
                            break;
                        case 4: // 提车后
                            commitUpdateNextState("确定资料、车况一切正常且已完成接收吗？", (byte) 8);
                            break;
                        case 14: // 待评价
                        case 8:
                            if (currentOrder.peva == 0) // 买家评价
                                startAnimAct(Ppingjia_Activity.class, true, "orderId",
                                        currentOrder.id);
                            break;
                        default:
                            break;
                    }
                } else {
                    // utype 1 with a service: state 1 asks for the first instalment (the service's
                    // totalfee) and moves to 2; state 4 confirms receipt to 8 for finansvr 3 or
                    // asks for the balance and moves to 6 for finansvr 1 or 2; state 7 confirms
                    // receipt to 8.
                    switch (state) {
                        case 0: {
                            service(); // 买家支付
                        }

                        break;
                        case 14: // 待评价
                        case 8:
                            if (currentOrder.peva == 0) // 买家评价
                                startAnimAct(Ppingjia_Activity.class, true, "orderId",
                                        currentOrder.id);
                            break;
                        case 1: {
                            // Reads the stored service by order id into a local that shadows the
                            // orderService field; a missing entry is only logged, and the button
                            // press then does nothing.
                            SERVICE_T orderService = AM.service_map.get(currentOrder.id);
                            if (orderService == null) {
                                TRACE.S(1,
                                        "获取订单支付服务内容异常 " + currentOrder.id);
                                break;
                            }
                            selectPayModeDialog("您需要支付的初款为" + orderService.totalfee + "元", orderService.totalfee, (byte) 1,
                                    (byte) 2);
                        }

                        break;

                        case 4: {
                            if (currentOrder.finansvr == 3) { // 自主服务
                                commitUpdateNextState("确定资料、车况一切正常且已完成接收吗？", (byte) 8);
                            } else if (currentOrder.finansvr == 1 || currentOrder.finansvr == 2) { // 金融服务，尾款支付
                                SERVICE_T orderService = AM.service_map.get(currentOrder.id);
                                if (orderService == null) {
                                    TRACE.S(1,
                                            "获取订单支付服务内容异常 " + currentOrder.id);
                                    break;
                                }
                                // The balance for finansvr 1 is total minus prepayment minus
                                // one-way freight per car, and for finansvr 2 the loan minus the
                                // same freight: total 300000, prepayment 90000, freight 2000 and 2
                                // cars give 206000.
                                int weikuan = 0;
                                if (currentOrder.finansvr == 1)
                                    weikuan = orderService.total - orderService.yufukuan
                                            - (orderService.transfee * currentOrder.num);
                                else if (currentOrder.finansvr == 2)
                                    weikuan = orderService.loan - (orderService.transfee * currentOrder.num);
                                selectPayModeDialog("确认您已向平台支付尾款" + (weikuan) + "元？", (weikuan),
                                        (byte) 4, (byte) 6);
                            }
                        }

                        break;

                        case 7:
                            commitUpdateNextState("确定资料、车况一切正常且已完成接收吗？", (byte) 8);
                            break;
                        default:
                            break;
                    }
                }
            else if (AM.user_t.utype == 0) { // 经销商
                // utype 0 without a service: state 0 edits the note, 1 confirms shipping and moves
                // to 4, and 8 or 14 opens the rating screen until seva is 1. With a service the
                // shipping step is at state 3 instead, and only state 14 opens rating.
                if (currentOrder.finansvr == 0) { // 自主服务
                    switch (state) {
                        case 0: // 经销商计划中点击 -->修改备注
                        {
                            modifyOrderNote();
                        }

                        break;
                        case 1: // 买家付款完成状态时，卖家发车
                            commitUpdateNextState("确定已经验车完成并装车发送完毕吗？", (byte) 4);
                            break;
                        case 14: // 待评价，给买家评价
                        case 8:
                            if (currentOrder.seva == 0) // 卖家评价
                                startAnimAct(Spingjia_Activity.class, true, "orderId",
                                        currentOrder.id);
                            break;
                        default:
                            break;
                    }
                } else {
                    switch (state) {
                        case 0: // 经销商计划中点击 -->修改备注
                        {
                            modifyOrderNote();
                        }

                        break;
                        case 14: // 待评价
                            if (currentOrder.seva == 0) // 卖家评价
                                startAnimAct(Spingjia_Activity.class, true, "orderId",
                                        currentOrder.id);
                            break;
                        case 3:
                            commitUpdateNextState("确定已经验车完成并装车发送完毕吗？", (byte) 4);
                            break;
                        default:
                            break;
                    }
                }
            } else if (4 == AM.user_t.utype) // 财务
                if (currentOrder.finansvr != 0) {
                    switch (state) {
                        case 2:
                            commitUpdateNextState("确定买家的初款已到账？", (byte) 3);
                            break;
                        case 6:
                            commitUpdateNextState("确定买家的尾款已到账？", (byte) 7);
                            break;
                        default:
                            break;
                    }
                }
        }
    }

    /**
     * Lets utype 1 pay an instalment online or offline; above FINANCE.ylflv the online option is
     * disabled and offline preselected. Offline moves currentOrder to nextState at once and
     * reports pay type 4 with the amount, while online leaves the state alone and hands amount,
     * order id and next state to Pay_Activity through GV fields.
     */
    private void selectPayModeDialog(String msg, final int money, final byte currState,
            final byte nextState) {
        LinearLayout view = (LinearLayout) View
                .inflate(this, R.layout.order_selepaytype, null);
        TextView tv_msg = (TextView) view.findViewById(R.id.tv_msg);
        final RadioButton rb_online = (RadioButton) view.findViewById(R.id.rb_payOnline);
        final RadioButton rb_offline = (RadioButton) view.findViewById(R.id.rb_payOffline);
        rb_online.setText("推荐，使用在线支付（≤" + FINANCE.ylflv + "元）");
        tv_msg.setText(msg);
        if (money > FINANCE.ylflv) {
            rb_online.setEnabled(false);
            rb_online.setChecked(false);
            rb_online.setTextColor(Color.GRAY);
            rb_offline.setChecked(true);
        } else {
            rb_online.setEnabled(true);
            rb_online.setChecked(true);
        }
        TipManager.showCustomDialog(new CustomDialog.Builder(this).setContentView(view)
                .setTitle("提示").setNegBtn("取消", null)
                .setPosBtn("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        TipManager.closeCustomDialog();
                        if (rb_offline.isChecked()) {
                            currentOrder.state = nextState;
                            sendupdateorder((byte) 4, money);
                        } else if (rb_online.isChecked()) {
                            // currState only chooses the payment title: 1 for the first
                            // instalment, 4 for the balance; any other value leaves GV.PAYTITLE as
                            // it was.
                            if (currState == 1) {
                                GV.PAYTITLE = "订单平台服务初款";
                            } else if (currState == 4)
                                GV.PAYTITLE = "订单平台服务尾款";
                            GV.NEXTORDERSTATE = nextState;
                            GV.PAYCOUNT = money;
                            GV.THENEWORDERID = currentOrder.id;
                            GV.PAYTYPE = GV.PAYORDER;
                            startAnimAct(Pay_Activity.class, true);
                        }
                    }
                }),
                true);
    }

    /**
     * @param nextState 下一个订单状态
     */
    private void commitUpdateNextState(String msg, final byte nextState) {
        // Confirmation for a step with no payment; on confirm it sets the new state locally and
        // sends it with pay type 99 and amount 0, and cancel leaves the order untouched.
        TipManager.showCustomDialog(new CustomDialog.Builder(this).setTitle("提示")
                .setMessage(msg).setNegBtn("取消", null)
                .setPosBtn("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        TipManager.closeCustomDialog();
                        currentOrder.state = nextState;
                        sendupdateorder((byte) 99, 0);
                    }
                }),
                true);
    }

    /**
     * Dispatches the views wired in initListener by id; the loan, fee and price fields have their
     * own listeners and do not reach this switch.
     */
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.tv_callPhone:
                // Dialling goes through a permission request; onRequestPermissionsResult handles
                // request code 8 by calling the same number once granted.
                requestCallPhonePermission(ut.realPhone);
                break;

            case R.id.order_msg:
                 // The chat partner is GV.seleUserId, the same user as ut.
                 GV.CHATYOUID = GV.seleUserId;
                 startAnimAct(Chatmain_Activity.class, false);
                break;
            case R.id.order_kouBei:
                showUserKoubei();
                break;

            case R.id.order_getKeFu:
                // Only utype 0 and 1 may ask for an agent; the receiver opens the chat when a
                // "getKefu" broadcast arrives.
                if (1 == AM.user_t.utype || AM.user_t.utype == 0) {
                    CommRequest.sendGetKeFu();
                }
                break;
            case R.id.tv_copy:
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(currentOrder.id);
                Utils.showToast("复制成功", 3000);
                break;
            case R.id.tv_payOrderDetail: // 金额详情
                // Shows the stored service for this order in a read-only summary; service_t is
                // passed as found, null included.
                SERVICE_T service_t = AM.service_map.get(currentOrder.id);
                PayOrderDetailView detailView = new PayOrderDetailView();
                View view = detailView.getView(this);
                detailView.setData(currentOrder, service_t, true);
                AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(view)
                        .setCancelable(false).setPositiveButton("确定", null);
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                break;
            case R.id.updateorder:
                btnUpdateOrder();
                break;
            case R.id.T_L:
                finisAnimAct();
                break;
            default:
                break;
        }
    }

    /**
     * Last step before payment: closes the service dialog if it shows, then presents the pay
     * summary built from currentOrder and orderService, with a button to bind a deposit.
     */
    private void goPayActivity() {
        if (servicedialog != null) {
            if (servicedialog.isShowing())
                servicedialog.dismiss();
        }
        payOrderDetailView = new PayOrderDetailView();
        View view = payOrderDetailView.getView(this);
        payOrderDetailView.setData(currentOrder, orderService, false);

        AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(view)
                .setCancelable(false).setNegativeButton("再考虑一下", null)
                .setPositiveButton("去支付", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (currentOrder.allowance > 0) {
                            GV.PAYTITLE = "订单诚意金、小费和服务费";
                        } else {
                            GV.PAYTITLE = "订单诚意金和小费";
                        }
                        // The amount is num times FINANCE.cyj, plus preward, plus the per-car
                        // allowance times num; with 2 cars, cyj 1000, preward 200 and allowance
                        // 300 it comes to 2000 + 200 + 600 = 2800.
                        GV.PAYCOUNT = (int) (currentOrder.num
                                * FINANCE.cyj + currentOrder.preward + (currentOrder.allowance * currentOrder.num));// 加上补贴
                        GV.THENEWORDERID = currentOrder.id;
                        GV.PAYTYPE = GV.PAYORDER;
                        // Pay_Activity receives the next state through GV; after this payment the
                        // order is meant to reach state 1.
                        GV.NEXTORDERSTATE = 1;
                        startAnimAct(Pay_Activity.class, true);

                    }
                }).setNeutralButton("绑定订金寻车", null);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // The neutral button's listener is replaced after show(), since buttons exist only then; a
        // listener set this way does not dismiss the dialog, so the summary stays open while the
        // binding screen runs.
        Button neutralButton = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        neutralButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                statAnimActForResult(MessageActivity.class, false, BANG_DING_REQUEST_CODE, "bangDing", "bangDing");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == BANG_DING_REQUEST_CODE && resultCode == BANG_DING_RESULT_CODE) {
            if (data != null) {
                currentOrder.dingId = data.getStringExtra("dingId");
                currentOrder.dingCash = data.getIntExtra("dingCash", 0);
                if (payOrderDetailView != null)
                    payOrderDetailView.setData(currentOrder, orderService, false);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 8:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callPhone(ut.realPhone);
                } else {
                    Utils.showToast("权限被拒绝", 5000);
                }
                break;
            default:
                break;
        }
    }

    /**
     * result indexes the message array: 1 is a generic failure, 2 a seller deposit shortfall, 3 an
     * expired listing, and 0 maps to an empty message.
     */
    private void showCreateOrderFail(byte result) {
        if (servicedialog != null)
            servicedialog.dismiss();
        String[] strs = {"", "其他失败",
                "因该订单状态已改变，卖家保证金不足无法下单，请选择其他车源。", "该车源已经失效，请选择其他车源。",};
        showSimpeDialog("提示", strs[result]);
    }

    /**
     * Closes the progress dialog opened by the sending method, then shows the result; confirming
     * it broadcasts isChangeState and closes the screen.
     */
    private void showUpdateOderSuccess(String title, String msg) {
        TipManager.closeProgressDialog();
        TipManager.showCustomDialog(new CustomDialog.Builder(this).setTitle(title).setMessage(msg)
                .setPosBgDraw(R.drawable.dia_sele_onedefbtn)
                .setPosBtn("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        TipManager.closeCustomDialog();
                        Intent intent_order = new Intent();
                        intent_order.putExtra("isChangeState", true);
                        sendLB(intent_order);
                        finisAnimAct();
                    }
                }),
                false);
    }

    /**
     * Read-only view of the stored service in the same layout service() uses: the checkboxes are
     * unclickable and set from finansvr, and every amount comes from AM.service_map rather than
     * being recomputed; a missing entry is only logged.
     */
    private void showLoanDetail() {
        SERVICE_T orderService = AM.service_map.get(currentOrder.id);
        if (orderService == null) {
            TRACE.S(1, "获取订单支付服务内容异常 " + currentOrder.id);
        } else {
            serviceview = (LinearLayout) getLayoutInflater().inflate(
                    R.layout.order_dia_paymode, null);
            loan_orderid = (TextView) serviceview.findViewById(R.id.loan_orderid);
            TextView loan_typename = (TextView) serviceview.findViewById(R.id.loan_typename);
            TextView loan_total = (TextView) serviceview.findViewById(R.id.loan_total);
            loan_per = (TextView) serviceview.findViewById(R.id.loan_per);
            loan_loan = (TextView) serviceview.findViewById(R.id.loan_loan);
            TextView loan_danbf = (TextView) serviceview.findViewById(R.id.loan_danbf);
            TextView loan_yufk = (TextView) serviceview.findViewById(R.id.loan_yufk);
            final TextView view = (TextView) serviceview.findViewById(R.id.tv_dbbl);
            loan_loanfee = (TextView) serviceview.findViewById(R.id.loan_loanfee);
            loan_totalfee = (TextView) serviceview.findViewById(R.id.loan_totalfee);
            TextView loan_yunfee = (TextView) serviceview.findViewById(R.id.loan_yunfee);
            TextView loan_svrfee = (TextView) serviceview.findViewById(R.id.loan_svrfee);
            TextView loan_applydate = (TextView) serviceview.findViewById(R.id.loan_applydate);
            TextView loan_weikuan = (TextView) serviceview.findViewById(R.id.loan_weikuan);
            final TextView loan_allowance = (TextView) serviceview.findViewById(R.id.loan_allowance);
            loan_allowance.setText(currentOrder.allowance + " 元");
            ch_danbao = (CheckBox) serviceview.findViewById(R.id.loan_selectDB);
            ch_danbao.setClickable(false);
            ch_dianzi = (CheckBox) serviceview.findViewById(R.id.loan_selectDZ);
            ch_dianzi.setClickable(false);
            ch_fuwu = (CheckBox) serviceview.findViewById(R.id.loan_selectFW);
            ch_fuwu.setClickable(false);
            cb_dbpro = (CheckBox) serviceview.findViewById(R.id.cb_dbpro);
            cb_dkpro = (CheckBox) serviceview.findViewById(R.id.cb_dkpro);
            if (1 == currentOrder.finansvr) {
                ch_danbao.setChecked(true);
                ch_fuwu.setChecked(true);
                cb_dbpro.setChecked(true);
            } else if (2 == currentOrder.finansvr) {
                ch_dianzi.setChecked(true);
                ch_fuwu.setChecked(true);
                cb_dkpro.setChecked(true);
            } else if (3 == currentOrder.finansvr) {
                ch_fuwu.setChecked(true);
            }
            // A click has already flipped the box, so it is flipped back and the agreement is
            // shown; only the finansvr branch above sets these boxes.
            cb_dbpro.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    cb_dbpro.setChecked(!cb_dbpro.isChecked());
                    showProWebView("挖车担保协议", "db.html", null, "确定", null);
                }
            });
            cb_dkpro.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    cb_dkpro.setChecked(!cb_dkpro.isChecked());
                    showProWebView("事关权益 请仔细阅读", "dz.html", null, "确定",
                            null);
                }
            });
            loan_orderid.setText(orderService.id);
            // The car type name is found through the order stored for the service id, then its
            // carid in AM.type_map.
            loan_typename.setText(AM.type_map.get(
                    AM.order_map.get(orderService.id).carid).name);
            loan_total.setText(orderService.total + " 元");
            loan_danbf.setText(orderService.danbaofei + " 元");
            loan_yufk.setText(orderService.yufukuan + " 元");
            loan_per.setText(orderService.per + " %");
            loan_loan.setText(orderService.loan + " 元");
            loan_loanfee.setText(orderService.loanfee + " 元");
            loan_yunfee.setText(orderService.transfee + " 元(单程)");
            loan_svrfee.setText(orderService.svrfee + " 元");
            loan_applydate.setText(orderService.applytime);
            loan_totalfee.setText(orderService.totalfee + " 元");
            // Balance follows the same rule as btnUpdateOrder: guarantee uses total minus
            // prepayment minus freight per car, advance uses loan minus freight per car, and
            // finansvr 3 shows 0.
            int weikuan = 0;
            if (currentOrder.finansvr == 1)
                weikuan = orderService.total - orderService.yufukuan - (orderService.transfee * currentOrder.num);
            else if (currentOrder.finansvr == 2)
                weikuan = orderService.loan
                        - (orderService.transfee * currentOrder.num);
            loan_weikuan.setText(weikuan + " 元");
            new AlertDialog.Builder(this)
                    .setView(serviceview)
                    .setPositiveButton("确定", null).show();
        }
    }

    /* 显示对方的用户口碑 */
    private void showUserKoubei() {
        // utype 1 sees the seller's reputation (sid) and utype 0 the buyer's (pid); other utypes,
        // missing maps and missing entries show nothing.
        if (AM.user_map == null || AM.praise_map == null) return;
        View view;
        if (1 == AM.user_t.utype) { // 买家
            PRA_T praInfo = AM.praise_map.get(currentOrder.sid);
            USER_T userInfo = AM.user_map.get(currentOrder.sid);
            if (praInfo == null || userInfo == null) return;
            SuserKouBeiView suserKouBeiView = new SuserKouBeiView();
            view = suserKouBeiView.getView(this);
            suserKouBeiView.setData(userInfo, praInfo);
            new AlertDialog.Builder(this).setView(view)
                    .setPositiveButton("TA的车源",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                    // The listing screen is opened with ut.id, the user chosen by
                                    // GV.seleUserId, not with currentOrder.sid.
                                    startAnimAct(Gethiscar_Activity.class, false,
                                            "hisId", ut.id);
                                }
                            }).show();
        } else if (AM.user_t.utype == 0) { // 卖家
            PRA_T praInfo = AM.praise_map.get(currentOrder.pid);
            USER_T userInfo = AM.user_map.get(currentOrder.pid);
            if (praInfo == null || userInfo == null) return;
            PuserKouBeiView puserKouBeiView = new PuserKouBeiView();
            view = puserKouBeiView.getView(this);
            puserKouBeiView.setData(userInfo, praInfo);
            new AlertDialog.Builder(this).setView(view)
                    .setPositiveButton("确定", null).show();
        }
    }

    /**
     * Edits the order note in a dialog; the dialog's checkbox writes currentOrder.note and ch_note
     * straight away, and confirm sends either the text or an empty string depending on ch_note.
     */
    public void modifyOrderNote() {
        LinearLayout noteview = (LinearLayout) getLayoutInflater().inflate(
                R.layout.comm_dia_notetext, null);
        ce_notetext = (ClearEditText) noteview.findViewById(R.id.note_text);
        ch_check = (CheckBox) noteview.findViewById(R.id.car_selectnote);
        // A real note is preloaded; an empty note or the placeholder "无" is replaced by the
        // field's hint text as editable content, which is sent unless the user changes it.
        if (currentOrder.noteText != null && !currentOrder.noteText.equals("")
                && !currentOrder.noteText.equals("无"))
            ce_notetext.setText(currentOrder.noteText);
        else {
            String hint = ce_notetext.getHint().toString();
            ce_notetext.setText(hint);
        }

        if (1 == currentOrder.note) {
            ce_notetext.setEnabled(true);
            ch_check.setChecked(true);
        } else {
            ce_notetext.setEnabled(false);
            ch_check.setChecked(false);
        }
        // Checking the box enables the field and refills it with the hint when the note is empty;
        // unchecking disables it, and both write currentOrder.note before the dialog is confirmed.
        ch_check.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (ch_check.isChecked()) {
                    currentOrder.note = 1;
                    ce_notetext.setEnabled(true);
                    ch_note.setChecked(true);
                    if (currentOrder.noteText == null || currentOrder.noteText.equals("")
                            || currentOrder.noteText.equals("无")) {
                        String hint = ce_notetext.getHint().toString();
                        ce_notetext.setText(hint);
                    }
                } else {
                    currentOrder.note = 0;
                    ce_notetext.setEnabled(false);
                    ch_note.setChecked(false);

                }
            }
        });
        new AlertDialog.Builder(OrderDetail_Activity.this)
                .setView(noteview)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirm sends "无" for an empty enabled field and "" when the
                                // note is switched off, so the server gets a non-empty text only
                                // when the flag is 1.
                                if (ch_note.isChecked()) {
                                    currentOrder.note = 1;
                                    String noteText = ce_notetext.getText().toString();
                                    if (noteText.equals(""))
                                           noteText = "无";
                                    sendModifyNote(noteText);
                                } else {
                                    currentOrder.note = 0;
                                    sendModifyNote("");
                                }
                            }
                        }).setNegativeButton("取消", null).show();
    }

    /**
     * Body of 35 bytes: a 16-byte order id, three flag bytes 0, 0 and 1, then total allowance,
     * allowance part, deposit part and other part as big-endian ints; sendModifyPrice and
     * sendModifyNote use the same event with a different flag set to 1.
     */
    public void sendModifyBuTie(int allowance, int buTie, int ding, int other) {
        TipManager.showProgressDialog(this, "提示", "正在提交修改...", true, false);
        MSG_H h = new MSG_H();
        h.ev = 5524;
        h.id = GV.MYPHONE;
        h.len = 16 + 3 + 16;
        // ByteBuffer.allocate zero-fills, so any part of a fixed-width field left unwritten stays
        // as zero bytes.
        ByteBuffer req = ByteBuffer.allocate(h.len + GV.HEADLEN);
        req.clear();
        RS.write_msghead(req, h);
        byte[] by = currentOrder.id.getBytes();
        int mark = req.position();
        req.put(by, 0, by.length);
        // Jumping to mark + 16 keeps the id field at a fixed width whatever the id's length, so
        // the flags land at the same offset in each message.
        req.position(mark + 16);
        req.put((byte) 0);
        req.put((byte) 0);
        req.put((byte) 1);
        req.putInt(allowance);
        req.putInt(buTie);
        req.putInt(ding);
        req.putInt(other);
        new RSdata(req).start();
    }

    /**
     * Body of 39 bytes: the 16-byte id, flag 1, the price digits in a 20-byte zero-padded field,
     * then two 0 flags.
     */
    public void sendModifyPrice(String price) {
        TipManager.showProgressDialog(this, "提示", "正在提交修改...", true, false);
        MSG_H h = new MSG_H();
        h.ev = 5524;
        h.id = GV.MYPHONE;
        h.len = 16 + 1 + 20 + 1 + 1;
        ByteBuffer req = ByteBuffer.allocate(h.len + GV.HEADLEN);
        req.clear();
        RS.write_msghead(req, h);
        byte[] by = currentOrder.id.getBytes();
        int mark = req.position();
        req.put(by, 0, by.length);
        req.position(mark + 16);
        req.put((byte) 1);
        by = price.getBytes();
        mark = req.position();
        req.put(by, 0, by.length);
        req.position(mark + 20);
        req.put((byte) 0);
        req.put((byte) 0);
        new RSdata(req).start();
    }

    /**
     * The note is encoded as GBK and sent with a 4-byte length before it and a 0 byte after; "无"
     * is 2 bytes in GBK, giving a body of 16 + 1 + 1 + 4 + 2 + 1 = 25 bytes, and an empty note
     * gives 23.
     */
    public void sendModifyNote(String noteText) {
        TipManager.showProgressDialog(this, "提示", "正在提交修改...", true, false);
        byte[] textBy = null;
        try {
            textBy = noteText.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        MSG_H h = new MSG_H();
        h.ev = 5524;
        h.id = GV.MYPHONE;
        h.len = 16 + 1 + 1 + 4 + textBy.length + 1;
        ByteBuffer req = ByteBuffer.allocate(h.len + GV.HEADLEN);
        req.clear();
        RS.write_msghead(req, h);
        byte[] by = currentOrder.id.getBytes();
        int mark = req.position();
        req.put(by, 0, by.length);
        req.position(mark + 16);
        req.put((byte) 0);
        req.put((byte) 1);
        req.putInt(textBy.length);
        mark = req.position();
        req.put(textBy, 0, textBy.length);
        req.position(textBy.length + mark);
        req.put((byte) 0);
        new RSdata(req).start();
    }

    /**
     * Builds the payment-mode dialog for a new order: it fills a fresh orderService, asks for
     * freight when needed, restores any stored service, wires the three service checkboxes and the
     * ratio picker, and on confirm creates the order with the chosen finansvr.
     */
    public void service() {
        if (ut == null) return;
        // A seller with vip 0 blocks payment entirely before the dialog is built.
        if (ut.vip == 0) {
            showSimpeDialog("提示", "卖家保证金不足\n" +
                    "为安全，您不可以继续支付诚意金");
            return;
        }
        // A second call while the dialog shows is ignored, so the draft in orderService is not
        // replaced mid-edit.
        if (servicedialog != null && servicedialog.isShowing())
            return;
        serviceview = (LinearLayout) getLayoutInflater().inflate(
                R.layout.order_dia_paymode, null);
        loan_orderid = (TextView) serviceview.findViewById(R.id.loan_orderid);
        TextView loan_typename = (TextView) serviceview.findViewById(R.id.loan_typename);
        TextView loan_total = (TextView) serviceview.findViewById(R.id.loan_total);
        loan_per = (TextView) serviceview.findViewById(R.id.loan_per);
        loan_loan = (TextView) serviceview.findViewById(R.id.loan_loan);
        TextView loan_danbf = (TextView) serviceview.findViewById(R.id.loan_danbf);
        TextView loan_yufk = (TextView) serviceview.findViewById(R.id.loan_yufk);
        loan_loanfee = (TextView) serviceview.findViewById(R.id.loan_loanfee);
        TextView tv_dbbl = (TextView) serviceview.findViewById(R.id.tv_dbbl);
        loan_totalfee = (TextView) serviceview.findViewById(R.id.loan_totalfee);
        loan_yunfee2 = (TextView) serviceview.findViewById(R.id.loan_yunfee);
        TextView loan_svrfee = (TextView) serviceview.findViewById(R.id.loan_svrfee);
        TextView loan_applydate = (TextView) serviceview.findViewById(R.id.loan_applydate);
        TextView tv_left4 = (TextView) serviceview.findViewById(R.id.tv_left4);
        final TextView loan_weikuan = (TextView) serviceview.findViewById(R.id.loan_weikuan);
        final TextView loan_allowance = (TextView) serviceview.findViewById(R.id.loan_allowance);
        ch_danbao = (CheckBox) serviceview.findViewById(R.id.loan_selectDB);
        ch_dianzi = (CheckBox) serviceview.findViewById(R.id.loan_selectDZ);
        ch_fuwu = (CheckBox) serviceview.findViewById(R.id.loan_selectFW);
        cb_dbpro = (CheckBox) serviceview.findViewById(R.id.cb_dbpro);
        cb_dkpro = (CheckBox) serviceview.findViewById(R.id.cb_dkpro);
        // The prepayment and guarantee labels carry their rates from FINANCE, in percent and per
        // mille.
        tv_dbbl.setText("预付　款：(" + FINANCE.dbbli + "%)");
        tv_left4.setText("担保费用：(" + FINANCE.dbflv + "‰)");
        // The draft starts with zero loan, ratio, freight and totals; total, prepayment, guarantee
        // fee, service fee and date come from the order, OrderServiceUtils and FINANCE.
        orderService = new SERVICE_T();
        orderService.per = 0;
        orderService.loan = 0;
        orderService.loanfee = 0;
        orderService.transfee = 0;
        orderService.totalfee = 0;
        loan_orderid.setText(currentOrder.id);
        orderService.id = currentOrder.id;
        loan_typename.setText(CarUtils.getCarAllName(currentOrder.carid));
        loan_allowance.setText(currentOrder.allowance + " 元");
        orderService.total = currentOrder.total;
        loan_total.setText(orderService.total + " 元");

        orderService.yufukuan = OrderServiceUtils.getYuFuKuan(currentOrder);
        orderService.danbaofei = OrderServiceUtils.getDanBaoFei(currentOrder, orderService);
        orderService.svrfee = FINANCE.fwflv;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        long time = System.currentTimeMillis();
        String date = formatter.format(time);
        loan_applydate.setText(date);
        orderService.applytime = date;
        // Freight is requested only for orders with finansvr 0: the series id is the first 6
        // characters of carid, and the series' dis value minus 1 is sent as the type, so dis "2"
        // sends type 1. Until the "yunfei" reply arrives transfee stays 0 and the service
        // checkboxes refuse to turn on.
        if (currentOrder.finansvr == 0) {
            String sericesid = currentOrder.carid.substring(0, 6);
            String cartype = AM.series_map.get(sericesid).dis.trim();
            int cart = Integer.parseInt(cartype) - 1;
            sendgetyunfeimsg(currentOrder.tocityid, currentOrder.fromcityid, (byte) cart);
        }
        // A stored service overrides the fresh values; loan, ratio, loan fee and total are
        // restored only when the order already has a financial service.
        SERVICE_T oldService = AM.service_map.get(currentOrder.id);
        if (oldService != null) {
            orderService.danbaofei = oldService.danbaofei;
            orderService.yufukuan = oldService.yufukuan;
            orderService.svrfee = oldService.svrfee;
            orderService.transfee = oldService.transfee;
            orderService.applytime = oldService.applytime;

            if (currentOrder.finansvr != 0) {
                orderService.per = oldService.per;
                orderService.loan = oldService.loan;
                orderService.loanfee = oldService.loanfee;
                orderService.totalfee = oldService.totalfee;
            }
        }

        loan_yunfee2.setText(orderService.transfee + " 元(单程)");
        loan_svrfee.setText(orderService.svrfee + " 元");
        loan_yufk.setText(orderService.yufukuan + " 元");
        // A ratio of 0 means none chosen yet, so the field shows a prompt instead of "0 %".
        if (orderService.per == 0)
            loan_per.setText("请选择");
        else
            loan_per.setText(orderService.per + " %");
        loan_loan.setText(orderService.loan + " 元");
        loan_loanfee.setText(orderService.loanfee + " 元");
        loan_danbf.setText(orderService.danbaofei + " 元");
        loan_totalfee.setText(orderService.totalfee + " 元");
        int weikuan = 0;
        if (currentOrder.finansvr == 1)
            weikuan = orderService.total - orderService.yufukuan - (orderService.transfee * currentOrder.num);
        else if (currentOrder.finansvr == 2)
            weikuan = orderService.loan
                    - (orderService.transfee * currentOrder.num);
        loan_weikuan.setText(weikuan + " 元");
        loan_applydate.setText(orderService.applytime);

        // The ratio can be picked only while the advance box is checked; picker index 0 to 6 maps
        // to 20% to 80% in steps of 10.
        loan_per.setOnClickListener(new View.OnClickListener() {
            private String[] per = new String[]{"20", "30", "40", "50",
                    "60", "70", "80"};
            private String[] perStr = new String[]{"20%", "30%", "40%", "50%",
                    "60%", "70%", "80%"};

            public void onClick(final View v) {
                if (!ch_dianzi.isChecked()) {
                    Utils.showToast("请先选择垫款服务方可更改", 3000);
                } else {
                    NumberPicker picker = new NumberPicker(v.getContext());
                    picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                    picker.setMinValue(0);
                    picker.setMaxValue(6);
                    // The picker opens on the chosen ratio, or on 50% when none is chosen yet, and
                    // that shown value is applied at once, so confirming without moving the wheel
                    // keeps it.
                    picker.setValue(orderService.per != 0 ? orderService.per / 10 - 2 : 3);
                    picker.setDisplayedValues(perStr);
                    NumberPicker.OnValueChangeListener perListener = new NumberPicker.OnValueChangeListener() {
                        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                            loan_per.setText(per[newVal] + " %");
                            // Index 3 gives a ratio of 50 and, on a total of 300000, a loan of
                            // 300000 * 5 / 10 = 150000; the loan fee is then derived from the
                            // updated draft.
                            orderService.per = (byte) ((newVal + 2) * 10);
                            orderService.loan = (currentOrder.total * (newVal + 2) / 10);
                            loan_loan.setText(orderService.loan + " 元");
                            orderService.loanfee = OrderServiceUtils.getDianKuanFei(orderService);
                            loan_loanfee.setText(orderService.loanfee + " 元");
                            // For an advance the total due is the loan fee plus the part not lent
                            // plus two-way freight and service fee per car: with loan fee F, total
                            // 300000, loan 150000, freight 2000, service 500 and 2 cars it is F +
                            // 150000 + 9000.
                            orderService.totalfee = orderService.loanfee + orderService.total
                                    - orderService.loan + ((orderService.transfee * 2) + orderService.svrfee)
                                    * currentOrder.num;
                            loan_totalfee.setText(orderService.totalfee + " 元");
                            int weikuan = orderService.loan
                                    - (orderService.transfee * currentOrder.num);
                            loan_weikuan.setText(weikuan + " 元");
                        }
                    };
                    picker.setOnValueChangedListener(perListener);
                    perListener.onValueChange(picker, picker.getValue(), picker.getValue());
                    TipManager.showCustomDialog(new CustomDialog.Builder(
                                            OrderDetail_Activity.this).setTitle("选择垫款比例")
                                            .setContentView(picker),
                            true);
                }
            }
        });

        // Checking the guarantee needs freight and a seller with sign not 0; it then clears the
        // advance box and every loan figure, forces the basic service on and locks it, and ticks
        // the guarantee agreement.
        ch_danbao.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ch_danbao.isChecked()) {
                    if (orderService.transfee == 0) {
                        Utils.showToast("您所在的区域,挖车服务暂没有覆盖", 3000);
                        ch_danbao.setChecked(false);
                    } else if (AM.user_map.get(currentOrder.sid).sign == 0) {
                        ch_danbao.setChecked(false);
                        Utils.showToast("该用户为非签约用户，不提供担保服务", 3000);
                    } else {
                        ch_dianzi.setChecked(false);
                        ch_fuwu.setChecked(true);
                        ch_fuwu.setClickable(false);
                        cb_dbpro.setChecked(true);
                        cb_dkpro.setChecked(false);
                        orderService.loan = 0;
                        loan_loan.setText(orderService.loan + " 元");
                        orderService.loanfee = 0;
                        loan_loanfee.setText(orderService.loanfee + " 元");
                        orderService.per = 0;
                        loan_per.setText("请选择");
                        // For a guarantee, the sum is the prepayment and the guarantee fee (both for
                        // the whole order) plus the two-way freight and service fee per car.
                        orderService.totalfee = orderService.yufukuan + orderService.danbaofei + ((2 * orderService.transfee) + orderService.svrfee) * currentOrder.num;

                        loan_totalfee.setText(orderService.totalfee + " 元");
                        // The guarantee balance is the unpaid share of the total minus one-way
                        // freight per car: with FINANCE.dbbli at 30, total 300000, freight 2000
                        // and 2 cars it is 210000 - 4000 = 206000.
                        int weikuan = orderService.total * (100 - FINANCE.dbbli) / 100
                                - (orderService.transfee * currentOrder.num);
                        loan_weikuan.setText(weikuan + " 元");
                    }
                } else {
                    // Unchecking releases the basic-service box and zeroes the shown total and
                    // balance, while the loan figures stay as they were.
                    ch_fuwu.setChecked(false);
                    ch_fuwu.setClickable(true);
                    cb_dbpro.setChecked(false);
                    cb_dkpro.setChecked(false);
                    orderService.totalfee = 0;
                    loan_totalfee.setText(orderService.totalfee + " 元");

                    loan_weikuan.setText(0 + " 元");
                }

            }
        });
        // Checking the advance needs freight; it clears the guarantee, forces and locks the basic
        // service, and recomputes the totals only if a ratio was already chosen, otherwise it
        // shows 0 until one is picked.
        ch_dianzi.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ch_dianzi.isChecked()) {
                    if (orderService.transfee == 0) {
                        Utils.showToast("您所在的区域,挖车服务暂没有覆盖", 3000);
                        ch_dianzi.setChecked(false);
                    } else {
                        ch_danbao.setChecked(false);
                        ch_fuwu.setChecked(true);
                        ch_fuwu.setClickable(false);
                        cb_dbpro.setChecked(false);
                        cb_dkpro.setChecked(true);
                        if (orderService.per != 0) {
                            orderService.totalfee = orderService.loanfee
                                    + orderService.total
                                    - orderService.loan
                                    + ((orderService.transfee * 2) + orderService.svrfee)
                                    * currentOrder.num;
                            loan_totalfee.setText(orderService.totalfee + " 元");
                            int weikuan = orderService.loan
                                    - (orderService.transfee * currentOrder.num);
                            loan_weikuan.setText(weikuan + " 元");
                        } else {
                            orderService.totalfee = 0;
                            loan_totalfee.setText(orderService.totalfee + " 元");

                            loan_weikuan.setText(0 + " 元");
                        }
                    }
                } else {
                    // Unchecking the advance clears the ratio, loan and loan fee along with the
                    // totals, so a later check starts from "请选择".
                    ch_fuwu.setChecked(false);
                    ch_fuwu.setClickable(true);
                    cb_dbpro.setChecked(false);
                    cb_dkpro.setChecked(false);
                    orderService.totalfee = 0;
                    loan_totalfee.setText(orderService.totalfee + " 元");
                    orderService.loan = 0;
                    loan_loan.setText(orderService.loan + " 元");
                    orderService.loanfee = 0;
                    loan_loanfee.setText(orderService.loanfee + " 元");
                    orderService.per = 0;
                    loan_per.setText("请选择");
                    loan_weikuan.setText(0 + " 元");
                }

            }
        });
        // The basic service alone charges one-way freight plus service fee per car: freight 2000,
        // service 500 and 2 cars give 5000.
        ch_fuwu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ch_fuwu.isChecked()) {
                    if (orderService.transfee == 0) {
                        Utils.showToast("您所在的区域,挖车服务暂没有覆盖", 3000);
                        ch_fuwu.setChecked(false);
                    } else {
                        orderService.totalfee = (orderService.transfee + orderService.svrfee)
                                * currentOrder.num;
                        loan_totalfee.setText(orderService.totalfee + " 元");
                    }
                } else {
                    orderService.totalfee = 0;
                    loan_totalfee.setText(orderService.totalfee + " 元");
                }

            }
        });

        // Same toggle-back as in showLoanDetail: the agreement boxes change only through the
        // service checkboxes, and a click just opens the text.
        cb_dbpro.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cb_dbpro.setChecked(!cb_dbpro.isChecked());
                showProWebView("挖车担保协议", "db.html", null, "确定", null);
            }
        });
        cb_dkpro.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cb_dkpro.setChecked(!cb_dkpro.isChecked());
                showProWebView("事关权益 请仔细阅读", "dz.html", null, "确定",
                        null);
            }
        });
        // setChecked does not call the OnClickListeners above, so restoring the saved service here
        // does not recompute any amount. The amounts come from orderService as filled earlier.
        if (1 == currentOrder.finansvr) {
            ch_danbao.setChecked(true);
            ch_fuwu.setChecked(true);
            cb_dbpro.setChecked(true);
            ch_fuwu.setClickable(false);
        } else if (2 == currentOrder.finansvr) {
            ch_dianzi.setChecked(true);
            ch_fuwu.setChecked(true);
            cb_dkpro.setChecked(true);
            ch_fuwu.setClickable(false);
        } else if (3 == currentOrder.finansvr) {
            ch_fuwu.setChecked(true);
        }

        // The positive button is given a null listener here and replaced after show(), so a failed
        // check can keep the dialog open.
        servicedialog = new AlertDialog.Builder(this)
                .setView(serviceview)
                .setPositiveButton("确定", null)
                .setNegativeButton("取消", null).create();
        servicedialog.show();

        Button defBtn = servicedialog.getButton(AlertDialog.BUTTON_POSITIVE);
        defBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ch_dianzi.isChecked()) {

                    // An advance without a chosen ratio is stopped here, before the confirmation
                    // dialog.
                    if (orderService.per == 0) {
                        Utils.showToast("您尚未选择垫资比例", 3000);
                        return;
                    }
                }

                TipManager.showCustomDialog(
                        new CustomDialog.Builder(OrderDetail_Activity.this)
                                .setTitle("提示")
                                .setMessage("已核对订单支付数据并确定提交？")
                                .setNegBtn("再核对一下",
                                        null)
                                .setPosBtn(
                                        "确定无误",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                // A preward of 0 means the tip has not been fetched;
                                                // it is requested and nothing is created, and the
                                                // receiver stores the tip for the next confirm.
                                                if (currentOrder.preward == 0) {
                                                    Utils.showToast(
                                                            "获取小费失败，请重试",
                                                            3000);
                                                    sendgetfeemsg();
                                                } else {
                                                    // The order is created in state 0, with finansvr 1,
                                                    // 2, 3 or 0 taken from the guarantee, advance or
                                                    // basic box in that order of priority.
                                                    currentOrder.state = 0;
                                                    if (ch_danbao.isChecked()) {
                                                        currentOrder.finansvr = 1;
                                                    } else if (ch_dianzi
                                                            .isChecked()) {
                                                        // For an advance the order is created only after the
                                                        // agreement's "我已阅读" button is pressed; dismissing
                                                        // that dialog otherwise creates nothing.
                                                        TipManager
                                                                .closeCustomDialog();
                                                        showProWebView(
                                                                "事关权益 请仔细阅读",
                                                                "dz.html", null,
                                                                "我已阅读",
                                                                new DialogInterface.OnClickListener() {
                                                                    public void onClick(
                                                                            DialogInterface dialog,
                                                                            int which) {
                                                                        currentOrder.finansvr = 2;
                                                                        CommRequest.sendCreateOrder(currentOrder);
                                                                    }
                                                                });
                                                        return;
                                                    } else if (ch_fuwu
                                                            .isChecked()) {
                                                        currentOrder.finansvr = 3;
                                                    } else {
                                                        currentOrder.finansvr = 0;
                                                    }
                                                    // The "createorder" broadcast continues the flow in
                                                    // the receiver: sendservies for a service,
                                                    // goPayActivity otherwise.
                                                    CommRequest.sendCreateOrder(currentOrder);
                                                    TipManager
                                                            .closeCustomDialog();
                                                }
                                            }
                                        }),
                        true);
            }
        });
    }

    /**
     * Shows the agreement dialog first, then requests the file by name; the WebView stays empty
     * until the receiver loads db.html or dz.html from GV.APPPATH. A null or empty negStr omits
     * the negative button.
     */
    private void showProWebView(String title, String fileName, String negStr, String posStr, DialogInterface.OnClickListener posClickListener) {
        String htmlName = fileName;
        LinearLayout aboutView = (LinearLayout) View.inflate(this, R.layout.comm_dia_webview, null);
        TextView tv_title = (TextView) aboutView.findViewById(R.id.tv_title);
        tv_title.setText(title);
        wv = (WebView) aboutView.findViewById(R.id.wv);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(aboutView);
        if (negStr != null && !negStr.equals(""))
            builder.setNegativeButton(negStr, null);
        builder.setPositiveButton(posStr, posClickListener);
        builder.show();

        HandlerEvent.getpicturereq(htmlName);
    }

    /**
     * A header-only request with a body length of 0.
     */
    public void sendgetfeemsg() {
        MSG_H h = new MSG_H();
        h.ev = 5515;
        h.id = GV.MYPHONE;
        h.len = 0;
        ByteBuffer req = ByteBuffer.allocate(h.len + GV.HEADLEN);
        req.clear();
        RS.write_msghead(req, h);
        // WHO is set before the request goes out, so the reply is read as "getpfee_orderdtail".
        GV.WHO = 3;
        new RSdata(req).start();
    }

    /**
     * Body of 13 bytes: the 6-byte destination city code, the 6-byte source city code, then the
     * type byte; service() passes tocityid first and fromcityid second.
     */
    public void sendgetyunfeimsg(String codeD, String codeS, byte type) {
        MSG_H h = new MSG_H();
        h.ev = 5211;
        h.id = GV.MYPHONE;
        h.len = 6 + 6 + 1;
        ByteBuffer req = ByteBuffer.allocate(h.len + GV.HEADLEN);
        req.clear();
        RS.write_msghead(req, h);
        byte[] by = codeD.getBytes();
        int mark = req.position();
        req.put(by, 0, by.length);
        req.position(mark + 6);
        by = codeS.getBytes();
        mark = req.position();
        req.put(by, 0, by.length);
        req.position(mark + 6);
        req.put(type);
        new RSdata(req).start();
    }

    /**
     * Body of 66 bytes: the 16-byte id, the order's current state, the pay type, the amount as an
     * int, a 17-byte serial number, the 23-byte deposit id and the deposit cash as an int; callers
     * set currentOrder.state before calling.
     */
    private void sendupdateorder(byte payType, int money) {
        TipManager.showProgressDialog(this, "提示", "正在提交数据，请稍后...", true, false);
        MSG_H h = new MSG_H();
        h.ev = 5505;
        h.id = GV.MYPHONE;
        h.len = 16 + 1 + 1 + 4 + 17 + 23 + 4;
        ByteBuffer req = ByteBuffer.allocate(h.len + GV.HEADLEN);
        req.clear();
        RS.write_msghead(req, h);
        byte[] by = currentOrder.id.getBytes();
        int mark = req.position();
        req.put(by, 0, by.length);
        req.position(mark + 16);
        req.put(currentOrder.state);
        req.put(payType);
        req.putInt(money);
        by = Utils.getliuShuiHao().getBytes();
        mark = req.position();
        req.put(by, 0, by.length);
        req.position(mark + 17);
        by = currentOrder.dingId.getBytes();
        mark = req.position();
        req.put(by, 0, by.length);
        req.position(mark + 23);
        req.putInt(currentOrder.dingCash);
        new RSdata(req).start();
    }

    /**
     * Fills the draft's remaining fields (payer is the order's pid, empty approval time, zero
     * state and reason) and sends it; the body is 74 bytes: a 16-byte id, a 15-byte user id, eight
     * ints and the ratio byte in the order written, and a 10-byte date.
     */
    public void sendservies() {
        orderService.userid = currentOrder.pid;
        orderService.transferidx = 0;
        orderService.approvetime = "";
        orderService.state = 0;
        orderService.reason = 0;
        MSG_H h = new MSG_H();
        h.ev = 5205;
        h.id = GV.MYPHONE;
        h.len = 16 + 15 + 4 + 4 + 4 + 1 + 4 + 4 + 4 + 4 + 4 + 10;
        ByteBuffer req = ByteBuffer.allocate(h.len + GV.HEADLEN);
        req.clear();
        RS.write_msghead(req, h);
        byte[] by = orderService.id.getBytes();
        int mark = req.position();
        req.put(by, 0, by.length);
        req.position(mark + 16);
        by = orderService.userid.getBytes();
        mark = req.position();
        req.put(by, 0, by.length);
        req.position(mark + 15);
        req.putInt(orderService.total);
        req.putInt(orderService.danbaofei);
        req.putInt(orderService.yufukuan);
        req.put(orderService.per);
        req.putInt(orderService.loan);
        req.putInt(orderService.loanfee);
        req.putInt(orderService.svrfee);
        req.putInt(orderService.transfee);
        req.putInt(orderService.totalfee);
        by = orderService.applytime.getBytes();
        mark = req.position();
        req.put(by, 0, by.length);
        req.position(mark + 10);
        new RSdata(req).start();
    }

    @Override
    public void onBackPressed() {
        finisAnimAct();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops replies for a closed screen, and a dialog still showing is dismissed
        // before the activity goes away so its window is not leaked.
        if (msg_receive != null) {
            unregLB(msg_receive);
            msg_receive = null;
        }
        if (servicedialog != null && servicedialog.isShowing())
            servicedialog.dismiss();
        super.onDestroy();
    }

    /**
     * Handles every reply for this screen; one intent is checked for several extras in turn, so a
     * single broadcast may trigger more than one branch.
     */
    public class MSG_MYORDERDETAIL extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String pfee = intent.getStringExtra("getpfee_orderdtail");
            if (pfee != null && !pfee.equals("")) { // 打赏金
                // A tip of 0 is logged and returns from onReceive, so no other extra in that
                // intent is handled.
                if (GV.PREWARD == 0) {
                    TRACE.S(1, "获取打赏金时出现异常，打赏金没有获取到");
                    return;
                } else {
                    // For utype 0 the tip reply moves the order to ORDER_S.EVA, sends that state,
                    // relabels the button for rating the buyer and shows the amount; confirming it
                    // broadcasts isChangeState and closes the screen.
                    if (AM.user_t.utype == 0) {
                        currentOrder.state = ORDER_S.EVA;
                        isGetGanxie = true;
                        sendupdateorder((byte) 99, 0);
                        updateorder.setText("评价买家");
                        TipManager.showCustomDialog(
                                new CustomDialog.Builder(OrderDetail_Activity.this)
                                        .setTitle("恭喜您")
                                        .setMessage("打赏金获取成功，金额为 " + (int) GV.PREWARD + " 元")
                                        .setPosBgDraw(
                                                R.drawable.dia_sele_onedefbtn)
                                        .setPosBtn("确定",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                        dialog.dismiss();
                                                        Intent intent_order = new Intent();
                                                        intent_order.setAction("alvatec_c_broadcast");
                                                        intent_order.putExtra("isChangeState",
                                                                true);
                                                        sendLB(intent_order);
                                                        finisAnimAct();
                                                    }
                                                }),
                                false);
                        return;
                    }
                    // The buyer's order takes the tip, so confirming the payment again creates it.
                    currentOrder.preward = GV.PREWARD;
                }

            }

            String yunfeiText = intent.getStringExtra("yunfei");
            // The freight reply is applied only once service() has built its dialog, as
            // loan_yunfee2 is null before that.
            if (yunfeiText != null && !yunfeiText.equals("") && loan_yunfee2 != null) {
                orderService.transfee = Integer.parseInt(yunfeiText);
                loan_yunfee2.setText(orderService.transfee + " 元(单程)");
            }

            // Any successful note, price or allowance change ends in the success dialog, which
            // closes the screen.
            boolean noteUpdated = intent.getBooleanExtra("updateOrderNoteResult", false);  // 修改订单
            if (noteUpdated)
                showUpdateOderSuccess("提示", "修改成功");

            String createorder = intent.getStringExtra("createorder");
            // After creation the order is stored under its id if the id is non-empty, then the
            // flow goes to sendservies when a service was chosen, else straight to goPayActivity.
            if (createorder != null && createorder.equals("创建订单成功")) {
                if (!currentOrder.id.equals(""))
                    AM.order_map.put(currentOrder.id, currentOrder);
                // 判断是否使用自主服务，如果是自主服务，直接进入支付程序，如果不是提交金融服务。
                if (currentOrder.finansvr != 0)
                    sendservies();
                else
                    goPayActivity();
            }
            // Once the service is accepted it is stored in AM.service_map under the order id, and
            // the pay summary opens.
            String loanrsp = intent.getStringExtra("loanrsp");
            if (loanrsp != null && loanrsp.equals("支付服务发送成功")) {
                AM.service_map.put(orderService.id, orderService);
                goPayActivity();
            }
            // 99 is the default for a missing extra, so only a real failure code shows a message.
            byte createOrderFail = intent.getByteExtra("createOrderFail", (byte) 99); // 创建订单失败
            if (createOrderFail != 99)
                showCreateOrderFail(createOrderFail);
            // Result 0 means success and shows the dialog unless the tip path already handled the
            // update; other results show nothing.
            byte updateOrderResult = intent.getByteExtra("updateOrderResult", (byte) 99);
            if (updateOrderResult != 99) {
                if (updateOrderResult == 0 && !isGetGanxie)
                    showUpdateOderSuccess("提示", "操作成功");
            }
            // A fetched agreement file loads into the current WebView if one exists; a file named
            // like the head picture is shown in the header.
            String picture = intent.getStringExtra("picture");
            if (picture != null && !picture.equals("")) {
                if (picture.equals("db.html") || picture.equals("dz.html")) {
                    if (wv != null) {
                        wv.loadUrl("file://" + GV.APPPATH + "/" + picture);
                    }
                }
                else if (picture.equals(headImgname))
                    MyApplication.getBitmapUtils().display(headpic, GV.APPPATH + "/" + picture);
            }
            // The chat opens with GV.chatingPager set, rather than with GV.CHATYOUID as in the
            // message button.
            boolean getKefu = intent.getBooleanExtra("getKefu", false);
            if (getKefu) {
                GV.chatingPager = true;
                startAnimAct(Chatmain_Activity.class, false);
            }


        }
    }

}
