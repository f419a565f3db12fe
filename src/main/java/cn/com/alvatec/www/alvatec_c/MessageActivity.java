/*
 * Shows the shared list of car-search notices in AM.messageList with swipe-to-refresh, and routes
 * taps, long presses and the title-bar buttons according to the user's utype. Every load goes
 * through preGetData: it clears the list, shows the spinner, disables the right button and sends
 * the request through CommRequest. Results come back as broadcasts to MyBroadcastReceiver, which
 * either fills the list or starts a new load. UpdateUIHandler ends the refreshing state, either at
 * once from fillData or after a 5 second fallback. Opened in binding mode, the activity lets the
 * user pick an eligible notice and returns its data to the caller.
 */
package cn.com.alvatec.www.alvatec_c;

import android.animation.ObjectAnimator;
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
import android.view.animation.CycleInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.alvatec.www.alvatec_c.act.BaseActivity;
import cn.com.alvatec.www.alvatec_c.act.pact.MessageReleaseActivity;
import cn.com.alvatec.www.alvatec_c.act.sact.ZanUsersActivity;
import cn.com.alvatec.www.alvatec_c.domain.MyMessage;
import cn.com.alvatec.www.alvatec_c.global.AM;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.manager.TipManager;
import cn.com.alvatec.www.alvatec_c.ui.CustomDialog;
import cn.com.alvatec.www.alvatec_c.utils.CommRequest;
import cn.com.alvatec.www.alvatec_c.utils.Utils;
import cn.com.alvatec.www.alvatec_c.utils.ViewStyleUtils;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.Collections;

public class MessageActivity extends BaseActivity {

    private TextView tv_left, tv_right, tv_title;
    private ListView lv;
    private MessageAdapter adapter;
    private TextView tv_noData;
    private MyBroadcastReceiver receive;
    private UpdateUIHandler uiHandler;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Result code given to setResult when a notice is picked in binding mode, so the calling
     * activity must test for 111.
     */
    private final int BANG_DING_RESULT_CODE = 111;
    /**
     * Set in initData only when the launching intent carries the extra "bangDing" with the same
     * text. For utype 1 it turns item taps from opening the like list into returning the notice,
     * and it hides the publish button.
     */
    private boolean isBangDing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        receive = new MyBroadcastReceiver();
        regLB(receive);
        initView();
        initListener();
        // initData must run after initView because it writes to the views and calls preGetData,
        // which uses refreshLayout and uiHandler.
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
        tv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finisAnimAct();
            }
        });

        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goSendMessage();
            }
        });

        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showDeleteDialog(position);
                return true;
            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItemClickAction(position);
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
        String bangDing = getIntent().getStringExtra("bangDing");
        if ("bangDing".equals(bangDing)) {
            isBangDing = true;
        }
        // Created before preGetData, which queues its 5 second fallback message on this handler.
        uiHandler = new UpdateUIHandler(this);
        tv_noData.setText("暂无告示");
        tv_title.setText("寻车告示");
        tv_left.setText("返回");
        // utype 1 gets the publish button, hidden in binding mode. Any other utype gets a refresh
        // button, which goSendMessage turns into a reload.
        if (AM.user_t.utype == 1) {
            if (isBangDing == true) {
                tv_right.setVisibility(View.GONE);
            }
            tv_right.setText("发布寻车");
        } else {
            tv_right.setText("刷新");
        }
        // 先清空消息列表，以免重复
        AM.messageList.clear();
        adapter = new MessageAdapter();
        lv.setAdapter(adapter);
        ViewStyleUtils.setSwipeRefreshLayoutStyle(refreshLayout);
        // 初始化时预先加载一次数据
        preGetData();
    }

    // 填充消息
    private void fillData() {
        // Message 0 stops the spinner now, and the handler also drops the pending 5 second
        // fallback.
        uiHandler.sendEmptyMessage(0);
        if (AM.messageList == null || AM.messageList.size() == 0) {
            tv_noData.setVisibility(View.VISIBLE);
        } else {
            // Reverses in place, so the positions used by item clicks, long presses and getView
            // all refer to the reversed order.
            Collections.reverse(AM.messageList);
            tv_noData.setVisibility(View.GONE);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        lv.setLayoutAnimation(getListViewAnim());
    }

    private void selectItemClickAction(int position) {
        // The position indexes AM.messageList directly, matching getView, which reads the same
        // list with no header rows.
        MyMessage myMessage = AM.messageList.get(position);
        if (myMessage != null) {
            // utype 1 in binding mode can bind only state 3 notices, returning dingCash and the
            // time as dingId. Outside binding mode it opens the like list only when someone has
            // liked. utype 0 starts the paid like only when zanCount is 0. Other utypes do
            // nothing.
            if (AM.user_t.utype == 1) {
                if (isBangDing == true) {
                    if (myMessage.state == 3) {
                        Intent intent = new Intent();
                        intent.putExtra("dingCash", myMessage.dingCash);
                        intent.putExtra("dingId", myMessage.time); // 使用寻车时间作为寻车Id
                        setResult(BANG_DING_RESULT_CODE, intent);
                        finisAnimAct();
                    } else {
                        Utils.showToast("该寻车不可绑定", 5000);
                    }
                } else {
                    // 进入点赞名单列表
                    if (myMessage.zanUserList != null && myMessage.zanUserList.size() > 0) {
                        startAnimAct(ZanUsersActivity.class, false, "zanUsers", myMessage);
                    }
                }
            } else if (AM.user_t.utype == 0) {
                if (myMessage.zanCount == 0) {
                    goPayZan(myMessage.time);
                } else if (myMessage.zanCount > 0) {
                    Utils.showToast("这条寻车告示，您已点过赞", 5000);
                }
            }
        }
    }

    // 长按删除寻车消息
    private void showDeleteDialog(int position) {
        final MyMessage msg = AM.messageList.get(position);
        // Only utype 1 can delete. A type 1 notice is deletable only in state 0 or 1, so a state 3
        // notice returns silently without a dialog.
        if (AM.user_t.utype != 0) {
            if (AM.user_t.utype == 1) {
                // 绑定过程中不允许删除消息
                if (msg.type == 1 && msg.state != 0 && msg.state != 1) {
                    return;
                }
                CustomDialog.Builder builder = new CustomDialog.Builder(this).setTitle("提示")
                    .setMessage("确定删除该寻车告示吗？").setNegBtn("取消", null).setPosBtn("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            TipManager.closeCustomDialog();
                            if (msg != null) {
                                TipManager.showProgressDialog(MessageActivity.this, "提示", "正在删除，请稍后...", true, false);
                                try {
                                    // The trimmed time serves as the notice identifier. The
                                    // outcome arrives as the deleteMessageResult broadcast, which
                                    // closes the progress dialog and reloads.
                                    CommRequest.sendDeleteXunChe(msg.time.trim());
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                TipManager.showCustomDialog(builder, true);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 999 is the request code passed in goSendMessage, so the list reloads only when the
        // release screen answers with result 999.
        if (requestCode == 999 && resultCode == 999) {
            preGetData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 一元点赞
    private void goPayZan(final String zanId) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this).setTitle("一元点赞").setMessage(
            "只花1元，即刻让买家知道您有车源，而且买家还能了解您所有上架车源！").setPosBgDraw(R.drawable.dia_sele_rightredbtn)
            .setPosColorDraw(getResources().getColor(R.color.colorWhite)).setNegBtn("下次再点", null)
            .setPosBtn("马上点赞", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The payment settings are written to the shared GV fields before Pay_Activity
                    // starts, and the notice time goes along as the extra "zanId". A later
                    // zanSuccess broadcast carries that id back.
                    GV.PAYTITLE = "点赞费";
                    GV.PAYTYPE = GV.PAYZAN;
                    GV.PAYCOUNT = 1;
                    startAnimAct(Pay_Activity.class, false, "zanId", zanId);
                }
            });
        TipManager.showCustomDialog(builder, false);
    }

    // 发布消息
    private void goSendMessage() {
        // Users with metal 4 skip the publishing limit.
        if (AM.user_t.utype == 1 && AM.user_t.metal == 4) {
            statAnimActForResult(MessageReleaseActivity.class, false, 999);
        } else if (AM.user_t.utype == 1) {
            // Counts the type 0 notices in whatever AM.messageList holds right now. With maxMsg 6,
            // six such notices show the limit dialog instead of opening the release screen.
            int count = 0;
            for (MyMessage m : AM.messageList) {
                if (m.type == 0) {
                    count++;
                }
            }
            if (count < MyApplication.maxMsg) {
                statAnimActForResult(MessageReleaseActivity.class, false, 999);
            } else {
                showSimpeDialog("提示", "您发布的寻车告示数量已达到上限(" + MyApplication.maxMsg + "条)\n长按条目可删除旧寻车告示");
            }
        } else {
            preGetData();
        }
    }

    // 预先获取数据
    private void preGetData() {
        // Posted to the view's queue so setRefreshing runs after the layout is attached, which
        // also covers the first call from onCreate.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        // Fallback: if no MyMessageBoard broadcast arrives within 5000 ms, the handler still
        // re-enables the right button and hides the spinner.
        uiHandler.sendEmptyMessageDelayed(0, 5000);
        if (AM.messageList != null) {
            // Old entries are dropped before the request so they don't mix with the new ones. The
            // adapter is notified so the rows disappear at once.
            AM.messageList.clear();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        tv_noData.setVisibility(View.GONE);
        // Stays unclickable until UpdateUIHandler runs, which blocks repeated publish or refresh
        // taps during a load.
        tv_right.setClickable(false);
        CommRequest.sendGetXunChe();

    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered first, so no later broadcast can reach fillData after
        // uiHandler is set to null.
        unregLB(receive);
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finisAnimAct();
    }

    private static class UpdateUIHandler extends Handler {

        private WeakReference<MessageActivity> mActivity;

        UpdateUIHandler(MessageActivity activity) {
            this.mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Holds the activity weakly, so a queued delayed message does not keep a finished
            // activity alive.
            MessageActivity activity = mActivity.get();
            if (activity != null) {
                // Removing all queued messages means whichever of the immediate or the 5 second
                // message comes first does the work, and the other is dropped.
                this.removeCallbacksAndMessages(null);
                activity.tv_right.setClickable(true);
                activity.refreshLayout.setRefreshing(false);
            }

        }
    }

    private static class ViewHolder {

        ImageView iv_zhuan, iv, iv_zanIcon;
        TextView tv_name, tv_shopName, tv_message, tv_time, tv_zanCount, tv_dingState;
        RelativeLayout rl_head;
    }

    // 消息列表适配器
    private class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return AM.messageList == null ? 0 : AM.messageList.size();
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
            // Rows are recycled. The holder is stored in the view's tag so findViewById runs only
            // once per row view.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(MessageActivity.this, R.layout.message_lv_item, null);
                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.tv_shopName = (TextView) convertView.findViewById(R.id.tv_shopname);
                viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                viewHolder.tv_message = (TextView) convertView.findViewById(R.id.tv_message);
                viewHolder.tv_zanCount = (TextView) convertView.findViewById(R.id.tv_zanCount);
                viewHolder.tv_dingState = (TextView) convertView.findViewById(R.id.tv_dingState);
                viewHolder.iv_zanIcon = (ImageView) convertView.findViewById(R.id.iv_zanIcon);
                viewHolder.iv_zhuan = (ImageView) convertView.findViewById(R.id.iv_zhuan);
                viewHolder.iv = (ImageView) convertView.findViewById(R.id.iv);
                viewHolder.rl_head = (RelativeLayout) convertView.findViewById(R.id.rl_head);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final MyMessage myMessage = AM.messageList.get(position);

            // 处理点赞状态
            if (myMessage.zanCount > 0) {
                viewHolder.tv_zanCount.setTextColor(getResources().getColor(R.color.colorRed));
                viewHolder.iv_zanIcon.setImageResource(R.mipmap.ic_zan_yes);
            } else {
                viewHolder.tv_zanCount.setTextColor(getResources().getColor(R.color.colorGray));
                viewHolder.iv_zanIcon.setImageResource(R.mipmap.ic_zan_no);
            }

            // 处理头部填充问题
            if (myMessage.type == 1) { // 处理绑定车源
                viewHolder.rl_head.setBackgroundColor(getResources().getColor(R.color.message_head_my));
                viewHolder.tv_name.setTextColor(getResources().getColor(R.color.colorWhite));
                viewHolder.tv_shopName.setTextColor(getResources().getColor(R.color.colorWhite));
                viewHolder.tv_dingState.setVisibility(View.VISIBLE);
                viewHolder.tv_dingState.setText(myMessage.getStateDes() + "");
                viewHolder.iv.setImageResource(R.mipmap.ic_message_ding);
                if (myMessage.state == 3) {
                    viewHolder.tv_dingState.setTextColor(getResources().getColor(R.color.colorRed));
                } else if (myMessage.state == 2) {
                    viewHolder.tv_dingState.setTextColor(getResources().getColor(R.color.colorOrg));
                } else if (myMessage.state == 4) {
                    viewHolder.tv_dingState.setTextColor(getResources().getColor(R.color.colorGray));
                } else {
                    viewHolder.tv_dingState.setTextColor(getResources().getColor(R.color.colorGreen));
                }
            } else {
                viewHolder.rl_head.setBackgroundColor(getResources().getColor(R.color.message_head_default));
                viewHolder.tv_name.setTextColor(getResources().getColor(R.color.colorDark));
                viewHolder.tv_shopName.setTextColor(getResources().getColor(R.color.colorDark));
                viewHolder.tv_dingState.setVisibility(View.GONE);
                viewHolder.iv.setImageResource(R.mipmap.ic_message_tip);
            }

            viewHolder.tv_name.setText(myMessage.name);

            viewHolder.tv_shopName.setText(myMessage.shopName);

            // utype为0的用户不显示点赞数
            if (AM.user_t.utype == 0) {
                viewHolder.tv_zanCount.setText("");
            } else {
                viewHolder.tv_zanCount.setText(myMessage.zanCount + "");
            }

            // Tags the like icon with the notice time, so the receiver can find the on-screen row
            // with findViewWithTag when zanSuccess arrives.
            viewHolder.iv_zanIcon.setTag(myMessage.time);

            String time = myMessage.time;
            // Only the first 16 characters are shown, and shorter values are shown whole.
            if (time.length() > 16) {
                time = time.substring(0, 16);
            }
            viewHolder.tv_time.setText(time);

            viewHolder.tv_message.setText(myMessage.message);

            viewHolder.iv_zhuan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String message = myMessage.message;
                    String tip = "--若您发布了该车源，请点赞通知，我会去搜索查看--";
                    // Strips the appended like-request sentence so the shared text holds only the
                    // notice itself.
                    message = message.replace(tip, "");
                    Utils.shareApp(MessageActivity.this, message);
                }
            });

            return convertView;
        }

    }

    // 新消息到来时的广播
    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Each extra is checked on its own, so one intent can trigger several of these
            // actions.
            boolean myMessageBoard = intent.getBooleanExtra("MyMessageBoard", false);
            if (myMessageBoard) {
                fillData();
            }

            // 99 marks an absent extra. 0 means the delete succeeded and any other value means it
            // failed, and either way the list reloads.
            byte delResult = intent.getByteExtra("deleteMessageResult", (byte) 99);
            if (delResult != 99) {
                TipManager.closeProgressDialog();
                if (delResult == 0) {
                    Utils.showToast("删除成功", 3000);
                } else {
                    Utils.showToast("删除失败", 3000);
                }
                preGetData();
            }

            boolean dingSearchSuccess = intent.getBooleanExtra("dingSearchSuccess", false);
            if (dingSearchSuccess) {
                preGetData();
            }

            byte dingUpdateResult = intent.getByteExtra("dingUpdateResult", (byte) 99);
            if (dingUpdateResult != 99) {
                TipManager.closeProgressDialog();
                if (dingUpdateResult == 0) {
                    showSimpeDialog("提示", "提交成功");
                } else {
                    showSimpeDialog("提示", "提交失败");
                }
                preGetData();
            }

            String zanId = intent.getStringExtra("zanSuccess");
            // The count is updated only when the tagged row is currently on screen. Otherwise the
            // intent changes nothing.
            if (zanId != null) {
                final ImageView viewWithTag = (ImageView) lv.findViewWithTag(zanId);
                if (viewWithTag != null) {
                    // 更新点赞
                    if (AM.messageList != null) {
                        for (MyMessage m : AM.messageList) {
                            // Only the first notice with a matching time is incremented.
                            if (m.time.equals(zanId)) {
                                m.zanCount++;
                                break;
                            }
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }

                    viewWithTag.setImageResource(R.mipmap.ic_zan_yes);
                    // Moves the icon toward translationY 10, and the CycleInterpolator repeats
                    // that 10 times over 1500 ms, so the icon shakes.
                    ObjectAnimator amin = ObjectAnimator.ofFloat(viewWithTag, "translationY", 10);
                    amin.setInterpolator(new CycleInterpolator(10f));
                    amin.setDuration(1500);
                    amin.start();
                }
            }
        }
    }

}
