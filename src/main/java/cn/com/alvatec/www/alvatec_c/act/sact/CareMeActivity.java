/*
 * Lists the users held in AM.myhc_t.ect and refreshes that list on demand. preGetData empties the
 * shared vector, shows the spinner, arms a 5000 ms fallback on UpdateUIHandler and sends the
 * request. A broadcast carrying myCollect then calls fillData, which stops the spinner through the
 * same handler and redraws the list. Picture broadcasts update head images in rows that are
 * already shown, and tapping a row opens a dialog for that user. AM.myhc_t is static state shared
 * by the adapter, the click listener and fillData.
 */
package cn.com.alvatec.www.alvatec_c.act.sact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.alvatec.www.alvatec_c.HandlerEvent;
import cn.com.alvatec.www.alvatec_c.MyApplication;
import cn.com.alvatec.www.alvatec_c.R;
import cn.com.alvatec.www.alvatec_c.act.BaseActivity;
import cn.com.alvatec.www.alvatec_c.global.AM;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.myinterface.HC_T;
import cn.com.alvatec.www.alvatec_c.myinterface.PRA_T;
import cn.com.alvatec.www.alvatec_c.myinterface.USER_T;
import cn.com.alvatec.www.alvatec_c.utils.CityUtils;
import cn.com.alvatec.www.alvatec_c.utils.CommRequest;
import cn.com.alvatec.www.alvatec_c.utils.UserUtils;
import cn.com.alvatec.www.alvatec_c.utils.Utils;
import cn.com.alvatec.www.alvatec_c.view.PuserKouBeiView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Vector;

/**
 * 关注我的买家
 */
public class CareMeActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_title;
    private TextView tv_left;
    private TextView tv_right;
    private TextView tv_noData;
    private TextView tv_count;
    private ListView lv;

    private SwipeRefreshLayout refreshLayout;
    private UpdateUIHandler uiHandler;

    private CareMeAdapter adapter;

    /**
     * Registered in onCreate and unregistered in onDestroy; it handles both picture-arrival and
     * list-ready broadcasts.
     */
    private MSG_MYMSG msg_receive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_care_me);

        msg_receive = new MSG_MYMSG();
        regLB(msg_receive);

        // The order matters: the listeners need the views found by initView, and initData creates
        // uiHandler and the adapter before it may call preGetData, which uses both.
        initView();
        initListener();
        initData();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.TITLE);
        tv_left = (TextView) findViewById(R.id.T_L);
        tv_right = (TextView) findViewById(R.id.T_R);

        tv_noData = (TextView) findViewById(R.id.tv_noData);
        tv_count = (TextView) findViewById(R.id.tv_count);
        lv = (ListView) findViewById(R.id.lv);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);

    }

    private void initListener() {
        tv_left.setOnClickListener(this);
        tv_right.setOnClickListener(this);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                preGetData();
            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes straight into the same vector getView reads, so the vector must
                // not change between drawing a row and clicking it.
                if (AM.myhc_t != null && AM.myhc_t.ect != null) {
                    String hisId = AM.myhc_t.ect.get(position);
                    // Only ids of exactly 15 characters go on; others, or ids missing from either
                    // local map, are ignored and no dialog appears.
                    if (hisId != null && hisId.length() == 15) {
                        USER_T user = UserUtils.getUserObjectForMap(hisId);
                        PRA_T pra_t = UserUtils.getPraiseObjectForMap(hisId);

                        if (user != null && pra_t != null) {
                            PuserKouBeiView puserKouBeiView = new PuserKouBeiView();
                            View v = puserKouBeiView.getView(CareMeActivity.this);
                            puserKouBeiView.setData(user, pra_t);

                            new AlertDialog.Builder(CareMeActivity.this).setView(v)
                                    .setPositiveButton("确定", null).show();
                        }
                    }
                }
            }
        });

    }

    private void initData() {
        uiHandler = new UpdateUIHandler(this);

        tv_title.setText("关注我的买家");
        tv_left.setText("返回");
        tv_right.setText("刷新");
        tv_noData.setText("暂无数据");

        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        refreshLayout.setDistanceToTriggerSync(150);//设置触发刷新距离
        refreshLayout.setProgressBackgroundColor(R.color.colorWhite);//设置背景色
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);//设置刷新图标的大小

        adapter = new CareMeAdapter();
        lv.setAdapter(adapter);

        // A non-empty cached list is reused without a request; for example, 3 cached entries give
        // "共有 3 个买家关注我". A null or empty list starts a fetch instead.
        if (AM.myhc_t != null && AM.myhc_t.ect != null && AM.myhc_t.ect.size() != 0) {
            tv_count.setText("共有 " + AM.myhc_t.ect.size() + " 个买家关注我");
        } else {
            preGetData();
        }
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
            default:
                break;
        }
    }

    /**
     * 发送请求之前的准备
     */
    private void preGetData() {
        tv_count.setText("");
        // Replacing the shared object with an empty vector makes getCount return 0, so the list
        // shows no rows until the response arrives; any other reader of AM.myhc_t sees the reset
        // too.
        AM.myhc_t = new HC_T();
        AM.myhc_t.ect = new Vector<>();
        adapter.notifyDataSetChanged();

        // The refresh button stays disabled until UpdateUIHandler handles a message, so a second
        // request can't start while one is pending.
        tv_right.setClickable(false);
        tv_noData.setVisibility(View.GONE);

        // Posting to the layout's queue lets setRefreshing run after the current work, including
        // when this is reached from onCreate.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });

        // Earlier pending messages are cleared so each refresh has one 5000 ms fallback; if no
        // reply comes in time, the spinner stops and the button is re-enabled anyway.
        uiHandler.removeCallbacksAndMessages(null);
        uiHandler.sendEmptyMessageDelayed(0, 5000);

        CommRequest.sendGetMyCollect();
    }

    /**
     * 收到数据后停止刷新并更新列表
     */
    private void fillData() {
        // The queued message 0 makes handleMessage cancel the pending timeout, re-enable the
        // refresh button and stop the spinner.
        uiHandler.sendEmptyMessage(0);
        // Unlike getCount, this reads AM.myhc_t.ect without null checks; a size of 0 shows the
        // no-data text.
        tv_count.setText("共有 " + AM.myhc_t.ect.size() + " 个买家关注我");
        tv_noData.setVisibility(AM.myhc_t.ect.size() == 0 ? View.VISIBLE : View.GONE);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        lv.setLayoutAnimation(getListViewAnim());
    }

    /**
     * 收到数据数据后，点击刷新后，取消刷新状态，停止刷新，清除待办消息
     */
    private static class UpdateUIHandler extends Handler {
        /**
         * A weak reference keeps a delayed message, queued for up to 5 s, from holding a finished
         * activity; if the activity is gone, the message does nothing.
         */
        private WeakReference<CareMeActivity> mActivity;

        UpdateUIHandler(CareMeActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CareMeActivity activity = mActivity.get();

            if (activity != null) {
                removeCallbacksAndMessages(null);
                activity.tv_right.setClickable(true);
                activity.refreshLayout.setRefreshing(false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        unregLB(msg_receive);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finisAnimAct();
        super.onBackPressed();
    }

    /**
     * 适配器
     */
    private class CareMeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The list has 0 rows while the shared object or its vector is null, so the adapter
            // can be attached before any data exists.
            return (AM.myhc_t != null && AM.myhc_t.ect != null) ?
                    AM.myhc_t.ect.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // The item is just its position; the click listener and getView read the id from
            // AM.myhc_t.ect themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Recycled rows reuse the ViewHolder kept in the tag, so findViewById runs only when a
            // row is first inflated.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(CareMeActivity.this, R.layout.care_me_lv_item, null);

                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.tv_area = (TextView) convertView.findViewById(R.id.tv_area);
                viewHolder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            String userid = AM.myhc_t.ect.get(position);
            viewHolder.tv_name.setText(UserUtils.getUserNameForMap(userid, ""));
            viewHolder.tv_area.setText(CityUtils.getCityAreaNameForUser(userid, ""));

            // The head picture name comes from the user map entry, and the file is looked for
            // under GV.APPPATH.
            String imgname = UserUtils.getUserHeadPicName(AM.user_map.get(userid));

            String filename = GV.APPPATH + "/" + imgname;
            File f = new File(filename);

            // The tag records which picture this row currently expects; the picture broadcast
            // passes a name to Utils.displayInRows along with R.id.iv_head.
            viewHolder.iv_head.setTag(imgname);

            // When the file is missing, a placeholder is shown and the picture is requested; its
            // arrival comes back as a broadcast with a "picture" extra.
            if (!f.exists()) {
                viewHolder.iv_head.setImageResource(R.mipmap.icon_pic_load);
                HandlerEvent.getpicturereq(imgname);
            } else {
                MyApplication.getBitmapUtils().display(viewHolder.iv_head,
                        GV.APPPATH + "/" + imgname);
            }

            return convertView;
        }

        private class ViewHolder {
            TextView tv_name;
            TextView tv_area;
            ImageView iv_head;
        }
    }

    public class MSG_MYMSG extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // One broadcast may carry a picture name, the myCollect flag, or both; each is handled
            // on its own.
            String image = intent.getStringExtra("picture");
            if (image != null && !image.equals("")) {
                Utils.displayInRows(lv, R.id.iv_head, image);
            }

            boolean myCollect = intent.getBooleanExtra("myCollect", false);
            // The list is redrawn only when myCollect is true; a missing extra defaults to false.
            if (myCollect) {
                fillData();
            }
        }
    }
}
