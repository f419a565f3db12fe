/*
 * Lets the user drill down from a brand to a series to a car type, using the in-memory tables
 * AM.brand_map, AM.series_map and AM.type_map. Brands are grouped by their cap letter in a
 * pinned-header list. Picking a brand fills the series list and opens the right drawer. Picking a
 * series either records it and finishes, or fills the type list and opens the left drawer,
 * depending on the user type and entry point. Choices are passed on through static GV fields and
 * local broadcasts. Images come from files under GV.APPPATH; missing ones are requested by name
 * and shown when MSG_BRAND hears a matching "picture" broadcast, which also carries the daily
 * featured-offer update.
 */
package cn.com.alvatec.www.alvatec_c;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import cn.com.alvatec.www.alvatec_c.act.BaseActivity;
import cn.com.alvatec.www.alvatec_c.act.pact.CreateOrder_Activity;
import cn.com.alvatec.www.alvatec_c.global.AM;
import cn.com.alvatec.www.alvatec_c.global.FINANCE;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.global.TRACE;
import cn.com.alvatec.www.alvatec_c.myinterface.BRAND_T;
import cn.com.alvatec.www.alvatec_c.myinterface.PRA_T;
import cn.com.alvatec.www.alvatec_c.myinterface.SERIES_T;
import cn.com.alvatec.www.alvatec_c.myinterface.TYPE_T;
import cn.com.alvatec.www.alvatec_c.myinterface.USER_T;
import cn.com.alvatec.www.alvatec_c.ui.PinnedHeaderExpandableListView;
import cn.com.alvatec.www.alvatec_c.ui.SideBar;
import cn.com.alvatec.www.alvatec_c.ui.StickyLayout;
import cn.com.alvatec.www.alvatec_c.utils.CarUtils;
import cn.com.alvatec.www.alvatec_c.utils.CityUtils;
import cn.com.alvatec.www.alvatec_c.utils.CommRequest;
import cn.com.alvatec.www.alvatec_c.utils.NumberUtils;
import cn.com.alvatec.www.alvatec_c.utils.Utils;
import cn.com.alvatec.www.alvatec_c.view.SuserKouBeiView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 品牌系列车型选择
 */
public class Brand_Activity extends BaseActivity {

    private TextView tv_left;
    private TextView tv_right;
    private TextView Title;
    private DrawerLayout dl;
    private TextView tvletter;
    private SideBar letterbar;
    /**
     * Flat list position of each brand group header once every group is expanded, indexed by
     * group; filled in listBrand and used by the letter bar to jump to a group.
     */
    int[] pos;
    private MSG_BRAND msg_receive;
    private List<Map<String, String>> brandcapIterms;
    private BrandAdapt brandadapt;
    private PinnedHeaderExpandableListView exBrandView;
    private PinnedHeaderExpandableListView exSeriesView;
    private List<List<Map<String, String>>> allbrandIterms;
    private List<Map<String, String>> seriesbelongIterms;
    private List<List<Map<String, String>>> allseriesIterms;
    private SeriesAdapt sadapt;
    private List<List<Map<String, String>>> alltypesIterms;
    private List<Map<String, String>> typesbelongIterms;
    private SimpleExpandableListAdapter typeAdapter;
    private ExpandableListView exTypeView;
    private StickyLayout qiangLayout;
    private ImageView iv_temai;
    private TextView tv_temaiser;
    private TextView tv_zhijiang;
    private TextView tv_koubei;
    private TextView tv_xiading;
    private TextView tv_huan;
    private TextView tv_yikoujia;
    private TextView tv_area;
    private TextView tv_noTeTui;
    private TextView tv_allowance;
    private RelativeLayout rl_haveTeTui;
    private ImageView iv_refresh;
    private ObjectAnimator refreshAnim;
    /**
     * While true, BrandAdapt requests any missing brand image as soon as a row is bound; the
     * scroll listener clears it so that during scrolling only the idle-state pass requests images.
     */
    private boolean initBrandImg = true;
    /**
     * Same switch as initBrandImg for SeriesAdapt; set true each time a brand is picked so that
     * the first layout of a new series list requests its missing images.
     */
    private boolean initSerieSImg = true;
    /**
     * Image name of the featured offer still awaited from a picture request; compared with each
     * incoming "picture" broadcast so the offer card can be updated once the file arrives.
     */
    private String temaiNeedPicName = "";
    private int onScrollCount = 0;//onScrollCount=2&&IDLE代表稳定
    /**
     * First and last visible brand positions from the previous onScroll call, compared with the
     * new ones to detect that a new row has appeared at the bottom.
     */
    private int endfirstItemIndex;
    private int endlastItemIndex;
    /**
     * Entry point passed in the "whereEnter" intent extra; 0 when none was given. The value 11
     * sends the chosen car id back by broadcast instead of opening a search, and 12 lets user type
     * 2 add a series directly.
     */
    private int whereEnter = 0;
    private ImageView iv_rightIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The receiver is registered before initData sends the featured-offer request, so a reply
        // broadcast cannot arrive unheard; views must be found before listeners and data use them,
        // and listBrand runs last because it needs the list view and the other fields set up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand);
        msg_receive = new MSG_BRAND();
        regLB(msg_receive);
        initView();
        initListener();
        initData();
        listBrand();
    }


    /**
     * 初始化View
     */
    private void initView() {
        dl = (DrawerLayout) findViewById(R.id.seriesdraw);
        Title = (TextView) findViewById(R.id.TITLE);
        tv_left = (TextView) findViewById(R.id.T_L);
        tv_right = (TextView) findViewById(R.id.T_R);
        letterbar = (SideBar) findViewById(R.id.letterView);
        tvletter = (TextView) findViewById(R.id.tvLetter);
        exBrandView = (PinnedHeaderExpandableListView) findViewById(R.id.brandlist);
        exSeriesView = (PinnedHeaderExpandableListView) findViewById(R.id.serieslist);
        qiangLayout = (StickyLayout) findViewById(R.id.sticky_layout);
        iv_temai = (ImageView) findViewById(R.id.iv_temai);
        tv_temaiser = (TextView) findViewById(R.id.tv_temaiser);
        tv_zhijiang = (TextView) findViewById(R.id.tv_zhijiang);
        tv_koubei = (TextView) findViewById(R.id.tv_koubei);
        tv_xiading = (TextView) findViewById(R.id.tv_xiading);
        tv_huan = (TextView) findViewById(R.id.tv_huan);
        tv_yikoujia = (TextView) findViewById(R.id.tv_yikoujia);
        tv_area = (TextView) findViewById(R.id.tv_area);
        tv_noTeTui = (TextView) findViewById(R.id.tv_noTetui);
        tv_allowance = (TextView) findViewById(R.id.tv_allowance);
        rl_haveTeTui = (RelativeLayout) findViewById(R.id.rl_haveTeTui);
        iv_refresh = (ImageView) findViewById(R.id.iv_refresh);
        iv_rightIcon = (ImageView) findViewById(R.id.iv_rightIcon);
    }


    /**
     * 初始化监听
     */
    private void initListener() {
        // Back closes whichever drawer is open, checking the left one first, and only leaves the
        // screen when neither drawer is open; onBackPressed follows the same order.
        tv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dl.isDrawerOpen(Gravity.LEFT))
                    dl.closeDrawer(Gravity.LEFT);
                else if (dl.isDrawerOpen(Gravity.RIGHT))
                    dl.closeDrawer(Gravity.RIGHT);
                else
                    finisAnimAct();
            }
        });

        letterbar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            public void onTouchingLetterChanged(String s, int position) {
                // Setting the flag before the jump lets the rows bound by the jump request their
                // missing images until the next onScroll call clears it again.
                initBrandImg = true;
                // The letter bar's position is used as an index into pos, so it must lie between 0
                // and the number of brand groups minus one.
                exBrandView.setSelection(pos[position]);
            }
        });

        exBrandView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                initBrandImg = false;
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        // 停止滚动后为可见项补取缺失的图片
                        int count = view.getChildCount();
                        for (int i = 0; i < count; i++) {
                            // Only child rows hold a brand_img view, so header rows give null here
                            // and are skipped; the view's tag is the image file name set in
                            // BrandAdapt.getChildView.
                            ImageView imageView = (ImageView) view.getChildAt(i).findViewById(R.id.brand_img);
                            if (imageView != null) {
                                String imageName = (String) imageView.getTag();
                                File f = new File(GV.APPPATH + "/" + imageName);
                                if (!f.exists()) {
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
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // The counter stops at 2, so from the second callback on every scroll clears
                // initBrandImg and leaves image requests to the idle-state pass.
                onScrollCount++;
                if (onScrollCount >= 2) {
                    initBrandImg = false;
                    onScrollCount = 2;
                }
                int startfirstItemIndex = firstVisibleItem;
                int startlastItemIndex = firstVisibleItem + visibleItemCount
                        - 1;
                // Fires when the list has not moved back up and a new last row has appeared, with
                // a previous last index above 0 so the very first layout is excluded. Example:
                // previous rows 0..7 and now 1..8 gives 0 <= 1, 7 < 8 and 7 > 0, so the bottom
                // child is animated.
                if ((endfirstItemIndex <= startfirstItemIndex || endfirstItemIndex <= 0)
                        && endlastItemIndex < startlastItemIndex && endlastItemIndex > 0) {
                    View childView = view.getChildAt(view.getChildCount() - 1);
                    if (childView != null) {
                        Animation botToTopAnim = AnimationUtils.loadAnimation(Brand_Activity.this,R.anim.lv_bot_to_top);
                        childView.startAnimation(botToTopAnim);
                    }
                }
                // Remember this call's range for the next comparison.
                endfirstItemIndex = startfirstItemIndex;
                endlastItemIndex = startlastItemIndex;
            }
        });

        exSeriesView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                initSerieSImg = false;
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        // 停止滚动后为可见项补取缺失的图片
                        int count = view.getChildCount();
                        for (int i = 0; i < count; i++) {
                            ImageView imageView = (ImageView) view.getChildAt(
                                    i).findViewById(R.id.series_img);
                            if (imageView != null) {
                                String imageName = (String) imageView.getTag();
                                File f = new File(GV.APPPATH + "/"
                                        + imageName);
                                if (!f.exists()) {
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
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        tv_huan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner keeps turning until MSG_BRAND receives the featured-offer broadcast
                // and pauses it.
                startRefreshAnim();
                CommRequest.sendGetTeTui();
            }
        });

        tv_koubei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only user type 1 may view the ratings dialog; every other type gets a toast.
                if (1 != AM.user_t.utype) {
                    Utils.showToast("抱歉，您不是买家", 3000);
                    return;
                }
                showKoubeiDialog();
            }
        });

        tv_xiading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AM.user_t.utype != 1) {
                    Utils.showToast("抱歉，您不是买家", 3000);
                } else {
                    // The featured offer's sale id and user id are passed to the order screen
                    // through GV before it is opened with entry point 3.
                    GV.SELSALEID = AM.dayTeTui.id;
                    GV.SELUSERID = AM.dayTeTui.userid;
                    startAnimAct(CreateOrder_Activity.class, false, "whereEnter", 3);
                }
            }
        });

        qiangLayout.setOnGiveUpTouchEventListener(new StickyLayout.OnGiveUpTouchEventListener() {
            @Override
            public boolean giveUpTouchEvent(MotionEvent event) {
                // Returns true only when the brand list is scrolled fully to the top, that is,
                // first position 0 with its top edge not above the list; an empty list has no
                // child 0 and returns false.
                if (exBrandView.getFirstVisiblePosition() == 0) {
                    View view = exBrandView.getChildAt(0);
                    if (view != null && view.getTop() >= 0) {
                        return true;
                    }
                }
                return false;
            }
        });

        iv_rightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entry point 11 is forwarded to the keyword search screen so that screen also
                // knows the request came from the release page.
                if (whereEnter == 11)
                    startAnimAct(KeywordSearchCarActivity.class, false, "whereEnter", 11);
                else
                    startAnimAct(KeywordSearchCarActivity.class, false);
            }
        });
    }


    /**
     * 初始化数据
     */
    private void initData() {
        // The keyword search icon is shown for every user type except 0.
        if (AM.user_t.utype != 0) {
            iv_rightIcon.setImageResource(R.mipmap.ic_keyword_search_big);
            iv_rightIcon.setVisibility(View.VISIBLE);
        }
        Title.setText("选择品牌");
        tv_left.setText("返回");
        tvletter.setVisibility(View.GONE);
        letterbar.setTextView(tvletter);
        rl_haveTeTui.setVisibility(View.GONE);
        tv_right.setVisibility(View.GONE);
        tvletter.setVisibility(View.INVISIBLE);
        // 99 is used only as the "extra missing" default, which leaves whereEnter at 0.
        int intentValue = getIntent().getIntExtra("whereEnter", 99);
        if (intentValue != 99) whereEnter = intentValue;

        // The reply is handled by MSG_BRAND, which calls fillDayTeTui when the "dayTeTui" extra
        // arrives.
        CommRequest.sendGetTeTui();
    }


    private void startRefreshAnim() {
        // The first call builds an endless 800 ms linear rotation and starts it. Later calls
        // resume it on KitKat and above, where pausedRefreshAnim pauses it. Below KitKat they
        // start it again, because pausedRefreshAnim cancels it there.
        if (refreshAnim == null) {
            refreshAnim = ObjectAnimator.ofFloat(iv_refresh, "rotation", 0.0F, 360.0F);
            refreshAnim.setDuration(800);
            refreshAnim.setRepeatCount(ValueAnimator.INFINITE);
            refreshAnim.setInterpolator(new LinearInterpolator());
            refreshAnim.start();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (refreshAnim.isPaused())
                    refreshAnim.resume();
            } else {
                refreshAnim.start();
            }
        }
    }

    private void pausedRefreshAnim() {
        // Does nothing if the animation was never created or is not running; Animator.pause needs
        // API 19, so older systems fall back to cancel.
        if (refreshAnim != null && refreshAnim.isRunning()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                refreshAnim.pause();
            } else {
                refreshAnim.cancel();
            }
        }
    }

    private void fillDayTeTui() {
        // An offer is shown only when the featured car id is non-null and non-empty; otherwise the
        // placeholder text replaces the offer card.
        if (AM.dayTeTui.carid != null && !AM.dayTeTui.carid.equals("")) {
            tv_noTeTui.setVisibility(View.GONE);
            rl_haveTeTui.setVisibility(View.VISIBLE);
            tv_temaiser.setText(CarUtils.getCarAllName(AM.dayTeTui.carid));
            tv_yikoujia.setText("现报价：" + NumberUtils.moneyFormat(AM.dayTeTui.salep) + "万");
            // The sign of the price difference picks the label and colour: positive shows a red
            // price-drop line, negative a green surcharge line, and zero a gray "even" label. The
            // text of the amount comes from moneyChaJiaFormat.
            int chajia = NumberUtils.moneyChaJia(AM.dayTeTui.price, AM.dayTeTui.salep);
            String chaS = NumberUtils.moneyChaJiaFormat(AM.dayTeTui.price, AM.dayTeTui.salep);
            if (chajia > 0) {
                tv_zhijiang.setText("直降：" + chaS + "万元");
                tv_zhijiang.setTextColor(getResources().getColor(R.color.colorRed));
            } else if (chajia < 0) {
                tv_zhijiang.setText("仅加：" + chaS + "万元");
                tv_zhijiang.setTextColor(getResources().getColor(R.color.colorGreen));
            } else if (chajia == 0) {
                tv_zhijiang.setText("持平");
                tv_zhijiang.setTextColor(getResources().getColor(R.color.colorGray));
            }

            // The service-fee line appears only for metal levels 2 or 3 with a non-zero allowance;
            // in every other case it is cleared so older text does not remain.
            if ((AM.dayTeTui.metal == 3 || AM.dayTeTui.metal == 2) && AM.dayTeTui.allowance != 0) {
                tv_allowance.setText("+ 服务费：" + AM.dayTeTui.allowance + " 元");
            } else {
                tv_allowance.setText("");
            }
            tv_area.setText(CityUtils.getCityAreaNameForCityId(AM.dayTeTui.cityid, ""));
            String tetuiPicName = CarUtils.getSerCarPicName(AM.dayTeTui.carid);
            File file = new File(GV.APPPATH + "/" + tetuiPicName);
            // A cached picture is shown at once; otherwise its name is stored so that MSG_BRAND
            // can display it when the matching picture broadcast arrives.
            if (file.exists()) {
                MyApplication.getBitmapUtils().display(iv_temai, GV.APPPATH + "/" + tetuiPicName);
            } else {
                temaiNeedPicName = tetuiPicName;
                HandlerEvent.getpicturereq(tetuiPicName);
            }
            // The offer card fades in from fully transparent over 800 ms on every refresh.
            ObjectAnimator oa = ObjectAnimator.ofFloat(rl_haveTeTui, "alpha", 0.0F, 1.0F);
            oa.setDuration(800);
            oa.start();
        } else {
            tv_noTeTui.setText("暂无特推");
            tv_noTeTui.setVisibility(View.VISIBLE);
            rl_haveTeTui.setVisibility(View.GONE);
        }
    }

    /**
     * 添加品牌列表
     */
    protected void listBrand() {
        // Builds one group per cap letter and one child map per brand, each child holding "bname"
        // and "bid". A new group starts only when an entry's cap differs from the previous entry's
        // cap, so a cap that comes back after another cap starts a second group. Example: caps A,
        // A, B give groups A with two brands and B with one. Each group rescans the whole map,
        // which costs groups times brands steps.
        brandcapIterms = new ArrayList<>();
        allbrandIterms = new ArrayList<>();
        String samecap = "";
        Iterator<Entry<String, BRAND_T>> iters = AM.brand_map.entrySet().iterator();
        for (int idx = 0; idx < AM.brand_map.size(); idx++) {
            Entry<String, BRAND_T> entry = iters.next();
            BRAND_T b = entry.getValue();
            String cap = b.cap;
            if (samecap.equals(cap))
                continue;
            samecap = cap;
            Map<String, String> capitem = new LinkedHashMap<>();
            capitem.put("bcap", cap);
            brandcapIterms.add(capitem);
            List<Map<String, String>> brandIterms = new ArrayList<>();
            Iterator<Entry<String, BRAND_T>> iterc = AM.brand_map.entrySet().iterator();
            for (int idxc = 0; idxc < AM.brand_map.size(); idxc++) {
                Entry<String, BRAND_T> entrybrand = iterc.next();
                BRAND_T bitem = entrybrand.getValue();
                String bcap = bitem.cap;
                if (bcap.equals(cap)) {
                    Map<String, String> branditem = new LinkedHashMap<>();
                    branditem.put("bname", bitem.name);
                    branditem.put("bid", bitem.id);
                    brandIterms.add(branditem);
                }
            }
            allbrandIterms.add(brandIterms);
        }

        brandadapt = new BrandAdapt();
        exBrandView.setAdapter(brandadapt);
        exBrandView.setOnHeaderUpdateListener(new PinnedHeaderExpandableListView.OnHeaderUpdateListener() {
            private View mHeaderView;

            @Override
            public View getPinnedHeader() {
                if (mHeaderView == null) {
                    mHeaderView = (ViewGroup) getLayoutInflater().inflate(R.layout.brand_lv_bandhead, null);
                    mHeaderView.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                }
                return mHeaderView;
            }

            @Override
            public void updatePinnedHeader(int firstVisibleGroupPos) {
                // With no groups there is no cap to show, and get(0) would fail.
                if (brandcapIterms.size() == 0)
                    return;
                TextView brandcap = (TextView) getPinnedHeader().findViewById(R.id.brand_cap);
                brandcap.setText(brandcapIterms.get(firstVisibleGroupPos).get("bcap"));
            }
        });
        exBrandView.setOnChildClickListener(Brandlistener);
        // The count is read before any group is expanded, so it equals the number of groups. Each
        // header sits after the previous header and all of that group's children: with groups of 3
        // and 2 brands, pos is {0, 4, 7}.
        int exCount = exBrandView.getCount();
        pos = new int[exCount];
        for (int i = 0; i < exCount; i++) {
            exBrandView.expandGroup(i);
            if (i == 0)
                pos[i] = 0;
            else
                pos[i] = pos[i - 1] + allbrandIterms.get(i - 1).size() + 1;
        }
    }

    /**
     * 点击品牌跳转
     */
    // 一级品牌选取
    private ExpandableListView.OnChildClickListener Brandlistener = new ExpandableListView.OnChildClickListener() {
        // Kept in the listener so the subscription dialog's click handler, which runs later, can
        // read the name chosen by this click.
        String brandname;

        public boolean onChildClick(final ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // The selected brand id is published in GV.SELBRANDID before either branch, because
            // the payment flow and the series selection both read it from there.
            GV.SELBRANDID = allbrandIterms.get(groupPosition).get(childPosition).get("bid");
            brandname = allbrandIterms.get(groupPosition).get(childPosition).get("bname");
            // In subscription-payment mode a brand click starts a purchase instead of opening the
            // series list. A brand with an active subscription (state 1) is refused with a toast.
            if (GV.PAYTYPE == GV.PAYYUE) {
                for (int idx = 0; idx < AM.myyue_list.size(); idx++) {
                    if (AM.myyue_list.get(idx).brandid.equals(GV.SELBRANDID) && 1 == AM.myyue_list.get(idx).state) {
                        Utils.showToast("这个品牌您已经订阅过了", 3000);
                        return false;
                    }
                }

                final String[] items = {"a.    6个月", "b.    12个月"};
                new AlertDialog.Builder(v.getContext()).setTitle("请选择订阅周期")
                        .setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Item 0 gives 6 times FINANCE.dyf and item 1 gives 12 times
                                // FINANCE.dyf, so the price follows the number of months chosen.
                                GV.PAYCOUNT = (which + 1) * 6 * FINANCE.dyf;
                                GV.PAYTITLE = brandname + "全国行情订阅费";
                                startAnimAct(Pay_Activity.class, true);
                            }
                        }).setPositiveButton("取消", null).show();
                return false;
            }
            // Re-enabled so the freshly built series list requests its missing images on first
            // layout.
            initSerieSImg = true;
            listSeries(GV.SELBRANDID);
            dl.openDrawer(Gravity.RIGHT);
            // While a drawer is open the letter bar is hidden, and it is shown again once the
            // drawer closes.
            dl.setDrawerListener(new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerStateChanged(int newState) {
                }

                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    letterbar.setVisibility(View.GONE);
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    letterbar.setVisibility(View.VISIBLE);
                }
            });
            // User type 0 sees the brand name as title and type 1 the series prompt; every other
            // type keeps the current title.
            if (AM.user_t.utype == 0) {
                Title.setText(brandname);
            } else if (1 == AM.user_t.utype) {
                Title.setText("选择系列");
            }
            return false;
        }
    };

    /**
     * 添加系列列表
     */
    protected void listSeries(String bid) {
        // Series ids are expected to begin with their brand's three-character id, so any other
        // brand id is logged and the lists are left unchanged.
        if (bid == null || 3 != bid.length()) {
            TRACE.S(1, "点击品牌获取的ID出现异常");
            return;
        }
        seriesbelongIterms = new ArrayList<>();
        allseriesIterms = new ArrayList<>();
        // Used only as a set of the "belong" values already grouped, so each one becomes a single
        // group in order of first appearance. Unlike listBrand, series of the same group do not
        // have to be adjacent in the map.
        Map<String, String> tempseriesitem = new LinkedHashMap<>();
        Iterator<Entry<String, SERIES_T>> iters = AM.series_map.entrySet().iterator();
        for (int idx = 0; idx < AM.series_map.size(); idx++) {
            Entry<String, SERIES_T> entry = iters.next();
            SERIES_T S = entry.getValue();
            String sid = S.id;
            // Every series id must have at least three characters, or substring throws.
            String subsid = sid.substring(0, 3);
            if (!subsid.equals(bid))
                continue;
            String belong = S.belong;
            if (tempseriesitem.get(belong) != null)
                continue;
            Map<String, String> seriesitem = new LinkedHashMap<>();
            seriesitem.put("sbelong", belong);
            tempseriesitem.put(belong, belong);
            seriesbelongIterms.add(seriesitem);
            List<Map<String, String>> seriesIterms = new ArrayList<>();
            Iterator<Entry<String, SERIES_T>> iterc = AM.series_map.entrySet().iterator();
            for (int idxc = 0; idxc < AM.series_map.size(); idxc++) {
                Entry<String, SERIES_T> entryseries = iterc.next();
                SERIES_T sitem = entryseries.getValue();
                String seriesbe = sitem.belong;
                if (!seriesbe.equals(belong) || !sitem.id.startsWith(bid))
                    continue;
                Map<String, String> seriesbeitem = new LinkedHashMap<>();
                String lp = NumberUtils.moneyFormat(sitem.lp);
                String hp = NumberUtils.moneyFormat(sitem.hp);
                seriesbeitem.put("sname", sitem.name);
                // When both formatted prices match a single value is shown, such as "12 万";
                // otherwise a range such as "10-15 万".
                if (lp.equals(hp))
                    seriesbeitem.put("sprice", lp + " 万");
                else
                    seriesbeitem.put("sprice", lp + "-" + hp + " 万");
                seriesbeitem.put("sid", sitem.id);
                seriesIterms.add(seriesbeitem);
            }
            allseriesIterms.add(seriesIterms);
        }

        sadapt = new SeriesAdapt();
        exSeriesView.setAdapter(sadapt);
        exSeriesView.setOnHeaderUpdateListener(new PinnedHeaderExpandableListView.OnHeaderUpdateListener() {
            private View mHeaderView;

            @Override
            public View getPinnedHeader() {
                if (mHeaderView == null) {
                    mHeaderView = (ViewGroup) getLayoutInflater().inflate(R.layout.brand_lv_searieshead, null);
                    mHeaderView.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                }
                return mHeaderView;
            }

            @Override
            public void updatePinnedHeader(int firstVisibleGroupPos) {
                if (seriesbelongIterms.size() == 0)
                    return;
                TextView seriesname = (TextView) getPinnedHeader().findViewById(R.id.series_belong);
                seriesname.setText(seriesbelongIterms.get(firstVisibleGroupPos).get("sbelong"));
            }
        });
        exSeriesView.setOnChildClickListener(serieslistener);
        // As in listBrand, the count before expanding equals the number of groups, and every group
        // is then opened.
        int exCount = exSeriesView.getCount();
        for (int i = 0; i < exCount; i++) {
            exSeriesView.expandGroup(i);
        }
    }

    /**
     * 二级系列选取
     */
    private ExpandableListView.OnChildClickListener serieslistener = new ExpandableListView.OnChildClickListener() {
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            GV.SELSERIESID = allseriesIterms.get(groupPosition).get(childPosition).get("sid");
            String seriesName = allseriesIterms.get(groupPosition).get(childPosition).get("sname");
            // User type 0, or type 2 arriving with entry point 12, adds the series to the user's
            // own lists and returns. Its brand id is broadcast under "mycar_series" and the screen
            // closes. A series already in AM.myseries_map is refused with a toast.
            if (AM.user_t.utype == 0 || (2 == AM.user_t.utype && whereEnter == 12)) {
                if (AM.myseries_map.get(GV.SELSERIESID) != null) {
                    Utils.showToast("这个系列您已经添加过了", 3000);
                    return false;
                }
                // The brand entry is stored again each time and replaces any earlier one for the
                // same id, so adding several series of one brand keeps a single brand entry.
                AM.mybrand_map.put(GV.SELBRANDID, AM.brand_map.get(GV.SELBRANDID));
                AM.myseries_map.put(GV.SELSERIESID, AM.series_map.get(GV.SELSERIESID));
                Intent intent_series = new Intent();
                intent_series.putExtra("mycar_series", GV.SELBRANDID);
                sendLB(intent_series);
                finisAnimAct();
            } else if (1 == AM.user_t.utype || 2 == AM.user_t.utype
                    || 3 == AM.user_t.utype || 4 == AM.user_t.utype) {
                DrawerLayout dlt = (DrawerLayout) findViewById(R.id.seriesdraw);
                listtype(GV.SELSERIESID);
                dlt.setDrawerListener(new DrawerLayout.DrawerListener() {
                    @Override
                    public void onDrawerStateChanged(int newState) {
                    }

                    @Override
                    public void onDrawerSlide(View drawerView, float slideOffset) {
                    }

                    @Override
                    public void onDrawerOpened(View drawerView) {
                        letterbar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onDrawerClosed(View drawerView) {
                        letterbar.setVisibility(View.VISIBLE);
                    }
                });
                // 5 and 3 are the values of Gravity.RIGHT and Gravity.LEFT: the series drawer is
                // closed and the type drawer on the left is opened.
                dlt.closeDrawer(5);
                dlt.openDrawer(3);
                Title.setText("选择车型");
            }
            return false;
        }
    };

    /**
     * 添加车型列表
     */
    protected void listtype(String sid) {
        // Type ids are expected to begin with the six-character series id; any other id is logged
        // and the type list is not rebuilt.
        if (sid == null || 6 != sid.length()) {
            TRACE.S(1, "点击系列获取的ID出现异常");
            return;
        }
        typesbelongIterms = new ArrayList<>();
        alltypesIterms = new ArrayList<>();
        Map<String, String> typesitem = new LinkedHashMap<>();

        // The series must exist in AM.series_map, since its name is read without a null check and
        // used as the single group header.
        String belong = AM.series_map.get(sid).name;
        typesitem.put("tbelong", belong);
        typesbelongIterms.add(typesitem);
        List<Map<String, String>> typesIterms = new ArrayList<>();

        Iterator<Entry<String, TYPE_T>> iterc = AM.type_map.entrySet().iterator();
        for (int idxc = 0; idxc < AM.type_map.size(); idxc++) {
            Entry<String, TYPE_T> entrytypes = iterc.next();
            TYPE_T titem = entrytypes.getValue();
            String idt = titem.id;
            // Every type id must have at least six characters, or substring throws.
            String subidt = idt.substring(0, 6);
            if (!subidt.equals(sid))
                continue;
            Map<String, String> typebeitem = new LinkedHashMap<>();
            typebeitem.put("tname", titem.name);
            typebeitem.put("tid", titem.id);
            typebeitem.put("tprice", NumberUtils.moneyFormat(titem.price) + " 万");
            typesIterms.add(typebeitem);
        }
        alltypesIterms.add(typesIterms);
        // Binds "tbelong" to the header text and "tname", "tid" and "tprice" to the three child
        // text views; the car id is therefore shown in type_searchid as well as read back on
        // click.
        typeAdapter = new SimpleExpandableListAdapter(this, typesbelongIterms, R.layout.brand_lv_typehead, new String[]{"tbelong"}, new int[]{R.id.type_belong},
                alltypesIterms, R.layout.brand_lv_typeitem, new String[]{"tname", "tid", "tprice"}, new int[]{
                R.id.type_name, R.id.type_searchid, R.id.type_price});
        exTypeView = (ExpandableListView) findViewById(R.id.typelist);
        exTypeView.setAdapter(typeAdapter);
        exTypeView.setOnChildClickListener(typelistener);
        // The list has exactly one group, which is expanded so its types show at once.
        int exCount = exTypeView.getCount();
        for (int i = 0; i < exCount; i++) {
            exTypeView.expandGroup(i);
        }
    }

    /**
     * 车型选取页面
     */
    private ExpandableListView.OnChildClickListener typelistener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // 这里区分
            String carId = alltypesIterms.get(groupPosition).get(childPosition).get("tid");
            // Entry point 11 returns the chosen car id by local broadcast and closes the screen;
            // every other entry opens the search result page with the car id and the user's search
            // city.
            String cityId = CityUtils.getMySearchCityId();
            if (whereEnter == 11) { // 请求从发布页面跳转过来的
                Intent intent = new Intent();
                intent.putExtra("msgReleaseSelectCarId", carId);
                sendLB(intent);
                finisAnimAct();
            } else {
                String[] keys = {"searchCarId", "searchCityId"};
                String[] values = {carId, cityId};
                startAnimAct(Searchresult_Activity.class, false, keys, values);
            }
            return false;
        }
    };

    private void showKoubeiDialog() {
        // With no daily pick id, or with either lookup map null, no dialog is shown.
        if (AM.dayTeTui.id == null || AM.dayTeTui.id.equals("") || AM.praise_map == null || AM.user_map == null)
            return;
        // Both the rating and the user record are looked up by the featured offer's user id; if
        // either is missing, no dialog is shown.
        PRA_T praInfo = AM.praise_map.get(AM.dayTeTui.userid);
        USER_T userInfo = AM.user_map.get(AM.dayTeTui.userid);
        if (praInfo == null || userInfo == null) return;
        SuserKouBeiView suserKouBei = new SuserKouBeiView();
        View view = suserKouBei.getView(this);
        suserKouBei.setData(userInfo, praInfo);
        AlertDialog.Builder userbuilder = new AlertDialog.Builder(this).setView(view).setPositiveButton("确定", null);
        AlertDialog alertDialog = userbuilder.create();
        alertDialog.show();
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered and the endless refresh animation cancelled, so neither
        // outlives the activity.
        unregLB(msg_receive);
        if (refreshAnim != null)
            refreshAnim.cancel();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (dl.isDrawerOpen(Gravity.LEFT))
            dl.closeDrawer(Gravity.LEFT);
        else if (dl.isDrawerOpen(Gravity.RIGHT))
            dl.closeDrawer(Gravity.RIGHT);
        else
            finisAnimAct();
    }

    /**
     * 接收本地广播 处理图片与今日特推信息
     */
    public class MSG_BRAND extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // One broadcast may carry a picture name, a featured-offer notice or both; each part
            // is handled on its own.
            String picName = intent.getStringExtra("picture");
            if (picName != null && !picName.equals("")) { // 图片的广播接收器接收
                if (brandadapt != null) {
                    // The adapters tag each row's ImageView with its image file name, so only a
                    // row currently on screen for that picture is found and updated; rows bound
                    // later load the file themselves.
                    View view = exBrandView.findViewWithTag(picName);
                    if (view != null)
                        MyApplication.getBitmapUtils().display((ImageView) view, GV.APPPATH + "/" + picName);
                }
                if (sadapt != null) {
                    View view = exSeriesView.findViewWithTag(picName);
                    if (view != null)
                        MyApplication.getBitmapUtils().display((ImageView) view, GV.APPPATH + "/" + picName);
                }
                // The offer picture is redrawn only if it is the one fillDayTeTui asked for.
                if (temaiNeedPicName.equals(picName))
                    MyApplication.getBitmapUtils().display(iv_temai, GV.APPPATH + "/" + temaiNeedPicName);
            }
            String dayTeTui = intent.getStringExtra("dayTeTui");
            if (dayTeTui != null) {
                // Only this exact text triggers the refresh; any other value of the extra is
                // ignored.
                if (dayTeTui.equals("今日特推")) {
                    fillDayTeTui();
                    pausedRefreshAnim();
                }

            }
        }
    }

    /**
     * 品牌列表的适配器
     */

    class BrandAdapt extends BaseExpandableListAdapter {

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return allbrandIterms.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are plain positions, which is why hasStableIds returns false.
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder holder;
            if (convertView == null) {
                holder = new ChildViewHolder();
                convertView = View.inflate(Brand_Activity.this, R.layout.brand_lv_branditem, null);
                holder.tv_name = (TextView) convertView.findViewById(R.id.brand_name);
                holder.iv_pic = (ImageView) convertView.findViewById(R.id.brand_img);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }
            // The image name goes in the ImageView's tag, separate from the holder stored in the
            // row's tag. The idle-scroll pass and MSG_BRAND use it to find rows whose picture is
            // missing or has just arrived.
            String brandid = allbrandIterms.get(groupPosition).get(childPosition).get("bid");
            String imgname = CarUtils.getBrandCarPicName(brandid);
            holder.iv_pic.setTag(imgname);
            String filename = GV.APPPATH + "/" + imgname;
            File f = new File(filename);
            if (!f.exists()) {
                // A placeholder is set first, so a recycled row never shows the previous brand's
                // picture while its own is awaited.
                holder.iv_pic.setImageResource(R.mipmap.icon_pic_load);
                if (initBrandImg)
                    HandlerEvent.getpicturereq(imgname);
            } else {
                MyApplication.getBitmapUtils().display(holder.iv_pic, filename);
            }
            holder.tv_name.setText(allbrandIterms.get(groupPosition).get(childPosition).get("bname"));
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return allbrandIterms.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return brandcapIterms.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return brandcapIterms.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            GroupViewHolder holder;
            if (convertView == null) {
                holder = new GroupViewHolder();
                convertView = View.inflate(Brand_Activity.this, R.layout.brand_lv_bandhead, null);
                holder.tv_belong = (TextView) convertView.findViewById(R.id.brand_cap);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }
            // The group header shows the cap letter that listBrand stored under "bcap".
            holder.tv_belong.setText(brandcapIterms.get(groupPosition).get("bcap"));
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

    /**
     * 列表项的ViewHolder
     */
    private static class ChildViewHolder {
        ImageView iv_pic;
        TextView tv_name;
        /**
         * Only the series rows bind a price view; in brand rows this stays null.
         */
        TextView tv_price;
    }

    private static class GroupViewHolder {
        TextView tv_belong;
    }

    class SeriesAdapt extends BaseExpandableListAdapter {
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return allseriesIterms.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder holder;
            if (convertView == null) {
                holder = new ChildViewHolder();
                // Same view-holder pattern as BrandAdapt, with an extra price line. The image name
                // comes from the series id and is stored in the ImageView's tag for the
                // idle-scroll pass and MSG_BRAND.
                convertView = View.inflate(Brand_Activity.this, R.layout.brand_lv_seariesitem, null);
                holder.tv_name = (TextView) convertView.findViewById(R.id.series_name);
                holder.tv_price = (TextView) convertView.findViewById(R.id.series_price);
                holder.iv_pic = (ImageView) convertView.findViewById(R.id.series_img);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }
            Map<String, String> map = allseriesIterms.get(groupPosition).get(childPosition);
            holder.tv_name.setText(map.get("sname"));
            holder.tv_price.setText(map.get("sprice"));
            String imgname = CarUtils.getSerCarPicName(map.get("sid"));
            String filename = GV.APPPATH + "/" + imgname;
            holder.iv_pic.setTag(imgname);
            File f = new File(filename);
            if (!f.exists()) {
                // Recycled rows show the placeholder until the series picture file exists and
                // MSG_BRAND displays it.
                holder.iv_pic.setImageResource(R.mipmap.icon_pic_load);
                if (initSerieSImg)
                    HandlerEvent.getpicturereq(imgname);
            } else {
                MyApplication.getBitmapUtils().display(holder.iv_pic, filename);
            }
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return allseriesIterms.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return seriesbelongIterms.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return seriesbelongIterms.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            GroupViewHolder holder;
            if (convertView == null) {
                holder = new GroupViewHolder();
                convertView = View.inflate(Brand_Activity.this, R.layout.brand_lv_searieshead, null);
                holder.tv_belong = (TextView) convertView.findViewById(R.id.series_belong);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }
            // The header shows the "belong" group name that listSeries stored under "sbelong".
            holder.tv_belong.setText(seriesbelongIterms.get(groupPosition).get("sbelong"));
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

}
