/*
 * Lists the sellers the current user has collected, reading their ids from the shared list
 * AM.myhc_t.ect, which this screen clears, refills through a server request and trims on delete. A
 * refresh empties the list, shows the spinner, disables the refresh button and calls
 * CommRequest.sendGetMyCollect. The reply arrives as a broadcast whose "myCollect" flag makes
 * fillData redraw. UpdateUIHandler ends the refresh state either when fillData messages it or
 * after a five second timeout. Long-pressing a row asks for confirmation, sends a delete message
 * and removes the row locally, and a "picture" broadcast fills in head images downloaded after the
 * rows were drawn.
 */
package cn.com.alvatec.www.alvatec_c.act.pact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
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
import cn.com.alvatec.www.alvatec_c.RS;
import cn.com.alvatec.www.alvatec_c.RSdata;
import cn.com.alvatec.www.alvatec_c.act.BaseActivity;
import cn.com.alvatec.www.alvatec_c.global.AM;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.manager.TipManager;
import cn.com.alvatec.www.alvatec_c.myinterface.MSG_H;
import cn.com.alvatec.www.alvatec_c.ui.CustomDialog;
import cn.com.alvatec.www.alvatec_c.utils.CityUtils;
import cn.com.alvatec.www.alvatec_c.utils.CommRequest;
import cn.com.alvatec.www.alvatec_c.utils.UserUtils;
import cn.com.alvatec.www.alvatec_c.utils.Utils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class Collect_Activity extends BaseActivity {

    private ListView collectlist;
    private TextView tv_noCollect, tv_count, tv_title, tv_left, tv_right;
    private CollectAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Ends the refresh state; its delayed message is the timeout and its immediate one comes from
     * fillData.
     */
    private UpdateUIHandler uiHandler;
    /**
     * Registered in onCreate and unregistered in onDestroy; it receives both the collect list
     * reply and downloaded pictures.
     */
    private MSG_MYMSG msg_receive;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_collect);
        msg_receive = new MSG_MYMSG();
        // The receiver is registered before initData, so it is already in place when initData may
        // send the first request.
        regLB(msg_receive);//注册广播接收器

        initView();
        initListener();
        initData();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.TITLE);
        tv_left = (TextView) findViewById(R.id.T_L);
        tv_right = (TextView) findViewById(R.id.T_R);
        tv_noCollect = (TextView) findViewById(R.id.tv_noData);
        tv_count = (TextView) findViewById(R.id.tv_count);
        collectlist = (ListView) findViewById(R.id.collect_list);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
    }

    private void initListener() {
        tv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finisAnimAct();
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preGetData();
            }
        });
        collectlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same shared list the adapter reads, so row and id agree
                // while the list is unchanged.
                if (AM.myhc_t != null && AM.myhc_t.ect != null) {
                    String hisId = AM.myhc_t.ect.get(position);
                    // Only ids of exactly 15 characters open the seller's car list; other ids are
                    // ignored.
                    if (hisId != null && hisId.length() == 15) {
                        startAnimAct(Gethiscar_Activity.class, false, "hisId", hisId);
                    }
                }
            }
        });

        collectlist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                deleteMyCollect(position);

                // Returning true consumes the long press, so the ordinary item click does not also
                // fire.
                return true;
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                preGetData();
            }
        });
    }

    private void initData() {

        // The handler must exist before preGetData runs below, because preGetData posts the
        // timeout to it.
        uiHandler = new UpdateUIHandler(this);

        tv_count.setVisibility(View.GONE);
        tv_title.setText("我的收藏");
        tv_left.setText("返回");
        tv_right.setText("刷新");
        tv_noCollect.setText("在车源或订单详情里点击收藏卖家\n方便一键了解该卖家全部车源信息");
        adapter = new CollectAdapter();
        collectlist.setAdapter(adapter);

        //设置刷新动画显示颜色
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        //设置触发刷新距离
        refreshLayout.setDistanceToTriggerSync(150);
        //设置刷新背景色
        refreshLayout.setProgressBackgroundColor(R.color.colorWhite);
        //设置刷新View大小
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);

        // A list already filled by an earlier visit is shown as it is; only an absent or empty
        // list triggers a request.
        if (AM.myhc_t != null && AM.myhc_t.ect != null && AM.myhc_t.ect.size() != 0) {
            tv_count.setVisibility(View.VISIBLE);
            tv_count.setText("共收藏有 " + AM.myhc_t.ect.size() + " 个卖家");

        } else {
            preGetData();
        }

    }

    private void preGetData() {

        tv_count.setText("");
        tv_noCollect.setVisibility(View.GONE);

        // Posted to the layout's message queue so the spinner is turned on after the view is
        // attached, not in the middle of onCreate.
        refreshLayout.post(new Runnable() {
            @Override public void run() {
                refreshLayout.setRefreshing(true);
            }
        });

        // Timeout: if no reply reaches fillData within 5000 ms, this message alone stops the
        // spinner and re-enables the button.
        uiHandler.sendEmptyMessageDelayed(0, 5000);

        // Blocks repeated refresh taps until UpdateUIHandler makes the button clickable again.
        tv_right.setClickable(false);
        if (AM.myhc_t != null && AM.myhc_t.ect != null) {
            // Clearing before the request makes the list show empty rather than stale while
            // waiting; the reply repopulates this same list.
            AM.myhc_t.ect.clear();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        CommRequest.sendGetMyCollect();
    }

    private void fillData() {

        // Ends the refresh at once, and the handler also drops the pending 5000 ms timeout.
        uiHandler.sendEmptyMessage(0);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        collectlist.setLayoutAnimation(getListViewAnim());

        if (AM.myhc_t != null && AM.myhc_t.ect != null && AM.myhc_t.ect.size() > 0) {
            tv_noCollect.setVisibility(View.GONE);
            tv_count.setVisibility(View.VISIBLE);
            tv_count.setText("共收藏有 " + AM.myhc_t.ect.size() + " 个卖家");
        } else {
            tv_count.setVisibility(View.GONE);
            tv_noCollect.setVisibility(View.VISIBLE);
        }

    }

    private void deleteMyCollect(final int position) {
        if (AM.myhc_t != null && AM.myhc_t.ect != null) {
            // The id is read now, before the dialog opens, while the list itself is only changed
            // if the user confirms.
            final String deluserid = AM.myhc_t.ect.get(position);

            CustomDialog.Builder mcd = new CustomDialog.Builder(this).setTitle("提示")
                    .setMessage("您确定要取消收藏该卖家？").setNegBtn("取消", null)
                    .setPosBtn("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The delete is sent first, and the row is then removed locally
                            // without waiting for any reply. For example, removing position 1 from
                            // three ids leaves two, and the count then reads 2.
                            sendDeleteMyCollect(deluserid);

                            AM.myhc_t.ect.remove(position);
                            if (AM.myhc_t.ect.size() == 0) {
                                tv_count.setVisibility(View.GONE);
                                tv_count.setText("");
                                tv_noCollect.setVisibility(View.VISIBLE);
                            } else {
                                tv_count.setVisibility(View.VISIBLE);
                                tv_count.setText("共收藏有 " + AM.myhc_t.ect.size() + " 个卖家");
                            }
                            adapter.notifyDataSetChanged();

                            TipManager.closeCustomDialog();
                        }
                    });

            TipManager.showCustomDialog(mcd, true);
        }
    }

    /*删除我的收藏*/
    private void sendDeleteMyCollect(String deleteUserId) {
        MSG_H h = new MSG_H();
        // Request event 5210 carries a 15-byte body holding the seller id.
        h.ev = 5210;
        h.id = GV.MYPHONE;
        h.len = 15;

        // Capacity is the header length plus the 15-byte body, and ByteBuffer.allocate fills it
        // with zeros.
        ByteBuffer req = ByteBuffer.allocate(h.len + GV.HEADLEN);
        ((Buffer) req).clear();
        RS.write_msghead(req, h);
        byte[] by = deleteUserId.getBytes();
        int mark = req.position();
        req.put(by, 0, by.length);
        ((Buffer) req).position(mark + 15);
        // The filled buffer is handed to a new RSdata, which is then started.
        new RSdata(req).start();
    }


    /*界面刷新Handler*/
    private static class UpdateUIHandler extends Handler {

        /**
         * A weak reference keeps a message still queued after the activity is gone from holding
         * the activity alive; once the reference is cleared, the message does nothing.
         */
        private WeakReference<Collect_Activity> mActivity;

        UpdateUIHandler(Collect_Activity activity)
        {
            mActivity = new WeakReference<Collect_Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Collect_Activity activity = mActivity.get();
            if(activity != null)
            {
                // Any message clears all pending ones, so whichever comes first, the timeout or
                // fillData's message, the other is dropped.
                this.removeCallbacksAndMessages(null);
                activity.tv_right.setClickable(true);
                activity.refreshLayout.setRefreshing(false);
            }
        }
    }


    /*自定义Adapter*/
    private class CollectAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            // Null-safe, so the list shows zero rows before the shared list exists.
            return AM.myhc_t != null && AM.myhc_t.ect != null ? AM.myhc_t.ect.size() : 0;
        }

        @Override
        public Object getItem(int position) {

            // getItem relies on the list existing whenever getCount returned a non-zero count.
            return AM.myhc_t.ect.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.collect_lv_item, null);

                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.tv_area = (TextView) convertView.findViewById(R.id.tv_area);
                viewHolder.iv = (ImageView) convertView.findViewById(R.id.iv_head);

                convertView.setTag(viewHolder);
            } else {
                // Recycled rows reuse the holder stored in their tag instead of looking the views
                // up again.
                viewHolder = (ViewHolder) convertView.getTag();
            }

            String userid = AM.myhc_t.ect.get(position);

            viewHolder.tv_name.setText(UserUtils.getUserNameForMap(userid, ""));

            viewHolder.tv_area.setText(CityUtils.getCityAreaNameForUser(userid, ""));

            // The head image file name comes from this id's user record in AM.user_map.
            String imgname = UserUtils.getUserHeadPicName(AM.user_map.get(userid));
            String filename = GV.APPPATH + "/" + imgname;
            File f = new File(filename);
            // The tag records which image the row wants; the picture broadcast matches against it,
            // so a late download lands only on rows still showing this user.
            viewHolder.iv.setTag(imgname);
            if (!f.exists()) {
                viewHolder.iv.setImageResource(R.mipmap.icon_pic_load);
                // Shows a placeholder and asks for the file; its arrival is reported by the
                // "picture" broadcast handled in MSG_MYMSG.
                HandlerEvent.getpicturereq(imgname);
            } else {
                MyApplication.getBitmapUtils().display(viewHolder.iv, GV.APPPATH + "/" + imgname);
            }

            return convertView;
        }

    }

    /*ViewHolder*/
    private static class ViewHolder {
        TextView tv_name, tv_area;
        ImageView iv;
    }

    /*自定义广播接收器*/
    public class MSG_MYMSG extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String image = intent.getStringExtra("picture");

            if (image != null && !image.equals("")) {
                // Rows showing this image get it. A row that has scrolled away or been reused no
                // longer carries the tag, so nothing is drawn there.
                Utils.displayInRows(collectlist, R.id.iv_head, image);
            }

            // Set when the collect list reply has arrived; fillData then redraws the rows and the
            // count.
            boolean myCollect = intent.getBooleanExtra("myCollect", false);
            if (myCollect) {// 收到买家收藏的卖家
                fillData();
            }
        }
    }

    @Override
    protected void onDestroy() {

        // Removing pending messages stops the 5000 ms timeout from running after destruction.
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }

        // Unregistering here matches the registration in onCreate, so broadcasts stop reaching a
        // destroyed screen.
        unregLB(msg_receive);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // finisAnimAct runs before the default back handling.
        finisAnimAct();
        super.onBackPressed();
    }
}
