/*
 * Loads a seller's showroom into the shared AM maps and builds one expandable group per series,
 * with a row for each type. The rows are edited in memory, and sendUpSaleCar uploads the whole
 * table as one binary request. onResume asks for the list until isLoaded is set. MSG_MYCAR accepts
 * only the reply that matches the mode and the owner, stamps the owner id and calls fillData,
 * which fills in any missing types. Every button except back waits for isLoaded. Edits change the
 * T_PRICE objects held in both TP_map and allTypes, so an upload, which walks TP_map, carries
 * them. A series deletion waits for the server's broadcast before removeSeries drops the local
 * data.
 */
package cn.com.alvatec.www.alvatec_c.act.sact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import cn.com.alvatec.www.alvatec_c.Brand_Activity;
import cn.com.alvatec.www.alvatec_c.Pay_Activity;
import cn.com.alvatec.www.alvatec_c.R;
import cn.com.alvatec.www.alvatec_c.RS;
import cn.com.alvatec.www.alvatec_c.RSdata;
import cn.com.alvatec.www.alvatec_c.act.BaseActivity;
import cn.com.alvatec.www.alvatec_c.global.AM;
import cn.com.alvatec.www.alvatec_c.global.FINANCE;
import cn.com.alvatec.www.alvatec_c.global.GV;
import cn.com.alvatec.www.alvatec_c.manager.TipManager;
import cn.com.alvatec.www.alvatec_c.myinterface.EVENT;
import cn.com.alvatec.www.alvatec_c.myinterface.MSG_H;
import cn.com.alvatec.www.alvatec_c.myinterface.T_PRICE;
import cn.com.alvatec.www.alvatec_c.myinterface.TYPE_T;
import cn.com.alvatec.www.alvatec_c.ui.CustomDialog;
import cn.com.alvatec.www.alvatec_c.utils.CarUtils;
import cn.com.alvatec.www.alvatec_c.utils.CommRequest;
import cn.com.alvatec.www.alvatec_c.utils.NumberUtils;
import cn.com.alvatec.www.alvatec_c.utils.UserUtils;
import cn.com.alvatec.www.alvatec_c.utils.Utils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A seller's showroom: the series in AM.myseries_map, each with all its types, priced in
 * AM.mycar_t.TP_map. Series are added with Brand_Activity (which broadcasts "mycar_series"),
 * from the stock pool (silver sellers) or, for customer service, a whole brand with
 * AuthBrandActivity ("addAllSeries"). Prices, subsidies and the listed flag are edited locally and
 * sent together with "发布"; the reply is "mycar_upsalecar". Deleting a series is sent at once
 * ("deleteSeries").
 *
 * The seller's own showroom is loaded with getMyCarInfoForMetal2 (silver, with stock fields) or
 * getMyCarInfo ("myCarSuccess"). Customer service opens a seller's with the extra "hisId": it is
 * loaded with sendGetHisCar ("getHisCarSuccess") and sent back in the same shorter layout.
 */
public class Susercar_Activity extends BaseActivity implements View.OnClickListener {

    private TextView tv_title, tv_left, tv_right, tv_noData, tv_addSeries, tv_resPool, tv_authBrand;
    private ExpandableListView lv;
    private MyCarAdapter adapter;
    private MSG_MYCAR msg_receive;
    /** The seller customer service is editing; null in the seller's own showroom. */
    private String hisId;
    /** AM.mycar_t and the my* maps are shared: another seller's list may replace them. */
    private boolean isLoaded;
    /**
     * The series whose delete request is waiting for a reply; set when the request is sent and
     * cleared on success or failure. Only one is tracked, so a second delete before the reply
     * replaces it.
     */
    private String deleteSeriesId;
    /**
     * Parallel to allTypes: group i is series seriesIds[i] and its rows are allTypes[i]. fillData
     * rebuilds both together, so they always have the same size.
     */
    private List<String> seriesIds = new ArrayList<>();
    private List<List<T_PRICE>> allTypes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_susercar);
        msg_receive = new MSG_MYCAR();
        // Registered before onResume sends the first request.
        regLB(msg_receive);

        initView();
        initListener();
        initData();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.TITLE);
        tv_left = (TextView) findViewById(R.id.T_L);
        tv_right = (TextView) findViewById(R.id.T_R);
        tv_noData = (TextView) findViewById(R.id.tv_noData);
        tv_addSeries = (TextView) findViewById(R.id.tv_addSeries);
        tv_resPool = (TextView) findViewById(R.id.tv_resPool);
        tv_authBrand = (TextView) findViewById(R.id.tv_authBrand);
        lv = (ExpandableListView) findViewById(R.id.lv);
    }

    private void initListener() {
        tv_left.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        tv_addSeries.setOnClickListener(this);
        tv_resPool.setOnClickListener(this);
        tv_authBrand.setOnClickListener(this);
        lv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The row object is the same T_PRICE held in TP_map, so menu edits reach the
                // upload.
                showCarMenu(allTypes.get(groupPosition).get(childPosition));
                return true;
            }
        });
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The long-click position counts every visible row, so it is turned into a packed
                // group/child position. Child rows return false and are left to the click
                // handling.
                long packed = lv.getExpandableListPosition(position);
                if (ExpandableListView.getPackedPositionType(packed) != ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                    return false;
                }
                // The group index maps straight to the series id because seriesIds follows the
                // group order.
                deleteSeries(seriesIds.get(ExpandableListView.getPackedPositionGroup(packed)));
                return true;
            }
        });
    }

    private void initData() {
        // Only customer service reads the extra; for other users hisId stays null, and they always
        // edit their own showroom.
        if (AM.user_t.utype == 2) {
            hisId = getIntent().getStringExtra("hisId");
        }
        tv_left.setText("返回");
        tv_right.setText("发布");
        tv_title.setText(hisId == null ? "我的展厅" : UserUtils.getUserNameForMap(hisId, "") + "的展厅");
        // Customer service adds all series of one of the seller's main brands at once.
        tv_authBrand.setVisibility(hisId == null ? View.GONE : View.VISIBLE);
        // Only the silver layout carries the stock fields, so only silver sellers add from stock;
        // ResPoolDetailActivity adds into the loaded AM.mycar_t.
        tv_resPool.setVisibility(hisId == null && AM.user_t.metal == GV.METAL_TWO ? View.VISIBLE : View.GONE);
        tv_noData.setText("暂无车源，点击“添加车系”添加您的车型\n长按车系可删除");
        tv_noData.setVisibility(View.GONE);
        adapter = new MyCarAdapter();
        lv.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads only while nothing matching is loaded, so coming back from Brand_Activity or a
        // dialog keeps unsent edits; MSG_MYCAR clears isLoaded when another list replaced the
        // shared data.
        if (!isLoaded) {
            getData();
        }
    }

    private void getData() {
        // Closed by MSG_MYCAR when the matching reply arrives.
        TipManager.showProgressDialog(this, null, "正在获取车源,请稍候...", true, false);
        // The request sets the reply layout: customer service uses the other-seller request,
        // silver sellers the stock layout, and everyone else the plain list.
        if (hisId != null) {
            CommRequest.sendGetHisCar(hisId);
        } else if (AM.user_t.metal == GV.METAL_TWO) {
            CommRequest.getMyCarInfoForMetal2();
        } else {
            CommRequest.getMyCarInfo();
        }
    }

    /**
     * Every type of every series in AM.myseries_map is shown. A type the seller has no entry for
     * gets one at the guide price, listed only if its brand is onSaleBrand (added whole by
     * AuthBrandActivity, on sale by default).
     */
    private void fillData(String onSaleBrand) {
        // New lists on each call, in the iteration order of AM.myseries_map.
        seriesIds = new ArrayList<>();
        allTypes = new ArrayList<>();
        for (String sid : AM.myseries_map.keySet()) {
            List<T_PRICE> types = new ArrayList<>();
            for (TYPE_T type : AM.type_map.values()) {
                // A type belongs to a series when its id starts with the series id.
                if (!type.id.startsWith(sid)) {
                    continue;
                }
                T_PRICE tp = AM.mycar_t.TP_map.get(type.id);
                // A missing type gets an entry at the type's guide price, and it goes into TP_map
                // as well, so the next upload sends it too.
                if (tp == null) {
                    tp = new T_PRICE();
                    tp.typeid = type.id;
                    tp.salep = type.price;
                    tp.noteText = "";
                    // Listed only for a new entry whose series starts with onSaleBrand.
                    // fillData(null) makes new entries unlisted, and entries that already exist
                    // keep their flag in every case.
                    tp.valid = (byte) (onSaleBrand != null && sid.startsWith(onSaleBrand) ? 1 : 0);
                    AM.mycar_t.TP_map.put(type.id, tp);
                }
                types.add(tp);
            }
            seriesIds.add(sid);
            allTypes.add(types);
        }
        // The adapter is notified before expandGroup so the groups exist; every group is then
        // opened.
        adapter.notifyDataSetChanged();
        for (int i = 0; i < seriesIds.size(); i++) {
            lv.expandGroup(i);
        }
        tv_noData.setVisibility(seriesIds.size() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Back works before the list loads; everything else below waits for it.
        if (v.getId() == R.id.T_L) {
            finisAnimAct();
            return;
        }
        // Until a matching list is loaded, TP_map may hold nothing or another seller's cars, so
        // publishing or adding would act on the wrong table.
        if (!isLoaded) {
            Utils.showToast("正在获取车源，请稍候", 3000);
            return;
        }
        switch (v.getId()) {
            case R.id.T_R:
                showTwoButtomDialog("提示", "确定发布当前的车源信息？", true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        sendUpSaleCar();
                    }
                }, null);
                break;
            case R.id.tv_addSeries:
                if (hisId == null) {
                    startAnimAct(Brand_Activity.class);
                } else {
                    // Customer service enters Brand_Activity with its own entry key; the seller's
                    // own entry passes no extra.
                    startAnimAct(Brand_Activity.class, false, GV.WHERE_ENTER_KEY, GV.ENTER_KEFU_ADDCAR);
                }
                break;
            case R.id.tv_resPool:
                startAnimAct(ResPoolListActivity.class);
                break;
            case R.id.tv_authBrand:
                startAnimAct(AuthBrandActivity.class, false, "hisId", hisId);
                break;
            default:
                break;
        }
    }

    private void showCarMenu(final T_PRICE tp) {
        final List<String> items = new ArrayList<>();
        items.add("修改报价");
        // The subsidy item appears only in the seller's own showroom at metal 2 or 3; the three
        // subsidy amounts are uploaded only when hisId is null.
        if (hisId == null && (AM.user_t.metal == 2 || AM.user_t.metal == 3)) {
            items.add("设置补贴");
        }
        items.add(tp.valid == 1 ? "下架" : "上架");
        // A featured sale is offered only for a listed car in the seller's own showroom.
        if (hisId == null && tp.valid == 1) {
            items.add("加入特卖");
        }
        new AlertDialog.Builder(this).setTitle(CarUtils.getCarAllName(tp.typeid))
                .setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Matches on the item text rather than its index because the list length
                        // varies; the default branch is the list/unlist item under either label.
                        switch (items.get(which)) {
                            case "修改报价":
                                modifyPrice(tp);
                                break;
                            case "设置补贴":
                                modifyBuTie(tp);
                                break;
                            case "加入特卖":
                                addTeMai(tp);
                                break;
                            default:
                                // Flips the flag in memory only; nothing is sent until "发布".
                                tp.valid = (byte) (tp.valid == 1 ? 0 : 1);
                                adapter.notifyDataSetChanged();
                                break;
                        }
                    }
                }).show();
    }

    /** The same wheels as the order price: ten-thousands and hundreds. */
    private void modifyPrice(final T_PRICE tp) {
        View priceview = View.inflate(this, R.layout.comm_dia_chnprice, null);
        final NumberPicker bignumber = (NumberPicker) priceview.findViewById(R.id.big_numer);
        final NumberPicker smallnumber = (NumberPicker) priceview.findViewById(R.id.small_numer);
        bignumber.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        smallnumber.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // salep must be a plain integer string. For example, "185300" gives bigp 18 and smallp 53
        // (5300 / 100); anything below 100 is dropped, so "185350" also comes back as 185300.
        int price = Integer.parseInt(tp.salep);
        int bigp = price / 10000;
        int smallp = (price - bigp * 10000) / 100;
        // The ten-thousands wheel runs from a third to two and a half times the current value, for
        // example 6 to 45 for bigp 18.
        int bigMaxValue = bigp * 5 / 2;
        // A price under 10000 gives bigp 0, so the wheel would be stuck at 0; it runs 0 to 20
        // instead.
        if (bigMaxValue == 0)
            bigMaxValue = 20;
        bignumber.setMinValue(bigp / 3);
        bignumber.setMaxValue(bigMaxValue);
        bignumber.setValue(bigp);
        // Labels 00 to 99, so wheel value 5 shows as "05".
        String[] strs = new String[100];
        for (int i = 0; i <= 99; i++) {
            strs[i] = i <= 9 ? "0" + i : "" + i;
        }
        smallnumber.setDisplayedValues(strs);
        smallnumber.setMinValue(0);
        smallnumber.setMaxValue(strs.length - 1);
        smallnumber.setValue(smallp);

        TipManager.showCustomDialog(new CustomDialog.Builder(this).setTitle("修改报价（万）").setContentView(priceview)
                .setNegBtn("取消", null)
                .setPosBtn("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // For example, wheels at 20 and 5 give "200500".
                        tp.salep = "" + (bignumber.getValue() * 10000 + smallnumber.getValue() * 100);
                        adapter.notifyDataSetChanged();
                    }
                }), false);
    }

    /** Per car: subsidy, deposit and other money; their sum is the allowance. */
    private void modifyBuTie(final T_PRICE tp) {
        View inputview = View.inflate(this, R.layout.scar_inputview_butie, null);
        final EditText et_buTie = (EditText) inputview.findViewById(R.id.et_buTie);
        final EditText et_ding = (EditText) inputview.findViewById(R.id.et_ding);
        final EditText et_other = (EditText) inputview.findViewById(R.id.et_other);
        // The dialog opens with the stored amounts, so pressing confirm without changes keeps
        // them.
        et_buTie.setText("" + tp.buTieMoney);
        et_ding.setText("" + tp.dingMoney);
        et_other.setText("" + tp.otherMoney);

        TipManager.showCustomDialog(new CustomDialog.Builder(this).setTitle("设置补贴金额").setContentView(inputview)
                .setNegBtn("取消", null)
                .setPosBtn("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int buTie, ding, other;
                        // All three fields are parsed before any is stored, so one bad entry
                        // returns before dismiss and leaves tp unchanged.
                        try {
                            buTie = getMoney(et_buTie);
                            ding = getMoney(et_ding);
                            other = getMoney(et_other);
                        } catch (NumberFormatException e) {
                            Utils.showToast("请输入正确的金额", 3000);
                            return;
                        }
                        dialog.dismiss();
                        tp.buTieMoney = buTie;
                        tp.dingMoney = ding;
                        tp.otherMoney = other;
                        // The allowance is always the sum, for example 2000 + 500 + 0 = 2500.
                        tp.allowance = buTie + ding + other;
                        adapter.notifyDataSetChanged();
                    }
                }), false);
    }

    private static int getMoney(EditText et) {
        String s = et.getText().toString().trim();
        // An empty field counts as 0; text that is not an int, including a value beyond int range,
        // throws NumberFormatException to the caller.
        return s.length() == 0 ? 0 : Integer.parseInt(s);
    }

    /** The featured-sale fee is paid in Pay_Activity, which reopens this screen afterwards. */
    private void addTeMai(T_PRICE tp) {
        // Pay_Activity takes its order from these globals, so they are set before it starts; the
        // fee is three times FINANCE.xcf.
        GV.PAYTYPE = GV.PAYSHOW;
        GV.TEMAICARID = tp.typeid;
        GV.PAYTITLE = CarUtils.getCarAllName(tp.typeid) + " 特卖费";
        GV.PAYCOUNT = FINANCE.xcf * 3;
        startAnimAct(Pay_Activity.class, false);
    }

    private void deleteSeries(final String sid) {
        showTwoButtomDialog("提示", "确定删除车系 " + CarUtils.getCarSeriesName(sid) + " 及其全部车型？", true,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Recorded so MSG_MYCAR knows which series to drop when the "deleteSeries"
                        // broadcast reports success.
                        deleteSeriesId = sid;
                        if (hisId == null) {
                            CommRequest.sendDeleteSeries(sid);
                        } else {
                            CommRequest.sendDeleteSeriesForKeFu(sid, hisId);
                        }
                    }
                }, null);
    }

    /** Drops the series, its types and, when it was the brand's last series, the brand. */
    private void removeSeries(String sid) {
        AM.myseries_map.remove(sid);
        // Removes through the iterator, which is the way to delete from the key set while walking
        // it.
        Iterator<String> iterator = AM.mycar_t.TP_map.keySet().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().startsWith(sid)) {
                iterator.remove();
            }
        }
        // The brand id is the first three characters of the series id, so sid needs at least
        // three; the brand is dropped only when no remaining series shares that prefix.
        String bid = sid.substring(0, 3);
        for (String otherSid : AM.myseries_map.keySet()) {
            if (otherSid.startsWith(bid)) {
                return;
            }
        }
        AM.mybrand_map.remove(bid);
    }

    /**
     * The body mirrors the list the server sends: pretime i16, typenum i16, seller id str[15],
     * then per type: typeid str[9], salep str[20], [silver: resName gbk[50], resPhone str[11],
     * resNumber str[3], resOrigin gbk[1]], note u8, [note 1: len i32 + gbk text], show u8,
     * valid u8, allowance i32, [not customer service: buTie i32, ding i32, other i32].
     */
    private void sendUpSaleCar() {
        // The stock fields go only into the silver seller's own upload; customer service always
        // uses the shorter layout.
        boolean isSilver = hisId == null && AM.user_t.metal == GV.METAL_TWO;
        Charset gbk = Charset.forName(GV.GBK);
        Collection<T_PRICE> cars = AM.mycar_t.TP_map.values();
        // Fixed part of each entry: typeid 9, salep 20, note 1, show 1, valid 1 and allowance 4,
        // 36 bytes in all. The three subsidy ints make it 48, and the stock fields make 113.
        int entryLen = 9 + 20 + 1 + 1 + 1 + 4;
        if (hisId == null) {
            entryLen += 12;
        }
        if (isSilver) {
            entryLen += 50 + 11 + 3 + 1;
        }
        // 19 header bytes (pretime, count, seller id). For example, a silver upload of 2 types
        // with one 6-byte GBK note is 19 + 2 × 113 + 4 + 6 = 255.
        int len = 2 + 2 + 15 + cars.size() * entryLen;
        for (T_PRICE tp : cars) {
            if (tp.note == 1) {
                // Counted with the same GBK encoding used when writing, so len matches the bytes
                // put.
                len += 4 + tp.noteText.getBytes(gbk).length;
            }
        }

        MSG_H h = new MSG_H();
        if (hisId != null) {
            // Each of the three layouts has its own event id, which tells the receiver which field
            // layout follows.
            h.ev = EVENT.EV_C_P_UPSALECAR_REQ2;
        } else if (isSilver) {
            h.ev = EVENT.EV_C_P_SILVER_UPSALECAR_REQ;
        } else {
            h.ev = EVENT.EV_C_P_THIRD_UPSALECAR_REQ;
        }
        // The header carries the signed-in user's phone even when customer service uploads another
        // seller's list.
        h.id = GV.MYPHONE;
        h.len = len;
        // Sized to exactly header plus body, so any mismatch between len and the bytes written
        // throws a BufferOverflowException while filling.
        ByteBuffer req = ByteBuffer.allocate(GV.HEADLEN + h.len);
        ((Buffer) req).clear();
        RS.write_msghead(req, h);

        // The pretime received with the list is sent back unchanged.
        req.putShort(AM.mycar_t.pretime);
        req.putShort((short) cars.size());
        // Stamped by MSG_MYCAR on load, so even an empty reply uploads under the owner's id.
        putField(req, AM.mycar_t.id.getBytes(), 15);
        for (T_PRICE tp : cars) {
            putField(req, tp.typeid.getBytes(), 9);
            putField(req, tp.salep.getBytes(), 20);
            if (isSilver) {
                putField(req, tp.resName.getBytes(gbk), 50);
                putField(req, tp.resPhone.getBytes(), 11);
                putField(req, tp.resNumber.getBytes(), 3);
                putField(req, tp.resOrigin.getBytes(gbk), 1);
            }
            req.put(tp.note);
            // Text and its length follow only when note is 1, matching the length count above.
            if (tp.note == 1) {
                byte[] by = tp.noteText.getBytes(gbk);
                req.putInt(by.length);
                req.put(by);
            }
            req.put(tp.show);
            req.put(tp.valid);
            req.putInt(tp.allowance);
            if (hisId == null) {
                req.putInt(tp.buTieMoney);
                req.putInt(tp.dingMoney);
                req.putInt(tp.otherMoney);
            }
        }
        // Closed when the "mycar_upsalecar" reply arrives.
        TipManager.showProgressDialog(this, null, null, true, false);
        // The filled buffer, header included, is handed to RSdata.
        new RSdata(req).start();
    }

    /** Writes into a fixed slot; the rest of the slot stays zero. */
    private static void putField(ByteBuffer req, byte[] by, int width) {
        // The write always moves the position by exactly width. A shorter value leaves the rest of
        // the slot as allocated (zero), and a longer one is cut: for example, a 25-byte salep
        // keeps its first 20 bytes.
        int mark = req.position();
        req.put(by, 0, Math.min(by.length, width));
        ((Buffer) req).position(mark + width);
    }

    @Override
    protected void onDestroy() {
        unregLB(msg_receive);
        // Stops the receiver before the screen goes, so later broadcasts cannot call fillData on
        // it.
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finisAnimAct();
    }

    private class MyCarAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return seriesIds.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return allTypes.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return seriesIds.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return allTypes.get(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are plain positions, which change whenever fillData rebuilds the lists.
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(Susercar_Activity.this, R.layout.susercar_lv_head, null);
            }
            // The header shows the brand and series name, both taken from the series id.
            String sid = seriesIds.get(groupPosition);
            ((TextView) convertView.findViewById(R.id.tv_brandname)).setText(
                    CarUtils.getCarBrandName(sid) + "  " + CarUtils.getCarSeriesName(sid));
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(Susercar_Activity.this, R.layout.susercar_lv_item, null);
                holder.tv_carName = (TextView) convertView.findViewById(R.id.tv_carName);
                holder.tv_guanJia = (TextView) convertView.findViewById(R.id.tv_guanJia);
                holder.tv_selfPrice = (TextView) convertView.findViewById(R.id.tv_selfPrice);
                holder.tv_allowance = (TextView) convertView.findViewById(R.id.tv_allowance);
                holder.tv_origin = (TextView) convertView.findViewById(R.id.tv_origin);
                holder.tv_stateDes = (TextView) convertView.findViewById(R.id.tv_stateDes);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            T_PRICE tp = allTypes.get(groupPosition).get(childPosition);
            holder.tv_carName.setText(CarUtils.getCarTypeName(tp.typeid));
            holder.tv_guanJia.setText("官价：" + NumberUtils.getGuanJiaForCarId(tp.typeid, true) + "万");
            holder.tv_selfPrice.setText("报价：" + NumberUtils.moneyFormat(tp.salep) + "万");
            // In the seller's own metal 2 or 3 showroom, the three subsidy parts show; elsewhere
            // only a nonzero allowance shows, and a recycled row is otherwise cleared.
            if (hisId == null && (AM.user_t.metal == 2 || AM.user_t.metal == 3)) {
                holder.tv_allowance.setText("补贴：" + tp.buTieMoney + "  定金：" + tp.dingMoney
                        + "  其他：" + tp.otherMoney + " 元");
            } else if (tp.allowance != 0) {
                holder.tv_allowance.setText("服务费：" + tp.allowance + " 元");
            } else {
                holder.tv_allowance.setText("");
            }
            // The stock line shows only when checkIsRes is true; otherwise it is cleared.
            holder.tv_origin.setText(tp.checkIsRes()
                    ? "库存：" + tp.resName + " " + tp.resPhone + "（" + tp.getOriginDes() + "）" : "");
            // Shows the in-memory flag, so a toggle shows before it is published.
            if (tp.valid == 1) {
                holder.tv_stateDes.setText("已上架");
                holder.tv_stateDes.setTextColor(getResources().getColor(R.color.colorGreen));
            } else {
                holder.tv_stateDes.setText("未上架");
                holder.tv_stateDes.setTextColor(getResources().getColor(R.color.colorGray));
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    private static class ViewHolder {
        TextView tv_carName, tv_guanJia, tv_selfPrice, tv_allowance, tv_origin, tv_stateDes;
    }

    public class MSG_MYCAR extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The owner is the signed-in user, or the seller customer service opened.
            String ownerId = hisId == null ? AM.user_t.id : hisId;
            boolean myCarSuccess = intent.getBooleanExtra("myCarSuccess", false);
            boolean getHisCarSuccess = intent.getBooleanExtra("getHisCarSuccess", false);
            if (myCarSuccess || getHisCarSuccess) {
                // The reply kind must fit the mode (own showroom expects myCarSuccess, customer
                // service expects getHisCarSuccess), and the list must be empty or belong to the
                // owner.
                boolean isOurs = (hisId == null) == myCarSuccess
                        && (AM.mycar_t.id.equals("") || AM.mycar_t.id.equals(ownerId));
                if (isOurs) {
                    TipManager.closeProgressDialog();
                    // An empty reply has no seller id, and the upload needs it.
                    AM.mycar_t.id = ownerId;
                    isLoaded = true;
                    fillData(null);
                } else {
                    // Another list now fills the shared AM.mycar_t, so the next onResume reloads,
                    // and all buttons but back wait until then.
                    isLoaded = false;
                }
            }

            // A series (and brand) was added to AM.myseries_map elsewhere.
            String mycarSeries = intent.getStringExtra("mycar_series");
            String addAllSeries = intent.getStringExtra("addAllSeries");
            if ((mycarSeries != null || addAllSeries != null) && isLoaded) {
                // addAllSeries names the brand whose new types start listed; after a single added
                // series it is null, and the new types start unlisted.
                fillData(addAllSeries);
            }

            String deleteSeries = intent.getStringExtra("deleteSeries");
            // Success is applied only for a pending delete on a loaded list; removeSeries changes
            // the shared maps before the groups are rebuilt.
            if ("delete".equals(deleteSeries) && deleteSeriesId != null && isLoaded) {
                removeSeries(deleteSeriesId);
                deleteSeriesId = null;
                fillData(null);
                Utils.showToast("删除成功", 3000);
            } else if ("deleteFail".equals(deleteSeries)) {
                deleteSeriesId = null;
                Utils.showToast("删除失败", 3000);
            }

            String upSaleCar = intent.getStringExtra("mycar_upsalecar");
            // The upload reply carries its own message text, which is shown as is.
            if (upSaleCar != null) {
                TipManager.closeProgressDialog();
                showSimpeDialog("提示", upSaleCar);
            }
        }
    }
}
