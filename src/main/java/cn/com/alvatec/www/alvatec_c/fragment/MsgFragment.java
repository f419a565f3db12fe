package cn.com.alvatec.www.alvatec_c.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.alvatec.www.alvatec_c.Chatmain_Activity;
import cn.com.alvatec.www.alvatec_c.HandlerEvent;
import cn.com.alvatec.www.alvatec_c.MainActivity;
import cn.com.alvatec.www.alvatec_c.MyApplication;
import cn.com.alvatec.www.alvatec_c.R;
import cn.com.alvatec.www.alvatec_c.global.AM;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.global.TRACE;
import cn.com.alvatec.www.alvatec_c.manager.TipManager;
import cn.com.alvatec.www.alvatec_c.myinterface.MSG_T;
import cn.com.alvatec.www.alvatec_c.myinterface.USER_T;
import cn.com.alvatec.www.alvatec_c.utils.CommRequest;
import cn.com.alvatec.www.alvatec_c.utils.ParseEmojiMsgUtil;
import cn.com.alvatec.www.alvatec_c.utils.UserUtils;
import cn.com.alvatec.www.alvatec_c.utils.Utils;
import cn.com.alvatec.www.alvatec_c.utils.ViewStyleUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Conversation list backed by AM.mymsg_list. Each inner list is one conversation. Its first
 * element's yid names the other party, and its last element is used as the newest message for
 * sorting and preview.
 */
public class MsgFragment extends Fragment{


    private View view;
    private ListView lv_msg;
    private TextView tv_msgNum;
    private msglistadapt adapter = null;
    private TextView tv_noMsg;
    private MainActivity mActivity;
    private MSG_MYMSG msg_receive;
    /**
     * True during a load or refresh and whenever sortMsgList fills in new data, so getView
     * requests missing avatars. A scroll-state change sets it false, and then missing avatars are
     * requested only when scrolling stops.
     */
    private boolean initImg = true;
    private UpdateUIHandler handler;
    /**
     * Set on long-press and used when the "deleteSiXin" broadcast arrives. Pushes can move the
     * rows meanwhile, so the row to remove is found again by this peer id.
     */
    private String currDeleteId;//当前删除的会话的对方ID
    private SwipeRefreshLayout refreshLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        mActivity = (MainActivity) getActivity();
        msg_receive = new MSG_MYMSG();
        if(mActivity != null){
            mActivity.regLB(msg_receive);
        }

        view = View.inflate(getActivity(), R.layout.fragment_msg , null);
        initView();
        initListener();
        initData();
        return view;
    }

    private void initView(){
        tv_msgNum = (TextView)view.findViewById(R.id.mymsg_num);
        lv_msg = (ListView)view.findViewById(R.id.mymsg_list);
        tv_noMsg = (TextView)view.findViewById(R.id.tv_noData);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
    }

    private void initListener(){
        lv_msg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A chat opens only if the other party is already in AM.user_map. Otherwise the
                // tap does nothing.
                GV.CHATYOUID = AM.mymsg_list.get(position).get(0).yid;
                if ( AM.user_map.get(GV.CHATYOUID) != null) {
                    //进入聊天对话界面
                    mActivity.startAnimAct(Chatmain_Activity.class, false);
                }
            }
        });

        lv_msg.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                preDeleteMsg(position);
                // Returning true consumes the long-press so the item click does not also fire.
                return true;
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                preGetData();
            }
        });

        lv_msg.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                initImg = false;
                switch (scrollState){
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // When scrolling stops, visible rows whose avatar file is missing are
                        // requested again. The image tag set in getView holds the file name.
                        int count = view.getChildCount();
                        for(int i=0;i < count; i++){
                            ImageView imageView = (ImageView) view.getChildAt(i).findViewById(R.id.msgh_img);
                            if(imageView != null){
                                String imageName = (String) imageView.getTag();
                                File f = new File(GV.APPPATH+"/"+imageName);
                                if(!f.exists()){
                                    HandlerEvent.getpicturereq(imageName);
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    private void initData(){
        if(handler == null){
            handler = new UpdateUIHandler(this);
        }
        ViewStyleUtils.setSwipeRefreshLayoutStyle(refreshLayout);

        tv_noMsg.setText("暂无消息");
        mActivity.setLeft("", View.GONE, null);
        mActivity.setRight("", View.GONE, null);
        mActivity.setTitle(getString(R.string.tit_msg));
        mActivity.setTitleLayoutVisible(View.VISIBLE);

        sortMsgList();

        adapter = new msglistadapt();
        lv_msg.setAdapter(adapter);

        // The cached list is reused only when it is non-empty and GV.isGetAllMsg is set. Otherwise
        // it is fetched again.
        if(AM.mymsg_list != null && AM.mymsg_list.size() != 0 && (GV.isGetAllMsg)){
            tv_msgNum.setText("共有 "+ AM.mymsg_list.size() + " 条会话");
        }else{
            tv_msgNum.setText("共有 " + 0 + " 条会话");
            preGetData();
        }
    }

    private void preGetData(){
        initImg = true;
        // Posted so the spinner is switched on after the layout has been attached.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        if(handler!=null){
            // A 5000 ms fallback that stops the spinner if no reply arrives. The reply path sends
            // message 0 at once, and handling any message drops the pending fallback.
            handler.sendEmptyMessageDelayed(0,5000);
        }

        if(AM.mymsg_list != null){
            // Stale rows are cleared before the request so the list is empty until the reply
            // broadcast sorts and shows new data.
            AM.mymsg_list.clear();
        }
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
        tv_noMsg.setVisibility(View.GONE);
        CommRequest.sendGetMyAllMessage();
    }

    /**
     * Orders conversations newest first, then moves the "999999999999999" conversation to the top.
     * It also refreshes the count text and adapter.
     */
    private void sortMsgList(){
        initImg = true;
        if(AM.mymsg_list != null && AM.mymsg_list.size() != 0){
            //对消息按时间进行排序
            Collections.sort(AM.mymsg_list, new Comparator<List<MSG_T>>() {
                @Override
                public int compare(List<MSG_T> msg_ts1, List<MSG_T> msg_ts2) {

                    String t1 = msg_ts1.get(msg_ts1.size()-1).time;
                    String t2 = msg_ts2.get(msg_ts2.size()-1).time;
                    // Drops '-', ':' and ' ' so the time compares as a number, e.g. "12:34:56"
                    // becomes 123456. Any other character makes parseLong throw
                    // NumberFormatException.
                    String time1 = t1.replace("-", "").replace(":", "").replace(" ", "");
                    String time2 = t2.replace("-", "").replace(":", "").replace(" ", "");
                    long l1 = Long.parseLong(time1);
                    long l2 = Long.parseLong(time2);

                    // Descending order, so larger numbers (newer messages) come first. Every inner
                    // list must be non-empty.
                    return (l1 > l2 ? -1 : (l1 < l2 ? 1 : 0));
                }
            });

            //将99999放在第一位
            for(int i=0;i<AM.mymsg_list.size();i++){
                List<MSG_T> msg_ts = AM.mymsg_list.get(i);
                // Only the first match is moved. The break also stops the loop right after the
                // list is modified.
                if(msg_ts.get(0).yid.equals("999999999999999")){
                    AM.mymsg_list.remove(i);
                    AM.mymsg_list.add(0, msg_ts);
                    break;
                }
            }

            String msgnum = "共有 " + AM.mymsg_list.size() + " 条会话";
            tv_msgNum.setText(msgnum);

            if(adapter != null){
                adapter.notifyDataSetChanged();
            }
        }else {
            String msgnum = "共有 " + 0 + " 条会话";
            tv_msgNum.setText(msgnum);
        }
    }

    private void checkedHasMsg(){
        // An empty list shows the no-data text. A null list hides it.
        if(AM.mymsg_list != null && AM.mymsg_list.size() == 0){
            tv_noMsg.setVisibility(View.VISIBLE);
        }else {
            tv_noMsg.setVisibility(View.GONE);
        }
    }

    static class ViewHolder{
        TextView tv_name;
        TextView tv_content;
        TextView tv_time;
        TextView tv_noRead;
        ImageView iv_head;
    }

    private void preDeleteMsg(int position){
        // The yid is captured at press time, so the delete request targets the pressed
        // conversation even if the list changes while the dialog is open.
        final String yid = currDeleteId = AM.mymsg_list.get(position).get(0).yid;
        mActivity.showTwoButtomDialog("提示", "确认删除该会话？", true, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                TipManager.showProgressDialog(mActivity, "提示", "正在删除...", true, false);
                CommRequest.sendDeleteSiXin(yid);
            }
        }, null);
    }

    class msglistadapt extends BaseAdapter{

        @Override
        public int getCount() {
            return  AM.mymsg_list == null ? 0 : AM.mymsg_list.size();
        }

        @Override
        public Object getItem(int position) {
            return AM.mymsg_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if(convertView == null){
                viewHolder = new ViewHolder();
                convertView = View.inflate(mActivity, R.layout.msg_lv_item , null);
                viewHolder.tv_name = (TextView)convertView.findViewById(R.id.msgh_name);
                viewHolder.tv_content = (TextView)convertView.findViewById(R.id.msgh_content);
                viewHolder.tv_noRead = (TextView)convertView.findViewById(R.id.tv_noRead);
                viewHolder.tv_time = (TextView)convertView.findViewById(R.id.msgh_time);
                viewHolder.iv_head = (ImageView)convertView.findViewById(R.id.msgh_img);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            List<MSG_T> msgList = AM.mymsg_list.get(position);
            // The last message supplies the preview text and time shown in the row.
            MSG_T msgT = msgList.get(msgList.size()-1);
            String yid = msgT.yid;
            USER_T user = AM.user_map.get(yid);

            if(user == null){
                TRACE.S(1, "私信列表排列时，没有找到用户");
                viewHolder.tv_name.setText("未找到用户");
                viewHolder.tv_content.setText("");
                viewHolder.tv_time.setText("");
                viewHolder.tv_noRead.setVisibility(View.GONE);
                viewHolder.iv_head.setImageResource(R.mipmap.icon_pic_load);
            }else {
                viewHolder.tv_name.setText(user.name);
                // A saved draft for this conversation replaces the preview. The "caoGaoContent"
                // placeholder in R.string.caoGao is replaced, then rendered as HTML.
                String cacheText = AM.inputCache.get(yid);
                if(TextUtils.isEmpty(cacheText)){
                    // A 16-character text containing both "[％" and "％]" is previewed as "[图片]"
                    // instead of its raw text.
                    if(msgT.text.length() == 16
                            && msgT.text.contains("[％") && msgT.text.contains("％]")){
                        String content = "[图片]";
                        viewHolder.tv_content.setText(content);
                    }else {
                        String content = msgT.text;
                        //表情
                        SpannableString spannableString = ParseEmojiMsgUtil
                                .getExpressionString(mActivity, content,
                                        Utils.dip2px(15));
                        viewHolder.tv_content.setText(spannableString);
                    }

                }else {
                    String str = getString(R.string.caoGao);
                    String caoGaoContent = str.replace("caoGaoContent", cacheText);
                    viewHolder.tv_content.setText(Html.fromHtml(caoGaoContent));
                }
                viewHolder.tv_time.setText(msgT.time);

                String imgname = UserUtils.getUserHeadPicName(user);
                String filename = GV.APPPATH+"/"+imgname;
                File f = new File(filename);
                // The image name is used as a tag so the scroll listener and the "picture"
                // broadcast can find this view by its tag.
                viewHolder.iv_head.setTag(imgname);
                if(!f.exists()){
                    viewHolder.iv_head.setImageResource(R.mipmap.icon_pic_load);
                    if(initImg){
                        HandlerEvent.getpicturereq(imgname);
                    }
                }else{
                    MyApplication.getBitmapUtils().display(viewHolder.iv_head,filename);
                }
                int noReadCount = 0;
                for(MSG_T msg : msgList){
                    // Only messages not sent by the user count as unread. Above 99 the badge shows
                    // "99+".
                    if(!msg.sPhone.equals(AM.user_t.phone)){
                        noReadCount += msg.isNew;
                    }
                }
                // Tagged with yid so a "deleteRedDotId" broadcast can hide this badge.
                viewHolder.tv_noRead.setTag(yid);
                if(noReadCount == 0){
                    viewHolder.tv_noRead.setVisibility(View.GONE);
                }else {
                    viewHolder.tv_noRead.setVisibility(View.VISIBLE);
                    if(noReadCount>99){
                        viewHolder.tv_noRead.setText("99+");
                    }else {
                        viewHolder.tv_noRead.setText(noReadCount+"");
                    }
                }
            }
            return convertView;
        }

    }

    /**
     * One intent may carry several extras. Each one is checked and handled independently.
     */
    public class MSG_MYMSG extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String myAllMessage = intent.getStringExtra("myAllMessage");
            if(myAllMessage != null){
                sortMsgList();
                checkedHasMsg();

                Utils.showToast("获取私信成功", 3000);
                if(handler!=null){
                    handler.sendEmptyMessage(0);
                }

            }
            String pushMessage = intent.getStringExtra("pushMessage");
            if(pushMessage != null){
                sortMsgList();
                checkedHasMsg();
            }

            String sendSuccessUpdate = intent.getStringExtra("sendSuccessUpdate");
            if(sendSuccessUpdate != null){
                sortMsgList();
                checkedHasMsg();
            }

            String image = intent.getStringExtra("picture");
            if(image != null && !image.equals("")){
                Utils.displayInRows(lv_msg, R.id.msgh_img, image);
            }
            String deleteRedDotId = intent.getStringExtra("deleteRedDotId");
            if(deleteRedDotId != null){
                if(lv_msg != null){
                    View viewWithTag = lv_msg.findViewWithTag(deleteRedDotId);
                    if(viewWithTag != null){
                        viewWithTag.setVisibility(View.GONE);
                    }
                }
            }
            boolean deleteSiXin = intent.getBooleanExtra("deleteSiXin", false);
            if(deleteSiXin){
                TipManager.closeProgressDialog();
                Utils.showToast("删除成功", 5000);
                // If the conversation is no longer in the list, the whole list is fetched again.
                int currDeletePosition = -1;
                for(int i = 0; i < AM.mymsg_list.size(); i++){
                    if(AM.mymsg_list.get(i).get(0).yid.equals(currDeleteId)) currDeletePosition = i;
                }
                if(currDeletePosition >= 0){
                    AM.mymsg_list.remove(currDeletePosition);
                    String msgnum = "共有 " + AM.mymsg_list.size() + " 条会话";
                    tv_msgNum.setText(msgnum);
                    adapter.notifyDataSetChanged();
                    if(AM.mymsg_list.size() == 0){
                        tv_noMsg.setVisibility(View.VISIBLE);
                    }
                }else{
                    CommRequest.sendGetMyAllMessage();
                }
            }
            boolean caoGaoUpdate = intent.getBooleanExtra("caoGaoUpdate", false);
            if(caoGaoUpdate && adapter != null){
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onStart() {
        // Clears all shown notifications whenever this page becomes visible.
        if(MyApplication.notifyManager != null){
            MyApplication.notifyManager.cancelAll();
        }
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        if (mActivity != null){
            mActivity.unregLB(msg_receive);
        }
        if(handler != null){
            // Drops the pending 5000 ms fallback so it cannot fire after the view is gone.
            // initData creates a new handler.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroyView();
    }

    /**
     * Static, with a weak reference, so a pending delayed message does not keep the fragment
     * alive.
     */
    private static class UpdateUIHandler extends Handler{

        private WeakReference<MsgFragment> mFragment;

        UpdateUIHandler(MsgFragment fragment){
            mFragment = new WeakReference<MsgFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            MsgFragment fragment = mFragment.get();
            if(fragment != null){
                // Any message ends the refresh and cancels every other pending message, including
                // the fallback.
                removeCallbacksAndMessages(null);
                if(fragment.refreshLayout != null){
                    fragment.refreshLayout.setRefreshing(false);
                }
            }
        }
    }
}
