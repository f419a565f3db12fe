/*
 * Lists paid mutual-help posts held in the shared AM.helpList, lets users publish them (up to 5
 * each) and delete them. preGetData empties the list, shows the refresh spinner, disables the
 * publish button, arms a 5-second timeout on UpdateUIHandler and sends the request. A "helpList"
 * broadcast calls fillData, which reverses the list, redraws it and sends the handler message that
 * ends loading. Avatars are requested from getView while isInitImg is set, and after any scroll by
 * the idle pass over visible rows. A "picture" broadcast redraws rows showing that avatar.
 * Long-pressing a post the user may delete asks for confirmation, and a "deleteHelp" broadcast
 * then reloads the list.
 */
package cn.com.alvatec.www.alvatec_c;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.alvatec.www.alvatec_c.act.BaseActivity;
import cn.com.alvatec.www.alvatec_c.domain.Help;
import cn.com.alvatec.www.alvatec_c.global.AM;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.manager.TipManager;
import cn.com.alvatec.www.alvatec_c.myinterface.USER_T;
import cn.com.alvatec.www.alvatec_c.utils.CommRequest;
import cn.com.alvatec.www.alvatec_c.utils.UserUtils;
import cn.com.alvatec.www.alvatec_c.utils.Utils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 有偿互助
 */
public class HelpActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_title, tv_left, tv_right, tv_noData;
    private ListView lv;
    private MyBroadcastReceiver receive;
    /**
     * Ends the loading state, either at once when data arrives or after the 5-second timeout armed
     * in preGetData.
     */
    private UpdateUIHandler uiHandler;
    private MyAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * True until a scroll-state change, and set again when new list data is filled in. While true,
     * getView requests missing avatars itself; otherwise only the idle-scroll pass does.
     */
    private boolean isInitImg = true;
    /**
     * Matched in onActivityResult to reload after a post is published.
     */
    private final int REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        receive = new MyBroadcastReceiver();
        regLB(receive);
        initView();
        initListener();
        initData();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.TITLE);
        tv_left = (TextView) findViewById(R.id.T_L);
        tv_right = (TextView) findViewById(R.id.T_R);
        tv_noData = (TextView) findViewById(R.id.tv_noData);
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
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // From here until new data is filled in, rows bound while scrolling no longer fire
                // downloads. Requests are made once the list settles.
                isInitImg = false;
                // Only the idle state sends requests; touch scrolling and flings only clear the
                // flag above.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // getChildCount counts only the row views attached to the list, so only
                        // avatars on screen are requested.
                        int count = view.getChildCount();
                        ImageView imageView;
                        String imageName;
                        for (int i = 0; i < count; i++) {
                            // Rows without an iv_head view or without an avatar tag are skipped.
                            imageView = (ImageView) view.getChildAt(i).findViewById(R.id.iv_head);
                            if (imageView == null || imageView.getTag() == null) {
                                continue;
                            }
                            imageName = (String) imageView.getTag();
                            // The check on disk skips avatars that have already been downloaded.
                            File f = new File(GV.APPPATH + "/" + imageName);
                            if (!f.exists()) {
                                HandlerEvent.getpicturereq(imageName);
                            }
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (AM.helpList != null) {
                    // position indexes AM.helpList directly, the same way getView does, so it
                    // matches the row shown after fillData reversed the list in place.
                    Help help = AM.helpList.get(position);
                    if (help != null) {
                        // A user with utype 2 may delete any post; others may delete only posts
                        // whose userId equals their own id. The post is identified to the server
                        // by its time string.
                        if (AM.user_t.utype == 2) {
                            //utype为2时可删除任意互助
                            preDeleteHelp(help.time);
                        } else {
                            if (help.userId.equals(AM.user_t.id)) {
                                //该条互助是自己的，删除
                                preDeleteHelp(help.time);
                            }
                        }
                    }
                }
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    private void initData() {
        uiHandler = new UpdateUIHandler(this);
        tv_title.setText("有偿互助");
        if (AM.user_t.utype == 2) {
            //utype为2时隐藏发布按钮
            tv_right.setVisibility(View.GONE);
        } else {
            tv_right.setText("发布互助");
        }
        tv_noData.setText("暂无数据");
        adapter = new MyAdapter();
        lv.setAdapter(adapter);


        //进入界面请求数据
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        refreshLayout.setDistanceToTriggerSync(150);
        refreshLayout.setProgressBackgroundColor(R.color.colorWhite);
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        // The list is shared. When it already has entries from an earlier visit, they are shown
        // without a new request; pull to refresh reloads them.
        if (AM.helpList == null || AM.helpList.size() == 0) {
            preGetData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.T_L:
                finisAnimAct();
                break;
            case R.id.T_R:
                // Counts the current user's posts in the loaded list: 4 opens the release screen,
                // 5 shows the limit dialog. An empty or null list goes straight to the release
                // screen.
                if (AM.helpList != null && AM.helpList.size() != 0) {
                    //判断该用户发布的数量是否已达到上限
                    int myCount = 0;
                    for (Help help : AM.helpList) {
                        if (help.userId.equals(AM.user_t.id)) {
                            myCount++;
                        }
                    }
                    if (myCount < 5) {
                        statAnimActForResult(HelpReleaseActivity.class, false, REQUEST_CODE);
                    } else {
                        showSimpeDialog("提示", "您发布的有偿互助数量已达到上限(5条)");
                    }
                } else {
                    statAnimActForResult(HelpReleaseActivity.class, false, REQUEST_CODE);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The release screen signals a successful post with result code 999.
        if (requestCode == REQUEST_CODE && resultCode == 999) {
            //发布互助成功后，刷新此界面
            preGetData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 预删除互助
     *
     * @param time 该互助的时间
     */
    private void preDeleteHelp(final String time) {
        // After confirmation a progress dialog opens. It is closed only when the "deleteHelp"
        // broadcast arrives.
        showTwoButtomDialog("提示", "确定删除该条互助吗？", true, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                TipManager.showProgressDialog(HelpActivity.this, "提示", "正在删除，请稍后...", true, false);
                try {
                    CommRequest.sendDeleteHelp(time);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }, null);
    }

    /**
     * 开始请求数据
     */
    private void preGetData() {
        // Replacing the shared list with an empty one and notifying the adapter clears the rows
        // while the new request is pending.
        AM.helpList = new ArrayList<>();
        adapter.notifyDataSetChanged();
        // The publish button stays disabled until UpdateUIHandler turns it back on, when data
        // arrives or after the timeout.
        tv_right.setClickable(false);
        tv_noData.setVisibility(View.GONE);
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        // Pending messages are dropped so that a timeout left from an earlier load cannot end this
        // one early; then a new 5000 ms timeout is armed.
        uiHandler.removeCallbacksAndMessages(null);
        uiHandler.sendEmptyMessageDelayed(0, 5 * 1000);
        CommRequest.sendGetHelp();
    }

    /**
     * 填充数据
     */
    private void fillData() {
        // Rows bound for the fresh data may request missing avatars again until the next scroll.
        isInitImg = true;
        //翻转list
        Collections.reverse(AM.helpList);
        // The immediate message ends loading, and its handler also removes the pending timeout.
        uiHandler.sendEmptyMessage(0);
        adapter.notifyDataSetChanged();
        lv.setLayoutAnimation(getListViewAnim());
        if (AM.helpList == null || AM.helpList.size() == 0) {
            tv_noData.setVisibility(View.VISIBLE);
        } else {
            tv_noData.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        unregLB(receive);
        // Removing pending messages keeps the 5-second timeout from being delivered after the
        // activity is gone.
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finisAnimAct();
        super.onBackPressed();
    }

    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String picName = intent.getStringExtra("picture");
            if (picName != null && !picName.equals("")) {
                Utils.displayInRows(lv, R.id.iv_head, picName);
            }
            // A single broadcast may carry several extras; each one is checked on its own, in this
            // order.
            boolean helpList = intent.getBooleanExtra("helpList", false);
            if (helpList) {
                fillData();
            }
            boolean deleteHelp = intent.getBooleanExtra("deleteHelp", false);
            if (deleteHelp) {
                TipManager.closeProgressDialog();
                preGetData();
                Utils.showToast("删除成功", 3000);
            }
        }
    }

    /**
     * Holds the activity only through a WeakReference, so a message that arrives after the
     * activity has been collected is ignored.
     */
    private static class UpdateUIHandler extends Handler {
        private WeakReference<HelpActivity> mActivity;

        UpdateUIHandler(HelpActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            HelpActivity activity = mActivity.get();
            if (activity != null) {
                // Whichever of the two messages, data arrival or timeout, is handled first also
                // removes the other.
                removeCallbacksAndMessages(null);
                activity.tv_right.setClickable(true);
                activity.refreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Caches the row's view lookups and is stored as the row view's tag, so recycled rows skip
     * findViewById.
     */
    private static class ViewHolder {
        TextView tv_name, tv_shopName, tv_des, tv_time;
        ImageView iv_head;
        RelativeLayout rl_title;
    }

    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return AM.helpList == null ? 0 : AM.helpList.size();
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
            View view = convertView;
            ViewHolder viewHolder;
            if (view == null) {
                viewHolder = new ViewHolder();
                view = View.inflate(HelpActivity.this, R.layout.help_lv_item, null);
                viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
                viewHolder.tv_shopName = (TextView) view.findViewById(R.id.tv_shopName);
                viewHolder.tv_des = (TextView) view.findViewById(R.id.tv_des);
                viewHolder.tv_time = (TextView) view.findViewById(R.id.tv_time);
                viewHolder.iv_head = (ImageView) view.findViewById(R.id.iv_head);
                viewHolder.rl_title = (RelativeLayout) view.findViewById(R.id.rl_title);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // Indexes the shared list in the reversed order that fillData left.
            Help help = AM.helpList.get(position);
            USER_T user = UserUtils.getUserObjectForMap(help.userId);
            // Entries whose user is not in the user map show blank text, the default header colour
            // and the placeholder avatar without a tag.
            if (user == null) {
                // A null tag makes the idle-scroll pass skip this row, and a "picture" broadcast
                // cannot match it.
                viewHolder.iv_head.setTag(null);
                viewHolder.iv_head.setImageResource(R.mipmap.icon_pic_load);
                viewHolder.rl_title.setBackgroundColor(getResources().getColor(R.color.help_head_default));
                viewHolder.tv_time.setText("");
                viewHolder.tv_name.setText("");
                viewHolder.tv_shopName.setText("");
                viewHolder.tv_des.setText("");
            } else {
                viewHolder.tv_name.setText(user.name);
                viewHolder.tv_shopName.setText(user.shopname);
                viewHolder.tv_des.setText(help.message);
                String time = help.time;
                //时间只显示前16位
                if (time.length() > 16) {
                    time = time.substring(0, 16);
                }
                viewHolder.tv_time.setText(time);
                //头像颜色
                if (help.userId.equals(AM.user_t.id)) {
                    viewHolder.rl_title.setBackgroundColor(getResources().getColor(R.color.help_head_my));
                    viewHolder.tv_name.setTextColor(getResources().getColor(R.color.colorWhite));
                    viewHolder.tv_shopName.setTextColor(getResources().getColor(R.color.colorWhite));
                } else {
                    viewHolder.rl_title.setBackgroundColor(getResources().getColor(R.color.help_head_default));
                    viewHolder.tv_name.setTextColor(getResources().getColor(R.color.colorDark));
                    viewHolder.tv_shopName.setTextColor(getResources().getColor(R.color.colorDark));
                }
                String picName = UserUtils.getUserHeadPicName(user);
                File file = new File(GV.APPPATH + "/" + picName);
                // The tag is set whether or not the file exists, so the idle pass and the
                // "picture" broadcast can find this row once the avatar is fetched.
                viewHolder.iv_head.setTag(picName);
                if (file.exists()) {
                    MyApplication.getBitmapUtils().display(viewHolder.iv_head, GV.APPPATH + "/" + picName);
                } else {
                    viewHolder.iv_head.setImageResource(R.mipmap.icon_pic_load);
                    // After a scroll only the idle pass requests avatars, so rows bound during a
                    // fling send no requests.
                    if (isInitImg) {
                        HandlerEvent.getpicturereq(picName);
                    }
                }
            }
            return view;
        }
    }
}
