/*
 * Lets the user filter every known car type by typed keywords and pick one. What the pick does
 * depends on how the screen was opened: it either returns the car type id to the screen that
 * opened it, or it records the keyword in history and opens search results. A background task
 * copies AM.type_map into allCarList. Each text change runs startSearchKeyword, whose result list
 * feeds MyAdapter. About 500 ms after start the saved keyword history is loaded; it is shown in a
 * popup under rl_search whenever the input is empty.
 */
package cn.com.alvatec.www.alvatec_c;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.alvatec.www.alvatec_c.act.BaseActivity;
import cn.com.alvatec.www.alvatec_c.dao.AlvatecDAO;
import cn.com.alvatec.www.alvatec_c.domain.KeywordSearchCar;
import cn.com.alvatec.www.alvatec_c.global.AM;
import cn.com.alvatec.www.alvatec_c.manager.AppManager;
import cn.com.alvatec.www.alvatec_c.manager.ThreadManager;
import cn.com.alvatec.www.alvatec_c.myinterface.TYPE_T;
import cn.com.alvatec.www.alvatec_c.utils.CarUtils;
import cn.com.alvatec.www.alvatec_c.utils.CityUtils;
import cn.com.alvatec.www.alvatec_c.utils.NumberUtils;
import cn.com.alvatec.www.alvatec_c.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 关键词搜索车型
 */

public class KeywordSearchCarActivity extends BaseActivity {

    /**
     * Current search results shown by MyAdapter; each search replaces the reference with a new
     * list, and it is cleared when the input becomes empty.
     */
    private List<KeywordSearchCar> searchCarKeywordList;
    /**
     * Stays 0 unless the intent carries a whereEnter extra other than 99; only 11 changes what an
     * item click does.
     */
    private int whereEnter = 0; //11:发布车辆进入



    private ListView lv;
    private TextView tv_noData;
    private EditText et_search;
    private TextView tv_back;
    private MyAdapter adapter;
    private AlvatecDAO alvatecDAO;
    /**
     * Saved search keywords, most recent first. They are read from the DAO by the delayed task,
     * and the in-memory list is kept in step with the database on clicks and clears.
     */
    private List<String> keywordRecord;
    private RelativeLayout rl_search;
    /**
     * Every car type with its full name and formatted price; searches only read it and copy
     * matches out of it.
     */
    private List<KeywordSearchCar> allCarList;
    /**
     * The most recently created history popup, kept so the clear button and history rows can
     * dismiss it.
     */
    private PopupWindow popu;
    /**
     * Runs the one-off delayed history load; cancelled in onDestroy.
     */
    private Timer timer;




    /**
     * initView must run before initListener and initData, because both use the views it looks up.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.keyword_search_car);

        initView();
        initListener();
        initData();
    }

    private void initView() {
        lv = (ListView) findViewById(R.id.lv);
        tv_noData = (TextView) this.findViewById(R.id.tv_noData);
        et_search = (EditText) this.findViewById(R.id.et_search);
        tv_back = (TextView) this.findViewById(R.id.tv_back);
        rl_search = (RelativeLayout) this.findViewById(R.id.rl_search);
    }


    /**
     * Wires typing to searching, list taps to the chosen action, list touches to hiding the
     * keyboard, and the back label to closing the screen.
     */
    private void initListener() {
        et_search.addTextChangedListener(new TextWatcher() {
            //变化前
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            //变化时
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                // Trimmed input that is empty returns the list to the history view; any other text
                // starts a fresh search on the UI thread at every keystroke.
                if (s != null) {
                    String newText = s.toString().trim();
                    tv_noData.setVisibility(View.GONE);

                    if (newText.equals("")) {
                        searchCarKeywordList.clear();
                        adapter.notifyDataSetChanged();
                        showRecordPopu();
                    } else {
                        startSearchKeyword(newText);
                    }
                }

            }


            //变化后
            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                KeywordSearchCar keywordSearchCar = searchCarKeywordList.get(position);
                String inputKeyword = et_search.getText().toString().trim();


                // Opened from vehicle publishing: the brand screen is closed, the chosen type id
                // is sent back in the msgReleaseSelectCarId extra, and this screen finishes.
                if (whereEnter == 11) { //发布车辆
                    AppManager.getAppManager().finishActivity(Brand_Activity.class); //关闭 选择品牌 页面

                    Intent intent = new Intent();
                    intent.putExtra("msgReleaseSelectCarId", keywordSearchCar.carTypeId);
                    sendLB(intent); //通知 发布车辆页面 获取新的车型id
                    finisAnimAct();
                } else { //正常进入查询结果
                    // Removing before inserting at index 0 moves a repeated keyword to the front
                    // instead of listing it twice.
                    keywordRecord.remove(inputKeyword);
                    keywordRecord.add(0,inputKeyword); //输入的关键字 放第一位

                    // Delete then insert keeps one row per keyword, stamped with the current time
                    // in milliseconds as a string.
                    alvatecDAO.deleteKeywordRecord(inputKeyword);
                    alvatecDAO.insertKeywordRecord(inputKeyword, System.currentTimeMillis()+"");

                    // keys and values pair up by index, so the car type id goes out as searchCarId
                    // and the stored search city as searchCityId.
                    String[]keys={"searchCarId", "searchCityId"};
                    String searchCityId = CityUtils.getMySearchCityId();
                    String[]values={keywordSearchCar.carTypeId, searchCityId};
                    startAnimAct(Searchresult_Activity.class, false, keys, values);
                }

            }
        });

        lv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);

                // Returning false lets the ListView still handle the touch, so scrolling and item
                // clicks work after the keyboard is hidden.
                return false;
            }
        });

        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finisAnimAct();
            }
        });

    }



    private void initData() {

        // 99 is the fallback when the extra is absent, so a missing extra leaves whereEnter at 0.
        int intentValue = getIntent().getIntExtra("whereEnter", 99);
        if (intentValue != 99) {
            whereEnter = intentValue;
        }


        tv_noData.setText("没有相关内容");
        searchCarKeywordList = new ArrayList<>();
        // Filled by the worker thread below while searches read it on the UI thread.
        allCarList = Collections.synchronizedList(new ArrayList<KeywordSearchCar>());
        adapter = new MyAdapter();
        lv.setAdapter(adapter);
        alvatecDAO=new AlvatecDAO(Utils.getContext());

        // If any of the three maps is null, no task runs and allCarList stays empty, so every
        // search shows the no-data text.
        if (AM.brand_map != null && AM.series_map != null && AM.type_map != null) {
            ThreadManager.getInstance().createLongPool().excute(new Runnable() {
                @Override
                public void run() {
                    // A search typed while this loop is still running only sees the cars added so
                    // far.
                    for (Map.Entry<String, TYPE_T> entry : AM.type_map.entrySet()) {
                        KeywordSearchCar keywordSearchCar = new KeywordSearchCar();
                        keywordSearchCar.carTypeId = entry.getKey();
                        keywordSearchCar.carAllName = CarUtils.getCarAllName(keywordSearchCar.carTypeId);
                        keywordSearchCar.guanJia = NumberUtils.moneyFormat(entry.getValue().price);

                        allCarList.add(keywordSearchCar);
                    }
                }
            });
        }


        // Runs 500 ms after onCreate on the UI thread, unless the screen is destroyed first. The
        // popup takes its width from rl_search, and keywordRecord stays null until this runs.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        keywordRecord = alvatecDAO.findKeywordRecord();
                        // With no history there is nothing to show in the popup, so the keyboard
                        // is opened for typing instead.
                        if (keywordRecord.size() == 0) {
                            InputMethodManager inputManager = (InputMethodManager) et_search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.showSoftInput(et_search, 0);
                        }else{
                            showRecordPopu();
                        }
                    }
                });

            }
        }, 500);
    }


    /**
     * 显示搜索记录 popu
     */
    private void showRecordPopu() {
        // Does nothing until the delayed task has loaded a non-empty history, so clearing the
        // input early shows no popup.
        if (keywordRecord!=null && keywordRecord.size()!=0) {
            View view = View.inflate(KeywordSearchCarActivity.this, R.layout.keyword_popu, null);
            View footView = View.inflate(KeywordSearchCarActivity.this, R.layout.keyword_popu_lv_foot, null);
            ListView lv = (ListView) view.findViewById(R.id.lv_record);
            TextView tv_clear = (TextView) footView.findViewById(R.id.tv_clear);

            PopuLvAdapter adapter = new PopuLvAdapter();
            lv.addFooterView(footView);
            lv.setAdapter(adapter);


            //计算listView高度
            int totalHeight = 0;
            // measure(0, 0) passes unspecified specs, so each view reports its natural height; the
            // footer is counted first, then every row.
            if (footView != null) {
                footView.measure(0, 0);
                totalHeight += footView.getMeasuredHeight();
            }

            // Rows are built once through the adapter only to measure them, without a recycled
            // view.
            for (int i = 0; i < adapter.getCount(); i++) {
                View itemView = adapter.getView(i, null, lv);

                if (itemView != null) {
                    itemView.measure(0, 0);
                    totalHeight += itemView.getMeasuredHeight();
                }
            }

            // A new popup is created on each call, and popu always points at the latest one.
            popu = new PopupWindow();
            popu.setWidth(rl_search.getWidth());
            // Height is the measured total capped at 300 dp. With 50 px rows and a 600 px cap, 8
            // records plus the footer give 450 px and are shown in full; 20 records give 1050 px,
            // are cut to 600, and scroll.
            popu.setHeight(totalHeight > Utils.dip2px(300) ? Utils.dip2px(300) : totalHeight);

            popu.setContentView(view);
            // A background drawable combined with outside-touchable lets a tap outside the popup
            // dismiss it.
            popu.setBackgroundDrawable(new BitmapDrawable());
            popu.setAnimationStyle(-1);

            // The popup takes focus but is set to need the input method, so the keyboard can stay
            // up while it is open.
            popu.setFocusable(true);
            popu.setOutsideTouchable(true);
            popu.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            popu.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

            // Anchored directly below the search bar and given the bar's width.
            popu.showAsDropDown(rl_search, 0, 0);


            //清除搜索记录
            tv_clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both the stored rows and the in-memory list are emptied, so getCount drops
                    // to 0 and later calls to showRecordPopu show nothing.
                    alvatecDAO.clearKeywordRecord();
                    keywordRecord.clear();

                    if (popu != null && popu.isShowing()) {
                        popu.dismiss();
                    }
                }
            });
        }

    }


    /**
     * popu填充器
     */
    private class PopuLvAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Null-safe because the list is loaded late by the timer task.
            return keywordRecord == null ? 0 : keywordRecord.size();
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
            if (convertView == null) {
                convertView = View.inflate(KeywordSearchCarActivity.this, R.layout.keyword_popu_lv_item, null);
            }

            final String record = keywordRecord.get(position);

            TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            tv_name.setText(record);


            // Tapping a record closes the popup and puts the record in the input. The resulting
            // text change runs the search for that record.
            tv_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popu != null && popu.isShowing()) {
                        popu.dismiss();
                    }
                    // Moves the cursor to the end of the inserted text.
                    et_search.setText(record);
                    et_search.setSelection(et_search.getText().length());
                }
            });


            return convertView;
        }
    }


    /**
     * 开始搜索
     */
    private void startSearchKeyword(final String newKeyword) {
        // The old results are cleared and redrawn before matching, so the list is empty while the
        // new results are built.
        if (searchCarKeywordList != null) {
            searchCarKeywordList.clear();
            adapter.notifyDataSetChanged();
        }
        tv_noData.setVisibility(View.GONE);


        //分割出关键字
        String[] keywords;
        // Only one separator is used, in the order ASCII comma, full-width comma, then space. For
        // "audi a4，x" the full-width comma wins, giving "audi a4" and "x", and the inner space
        // stays inside the first keyword.
        if (newKeyword.contains(",")) {
            keywords = newKeyword.split(",");
        } else if (newKeyword.contains("，")) {
            keywords = newKeyword.split("，");
        } else if (newKeyword.contains(" ")) {
            keywords = newKeyword.split(" ");
        } else {
            keywords = new String[]{newKeyword};
        }


        //去除每个关键字的开头结尾空格 并 大写
        for (int i = 0; i < keywords.length; i++) {
            // Upper-casing here and on each car name makes matching ignore case; for "audi, a4"
            // the keywords become "AUDI" and "A4".
            String keywordTrim = keywords[i].trim().toUpperCase();
            keywords[i] = keywordTrim;
        }


        /**
         *  搜索
         */
        List<KeywordSearchCar> tempList = new ArrayList<>();

        // Keywords act as an AND: the first collects every car whose name contains it, and each
        // later one removes the cars whose names lack it.
        for (int i = 0; i < keywords.length; i++) {
            if (i == 0) {
                // Matches are copied into new KeywordSearchCar objects, so results never share
                // instances with allCarList.
                for (int y = 0; y < allCarList.size(); y++) {
                    KeywordSearchCar car = allCarList.get(y);
                    if (car.carAllName.toUpperCase().contains(keywords[i])) {
                        KeywordSearchCar tempCar1 = new KeywordSearchCar();

                        tempCar1.carAllName = car.carAllName;
                        tempCar1.carTypeId = car.carTypeId;
                        tempCar1.guanJia = car.guanJia;

                        tempList.add(tempCar1);
                    }
                }
            } else {
                // Once nothing is left, later keywords cannot add anything back, so the loop stops
                // early.
                if (tempList.size() == 0) {
                    break;
                }
                // Removal goes through the iterator, which is the way to delete from the list
                // while walking it.
                Iterator<KeywordSearchCar> tempCarIterator = tempList.iterator();

                while (tempCarIterator.hasNext()) {
                    String keyword = keywords[i];
                    KeywordSearchCar tempCar = tempCarIterator.next();

                    if (!tempCar.carAllName.toUpperCase().contains(keyword)) {
                        tempCarIterator.remove();
                    }
                }
            }

        }

        // The adapter reads this field, so assigning the new list before notifyDataSetChanged is
        // what shows the results.
        searchCarKeywordList = tempList;
        if (searchCarKeywordList.size() == 0) {
            tv_noData.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }





    /**
     * Binds searchCarKeywordList rows. getItem and getItemId return placeholders because the click
     * listener reads the list by position.
     */
    private class MyAdapter extends BaseAdapter {

        public int getCount() {
            return searchCarKeywordList == null ? 0 : searchCarKeywordList.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(KeywordSearchCarActivity.this, R.layout.keyword_search_car_lv_item, null);
            }

            KeywordSearchCar keywordSearchCar = searchCarKeywordList.get(position);

            TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            TextView tv_guanJia = (TextView) convertView.findViewById(R.id.tv_guanJia);

            tv_name.setText(keywordSearchCar.carAllName);
            // guanJia already holds the price formatted by NumberUtils.moneyFormat; the unit 万 is
            // appended here.
            tv_guanJia.setText(keywordSearchCar.guanJia + " 万");

            return convertView;
        }
    }



    @Override
    protected void onDestroy() {
        // Cancelling stops a still-pending history load from running after the screen is
        // destroyed.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finisAnimAct();
        super.onBackPressed();
    }


}
