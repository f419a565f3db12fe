/*
 * Shows a pull-to-refresh list of TeYue entries, each joined to a user from AM.user_map and an
 * avatar file under GV.APPPATH. Loading is asynchronous. preGetData empties AM.teYueSet and
 * teYueList, starts the spinner and a 5-second timeout message, and calls
 * CommRequest.sendGetTeYue. A local broadcast carrying the "teYueList" extra then makes
 * MyBroadcastReceiver end the refresh state and copy AM.teYueSet into teYueList through
 * fillTeYueData. The same receiver redraws rows whose avatar tag matches a "picture" extra, and
 * UpdateUIHandler ends the refresh on whichever comes first: that broadcast or the timeout.
 */
package cn.com.alvatec.www.alvatec_c.act.sact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.alvatec.www.alvatec_c.HandlerEvent;
import cn.com.alvatec.www.alvatec_c.MyApplication;
import cn.com.alvatec.www.alvatec_c.R;
import cn.com.alvatec.www.alvatec_c.act.BaseActivity;
import cn.com.alvatec.www.alvatec_c.act.pact.Gethiscar_Activity;
import cn.com.alvatec.www.alvatec_c.domain.TeYue;
import cn.com.alvatec.www.alvatec_c.global.AM;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.global.TRACE;
import cn.com.alvatec.www.alvatec_c.myinterface.USER_T;
import cn.com.alvatec.www.alvatec_c.utils.CarUtils;
import cn.com.alvatec.www.alvatec_c.utils.CityUtils;
import cn.com.alvatec.www.alvatec_c.utils.CommRequest;
import cn.com.alvatec.www.alvatec_c.utils.UserUtils;
import cn.com.alvatec.www.alvatec_c.utils.Utils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class TeYueActivity extends BaseActivity implements View.OnClickListener{
    private TextView tv_title,tv_left,tv_right,tv_noTeyue;
    private ListView lv;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Created in initData before preGetData can run, and nulled in onDestroy only after the
     * receiver that uses it is unregistered.
     */
    private UpdateUIHandler uiHandler;
    /**
     * True until a scroll state change, and set again when fillTeYueData fills in new data. While
     * it is true, getView requests missing avatars itself; otherwise only the idle-scroll scan
     * below requests them.
     */
    private boolean isInitImg = true;
    private TeYueAdapter adapter;
    /**
     * Replaced rather than mutated on each load, and every replacement is followed by
     * notifyDataSetChanged because the adapter reads this field directly. The order comes from
     * iterating a HashSet, so it is not tied to insertion order.
     */
    private List<TeYue> teYueList = new ArrayList<>();
    private MyBroadcastReceiver receive;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_te_yue);
        receive = new MyBroadcastReceiver();
        // Done before initData because initData may call preGetData, and the receiver must be in
        // place to handle that request's reply broadcast.
        regLB(receive);
        // initView must run first: initListener and initData dereference the views it looks up,
        // and preGetData relies on the adapter and uiHandler that initData creates.
        initView();
        initListener();
        initData();

    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.TITLE);
        tv_left = (TextView) findViewById(R.id.T_L);
        tv_right = (TextView) findViewById(R.id.T_R);
        tv_noTeyue = (TextView) findViewById(R.id.tv_noData);
        refreshLayout = (SwipeRefreshLayout)findViewById(R.id.refreshLayout);
        lv = (ListView)findViewById(R.id.lv);
    }

    private void initListener() {
        tv_left.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        //刷新
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                preGetData();
            }
        });
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll state change clears the flag until new data is filled in, so binding
                // rows during a fling never sends picture requests.
                isInitImg = false;
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        //停止滚动后，为可见item中缺少的头像发抓图指令
                        int count = view.getChildCount();
                        for (int i = 0; i < count; i++) {
                            // A child without R.id.iv_head gives null and is skipped rather than
                            // cast.
                            ImageView iv = (ImageView) view.getChildAt(i).findViewById(R.id.iv_head);
                            if (iv == null) {
                                continue;
                            }
                            // The tag is the avatar file name that getView sets, so this scan
                            // checks the same file that the row would display.
                            String imgname = (String) iv.getTag();
                            File f = new File(GV.APPPATH + "/" + imgname);
                            if (!f.exists()) {
                                HandlerEvent.getpicturereq(imgname);//发捕获指令或抓取图片指令
                            }
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        //点击item
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only users whose utype is 1 can open Gethiscar_Activity; everyone else gets a
                // 3000 ms toast. The position indexes teYueList directly, since the adapter's
                // getItem returns null.
                if (AM.user_t.utype==1){
                    TeYue teYue = teYueList.get(position);
                    // Keys and values pair by index, so the target receives teYueEnter=yes and
                    // hisId set to the entry's userId.
                    String[] keys = new String[]{"teYueEnter","hisId"};
                    String[] values = new String[]{"yes",teYue.userId};
                    startAnimAct(Gethiscar_Activity.class,false,keys,values);
                }else {
                    Utils.showToast("非买家不可下定",3000);
                }
            }
        });
    }

    private void initData() {
        uiHandler = new UpdateUIHandler(this);
        tv_right.setText("刷新");
        tv_title.setText("特约展厅");
        tv_noTeyue.setText("暂无数据");
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        refreshLayout.setDistanceToTriggerSync(150);// 手指滑动距离
        refreshLayout.setProgressBackgroundColor(R.color.colorWhite);// 设置背景色
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);//设置刷新大小
        adapter = new TeYueAdapter();
        lv.setAdapter(adapter);
        // A non-empty AM.teYueSet is reused without a network request and without the spinner; an
        // empty or null set triggers a fresh load.
        if (AM.teYueSet!=null&&AM.teYueSet.size()>0){
            teYueList = new ArrayList<>();
            for (TeYue teYue : AM.teYueSet) {
                teYueList.add(teYue);
            }
            adapter.notifyDataSetChanged();
            tv_noTeyue.setVisibility(View.GONE);
        }else {
            preGetData();
        }
    }
    private void preGetData(){
        // Clearing the shared set also drops the cache that a later initData would reuse, so a
        // refresh that times out leaves the next screen open with nothing cached.
        AM.teYueSet = new HashSet<>();
        teYueList = new ArrayList<>();
        adapter.notifyDataSetChanged();
        // Stays unclickable until UpdateUIHandler runs, so a second request cannot be sent while
        // one is still waiting.
        tv_right.setClickable(false);
        tv_noTeyue.setVisibility(View.GONE);
        // Posted to the view's queue so the spinner is turned on after the layout pass, including
        // when this runs from onCreate.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        // Drops any timeout left from an earlier refresh, so the 5000 ms window restarts with each
        // request instead of an old timer ending the new one early.
        uiHandler.removeCallbacksAndMessages(null);
        uiHandler.sendEmptyMessageDelayed(0,5000);
        CommRequest.sendGetTeYue();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.T_L://返回
                finisAnimAct();
                break;
            case R.id.T_R://刷新
                preGetData();
                break;
        }
    }

    private void fillTeYueData() {
        // Re-enabled so the first binding of the new rows requests missing avatars, because no
        // idle-scroll scan has run for them yet.
        isInitImg = true;
        teYueList = new ArrayList<>();
        for (TeYue teYue : AM.teYueSet) {
            teYueList.add(teYue);
        }
        adapter.notifyDataSetChanged();
        lv.setLayoutAnimation(getListViewAnim());
        // An empty set gives an empty list and shows the "暂无数据" text; a non-empty one hides it.
        if (teYueList==null||teYueList.size()==0){
            tv_noTeyue.setVisibility(View.VISIBLE);
        }else {
            tv_noTeyue.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before uiHandler is nulled means a late broadcast cannot reach
        // sendEmptyMessage on null.
        unregLB(receive);
        if (uiHandler!=null){
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finisAnimAct();
    }

    private class TeYueAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // Rows are counted from teYueList as it stands, which preGetData empties immediately
            // so old rows vanish while the reply is awaited.
            return teYueList==null ? 0 :teYueList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates and caches child views only for new rows; recycled rows reuse the
            // ViewHolder stored in the tag.
            if (convertView==null){
                viewHolder = new ViewHolder();
                convertView = View.inflate(TeYueActivity.this,R.layout.teyue_lv_item,null);
                viewHolder.tv_userName = (TextView) convertView.findViewById(R.id.tv_userName);
                viewHolder.tv_area = (TextView) convertView.findViewById(R.id.tv_area);
                viewHolder.tv_shopName = (TextView) convertView.findViewById(R.id.tv_shopName);
                viewHolder.tv_des = (TextView) convertView.findViewById(R.id.tv_des);
                viewHolder.tv_brands = (TextView) convertView.findViewById(R.id.tv_brands);
                viewHolder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            TeYue teYue = teYueList.get(position);
            // A user missing from AM.user_map leaves the name, shop and area blank (shop keeps its
            // label), and the miss is traced.
            USER_T user_t = AM.user_map.get(teYue.userId);
            if (user_t!=null){
                viewHolder.tv_userName.setText(user_t.name);
                viewHolder.tv_shopName.setText("商户名："+user_t.shopname);
                viewHolder.tv_area.setText(CityUtils.getCityAreaNameForCityId(user_t.cityid,""));
            }else {
                viewHolder.tv_userName.setText("");
                viewHolder.tv_shopName.setText("商户名：");
                viewHolder.tv_area.setText("");
                TRACE.S(1,"特约列表找不到用户:"+teYue.userId);
            }
            //主营品牌
            String brandsName = "主营品牌：";
            // Each brand id is mapped to a name and followed by four spaces; two brands named X
            // and Y give "主营品牌：X    Y    ".
            for (int i=0;i<teYue.brandList.size();i++){
                String brandId = teYue.brandList.get(i);
                String carBrandName = CarUtils.getCarBrandName(brandId);
                brandsName = brandsName + carBrandName + "    ";
            }
            viewHolder.tv_brands.setText(brandsName);
            viewHolder.tv_des.setText(teYue.des);
            //设置头像
            String picName = UserUtils.getUserHeadPicName(user_t);
            File file = new File(GV.APPPATH + "/" + picName);
            // The tag is set on every bind, so a recycled ImageView carries the current row's file
            // name for the idle scan and for displayInRows.
            viewHolder.iv_head.setTag(picName);
            if (file.exists()) {
                MyApplication.getBitmapUtils().display(viewHolder.iv_head, GV.APPPATH + "/" + picName);
            } else {
                // The placeholder overwrites any image left from the row this view showed before
                // it was recycled.
                viewHolder.iv_head.setImageResource(R.mipmap.icon_pic_load);
                //初次进界面（尚未滚动）时直接发抓图指令
                if(isInitImg){
                    HandlerEvent.getpicturereq(picName);//发捕获指令或抓取图片指令
                }
            }
            return convertView;
        }
    }

    private static class ViewHolder{
        TextView tv_userName,tv_area,tv_shopName,tv_des,tv_brands;
        ImageView iv_head;
    }

    private class MyBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String picName = intent.getStringExtra("picture");
            // Redraws only rows whose iv_head tag matches the received file name, and only once
            // the adapter exists.
            if (picName!=null&&!picName.equals("")&&adapter!=null){
                Utils.displayInRows(lv, R.id.iv_head, picName);
            }
            boolean teYueList = intent.getBooleanExtra("teYueList", false);
            if (teYueList){
                // Sent before filling, so handleMessage clears the pending 5-second timeout and
                // restores the refresh button.
                uiHandler.sendEmptyMessage(0);
                fillTeYueData();
            }
        }
    }
    /**
     * Static and holding the activity only weakly, so a pending delayed message does not keep a
     * destroyed activity in memory; a collected activity makes the message a no-op.
     */
    private static class UpdateUIHandler extends Handler {
        private WeakReference<TeYueActivity> mActivity;
        UpdateUIHandler(TeYueActivity activity){
            mActivity = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            TeYueActivity activity = mActivity.get();
            if (activity!=null){
                // Removes whatever is still queued, such as the timeout when the reply arrived
                // first, so the second trigger does nothing.
                removeCallbacksAndMessages(null);
                activity.tv_right.setClickable(true);
                activity.refreshLayout.setRefreshing(false);
            }
        }
    }

}
