/*
 * Runs the system functions screen, where each tile or button either opens another activity or
 * sends a command to the server, and one text line shows total, buyer, seller and online user
 * counts. Between onStart and onStop the fragment registers MyBroadcastReceiver and runs a handler
 * loop that requests the online counts every 30 seconds. Replies arrive as broadcasts, are kept in
 * onLineInfo and drawn by updateOnLineInfo. initListener relies on initView having filled the view
 * fields, otherwise it throws NullPointerException. Commands go out either as empty-body requests
 * with a fixed event code or, for the log switches, as a hand-built five-byte payload.
 */
package cn.com.alvatec.www.alvatec_c.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import cn.com.alvatec.www.alvatec_c.Brand_Activity;
import cn.com.alvatec.www.alvatec_c.Order_Activity;
import cn.com.alvatec.www.alvatec_c.R;
import cn.com.alvatec.www.alvatec_c.RS;
import cn.com.alvatec.www.alvatec_c.RSdata;
import cn.com.alvatec.www.alvatec_c.act.pact.Collect_Activity;
import cn.com.alvatec.www.alvatec_c.act.system.ChartActivity;
import cn.com.alvatec.www.alvatec_c.act.system.MakeAccountActivity;
import cn.com.alvatec.www.alvatec_c.act.system.MassActivity;
import cn.com.alvatec.www.alvatec_c.act.system.MessageForCustomActivity;
import cn.com.alvatec.www.alvatec_c.act.system.Searchuser_Activity;
import cn.com.alvatec.www.alvatec_c.act.system.Searchwallet_Activity;
import cn.com.alvatec.www.alvatec_c.act.system.UpgradeActivity;
import cn.com.alvatec.www.alvatec_c.domain.OnLineInfo;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.myinterface.MSG_H;
import cn.com.alvatec.www.alvatec_c.utils.CommRequest;
import cn.com.alvatec.www.alvatec_c.utils.Utils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 系统功能界面
 */
public class SystemHomeFragment extends BaseFragment implements View.OnClickListener{

    private TextView rl_chart;
    private TextView rl_collect;
    private TextView rl_makeAccount;
    private TextView rl_mass;
    private TextView rl_message;
    private TextView rl_order;
    private TextView rl_search;
    private TextView rl_upgrade;
    private TextView rl_user;
    private TextView rl_wallet;
    /**
     * The four switches get no listener; their states are read only when btn_alert is clicked.
     */
    private Switch sw_error;
    private Switch sw_fatal;
    private Switch sw_info;
    private Switch sw_memory;
    /**
     * btn_restartSever and btn_deleDongJie ask for confirmation first, while btn_alert and
     * btn_updateAdv send at once.
     */
    private Button btn_alert, btn_restartSever, btn_deleDongJie, btn_updateAdv;
    private TextView tv_sumCount; // 总用户数


    @Override
    protected View getMyView() {
        // With a null parent, the root view's layout params from the XML are not applied against a
        // container.
        return View.inflate(mActivity, R.layout.fragment_system_home, null);
    }

    @Override
    protected void initView() {
        super.initView();
        // If an id is missing from the layout, findViewById returns null here and initListener
        // later fails on that field.
        rl_search = (TextView)view.findViewById(R.id.rl_search);
        rl_order =(TextView) view.findViewById(R.id.rl_order);
        rl_wallet =(TextView) view.findViewById(R.id.rl_wallet);
        rl_user = (TextView)view.findViewById(R.id.rl_user);
        rl_collect = (TextView)view.findViewById(R.id.rl_collect);
        tv_sumCount = (TextView)view.findViewById(R.id.tv_sumCount);
        rl_message = (TextView)view.findViewById(R.id.rl_message);
        rl_upgrade = (TextView)view.findViewById(R.id.rl_upgrade);
        rl_mass = (TextView)view.findViewById(R.id.rl_mass);
        rl_chart= (TextView)view.findViewById(R.id.rl_chart);

        rl_makeAccount = (TextView)view.findViewById(R.id.rl_makeAccount);

        sw_fatal = (Switch)view.findViewById(R.id.sw_fatal);
        sw_error = (Switch)view.findViewById(R.id.sw_error);
        sw_info = (Switch)view.findViewById(R.id.sw_info);
        sw_memory = (Switch)view.findViewById(R.id.sw_memory);

        btn_alert = (Button)view.findViewById(R.id.btn_alert);
        btn_restartSever = (Button)view.findViewById(R.id.btn_restartSever);
        btn_deleDongJie = (Button)view.findViewById(R.id.btn_deleDongJie);
        btn_updateAdv = (Button)view.findViewById(R.id.btn_updateAdv);



    }



    @Override
    protected void initListener() {
        super.initListener();

        // Every clickable view shares this fragment as its listener, so onClick must have a case
        // for each id registered here.
        rl_collect.setOnClickListener(this);
        rl_search.setOnClickListener(this);
        rl_order.setOnClickListener(this);
        rl_wallet.setOnClickListener(this);
        rl_user.setOnClickListener(this);
        btn_alert.setOnClickListener(this);
        rl_message.setOnClickListener(this);
        rl_upgrade.setOnClickListener(this);
        rl_mass.setOnClickListener(this);
        btn_restartSever.setOnClickListener(this);
        btn_deleDongJie.setOnClickListener(this);
        rl_chart.setOnClickListener(this);
        rl_makeAccount.setOnClickListener(this);
        btn_updateAdv.setOnClickListener(this);



    }

    /**
     * A new instance is created in each onStart and unregistered in onStop, so at most one is
     * registered while the fragment is started.
     */
    private MyBroadcastReceiver receive;
    /**
     * Handles two independent extras, so one broadcast can both refresh the counts and report an
     * advert update.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Kept only when present, so broadcasts without it leave the last counts.
            OnLineInfo info = (OnLineInfo)intent.getSerializableExtra("onLineInfoObj");
            if(info != null ){
                onLineInfo = info;
                updateOnLineInfo(onLineInfo);
            }
            // 更新广告成功
            boolean updateAdvSuccess = intent.getBooleanExtra("updateAdvSuccess", false);
            // The extra defaults to false, so broadcasts that only carry counts show no toast.
            if(updateAdvSuccess){
                Utils.showToast("更新广告成功", 5000);
            }
        }

    }
    /**
     * Outlives view rebuilds, so initData can redraw the last counts before the next poll answers.
     */
    private OnLineInfo onLineInfo;
    /**
     * 数据初始化
     */
    @Override
    protected void initData() {
        super.initData();
        // Hides both header side buttons on this screen.
        mActivity.setTitle(getString(R.string.tit_system));
        mActivity.setLeft("", View.GONE, null);
        mActivity.setRight("", View.GONE, null);

        // Draws nothing when no counts have arrived yet, because onLineInfo is still null.
        updateOnLineInfo(onLineInfo);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_search:
                // Resets GV.PAYTYPE to the GV.PAYNULL sentinel, so no earlier payment scene stays
                // set when the brand list opens.
                GV.PAYTYPE = GV.PAYNULL;
                startActAnim(Brand_Activity.class);
                break;
            case R.id.rl_order:
                // Opens the order screen with the extra "isSearchMode" set to true.
                startActAnim(Order_Activity.class, "isSearchMode", true);
                break;
            case R.id.rl_user:// 用户查询
                startActAnim(Searchuser_Activity.class);
                break;
            case R.id.rl_collect:// 收藏
                startActAnim(Collect_Activity.class);
                break;
            case R.id.rl_wallet:// 客户钱包查询
                startActAnim(Searchwallet_Activity.class);
                break;
            case R.id.rl_message:// 客服留言界面
                startActAnim(MessageForCustomActivity.class);
                break;
            case R.id.rl_mass:// 群发留言
                startActAnim(MassActivity.class);
                break;
            case R.id.rl_chart://  运营图表
                startActAnim(ChartActivity.class);
                break;
            case R.id.rl_upgrade:// 更新
                startActAnim(UpgradeActivity.class);
                break;
            case R.id.rl_makeAccount://人工出账
                startActAnim(MakeAccountActivity.class);
                break;
            case R.id.btn_alert:
                sendAlertLog();
                // The toast appears as soon as sendAlertLog returns; no server reply is awaited.
                Utils.showToast("修改打印信息发送成功", 3000);
                break;
            case R.id.btn_restartSever://重启服务器
                sendRestartSever();
                break;
            case R.id.btn_deleDongJie:
                sendDeleDongJie();
                break;
            case R.id.btn_updateAdv:
                // No confirmation is shown here; success is reported later by a broadcast carrying
                // "updateAdvSuccess".
                CommRequest.sendNullBody((short) 5592);
                break;
            default:
                break;
        }
    }
    /**
     * 重启服务器
     */
    private void sendRestartSever() {
        // The request is sent only from the listener passed here; the other listener is null, so
        // that choice sends nothing.
        mActivity.showTwoButtomDialog("慎重", "确定要重启服务器吗？", true, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed before the request and toast, so it closes even if
                // sending takes time.
                dialog.dismiss();
                CommRequest.sendNullBody((short) 5532);
                Utils.showToast("重启服务器发送成功", 3000);
            }
        }, null);
    }
    /**
     * 通用功能
     */
    private void sendDeleDongJie() {
        mActivity.showTwoButtomDialog("慎重", "确定使用通用功能吗？", true, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                CommRequest.sendNullBody((short) 5552);
                Utils.showToast("通用功能发送成功", 3000);
            }
        }, null);

    }


    /**
     *  更新在线信息
     */
    private void updateOnLineInfo(OnLineInfo onLineInfo) {
        // Both checks are needed: counts may not have arrived yet, and a broadcast could come
        // before initView has set the text view.
        if(onLineInfo != null && tv_sumCount != null){
            // For example, sumCount 120, pUser 80, sUser 40 and onLineCount 15 give "总用户数:120
            // 其中买家:80    卖家:40                在线:15".
            tv_sumCount.setText("总用户数:"+onLineInfo.sumCount+"    其中买家:"+onLineInfo.pUser+"    卖家:"+onLineInfo.sUser+"                在线:"+onLineInfo.onLineCount);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        receive = new MyBroadcastReceiver();
        mActivity.regLB(receive);

        if(handler != null){
            // Clearing pending messages first stops a restart from running a second 30-second
            // chain; the immediate message then requests counts without waiting.
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * 发送告警日志设置
     */
    private void sendAlertLog(){
        // Each flag byte is 1 if its switch is on and 0 if not.
        byte isChecked_fatal = 0;
        byte isChecked_error = 0;
        byte isChecked_info = 0;
        byte isChecked_memory = 0;
        // No switch sets this one, so the fifth payload byte is always 0.
        byte isChecked_other = 0;
        if(sw_fatal.isChecked()){
            isChecked_fatal = 1;
        }
        if(sw_error.isChecked()){
            isChecked_error = 1;
        }
        if(sw_info.isChecked()){
            isChecked_info = 1;
        }
        if(sw_memory.isChecked()){
            isChecked_memory = 1;
        }
        MSG_H msghead = new MSG_H();
        msghead.ev = 5531;
        msghead.id = GV.MYPHONE;
        // len counts only the five flag bytes that follow the header.
        msghead.len = 5;


        // Capacity is 5 + GV.HEADLEN (17) = 22 bytes: the header, then the flags.
        ByteBuffer buf = ByteBuffer
                .allocate(msghead.len + GV.HEADLEN);
        ((Buffer) buf).clear();
        RS.write_msghead(buf, msghead);
        // The put order is the payload layout. For example, with fatal and info on, the bytes are
        // 1, 0, 1, 0, 0.
        buf.put(isChecked_fatal);
        buf.put(isChecked_error);
        buf.put(isChecked_info);
        buf.put(isChecked_memory);
        buf.put(isChecked_other);

        RSdata rs=new RSdata(buf);
        rs.start();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment, so
     * handleMessage runs on that thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CommRequest.sendGetOnlineCount();
            // Each message sends one request and schedules the next one 30000 ms later, so the
            // loop keeps running until its messages are removed.
            handler.sendEmptyMessageDelayed(0, 30000);//30s 执行一次
        }
    };

    @Override
    public void onStop() {
        // Unregistering and clearing messages here stops both broadcast handling and polling while
        // the fragment is not started.
        mActivity.unregLB(receive);
        if(handler != null){
            handler.removeCallbacksAndMessages(null);
        }
        super.onStop();
    }

}
