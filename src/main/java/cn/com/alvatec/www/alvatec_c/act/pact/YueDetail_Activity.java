/*
 * Requests the details of one subscription from the server and, when a success broadcast arrives,
 * shows its car types and prices grouped by series. onCreate registers the receiver, and initData
 * sends the request built from the yueId and yueBrandId extras. The receiver then either shows a
 * failure toast or calls fillyue. fillyue reads the shared AM.myyuecc_map, whose keys start with a
 * 6-character series id and whose values are prices, and builds two parallel lists. It binds those
 * lists to a pinned-header expandable list through MyyueAdapt.
 */
package cn.com.alvatec.www.alvatec_c.act.pact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.alvatec.www.alvatec_c.R;
import cn.com.alvatec.www.alvatec_c.RS;
import cn.com.alvatec.www.alvatec_c.RSdata;
import cn.com.alvatec.www.alvatec_c.act.BaseActivity;
import cn.com.alvatec.www.alvatec_c.global.AM;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.myinterface.MSG_H;
import cn.com.alvatec.www.alvatec_c.ui.PinnedHeaderExpandableListView;
import cn.com.alvatec.www.alvatec_c.utils.CarUtils;
import cn.com.alvatec.www.alvatec_c.utils.NumberUtils;
import cn.com.alvatec.www.alvatec_c.utils.Utils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 此界面中记录了所订阅品牌、系列、车款
 */
public class YueDetail_Activity extends BaseActivity {
    private TextView tv_title;
    private TextView tv_left;
    private TextView tv_right;
    /**
     * The header shown on top is supplied by the OnHeaderUpdateListener set in fillyue.
     */
    PinnedHeaderExpandableListView exView;      //有头部组的拓展list
    /**
     * Index i in this list is the group header whose car rows sit at index i of allyuecarIterms;
     * the two lists must stay the same length.
     */
    private List<Map<String, String>> yueSeriesIterms;//用于显示品牌、系列分组
    private List<List<Map<String, String>>> allyuecarIterms;//用于显示品牌、系列、框车分级

    private MyBroadcastReceiver receiver;
    private Context now;
    private TextView tv_noData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yuedetail);

        receiver = new MyBroadcastReceiver();
        regLB(receiver);//动态注册广播
        now = this;
        initView();
        initListener();
        initData();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.TITLE);
        tv_left = (TextView) findViewById(R.id.T_L);
        tv_right = (TextView) findViewById(R.id.T_R);
        exView = (PinnedHeaderExpandableListView) findViewById(R.id.myyuelist);
        tv_noData = (TextView) findViewById(R.id.tv_noData);
    }

    private void initListener() {
        tv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finisAnimAct();
            }
        });
    }

    private void initData() {
        tv_title.setText("订阅详情");
        tv_left.setText("返回");
        tv_right.setVisibility(View.GONE);
        tv_noData.setText("暂无卖家报价");
        Intent itb = getIntent();
        String id = itb.getStringExtra("yueId");
        String brandId = itb.getStringExtra("yueBrandId");
        // The request is sent only when both extras are present; otherwise nothing is requested
        // and the list stays empty.
        if(id != null && brandId != null){
            sendYuesSearch(id,brandId);      //向服务器发送该订阅的信息
        }
    }

    /*填充订阅界面*/
    public void fillyue() {


        // An empty or null map shows the no-data text and returns before any adapter is set.
        if (AM.myyuecc_map == null || AM.myyuecc_map.size() == 0){
            tv_noData.setVisibility(View.VISIBLE);
            return;
        }
        //第一层循环得到系列
        yueSeriesIterms = new ArrayList<Map<String, String>>();
        allyuecarIterms = new ArrayList<List<Map<String, String>>>();   //每个系列下的车款列表
        Iterator<Map.Entry<String, String>> iters = null;

        // olds holds the previous series id, so a new group starts only when the series changes
        // between consecutive entries. Grouping therefore relies on the map's iteration order. For
        // example, keys of series A, B, A would give the groups A, B, A, and each A group would
        // list every A car.
        String olds = "";
        iters = AM.myyuecc_map.entrySet().iterator();
        for (int idx = 0; idx < AM.myyuecc_map.size(); idx++) {
            Map.Entry<String, String> entry = iters.next();
            String id = entry.getKey();
            // Each key must be at least 6 characters long, and AM.series_map must hold an entry
            // for its prefix, or these lines throw.
            String seriesid = id.substring(0, 6);
            String sbelong = AM.series_map.get(seriesid).belong;
            String n = AM.series_map.get(seriesid).name;//通过系列id得到系列名称
            if (!olds.equals(seriesid)) {
                olds = seriesid;
                Map<String, String> yueseriesitem = new LinkedHashMap<String, String>();
                yueseriesitem.put("sname", n);
                yueseriesitem.put("sbelong", sbelong);
                yueSeriesIterms.add(yueseriesitem);

                List<Map<String, String>> yuecarIterms = new ArrayList<Map<String, String>>();
                Iterator<Map.Entry<String, String>> iterc = null;
                // For each new series the whole map is scanned again to collect its cars, so the
                // work grows with the number of entries times the number of groups.
                iterc = AM.myyuecc_map.entrySet().iterator();
                for (int idxc = 0; idxc < AM.myyuecc_map.size(); idxc++) {
                    Map.Entry<String, String> entryc = iterc.next();
                    String idc = entryc.getKey();
                    String pc = entryc.getValue();
                    String subidc = idc.substring(0, 6);
                    if (subidc.equals(seriesid)) {//如果车系列id一样，那么将该车型保存到一个集合中
                        Map<String, String> yuecaritem = new LinkedHashMap<String, String>();
                        // A null or empty price becomes "0" before NumberUtils.moneyFormat formats
                        // it.
                        if (pc == null||pc.equals("")||pc.length() == 0)
                            pc = "0";
                        yuecaritem.put("price", "" + NumberUtils.moneyFormat(pc));
                        yuecaritem.put("carname", CarUtils.getCarTypeName(idc));
                        yuecarIterms.add(yuecaritem);
                    }
                }
                allyuecarIterms.add(yuecarIterms);
            }
        }

        // A new adapter is built on every call, so each success broadcast replaces the whole list.
        exView.setAdapter(new MyyueAdapt());                    //设置适配器
        exView.setLayoutAnimation(getListViewAnim());
        exView.setOnHeaderUpdateListener(new PinnedHeaderExpandableListView.OnHeaderUpdateListener() {
            private View mHeaderView;

            @Override
            public View getPinnedHeader() {
                // With no groups this returns null, meaning no pinned header is shown.
                View headerView = null;
                if(yueSeriesIterms.size() != 0){
                    // The header view is inflated once and then reused on every update.
                    if (mHeaderView == null) {
                        mHeaderView = (ViewGroup) getLayoutInflater().inflate(R.layout.scar_lv_searieshead, null);
                        mHeaderView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                    }
                    headerView = mHeaderView;
                }
                return headerView;
            }

            @Override
            public void updatePinnedHeader(int firstVisibleGroupPos) {
                if(yueSeriesIterms.size() != 0){
                    TextView sname = (TextView) getPinnedHeader().findViewById(R.id.carseries);
                    // firstVisibleGroupPos indexes yueSeriesIterms, so the pinned header shows the
                    // name and belong text of the first group on screen.
                    sname.setText((String) yueSeriesIterms.get(firstVisibleGroupPos).get("sname"));
                    TextView sbelong = (TextView) getPinnedHeader().findViewById(R.id.carbelong);
                    sbelong.setText((String) yueSeriesIterms.get(firstVisibleGroupPos).get("sbelong"));
                }
            }
        });

        //展开所有分组
        int exCount = exView.getCount();
        // The count is taken right after setAdapter, while every group is still collapsed, and is
        // used as the number of groups to expand.
        for (int i = 0; i < exCount; i++) {
            exView.expandGroup(i);
        }
    }

    /**
     * 通过订阅id向服务器端发送本次订阅具体信息的请求
     * @param id    订阅的ID
     * @param brandId 订阅的品牌ID
     */
    protected void sendYuesSearch(String id,String brandId) {
        // Event 5206 with a body of 17 bytes: 3 for the brand id and 14 for the subscription id.
        MSG_H h=new MSG_H();
        h.ev = (short) 5206;
        h.id = GV.MYPHONE;
        h.len = 17;

        ByteBuffer req = ByteBuffer.allocate(h.len + GV.HEADLEN);
        req.clear();
        //写入消息头
        RS.write_msghead(req, h);
        byte[] by = brandId.getBytes();
        int mark = req.position();
        req.put(by,0,by.length);
        // Each id goes into a fixed-width field. Moving the position to mark+3 and then mark+14
        // skips the unwritten bytes, which stay zero from allocate.
        req.position(mark + 3);
        by = id.getBytes();
        mark = req.position();
        req.put(by,0,by.length);
        req.position(mark + 14);
        // RSdata sends the request. The answer comes back as a broadcast to MyBroadcastReceiver,
        // not to this method.
        RSdata rsdata = new RSdata(req);
        rsdata.start();
    }

    @Override
    public void onBackPressed() {
        finisAnimAct();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered unconditionally, since onCreate always registers it.
        unregLB(receiver);
        super.onDestroy();
    }

    /**
     * Used by both row types. In group rows tv_price holds the series belong text rather than a
     * price.
     */
    private static class ViewHolder {
        TextView tv_name;
        TextView tv_price;
    }

    class MyyueAdapt extends BaseExpandableListAdapter {

        @Override
        public Object getChild(int groupPosition, int childPosition) {

            return allyuecarIterms.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child and group ids are simply their positions, which matches hasStableIds returning
            // false.
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(YueDetail_Activity.this, R.layout.dingyue_lv_item, null);
                holder.tv_name = (TextView) convertView.findViewById(R.id.yue_typename);
                holder.tv_price = (TextView) convertView.findViewById(R.id.yue_price);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The price was already formatted in fillyue, so it is shown as it is.
            String price = allyuecarIterms.get(groupPosition).get(childPosition).get("price");
            String carname = allyuecarIterms.get(groupPosition).get(childPosition).get("carname");
            holder.tv_price.setText(price);
            holder.tv_name.setText(carname);

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return allyuecarIterms.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return yueSeriesIterms.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return yueSeriesIterms.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                // Groups reuse the pinned header's layout, so list rows and the pinned header look
                // the same.
                convertView = View.inflate(YueDetail_Activity.this, R.layout.scar_lv_searieshead, null);
                holder.tv_name = (TextView) convertView.findViewById(R.id.carseries);
                holder.tv_price = (TextView) convertView.findViewById(R.id.carbelong);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_name.setText(yueSeriesIterms.get(groupPosition).get("sname"));
            holder.tv_price.setText(yueSeriesIterms.get(groupPosition).get("sbelong"));

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any non-null value counts as failure. The failure and success checks are
            // independent, so one intent could trigger both.
            String yueSearchFail = intent.getStringExtra("yuesearchfail");
            if (yueSearchFail != null) {
                Utils.showToast("阅读订阅行情失败，请检查该订阅是否已过期", 3000);
            }
            // 我的订阅详情
            boolean myDingYueDetailSuccess = intent.getBooleanExtra("myDingYueDetailSuccess", false);
            if (myDingYueDetailSuccess) {
                fillyue();                 //填充订阅界面
            }
        }
    }
}
