/*
 * Shows the shared stock-car pool as a pull-to-refresh list with one row per supplier phone
 * number. A refresh clears the shared lists in AM, sends a request through CommRequest and starts
 * a five-second timeout. A local broadcast with allResPool set then triggers fillData, which
 * groups AM.allResPool by phone into AM.userResPool for the adapter. Row pictures are read from
 * files under GV.APPPATH, and missing ones are requested through HandlerEvent. A later broadcast
 * naming a picture redraws the matching rows, and UpdateUIHandler stops the spinner when either
 * the data or the timeout arrives first.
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
import cn.com.alvatec.www.alvatec_c.domain.ResPool;
import cn.com.alvatec.www.alvatec_c.global.AM;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.utils.CarUtils;
import cn.com.alvatec.www.alvatec_c.utils.CityUtils;
import cn.com.alvatec.www.alvatec_c.utils.CommRequest;
import cn.com.alvatec.www.alvatec_c.utils.Utils;
import cn.com.alvatec.www.alvatec_c.utils.ViewStyleUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class ResPoolListActivity extends BaseActivity {

    private TextView tv_title, tv_left, tv_right, tv_noData;

    private ListView lv;

    // 广播相关
    private MyBroadcastReceiver receiver;

    private UpdateUIHandler uiHandler;

    private ResPoolAdapter adapter;

    private SwipeRefreshLayout refreshLayout;

    /**
     * Rows request missing pictures until a scroll-state change, and again once fillData fills in
     * new data. Otherwise pictures are requested only when scrolling stops, for the visible rows.
     */
    private boolean isInitImg = true;       // 是否需要初始化图片

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_res_pool_list);

        // Registered before initData may send the first request, so the reply broadcast already
        // has a listener.
        receiver = new MyBroadcastReceiver();
        regLB(receiver);

        initView();
        initListener();
        initData();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.TITLE);
        tv_left = (TextView) findViewById(R.id.T_L);
        tv_right = (TextView) findViewById(R.id.T_R);
        lv = (ListView) findViewById(R.id.lv);
        tv_noData = (TextView) findViewById(R.id.tv_noData);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
    }

    private void initListener() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                preGetData();
            }
        });

        tv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finisAnimAct();
            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the row index is passed on; the row's data stays in the static
                // AM.userResPool.
                startAnimAct(ResPoolDetailActivity.class, false, "position", position);
            }
        });

        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Any scroll-state change turns off the per-row requests in getView, so fast
                // scrolling shows placeholders instead of sending a request for every row that
                // passes by.
                isInitImg = false;

                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:            // 空闲状态
                        // 加载图片
                        int count = view.getChildCount();
                        for (int i = 0; i < count; i++) {
                            ImageView imageView = (ImageView) view.getChildAt(i).findViewById(R.id.iv_head);
                            if (null != imageView) {
                                String imageName = (String) imageView.getTag();
                                File f = new File(GV.APPPATH + "/" + imageName);
                                if (!f.exists()) {
                                    HandlerEvent.getpicturereq(imageName);
                                }
                            }
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    private void initData() {
        uiHandler = new UpdateUIHandler(this);

        tv_noData.setText("暂无库存");
        tv_title.setText("库存车源列表");
        tv_left.setText("返回");
        tv_right.setVisibility(View.GONE);

        ViewStyleUtils.setSwipeRefreshLayoutStyle(refreshLayout);

        adapter = new ResPoolAdapter();
        lv.setAdapter(adapter);

        // AM.userResPool is static and outlives this screen, so a return visit reuses the grouped
        // rows and only a missing or empty list triggers a fetch.
        if (AM.userResPool == null || AM.userResPool.size() == 0) {
            preGetData();
        }
    }

    private void preGetData() {
        // The spinner is started through the view's message queue rather than directly; the
        // five-second message below stops it if no data broadcast arrives in time.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        tv_noData.setVisibility(View.GONE);
        uiHandler.sendEmptyMessageDelayed(0, 5 * 1000);

        // Both shared lists are emptied and the adapter notified, so old rows vanish while the
        // request is pending.
        if (AM.allResPool != null) {
            AM.allResPool.clear();
        }
        if (AM.userResPool != null) {
            AM.userResPool.clear();
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        CommRequest.sendGetResPool();
    }

    private void fillData() {
        // Set back to true so rows drawn for the new data request their own missing pictures,
        // until the next scroll-state change.
        isInitImg = true;

        // Stops the spinner at once; the handler also removes the pending five-second timeout
        // message.
        uiHandler.sendEmptyMessage(0);

        if (null != AM.userResPool) {
            AM.userResPool.clear();
        } else {
            AM.userResPool = new ArrayList<>();
        }

        // Groups by supplier phone: entries with phones A, B, A become two rows, A holding two
        // entries and B one. Row order follows HashMap iteration, not the order of AM.allResPool.
        Map<String,List<ResPool>> tempMap = new HashMap<>();

        for (ResPool resPool : AM.allResPool) {
            if (tempMap.containsKey(resPool.phone)) {       // 已经有了对应的键值
                tempMap.get(resPool.phone).add(resPool);
            } else {
                List<ResPool> resPoolList = new ArrayList<>();
                resPoolList.add(resPool);
                tempMap.put(resPool.phone, resPoolList);
            }
        }

        // 拿到map中的数据
        for (Map.Entry<String,List<ResPool>> map : tempMap.entrySet()) {
            List<ResPool> value = map.getValue();
            AM.userResPool.add(value);
        }

        if (AM.userResPool.size() == 0) {
            tv_noData.setVisibility(View.VISIBLE);
        } else {
            tv_noData.setVisibility(View.GONE);
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
            // The animation applies to the list's next layout pass, which the data change above
            // brings about.
            lv.setLayoutAnimation(getListViewAnim());
        }
    }

    private static class ViewHolder {
        public TextView tv_userName;
        public TextView tv_userPhone;
        public TextView tv_area;
        public TextView tv_origin;
        public TextView tv_brands;
        public ImageView iv_head;
    }

    private class ResPoolAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list counts as zero rows, so the adapter can be attached before the first
            // fillData.
            return AM.userResPool == null ? 0 : AM.userResPool.size();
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
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(ResPoolListActivity.this, R.layout.res_pool_lv_item, null);
                viewHolder.tv_userName = (TextView) convertView.findViewById(R.id.tv_userName);
                viewHolder.tv_userPhone = (TextView) convertView.findViewById(R.id.tv_userPhone);
                viewHolder.tv_area = (TextView) convertView.findViewById(R.id.tv_area);
                viewHolder.tv_brands = (TextView) convertView.findViewById(R.id.tv_brands);
                viewHolder.tv_origin = (TextView) convertView.findViewById(R.id.tv_origin);
                viewHolder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Name, phone, city, origin and picture come from the group's first entry; all entries
            // share the phone key, and the others feed only the brand line.
            List<ResPool> resPoolList = AM.userResPool.get(position);
            ResPool resPool = resPoolList.get(0);
            
            viewHolder.tv_userName.setText("供应商：" + resPool.name);
            viewHolder.tv_userPhone.setText("联系方式：" + resPool.phone);
            viewHolder.tv_area.setText(CityUtils.getCityAreaNameForCityId(resPool.cityId, ""));
            viewHolder.tv_origin.setText("来源：" + resPool.getOriginDes());

            // The tag keeps the picture name so the scroll listener and the picture broadcast can
            // tell which row shows which file.
            viewHolder.iv_head.setTag(resPool.picName);
            String filename = GV.APPPATH + "/" + resPool.picName;
            File f = new File(filename);
            if (!f.exists()) {      // 图片在手机中不存在 联网获取
                viewHolder.iv_head.setImageResource(R.mipmap.icon_pic_load);
                if (isInitImg) {
                    HandlerEvent.getpicturereq(resPool.picName);
                }
            } else {
                MyApplication.getBitmapUtils().display(viewHolder.iv_head, filename);
            }

            HashSet<String> set = new HashSet<>();

            // 根据该供应商的车源设置保有品牌
            for (ResPool res : resPoolList) {
                // A brand is the first three characters of typeId, so typeIds 012345 and 012999
                // give one brand; shorter typeIds are skipped. The set drops duplicates, and each
                // brand name is followed by four spaces.
                if (res.typeId.length() >= 3) {
                    String brandId = res.typeId.substring(0,3);
                    set.add(brandId);
                }
            }

            String brandsName = "";
            for (String typeId : set) {
                brandsName += CarUtils.getCarBrandName(typeId) + "    ";        // 把车品牌名取出来
            }
            viewHolder.tv_brands.setText("保有品牌：" + brandsName);

            return convertView;
        }
    }

    /**
     * Static with a weak reference, so a pending delayed message does not keep a finished activity
     * alive; if the activity is gone the message is ignored. Each message clears every other
     * pending message before stopping the spinner, so the data message cancels the timeout.
     */
    private static class UpdateUIHandler extends Handler {
        private WeakReference<ResPoolListActivity> mActivity;

        UpdateUIHandler(ResPoolListActivity activity) {
            this.mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            ResPoolListActivity activity = mActivity.get();

            if (activity != null) {
                this.removeCallbacksAndMessages(null);
                activity.refreshLayout.setRefreshing(false);
            }
        }
    }


    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The two extras are checked independently, so one broadcast can both refill the list
            // and update a picture.
            boolean allResPool = intent.getBooleanExtra("allResPool", false);
            if (allResPool) {
                fillData();
            }

            String picName = intent.getStringExtra("picture");
            if (picName != null && !picName.equals("") && adapter != null) {
                // 先找到iv,在根据iv setTag找到某个对象
                Utils.displayInRows(lv, R.id.iv_head, picName);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Pending timeout messages are removed before the handler is dropped, and the receiver is
        // unregistered, so no callback reaches the destroyed views.
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
        unregLB(receiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finisAnimAct();
        super.onBackPressed();
    }
}
