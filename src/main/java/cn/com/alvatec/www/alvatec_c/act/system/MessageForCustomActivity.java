/*
 * Shows a pull-to-refresh list of vehicle-search notices held in the shared AM.messageList,
 * filtered into one of two modes by message type (0 for ordinary, 1 for deposit). preGetData
 * clears both lists, starts the spinner and sends the request; the broadcast receiver then calls
 * fillData to rebuild myList from AM.messageList, or handles delete and state-update results by
 * reloading. UpdateUIHandler ends the spinner and re-enables the mode switch, either right away
 * from fillData or after a 5-second timeout. Taps and long presses open dialogs whose server
 * requests report back through the same receiver.
 */
package cn.com.alvatec.www.alvatec_c.act.system;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.alvatec.www.alvatec_c.R;
import cn.com.alvatec.www.alvatec_c.act.BaseActivity;
import cn.com.alvatec.www.alvatec_c.act.sact.ZanUsersActivity;
import cn.com.alvatec.www.alvatec_c.domain.MyMessage;
import cn.com.alvatec.www.alvatec_c.global.AM;
import cn.com.alvatec.www.alvatec_c.manager.TipManager;
import cn.com.alvatec.www.alvatec_c.ui.CustomDialog;
import cn.com.alvatec.www.alvatec_c.utils.CommRequest;
import cn.com.alvatec.www.alvatec_c.utils.UserUtils;
import cn.com.alvatec.www.alvatec_c.utils.Utils;
import cn.com.alvatec.www.alvatec_c.utils.ViewStyleUtils;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MessageForCustomActivity extends BaseActivity{
    private TextView tv_title, tv_left, tv_right, tv_noData;
    /**
     * Rows the adapter draws; preGetData and changeMode replace it with a new list, while fillData
     * adds into whatever list it currently holds.
     */
    private List<MyMessage> myList;
    private MessageAdapter adapter;
    private ListView lv;
    private UpdateUIHandler uiHandler;
    private MyBroadcastReceiver receive;
    private SwipeRefreshLayout refreshLayout;
    private ObjectAnimator rightAnim;

    private final int MODE_DEAFULT = 1;//普通寻车
    private final int MODE_DING = 2;//订金寻车
    /**
     * Mode 1 shows messages with type 0, mode 2 shows type 1; changeMode toggles between them and
     * fillData filters by the current value.
     */
    private int currMode = MODE_DEAFULT;//默认是普通寻车


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The receiver is registered before the views are looked up, so onReceive relies on
        // onCreate having finished initView and initData.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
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
                changeMode();
            }
        });

        // Returning true consumes the long press, so the item click listener is not also triggered
        // for the same gesture.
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

    /**
     * Creates the handler before preGetData, because preGetData schedules its timeout message on
     * uiHandler.
     */
    private void initData() {
        uiHandler = new UpdateUIHandler(this);
        tv_noData.setText("暂无告示");
        tv_title.setText("普通寻车");
        tv_left.setText("返回");
        tv_right.setText("☞切换");
        tv_right.setTextColor(getResources().getColor(R.color.colorRed));
        // Empties the shared list so the screen starts without results from an earlier load.
        AM.messageList.clear();
        myList = new ArrayList<>();
        adapter = new MessageAdapter();
        lv.setAdapter(adapter);
        ViewStyleUtils.setSwipeRefreshLayoutStyle(refreshLayout);

        preGetData();

        // Nudges the switch label 40 pixels left and back, repeating forever; onDestroy cancels it
        // through rightAnim.
        ObjectAnimator amin;
        amin = ObjectAnimator.ofFloat(tv_right, "translationX", -40);
        amin.setDuration(600);//动画时间
        amin.setRepeatCount(ValueAnimator.INFINITE);
        amin.setRepeatMode(ValueAnimator.REVERSE);
        amin.start();
        rightAnim = amin;
    }

    /**
     * Rebuilds myList locally from the already loaded AM.messageList without a new request,
     * inserting each match at index 0, so rows appear in reverse of the shared order. Example:
     * shared [a(type 0), b(type 1), c(type 1)] in ordinary mode switches to deposit mode and shows
     * [c, b].
     */
    private void changeMode() {
        myList = new ArrayList<>();
        if (currMode == MODE_DEAFULT) {
            for (MyMessage m : AM.messageList) {
                if (m.type == 1) {
                    myList.add(0, m);
                }
            }
            currMode = MODE_DING;
            tv_title.setText("订金寻车");
        } else if (currMode == MODE_DING) {
            for (MyMessage m : AM.messageList) {
                if (m.type == 0) {
                    myList.add(0, m);
                }
            }
            currMode = MODE_DEAFULT;
            tv_title.setText("普通寻车");
        }

        // The empty-text is shown when no message of the newly selected type exists.
        if (myList == null || myList.size() == 0) {
            tv_noData.setVisibility(View.VISIBLE);
        } else {
            tv_noData.setVisibility(View.GONE);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // Sets the row entrance animation again so the rebuilt list animates in.
        LayoutAnimationController controller = getListViewAnim();
        lv.setLayoutAnimation(controller);

    }


    //更新界面
    private void fillData() {
        // Message 0 reaches UpdateUIHandler, which drops the pending 5-second timeout, stops the
        // spinner and re-enables the switch button.
        uiHandler.sendEmptyMessage(0);
        // Same type filter and head insertion as changeMode, but for the mode already active,
        // adding into the list that preGetData emptied.
        if(currMode == MODE_DEAFULT){
            for(MyMessage m : AM.messageList){
                if(m.type == 0){
                    myList.add(0,m);
                }
            }
        }else if(currMode == MODE_DING){
            for(MyMessage m : AM.messageList){
                if(m.type == 1){
                    myList.add(0,m);
                }
            }
        }
        if(myList == null || myList.size() == 0){
            tv_noData.setVisibility(View.VISIBLE);
        }else{
            tv_noData.setVisibility(View.GONE);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        LayoutAnimationController controller = getListViewAnim();
        lv.setLayoutAnimation(controller);
    }

    /**
     * Uses the row position directly against myList, since the adapter's getItem returns null.
     * Users with utype 3 only open the like list, and only when it is non-empty; utype 2 gets the
     * state dialog for deposit messages, and any other utype does nothing.
     */
    private void selectItemClickAction(int position) {
        final MyMessage myMessage = myList.get(position);
        if (myMessage != null) {
            if (AM.user_t.utype == 3) {
                if (myMessage.zanUserList != null && myMessage.zanUserList.size() > 0) {
                    startAnimAct(ZanUsersActivity.class, false, "zanUsers", myMessage);
                }
            } else if (AM.user_t.utype == 2) {
                // States 3 and 4 are not offered the dialog, so those deposit messages fall
                // through to the like-list branch.
                if (myMessage.type == 1 && myMessage.state != 3
                        && myMessage.state != 4) {
                    final RelativeLayout view = (RelativeLayout) View.inflate(MessageForCustomActivity.this, R.layout.message_select_operation, null);
                    final RadioButton rb_success = (RadioButton) view.findViewById(R.id.rb_success);
                    final RadioButton rb_lock = (RadioButton) view.findViewById(R.id.rb_lock);
                    final RadioButton rb_out = (RadioButton) view.findViewById(R.id.rb_out);
                    CustomDialog.Builder builder = new CustomDialog.Builder(this).setContentView(view)
                            .setTitle("选择操作")
                            .setNegBtn("取消", null)
                            .setPosBtn("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The three choices send state bytes 3, 2 and 0, keyed by the
                                    // message time; the reply arrives as the dingUpdateResult
                                    // broadcast.
                                    if (rb_success.isChecked()) {
                                        CommRequest.sendUpdateXunCheState(myMessage.time, (byte) 3);
                                    } else if (rb_lock.isChecked()) {
                                        CommRequest.sendUpdateXunCheState(myMessage.time, (byte) 2);
                                    } else if (rb_out.isChecked()) {
                                        CommRequest.sendUpdateXunCheState(myMessage.time, (byte) 0);
                                    } else {
                                        // Returning before dismiss keeps the dialog open so the
                                        // user can still pick an option.
                                        Utils.showToast("请选择操作", 3000);
                                        return;
                                    }
                                    TipManager.showProgressDialog(MessageForCustomActivity.this, "提示", "正在提交...", true, false);
                                    dialog.dismiss();
                                }
                            });
                    TipManager.showCustomDialog(builder, true);

                } else if (myMessage.zanUserList != null && myMessage.zanUserList.size() > 0) {
                    startAnimAct(ZanUsersActivity.class, false, "zanUsers", myMessage);
                }
            }
        }
    }

    /**
     * Deletion is offered only to utype 2 or 3, and only for messages that are not type 1.
     */
    private void showDeleteDialog(int position) {
        final MyMessage msg = myList.get(position);
        if ((AM.user_t.utype == 3 || AM.user_t.utype == 2) && msg.type != 1) {
            CustomDialog.Builder builder = new CustomDialog.Builder(this).setTitle("提示")
                    .setMessage("确定删除该寻车告示吗？")
                    .setNegBtn("取消", null)
                    .setPosBtn("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            TipManager.closeCustomDialog();
                            if (msg != null) {
                                TipManager.showProgressDialog(MessageForCustomActivity.this, "提示", "正在删除，请稍后...", true, false);
                                try {
                                    // The trimmed time string identifies the message to the
                                    // server; the outcome comes back as the deleteMessageResult
                                    // broadcast.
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

    private void selectPhoneAction(final String phone) {
        TipManager.showCustomDialog(new CustomDialog.Builder(this).setTitle("选择操作")
                .setMessage(phone)
                .setNegBtn("复制", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(phone); //将内容放入粘贴管理器
                        Utils.showToast("复制电话号码成功", 3000);
                    }
                })
                .setPosBtn("呼叫", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        try {
                            // ACTION_CALL dials directly and can be refused without the call
                            // permission; any exception becomes a toast instead of a crash.
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                            startActivity(intent);
                        } catch (Exception e) {
                            Utils.showToast("权限错误", 5000);
                        }
                    }
                }), true);
    }

    /**
     * Starts a reload: the spinner is turned on, a 5000 ms fallback message guarantees it stops if
     * no reply arrives, and the switch button stays disabled until UpdateUIHandler runs.
     */
    private void preGetData() {
        // Posting lets the spinner be turned on through the view's message queue rather than
        // synchronously.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        uiHandler.sendEmptyMessageDelayed(0, 5000);
        if (AM.messageList != null) {
            AM.messageList.clear();
        }
        // A new empty list plus notify clears the visible rows while the request is in flight.
        myList = new ArrayList<>();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Hidden while loading so "no data" is not shown before the reply.
        tv_noData.setVisibility(View.GONE);
        tv_right.setClickable(false);
        CommRequest.sendGetXunChe();
    }

    /**
     * Static with a weak reference, so pending delayed messages do not keep a destroyed activity
     * reachable.
     */
    private static class UpdateUIHandler extends Handler {
        private WeakReference<MessageForCustomActivity> mActivity;

        UpdateUIHandler(MessageForCustomActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MessageForCustomActivity activity = mActivity.get();
            if (activity != null) {
                // Removing every pending message means whichever of the immediate fillData message
                // or the 5-second timeout runs first cancels the other.
                this.removeCallbacksAndMessages(null);
                activity.tv_right.setClickable(true);
                activity.refreshLayout.setRefreshing(false);
            }
        }
    }


    /**
     * Reads myList on each call, so replacing the list object takes effect after the next
     * notifyDataSetChanged.
     */
    private class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return myList == null ? 0 : myList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null and id 0 because the click handlers index myList by position
            // themselves.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows reuse the ViewHolder stored in the view tag; every branch below sets
            // its fields explicitly so a recycled row keeps nothing from its previous message.
            ViewHolder viewHolder = null;
            View view = convertView;
            if (view == null) {
                viewHolder = new ViewHolder();
                view = View.inflate(MessageForCustomActivity.this, R.layout.message_lv_item_for_custom, null);
                viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
                viewHolder.tv_shopName = (TextView) view.findViewById(R.id.tv_shopname);
                viewHolder.tv_time = (TextView) view.findViewById(R.id.tv_time);
                viewHolder.tv_phone = (TextView) view.findViewById(R.id.tv_phone);
                viewHolder.tv_message = (TextView) view.findViewById(R.id.tv_message);
                viewHolder.tv_zanCount = (TextView) view.findViewById(R.id.tv_zanCount);
                viewHolder.tv_dingState = (TextView) view.findViewById(R.id.tv_dingState);
                viewHolder.iv_zanIcon = (ImageView) view.findViewById(R.id.iv_zanIcon);
                viewHolder.iv_zhuan = (ImageView) view.findViewById(R.id.iv_zhuan);
                viewHolder.iv = (ImageView) view.findViewById(R.id.iv);
                viewHolder.rl_head = (RelativeLayout) view.findViewById(R.id.rl_head);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            final MyMessage myMessage = myList.get(position);

            if (myMessage.zanCount > 0) {
                viewHolder.tv_zanCount.setTextColor(getResources().getColor(R.color.colorRed));
                viewHolder.iv_zanIcon.setImageResource(R.mipmap.ic_zan_yes);
            } else {
                viewHolder.tv_zanCount.setTextColor(getResources().getColor(R.color.colorGray));
                viewHolder.iv_zanIcon.setImageResource(R.mipmap.ic_zan_no);
            }


            // Type 1 rows get the deposit header and a state label colored 2 orange, 3 red, 4 gray
            // and anything else green.
            if (myMessage.type == 1) {
                viewHolder.rl_head.setBackgroundColor(getResources().getColor(R.color.message_head_my));
                viewHolder.tv_name.setTextColor(getResources().getColor(R.color.colorWhite));
                viewHolder.tv_shopName.setTextColor(getResources().getColor(R.color.colorWhite));

                viewHolder.tv_dingState.setVisibility(View.VISIBLE);
                viewHolder.tv_dingState.setText("" + myMessage.getStateDes());
                viewHolder.iv.setImageResource(R.mipmap.ic_message_ding);
                if (myMessage.state == 2) {
                    viewHolder.tv_dingState.setTextColor(getResources().getColor(R.color.colorOrg));
                } else if (myMessage.state == 3) {
                    viewHolder.tv_dingState.setTextColor(getResources().getColor(R.color.colorRed));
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

            // Users with utype 0 see the like icon but no count.
            if (AM.user_t.utype == 0) {
                viewHolder.tv_zanCount.setText("");
            } else {
                viewHolder.tv_zanCount.setText("" + myMessage.zanCount);
            }

            // The icon's tag carries the message time, the same key used for server requests.
            viewHolder.iv_zanIcon.setTag(myMessage.time);
            String time = myMessage.time;
            // Keeps only the first 16 characters, so a 19-character time string is shown without
            // its last 3.
            if (time.length() > 16) {
                time = time.substring(0, 16);
            }
            viewHolder.tv_time.setText(time);
            viewHolder.tv_message.setText(myMessage.message);

            viewHolder.iv_zhuan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Strips a fixed appended sentence before sharing the message text.
                    String replace = myMessage.message.replace("--若您发布了该车源，请点赞通知，我会去搜索查看--", "");
                    Utils.shareApp(MessageForCustomActivity.this, replace);
                }
            });

            // Phone numbers appear only for utype 2 and only when a number is found for the
            // message id; the click listener is re-bound on each bind because rows are recycled.
            if (2 == AM.user_t.utype) {
                final String phone = UserUtils.getUserPhoneForMap(myMessage.id);
                if (!TextUtils.isEmpty(phone)) {
                    viewHolder.tv_phone.setVisibility(View.VISIBLE);
                    viewHolder.tv_phone.setText("电话：" + phone);
                    viewHolder.tv_phone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectPhoneAction(phone);
                        }
                    });
                } else {
                    viewHolder.tv_phone.setVisibility(View.GONE);
                }
            } else {
                viewHolder.tv_phone.setVisibility(View.GONE);
            }
            return view;
        }
    }

    private static class ViewHolder {
        TextView tv_name, tv_shopName, tv_time, tv_message, tv_zanCount, tv_dingState, tv_phone;
        ImageView iv_zanIcon, iv_zhuan, iv;
        RelativeLayout rl_head;
    }

    /**
     * One intent can carry several of these extras, and each one present is handled in turn.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            boolean myMessageBoard = intent.getBooleanExtra("MyMessageBoard", false);
            if (myMessageBoard) {
                fillData();
            }

            // 99 stands for "extra absent"; any other value is a delete result, where 0 means
            // success, and either way the list reloads.
            byte deleteMessageResult = intent.getByteExtra("deleteMessageResult", (byte) 99);
            if (deleteMessageResult != 99) {
                TipManager.closeProgressDialog();
                if (deleteMessageResult == 0) {
                    Utils.showToast("删除成功", 3000);
                } else {
                    Utils.showToast("删除失败", 3000);
                }
                preGetData();
            }

            // Same 99 convention for the deposit state update: close the progress dialog, report
            // the result, then reload.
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
        }
    }

    /**
     * Unregisters first so no broadcast reaches the activity during teardown, then stops the
     * endless animator and drops pending handler messages.
     */
    @Override
    protected void onDestroy() {
        unregLB(receive);
        if (rightAnim != null) {
            rightAnim.cancel();
            rightAnim = null;
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back leaves through the same animated finish as the left title button.
        finisAnimAct();
    }
}
