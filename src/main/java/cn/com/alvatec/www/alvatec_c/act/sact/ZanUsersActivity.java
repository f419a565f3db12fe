/*
 * Lists the users who liked a message, taken from the MyMessage passed in the "zanUsers" intent
 * extra; it is read once and never reloaded. Each row shows the user's name, area and avatar, with
 * all three looked up by user id. A missing avatar file shows a placeholder and is requested on
 * every bind. MSG_MYMSG redraws the matching rows when a picture broadcast arrives, and tapping a
 * row opens Gethiscar_Activity for that user.
 */
package cn.com.alvatec.www.alvatec_c.act.sact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import cn.com.alvatec.www.alvatec_c.act.BaseActivity;
import cn.com.alvatec.www.alvatec_c.act.pact.Gethiscar_Activity;
import cn.com.alvatec.www.alvatec_c.domain.MyMessage;
import cn.com.alvatec.www.alvatec_c.global.AM;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.utils.CityUtils;
import cn.com.alvatec.www.alvatec_c.utils.UserUtils;
import cn.com.alvatec.www.alvatec_c.utils.Utils;

import java.io.File;

public class ZanUsersActivity extends BaseActivity {
    private TextView tv_title,tv_left,tv_right,tv_noZan,tv_count;
    private ListView lv;
    /**
     * Set once in initData; both the adapter and the click listener index zanUserList by list
     * position.
     */
    private MyMessage zanUsers;
    private ZanAdapter adapter;
    private MSG_MYMSG msg_receive;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zan_users);
        msg_receive = new MSG_MYMSG();
        // Registered before initData so picture broadcasts triggered by the first row bindings can
        // be received.
        regLB(msg_receive);
        initView();
        initListener();
        initData();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.TITLE);
        tv_left = (TextView) findViewById(R.id.T_L);
        tv_right = (TextView) findViewById(R.id.T_R);
        tv_noZan = (TextView) findViewById(R.id.tv_noData);
        tv_count = (TextView) findViewById(R.id.tv_count);
        lv = (ListView)findViewById(R.id.lv);
    }

    private void initListener() {
        tv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finisAnimAct();
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (zanUsers!=null&&zanUsers.zanUserList!=null){
                    String hisId = zanUsers.zanUserList.get(position);
                    // Only a non-null id of exactly 15 characters opens the other user's page; any
                    // other value makes the tap do nothing.
                    if (hisId!=null&&hisId.length()==15){
                        startAnimAct(Gethiscar_Activity.class,false,"hisId",hisId);
                    }
                }
            }
        });
    }

    private void initData() {
        tv_title.setText("点赞的卖家");
        tv_left.setText("返回");
        tv_right.setVisibility(View.GONE);
        tv_noZan.setText("暂无点赞");
        zanUsers = (MyMessage) getIntent().getSerializableExtra("zanUsers");
        // A missing message, or a null or empty list, hides the list and shows "暂无点赞". In that
        // case no adapter is set and tv_count keeps its layout text.
        if (zanUsers==null || zanUsers.zanUserList==null || zanUsers.zanUserList.size() == 0){
            lv.setVisibility(View.GONE);
            tv_noZan.setVisibility(View.VISIBLE);
        }else {
            // The count is zanCount as carried in the message, not computed from
            // zanUserList.size().
            tv_count.setText("这条寻车信息收获了 "+zanUsers.zanCount+" 个点赞");
            adapter = new ZanAdapter();
            lv.setAdapter(adapter);
            lv.setLayoutAnimation(getListViewAnim());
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

    private class ZanAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // Only zanUsers is checked for null here; the adapter exists only when zanUserList is
            // non-null and non-empty.
            return zanUsers==null? 0 :zanUsers.zanUserList.size();
        }

        @Override
        public Object getItem(int position) {
            // Position serves as both item and id, since rows are read straight from zanUserList.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView==null){
                viewHolder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.collect_lv_item, null);
                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.tv_area = (TextView) convertView.findViewById(R.id.tv_area);
                viewHolder.iv = (ImageView) convertView.findViewById(R.id.iv_head);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            String userId = zanUsers.zanUserList.get(position);
            viewHolder.tv_name.setText(UserUtils.getUserNameForMap(userId,""));
            viewHolder.tv_area.setText(CityUtils.getCityAreaNameForUser(userId, ""));
            String imgname = UserUtils.getUserHeadPicName(AM.user_map.get(userId));
            String filename = GV.APPPATH + "/" + imgname;
            File f = new File(filename);
            // Tagged before either branch so displayInRows can find this row once the requested
            // file arrives.
            viewHolder.iv.setTag(imgname);
            // Unlike the list with the scroll flag, this requests the missing avatar on every
            // bind, including during scrolling.
            if (!f.exists()) {
                viewHolder.iv.setImageResource(R.mipmap.icon_pic_load);
                HandlerEvent.getpicturereq(imgname);// 发请求读取头像
            } else {
                MyApplication.getBitmapUtils().display(viewHolder.iv, GV.APPPATH+"/"+imgname);
            }
            return convertView;
        }
    }

    private static class ViewHolder{
        ImageView iv;
        TextView  tv_name,tv_area;
    }

    /**
     * Reacts only to the "picture" extra, redrawing the avatars whose tags match the file name.
     */
    public class MSG_MYMSG extends BroadcastReceiver{
        @Override
        public void onReceive(Context context,Intent intent) {
            String image = intent.getStringExtra("picture");
            if (image != null&&!image.equals("")) {
                Utils.displayInRows(lv, R.id.iv_head, image);
            }
        }
    }
}
