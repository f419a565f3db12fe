/*
 * Shows four ranking lists in one ListView, with a row of four tabs that picks which list is
 * shown. Picking a tab only sends a request through CommRequest. The rows are drawn later, when a
 * local broadcast says that list's data in AM is ready. MyBroadcastReceiver then builds a fresh
 * adapter over the matching static list in AM, if that tab is still selected. Row images are read
 * from files under GV.APPPATH; missing ones are requested through HandlerEvent, and a later
 * "picture" broadcast puts each one into the rows that show it.
 */
package cn.com.alvatec.www.alvatec_c.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.alvatec.www.alvatec_c.HandlerEvent;
import cn.com.alvatec.www.alvatec_c.MainActivity;
import cn.com.alvatec.www.alvatec_c.MyApplication;
import cn.com.alvatec.www.alvatec_c.R;
import cn.com.alvatec.www.alvatec_c.Searchresult_Activity;
import cn.com.alvatec.www.alvatec_c.domain.ChenJiaoBang;
import cn.com.alvatec.www.alvatec_c.domain.DealBang;
import cn.com.alvatec.www.alvatec_c.domain.JiangJiaBang;
import cn.com.alvatec.www.alvatec_c.domain.ReSouBang;
import cn.com.alvatec.www.alvatec_c.global.AM;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.utils.CarUtils;
import cn.com.alvatec.www.alvatec_c.utils.CityUtils;
import cn.com.alvatec.www.alvatec_c.utils.CommRequest;
import cn.com.alvatec.www.alvatec_c.utils.NumberUtils;
import cn.com.alvatec.www.alvatec_c.utils.UserUtils;
import cn.com.alvatec.www.alvatec_c.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BangDanFragment extends Fragment implements View.OnClickListener {

    /**
     * Root of the inflated layout; initView looks up every widget from it, so it must be set
     * before initView runs.
     */
    private View view;

    private TextView tv_resou, tv_jiangjia, tv_hero, tv_deal, tv_noData;
    private ListView lv;

    /**
     * The adapter for the current tab, replaced on each rebuild. While it is still null, "picture"
     * broadcasts are ignored.
     */
    private BaseAdapter adapter;

    /**
     * Host activity, cast in onCreateView. initData, onDestroyView and the row clicks all call its
     * title-bar, animation and navigation helpers.
     */
    private MainActivity activity;

    /**
     * Handed to the activity in onCreateView and taken back in onDestroyView, so it only hears
     * broadcasts while this view exists.
     */
    private MyBroadcastReceiver receiver;

    /**
     * True right after a list rebuild, so the first getView pass requests every missing image. The
     * first scroll-state change sets it to false; after that, missing images are only requested
     * when scrolling stops.
     */
    private boolean isInitImg = true;
    /**
     * The four tab views, in the same order as the SELE_ constants, so setSelect can mark one by
     * index.
     */
    private List<TextView> viewList;
    /**
     * Index of each tab in viewList. Also the position values that NotificaChangeData and the
     * receiver compare against.
     */
    private final int SELE_RE_SOU = 0, SELE_JIANG_JIA = 1, SELE_HERO = 2, SELE_DEAL = 3;
    private int currSelectPosition = -1;    //在销毁view时重新置为-1

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast assumes the host is MainActivity; any other host throws here.
        activity = (MainActivity) getActivity();

        // The receiver is created before the view is inflated, so it is registered by the time
        // initData sends the first request.
        receiver = new MyBroadcastReceiver();
        if (activity != null)
            activity.regLB(receiver);

        // Inflated with a null parent, so the layout's root parameters are not applied against the
        // container.
        view = View.inflate(getActivity(), R.layout.fragment_banddan, null);
        initView();
        initListener();
        initData();
        return view;
    }

    private void initView() {
        tv_resou = (TextView) view.findViewById(R.id.tv_resou);
        tv_jiangjia = (TextView) view.findViewById(R.id.tv_jiangjia);
        tv_hero = (TextView) view.findViewById(R.id.tv_hero);
        tv_deal = (TextView) view.findViewById(R.id.tv_deal);
        lv = (ListView) view.findViewById(R.id.lv);
        tv_noData = (TextView) view.findViewById(R.id.tv_noData);
    }

    private void initListener() {
        tv_resou.setOnClickListener(this);
        tv_jiangjia.setOnClickListener(this);
        tv_hero.setOnClickListener(this);
        tv_deal.setOnClickListener(this);

        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll-state change, including the change to idle, turns off the requests
                // made from getView until the next rebuild.
                isInitImg = false;
                switch (scrollState) {
                    case SCROLL_STATE_IDLE: //停止滑动状态
                        // Only the rows on screen are children, so at most one image request is
                        // made per visible row.
                        int count = view.getChildCount();
                        for (int i = 0; i < count; i++) {
                            ImageView imageView = (ImageView) view.getChildAt(i).findViewById(R.id.iv);
                            if (imageView != null) {
                                // The tag is the image file name that getView stored on every row
                                // image, whichever of the four layouts the row uses.
                                String imageName = (String) imageView.getTag();
                                File picFile = new File(GV.APPPATH + "/" + imageName);
                                // A file already on disk was shown by getView, so only the missing
                                // ones are requested again.
                                if (!picFile.exists())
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
    }

    private void initData() {
        // The title bar is shared with other screens, so it is set again each time this view is
        // created: side buttons hidden, title shown.
        activity.setTitle(getString(R.string.tit_bangdan));
        activity.setLeft("", View.GONE, null);
        activity.setRight("", View.GONE, null);
        activity.setTitleLayoutVisible(View.VISIBLE);

        // Built in the same order as the SELE_ constants. For example, index 1 is tv_jiangjia,
        // which setSelect(SELE_JIANG_JIA) marks as selected.
        viewList = new ArrayList<>();
        viewList.add(tv_resou);
        viewList.add(tv_jiangjia);
        viewList.add(tv_hero);
        viewList.add(tv_deal);

        // Opens on the first tab. Because onDestroyView resets currSelectPosition to -1, this
        // sends a new request every time the view is recreated.
        setSelect(SELE_RE_SOU);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_resou:
                setSelect(SELE_RE_SOU);
                break;
            case R.id.tv_jiangjia:
                setSelect(SELE_JIANG_JIA);
                break;
            case R.id.tv_hero:
                setSelect(SELE_HERO);
                break;
            case R.id.tv_deal:
                setSelect(SELE_DEAL);
                break;
        }
    }

    private void setSelect(int position) {
        // Tapping the tab that is already selected does nothing, so no second request is sent.
        if (position != currSelectPosition && (viewList != null || viewList.size() < position)) {
            for (int i = 0; i < viewList.size(); i++) {
                TextView tv = viewList.get(i);
                if (i == position)
                    tv.setSelected(true);
                else
                    tv.setSelected(false);
            }
            // Both the list and the empty text are hidden until the broadcast for the new tab
            // arrives, so the old tab's rows are not shown under the new tab.
            tv_noData.setVisibility(View.GONE);
            lv.setVisibility(View.GONE);

            // Each tab sends its own request. The reply comes back as the broadcast flag that
            // MyBroadcastReceiver checks for that tab.
            if (position == SELE_RE_SOU)
                CommRequest.sendGetReSou();
            else if (position == SELE_JIANG_JIA)
                CommRequest.sendGetJiangJia();
            else if (position == SELE_HERO)
                CommRequest.sendGetHero();
            else if (position == SELE_DEAL)
                CommRequest.sendGetDeal();

            // Stored only after the request is sent. The receiver compares against this value, so
            // a late reply for a tab the user has left does not rebuild the list.
            currSelectPosition = position;
        }
    }

    private void NotificaChangeData(int position) {
        // The new adapter will draw every visible row again, so missing images are requested once
        // more from getView.
        isInitImg = true;
        if (position == 0) {
            // A null or empty list shows the empty-data text and keeps the old adapter set on the
            // hidden ListView.
            if (AM.reSouList == null || AM.reSouList.size() == 0) {
                lv.setVisibility(View.GONE);
                tv_noData.setVisibility(View.VISIBLE);
            } else {
                lv.setVisibility(View.VISIBLE);
                tv_noData.setVisibility(View.GONE);
                // A new adapter is made each time rather than reusing one. setAdapter then redraws
                // from the current contents of AM.reSouList.
                adapter = new ReSouAdapter();
                lv.setAdapter(adapter);
            }
        } else if (position == 1) {
            if (AM.jiangJiaList == null || AM.jiangJiaList.size() == 0) {
                lv.setVisibility(View.GONE);
                tv_noData.setVisibility(View.VISIBLE);
            } else {
                lv.setVisibility(View.VISIBLE);
                tv_noData.setVisibility(View.GONE);
                adapter = new JiangJiaAdapter();
                lv.setAdapter(adapter);
            }
        } else if (position == 2) {
            if (AM.heroList == null || AM.heroList.size() == 0) {
                lv.setVisibility(View.GONE);
                tv_noData.setVisibility(View.VISIBLE);
            } else {
                lv.setVisibility(View.VISIBLE);
                tv_noData.setVisibility(View.GONE);
                adapter = new HeroAdapter();
                lv.setAdapter(adapter);
            }
        } else if (position == 3) {
            if (AM.dealList == null || AM.dealList.size() == 0) {
                lv.setVisibility(View.GONE);
                tv_noData.setVisibility(View.VISIBLE);
            } else {
                lv.setVisibility(View.VISIBLE);
                tv_noData.setVisibility(View.GONE);
                adapter = new DealAdapter();
                lv.setAdapter(adapter);
            }
        }
        // Set in both the empty and the filled cases, right after any adapter change.
        lv.setLayoutAnimation(activity.getListViewAnim());
    }

    @Override
    public void onDestroyView() {
        // Resetting to -1 makes the next setSelect on a recreated view count as a change, so its
        // request is sent.
        currSelectPosition = -1;
        // Stops broadcasts reaching a receiver whose ListView is being destroyed.
        activity.unregLB(receiver);
        super.onDestroyView();
    }

    /**
     * Cached child views of one row, kept in the row's tag so that reused rows skip findViewById.
     */
    private static class ReSouViewHolder {
        TextView tv_carInfo, tv_count;
        ImageView iv_car;
    }

    /**
     * Reads AM.reSouList at each call rather than keeping a copy. The list must not shrink while
     * it is shown, or get(position) may go past its end.
     */
    private class ReSouAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return AM.reSouList == null ? 0 : AM.reSouList.size();
        }

        /**
         * No item objects or stable ids are given. Each row reads its data by position straight
         * from AM.
         */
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
            ReSouViewHolder viewHolder;
            // A null convertView means no row is free for reuse, so a layout is inflated and its
            // holder is stored in the tag.
            if (convertView == null) {
                viewHolder = new ReSouViewHolder();
                convertView = View.inflate(getActivity(), R.layout.bang_resou_lvitem, null);
                viewHolder.tv_carInfo = (TextView) convertView.findViewById(R.id.tv_carInfo);
                viewHolder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
                viewHolder.iv_car = (ImageView) convertView.findViewById(R.id.iv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ReSouViewHolder) convertView.getTag();
            }

            // Final so the click listener below can read the carId.
            final ReSouBang reSouBang = AM.reSouList.get(position);
            String picName = CarUtils.getSerCarPicName(reSouBang.carId);
            File file = new File(GV.APPPATH + "/" + picName);
            // The tag is set on every bind, so a reused row carries the file name of its new item.
            // Both the idle-scroll check and Utils.displayInRows match rows by this tag.
            viewHolder.iv_car.setTag(picName);
            if (file.exists())
                MyApplication.getBitmapUtils().display(viewHolder.iv_car, GV.APPPATH + "/" + picName);
            else {
                viewHolder.iv_car.setImageResource(R.mipmap.icon_pic_load);
                // While isInitImg is false, a missing image only gets the placeholder here. The
                // request is made when scrolling stops.
                if (isInitImg)
                    HandlerEvent.getpicturereq(picName);
            }
            viewHolder.tv_carInfo.setText(CarUtils.getCarAllName(reSouBang.carId));
            viewHolder.tv_count.setText("搜索次数：" + reSouBang.count);

            // A new listener is set on each bind, so a reused row opens its current car and not
            // the one it showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String[] keys = new String[]{"searchCarId", "searchCityId"},
                            values = new String[]{reSouBang.carId, "000000"};
                    activity.startAnimAct(Searchresult_Activity.class, false, keys, values);
                }
            });

            return convertView;
        }
    }

    /**
     * Like ReSouViewHolder, with two price text views in place of the count.
     */
    private static class JiangJiaViewHolder {
        TextView tv_carInfo, tv_zhijiang, tv_guanjia;
        ImageView iv_car;
    }

    /**
     * Same pattern as ReSouAdapter, over AM.jiangJiaList, with a different row layout and price
     * text.
     */
    private class JiangJiaAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return AM.jiangJiaList == null ? 0 : AM.jiangJiaList.size();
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
            JiangJiaViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new JiangJiaViewHolder();
                convertView = View.inflate(getActivity(), R.layout.bang_jiangjia_lvitem, null);
                viewHolder.tv_carInfo = (TextView) convertView.findViewById(R.id.tv_carInfo);
                viewHolder.tv_zhijiang = (TextView) convertView.findViewById(R.id.tv_zhijiang);
                viewHolder.tv_guanjia = (TextView) convertView.findViewById(R.id.tv_guanjia);
                viewHolder.iv_car = (ImageView) convertView.findViewById(R.id.iv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (JiangJiaViewHolder) convertView.getTag();
            }

            final JiangJiaBang jiangJiaBang = AM.jiangJiaList.get(position);
            String picName = CarUtils.getSerCarPicName(jiangJiaBang.carId);
            File file = new File(GV.APPPATH + "/" + picName);
            viewHolder.iv_car.setTag(picName);
            if (file.exists())
                MyApplication.getBitmapUtils().display(viewHolder.iv_car, GV.APPPATH + "/" + picName);
            else {
                viewHolder.iv_car.setImageResource(R.mipmap.icon_pic_load);
                if (isInitImg)
                    HandlerEvent.getpicturereq(picName);
            }
            viewHolder.tv_carInfo.setText(CarUtils.getCarAllName(jiangJiaBang.carId));
            String temp, guanjia;
            // The same helper is called twice: the value from the true call is shown struck
            // through, and the value from the false call is the one compared with salep below.
            temp = NumberUtils.getGuanJiaForCarId(jiangJiaBang.carId, true);
            guanjia = NumberUtils.getGuanJiaForCarId(jiangJiaBang.carId, false);
            viewHolder.tv_guanjia.setText("官价：" + temp + "万");
            // setFlags replaces all the paint flags rather than adding to them. It runs on every
            // bind, so each reused row keeps the strike-through.
            viewHolder.tv_guanjia.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            // The drop text is built by moneyChaJiaFormat from the price string and the sale
            // price, with the same unit suffix as the price text.
            viewHolder.tv_zhijiang.setText("直降：" + NumberUtils.moneyChaJiaFormat(guanjia,
                    jiangJiaBang.salep) + "万");


            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String[] keys = new String[]{"searchCarId", "searchCityId"},
                            values = new String[]{jiangJiaBang.carId, "000000"};
                    activity.startAnimAct(Searchresult_Activity.class, false, keys, values);
                }
            });

            return convertView;
        }
    }

    private static class DealViewHolder {
        TextView tv_carInfo, tv_count;
        ImageView iv_car;
    }

    private class DealAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return AM.dealList == null ? 0 : AM.dealList.size();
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
            DealViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new DealViewHolder();
                // Uses the same row layout as ReSouAdapter; only the text in front of the count
                // differs.
                convertView = View.inflate(getActivity(), R.layout.bang_resou_lvitem, null);
                viewHolder.tv_carInfo = (TextView) convertView.findViewById(R.id.tv_carInfo);
                viewHolder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
                viewHolder.iv_car = (ImageView) convertView.findViewById(R.id.iv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (DealViewHolder) convertView.getTag();
            }

            final DealBang dealBang = AM.dealList.get(position);
            String picName = CarUtils.getSerCarPicName(dealBang.carId);
            File file = new File(GV.APPPATH + "/" + picName);
            viewHolder.iv_car.setTag(picName);
            if (file.exists())
                MyApplication.getBitmapUtils().display(viewHolder.iv_car, GV.APPPATH + "/" + picName);
            else {
                viewHolder.iv_car.setImageResource(R.mipmap.icon_pic_load);
                if (isInitImg)
                    HandlerEvent.getpicturereq(picName);
            }
            viewHolder.tv_carInfo.setText(CarUtils.getCarAllName(dealBang.carId));
            viewHolder.tv_count.setText("成交订单：" + dealBang.count);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String[] keys = new String[]{"searchCarId", "searchCityId"},
                            values = new String[]{dealBang.carId, "000000"};
                    activity.startAnimAct(Searchresult_Activity.class, false, keys, values);
                }
            });

            return convertView;
        }
    }

    /**
     * Holder for HeroAdapter rows: name, city, count, user type and a head picture in place of a
     * car picture.
     */
    private static class ChenJiaoViewHolder {
        TextView tv_name, tv_city, tv_count, tv_usetType;
        ImageView iv_head;
    }

    /**
     * Unlike the other three adapters, it sets no click listener, so these rows do not open
     * another screen.
     */
    private class HeroAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return AM.heroList == null ? 0 : AM.heroList.size();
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
            ChenJiaoViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ChenJiaoViewHolder();
                convertView = View.inflate(getActivity(), R.layout.bang_chenjiao_lvitem, null);
                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.tv_city = (TextView) convertView.findViewById(R.id.tv_city);
                viewHolder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
                viewHolder.tv_usetType = (TextView) convertView.findViewById(R.id.tv_usetType);
                viewHolder.iv_head = (ImageView) convertView.findViewById(R.id.iv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ChenJiaoViewHolder) convertView.getTag();
            }

            ChenJiaoBang chenJiaoBang = AM.heroList.get(position);
            viewHolder.tv_name.setText(chenJiaoBang.name);
            viewHolder.tv_city.setText(CityUtils.getCityAreaNameForCityId(chenJiaoBang.cityId, ""));
            viewHolder.tv_count.setText("成交：" + chenJiaoBang.count + " 单");
            // A userType of 1 or 0 picks one of two labels. Any other value leaves the label
            // empty, which also clears text left over from a reused row.
            String userType = "";
            if (chenJiaoBang.userType == 1)
                userType = "买家";
            else if (chenJiaoBang.userType == 0)
                userType = "卖家";
            viewHolder.tv_usetType.setText(userType);
            // The image name comes from the user id rather than a car id. It still sits under
            // R.id.iv, so the idle-scroll loop and the picture broadcast handle it like the
            // others.
            String picName = UserUtils.getUserHeadPicNameForId(chenJiaoBang.userId);
            File file = new File(GV.APPPATH + "/" + picName);
            viewHolder.iv_head.setTag(picName);
            if (file.exists())
                MyApplication.getBitmapUtils().display(viewHolder.iv_head, GV.APPPATH + "/" + picName);
            else {
                viewHolder.iv_head.setImageResource(R.mipmap.icon_pic_load);
                if (isInitImg)
                    HandlerEvent.getpicturereq(picName);
            }
            return convertView;
        }
    }

    /**
     * Each flag is handled on its own, in a fixed order. If one intent carries several flags, the
     * list is rebuilt each time and the last one handled stays on screen. A flag only rebuilds the
     * list when it matches currSelectPosition.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each flag defaults to false when the extra is missing.
            boolean resouBang = intent.getBooleanExtra("resouBang", false);
            if (resouBang && currSelectPosition == SELE_RE_SOU) {
                NotificaChangeData(SELE_RE_SOU);
            }
            boolean jiangJiaBang = intent.getBooleanExtra("jiangJiaBang", false);
            if (jiangJiaBang && currSelectPosition == SELE_JIANG_JIA) {
                NotificaChangeData(SELE_JIANG_JIA);
            }
            boolean chenJiaoBang = intent.getBooleanExtra("heroBang", false);
            if (chenJiaoBang && currSelectPosition == SELE_HERO) {
                NotificaChangeData(SELE_HERO);
            }
            boolean dealBang = intent.getBooleanExtra("dealBang", false);
            if (dealBang && currSelectPosition == SELE_DEAL) {
                NotificaChangeData(SELE_DEAL);
            }
            // Handled after any rebuild in the same intent. So if a new adapter was just set, the
            // lookup runs against the new rows.
            String picture = intent.getStringExtra("picture");
            if (picture != null && !picture.equals("") && adapter != null) {
                // Every current row showing that name gets it. A row that scrolled away picks the
                // image up from the file on the next getView.
                Utils.displayInRows(lv, R.id.iv, picture);
            }
        }
    }
}
