/*
 * Builds the personal-center screen. The header shows the current user's name, origin,
 * registration time, head picture and background, and below it sits a grid of menu entries chosen
 * by AM.user_t.utype. A grid tap is dispatched by the tapped entry's label: it either starts
 * another activity or sends a request whose answer arrives later as a local broadcast.
 * MyBroadcastReceiver is registered on the host MainActivity from onCreateView until onDestroyView
 * and handles those answers. The flags isMyClick and isClickTongBu tie each tap to the broadcast
 * that completes it.
 */
package cn.com.alvatec.www.alvatec_c.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.alvatec.www.alvatec_c.Chatmain_Activity;
import cn.com.alvatec.www.alvatec_c.Chnpass_Activity2;
import cn.com.alvatec.www.alvatec_c.Consumer_activity;
import cn.com.alvatec.www.alvatec_c.HandlerEvent;
import cn.com.alvatec.www.alvatec_c.Login_Activity2;
import cn.com.alvatec.www.alvatec_c.MainActivity;
import cn.com.alvatec.www.alvatec_c.MyApplication;
import cn.com.alvatec.www.alvatec_c.Pay_Activity;
import cn.com.alvatec.www.alvatec_c.Person_Activity;
import cn.com.alvatec.www.alvatec_c.R;
import cn.com.alvatec.www.alvatec_c.RS;
import cn.com.alvatec.www.alvatec_c.RSdata;
import cn.com.alvatec.www.alvatec_c.Recommend_Activity;
import cn.com.alvatec.www.alvatec_c.act.pact.Collect_Activity;
import cn.com.alvatec.www.alvatec_c.act.pact.Yue_Activity;
import cn.com.alvatec.www.alvatec_c.act.system.CashOutApplyActivity;
import cn.com.alvatec.www.alvatec_c.adapter.CenterGridViewAdapter;
import cn.com.alvatec.www.alvatec_c.global.AM;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.global.INIT;
import cn.com.alvatec.www.alvatec_c.myinterface.MSG_H;
import cn.com.alvatec.www.alvatec_c.utils.CommRequest;
import cn.com.alvatec.www.alvatec_c.utils.UserUtils;
import cn.com.alvatec.www.alvatec_c.utils.Utils;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 这是个人中心的碎片
 *
 */
public class CenterFragment2 extends Fragment {
    /**
     * Cast from getActivity() in onCreateView, so a host of any other type throws
     * ClassCastException there; listeners and setup use it without further null checks.
     */
    private MainActivity activity;
    private View view;
    private ImageView iv_headpic,iv_centenbg;
    private GridView gv;
    private TextView tv_name,tv_addr,tv_regtime;
    private MyBroadcastReceiver receiver;
    /**
     * WebView inside the account dialog; it stays null until showCaiwuDialog runs, and the
     * receiver loads acc.html into it only when it is non-null.
     */
    private WebView wv;
    private AlertDialog walletDialog;           //我的钱包dialog
    /**
     * Set by a wallet tap and cleared by showMyWalletInfo, so a wallet broadcast not started from
     * this grid shows no dialog.
     */
    private boolean isMyClick;          //点击了我的钱包
    /**
     * Blocks repeat sync requests: set when the request is sent, and cleared only when the
     * receiver gets the completion message.
     */
    private boolean isClickTongBu= false;          //是否点击了同步数据

    //用户中心数据
    private List<Integer> iconList;
    private List<String> desList;
    private CenterGridViewAdapter centerGridViewAdapter;

    //utype为1的用户
    private final Integer[] pIcons ={R.mipmap.ic_cen_wallet, R.mipmap.ic_cen_xiaofei, R.mipmap.ic_cen_password, R.mipmap.ic_cen_kf, R.mipmap.ic_cen_addmoney, R.mipmap.ic_cen_choujiang, R.mipmap.ic_cen_share, R.mipmap.ic_cen_caiwuhao,R.mipmap.ic_cen_tongbu,R.mipmap.ic_cen_collect, R.mipmap.ic_cen_logout};
    private final String[] pDes={"我的钱包", "我的消费", "修改密码", "联系客服", "钱包充值", "我的订阅", "合作共享", "财务账号","同步数据","我的收藏","安全退出"};

    //utype为0的用户
    private final Integer[] sIcons={R.mipmap.ic_cen_wallet, R.mipmap.ic_cen_xiaofei, R.mipmap.ic_cen_password, R.mipmap.ic_cen_kf, R.mipmap.ic_cen_addmoney,  R.mipmap.ic_cen_share,R.mipmap.ic_cen_tongbu, R.mipmap.ic_cen_caiwuhao,R.mipmap.ic_cen_logout};
    private final String[] sDes={"我的钱包", "我的消费", "修改密码", "联系客服", "钱包充值",  "合作共享","同步数据","财务账号","安全退出"};

    //utype为2、3、4的用户
    private final Integer[] otherIcons={R.mipmap.ic_cen_password,R.mipmap.ic_cen_share,R.mipmap.ic_cen_caiwuhao,R.mipmap.ic_cen_tongbu,R.mipmap.ic_cen_logout};
    private final String[] otherDes={"修改密码","合作共享","财务账号","同步数据","安全退出"};


    /**
     * The receiver is registered before initData, which may request missing images whose arrival
     * is announced by broadcast. initView must run before initListener and initData because both
     * use the views it looks up.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity=(MainActivity)getActivity();
        receiver=new MyBroadcastReceiver();

        if(activity!=null){
            activity.regLB(receiver);
        }

        view= View.inflate(getActivity(), R.layout.fragment_center2,null);


        initView();
        initListener();
        initData();

        return view;
    }

    private void initView() {
        tv_name= (TextView) view.findViewById(R.id.center_name);
        tv_addr= (TextView) view.findViewById(R.id.center_addr);
        tv_regtime= (TextView) view.findViewById(R.id.center_regtime);
        iv_headpic= (ImageView) view.findViewById(R.id.center_head);
        iv_centenbg=(ImageView)view.findViewById(R.id.iv_centerbg);
        gv=(GridView)view.findViewById(R.id.gv);
    }

    /**
     * The head picture and the title bar's right button both open Person_Activity; grid taps pass
     * the tapped position on to gvOnClick.
     */
    private void initListener() {
        iv_headpic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startAnimAct(Person_Activity.class,false);
            }
        });

        activity.setRight(getString(R.string.rig_myInfo),0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startAnimAct(Person_Activity.class,false);
            }
        });

        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                gvOnClick(position);
            }
        });
    }

    /**
     * If utype is none of 0 to 4, both lists stay the empty ArrayLists created below and the grid
     * shows no entries. Arrays.asList gives fixed-size views over the arrays, so these lists
     * cannot be added to.
     */
    private void initData() {
        initMyInfo();

        activity.setTitle(getString(R.string.tit_person));
        activity.setLeft("",8,null);
        activity.setTitleLayoutVisible(View.VISIBLE);

        iconList = new ArrayList<>();
        desList=new ArrayList<>();

        if(1== AM.user_t.utype){
            iconList= Arrays.asList(pIcons);
            desList=Arrays.asList(pDes);
        }else if(AM.user_t.utype==0){
            iconList= Arrays.asList(sIcons);
            desList=Arrays.asList(sDes);
        }else if(3==AM.user_t.utype||2==AM.user_t.utype||4==AM.user_t.utype){
            iconList=Arrays.asList(otherIcons);
            desList=Arrays.asList(otherDes);
        }

        centerGridViewAdapter=new CenterGridViewAdapter(activity,iconList,desList);
        gv.setAdapter(centerGridViewAdapter);
    }

    //初始化个人信息
    private void initMyInfo() {
        tv_name.setText(AM.user_t.name);
        tv_addr.setText("来自："+AM.user_t.addr);
        tv_regtime.setText("注册时间："+ AM.user_t.regtime);

        String userImgName = UserUtils.getUserHeadPicName(AM.user_t);
        String bgImgName="cbg.jpg";

        loadImgToView(userImgName, iv_headpic);
        loadImgToView(bgImgName,iv_centenbg);
    }

    /**
     * The position indexes desList in the adapter's order. For example, position 6 is 同步数据 for
     * utype 0 but 合作共享 for utype 1.
     */
    private void gvOnClick(int position) {
        if (desList != null) {
            String des = desList.get(position);
            if (des != null) {
                switch (des) {
                    case "我的钱包":
                        // Only sends the request; the dialog appears when the mywallet broadcast
                        // arrives and finds this flag set.
                        isMyClick=true;
                        CommRequest.sendGetMyWallet();
                        break;
                    case "我的消费":
                        activity.startAnimAct(Consumer_activity.class, false);
                        break;
                    case "修改密码":
                        activity.startAnimAct(Chnpass_Activity2.class, false, "isCenterEnter", true);
                        break;
                    case "联系客服":
                        // The chat screen is opened later by the receiver, when getKefu arrives as
                        // true.
                        CommRequest.sendGetKeFu();
                        break;
                    case "钱包充值":
                        //跳转到充值页面
                        GV.PAYTYPE = GV.PAYADDMONEY;
                        GV.PAYTITLE = "钱包充值";
                        GV.PAYCOUNT = 500;
                        activity.startAnimAct(Pay_Activity.class, false);
                        break;
                    case "合作共享":
                        activity.startAnimAct(Recommend_Activity.class, false);
                        break;
                    case "我的订阅":
                        activity.startAnimAct(Yue_Activity.class, false);
                        break;
                    case "我的收藏":
                        activity.startAnimAct(Collect_Activity.class, false);
                        break;
                    case "同步数据":
                        // Ignored while a sync is pending. If the finishUpdateData broadcast never
                        // arrives, later taps do nothing until the fragment is recreated.
                        if(!isClickTongBu){
                            isClickTongBu=true;
                            sendNeedData();
                        }
                        break;
                    case "财务账号":
                        showCaiwuDialog();
                        break;
                    case "安全退出":
                        safeLogout();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    //显示财务账号对话框
    private void showCaiwuDialog() {
        // Requests acc.html on every open and shows the dialog at once. The WebView stays blank
        // until the picture broadcast for acc.html loads the file, which is why wv is kept in a
        // field.
        String htmlName="acc.html";
        HandlerEvent.getpicturereq(htmlName);
        LinearLayout aboutView=(LinearLayout)View.inflate(activity,R.layout.comm_dia_webview,null);
        TextView tv_title=(TextView)aboutView.findViewById(R.id.tv_title);
        tv_title.setText("平台账号");

        wv=(WebView)aboutView.findViewById(R.id.wv);
        new AlertDialog.Builder(activity)
                .setView(aboutView)
                .setPositiveButton("确定",null)
                .show();
    }

    //加载图片到控件，本地不存在时请求下载
    private void loadImgToView(String imageName,ImageView loadView){
        // Displays the cached file when it exists. Otherwise it only requests the file, and the
        // receiver displays it once the picture broadcast names it; only the head picture and
        // cbg.jpg are matched there.
        String filename = GV.APPPATH + "/" + imageName;
        File file = new File(filename);
        if (!file.exists()) {
            HandlerEvent.getpicturereq(imageName);
        } else {
            MyApplication.getBitmapUtils().display(loadView, GV.APPPATH + "/" + imageName);
        }
    }

    /**
     * Sends a header-only message with event code 5003 and the user's phone id, opens the login
     * screen, then resets local data through INIT.InitMyData.
     */
    private void safeLogout() {
        MSG_H msgHead = new MSG_H();
        msgHead.ev = 5003;
        msgHead.id = GV.MYPHONE;
        msgHead.len = 0;

        // The body length is zero, so the buffer holds only the GV.HEADLEN-byte header. clear()
        // puts the position at 0 before the header is written. The Buffer cast binds the call to
        // Buffer.clear rather than the ByteBuffer override added in newer Java versions.
        ByteBuffer req = ByteBuffer.allocate(msgHead.len + GV.HEADLEN);
        ((Buffer) req).clear();
        RS.write_msghead(req, msgHead);
        new RSdata(req).start();

        activity.startAnimAct(Login_Activity2.class,true,"autoWrite","autoWrite");
        INIT.InitMyData();
    }

    /**
     * Same header-only layout as safeLogout but with event code 5548; completion comes back as the
     * finishUpdateData broadcast.
     */
    private void sendNeedData(){
        MSG_H msgHead=new MSG_H();
        msgHead.ev=5548;
        msgHead.id= GV.MYPHONE;
        msgHead.len=0;

        ByteBuffer req=ByteBuffer.allocate(msgHead.len+GV.HEADLEN);
        ((Buffer) req).clear();
        RS.write_msghead(req,msgHead);
        new RSdata(req).start();
    }

    //显示我的钱包信息
    private void showMyWalletInfo() {
        // Runs only for a wallet tap from this grid. A new dialog is built only when none is
        // showing, so repeated broadcasts do not stack dialogs.
        if(isMyClick){
            isMyClick=false;

            if(walletDialog==null||!walletDialog.isShowing()){
                LinearLayout mywalletview=(LinearLayout)View.inflate(activity,R.layout.center_wallet,null);
                TextView mysum=(TextView)mywalletview.findViewById(R.id.mwallet_sum);
                mysum.setText(AM.mywallet.sum+" 元");
                TextView myvalid=(TextView)mywalletview.findViewById(R.id.mwallet_validm);
                myvalid.setText(AM.mywallet.validm+" 元");
                TextView myselfm=(TextView)mywalletview.findViewById(R.id.mwallet_selfm);
                myselfm.setText(AM.mywallet.selfm+" 元");
                TextView myrisk=(TextView)mywalletview.findViewById(R.id.mwallet_risk);
                myrisk.setText(AM.mywallet.riskp+" 元");
                TextView mwallet_ding=(TextView)mywalletview.findViewById(R.id.mwallet_ding);
                // The held amount is sum minus validm; for example, sum 800 and validm 650 display
                // 150 元.
                mwallet_ding.setText((AM.mywallet.sum-AM.mywallet.validm)+" 元");


                AlertDialog.Builder walletBuilder=new AlertDialog.Builder(activity);
                walletBuilder.setView(mywalletview);
                walletBuilder.setPositiveButton("确定",null);
                // The negative button opens the cash-out application screen instead of only
                // closing the dialog.
                walletBuilder.setNegativeButton("提现申请", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startAnimAct(CashOutApplyActivity.class,false);
                    }
                });

                walletDialog=walletBuilder.create();
                walletDialog.show();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView, so a recreated view does not leave a second
        // receiver attached.
        if(activity!=null){
            activity.unregLB(receiver);
        }

        super.onDestroyView();
    }

    //自定义的内部类
    class MyBroadcastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // One broadcast may carry several extras; each is checked on its own, in this order.
            String walletInfo = intent.getStringExtra("mywallet");
            if(walletInfo!=null){
                showMyWalletInfo();
            }

            String picture=intent.getStringExtra("picture");
            // A non-empty name is compared with the three files this fragment requests; any other
            // name is ignored.
            if(picture!=null&&!picture.equals("")){
                if(picture.equals(UserUtils.getUserHeadPicName(AM.user_t))){
                    //加载头像到我的头像上
                    MyApplication.getBitmapUtils().display(iv_headpic, GV.APPPATH+"/"+picture);
                }
                if(picture.equals("cbg.jpg")){
                    //加载背景图
                    MyApplication.getBitmapUtils().display(iv_centenbg, GV.APPPATH+"/"+picture);
                }
                if(picture.equals("acc.html")&&wv!=null){
                    wv.loadUrl("file://"+GV.APPPATH+"/"+picture);
                }
            }

            boolean getKefu=intent.getBooleanExtra("getKefu",false);
            if(getKefu){
                // Sets the global chat flag before the chat screen starts.
                GV.chatingPager=true;
                activity.startAnimAct(Chatmain_Activity.class,false);
            }

            boolean myInfoChange=intent.getBooleanExtra("myInfoChange",false);
            if(myInfoChange){
                initMyInfo();
            }

            String needInfoFinish=intent.getStringExtra("finishUpdateData");
            // Completion is recognised only by the exact text 同步数据完毕; any other value leaves the
            // sync flag set.
            if(needInfoFinish!=null&&needInfoFinish.equals("同步数据完毕")){
                Utils.showToast("数据同步成功",3000);
                isClickTongBu=false;
            }
        }
    }

}
