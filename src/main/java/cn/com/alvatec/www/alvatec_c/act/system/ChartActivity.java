/*
 * Shows user-activity statistics as a pie chart of five user categories and a line chart of three
 * 24-hour activity series. It requests the data through CommRequest.sendGetChartData, both on
 * start and when the right title button is tapped. The reply comes back as a local broadcast
 * carrying a ChartData extra, and MyBroadcastReceiver then passes it to fillData. fillData builds
 * each chart's data and then applies that chart's display settings. The receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package cn.com.alvatec.www.alvatec_c.act.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import cn.com.alvatec.www.alvatec_c.R;
import cn.com.alvatec.www.alvatec_c.act.BaseActivity;
import cn.com.alvatec.www.alvatec_c.domain.ChartData;
import cn.com.alvatec.www.alvatec_c.utils.CommRequest;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;

import java.util.ArrayList;

/**
 * Description：统计图表
 */
public class ChartActivity extends BaseActivity {
    private TextView tv_title, tv_left, tv_right;
    private PieChart pieChart;//扇形图
    private LineChart lineChart;//折线图

    /**
     * Created and registered in onCreate, and the same instance is unregistered in onDestroy, so
     * it must stay the one that regLB received.
     */
    private MyBroadcastReceiver receiver;

    /**
     * Color resource ids, not colors; getColor resolves them at use. Index 0 is used only by the
     * total-activity line. Indices 1 to 5 color the five pie slices, and indices 1 and 2 also
     * color the seller and buyer lines.
     */
    private int[] myColors = {R.color.color_chart_all, R.color.color_chart_sale, R.color.color_chart_pur,
            R.color.color_chart_kefu, R.color.color_chart_caiwu, R.color.color_chart_other};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart);

        // Registration happens before initData sends the first request, so a reply broadcast that
        // arrives quickly is still received.
        receiver = new MyBroadcastReceiver();
        regLB(receiver);

        initView();
        initListener();
        initData();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.TITLE);
        tv_left = (TextView) findViewById(R.id.T_L);
        tv_right = (TextView) findViewById(R.id.T_R);

        pieChart = (PieChart) findViewById(R.id.pie_chart);
        lineChart = (LineChart) findViewById(R.id.line_chart);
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
                // Refresh only sends the request again; the charts are redrawn when the reply
                // broadcast reaches the receiver.
                CommRequest.sendGetChartData();
            }
        });
    }

    private void initData() {
        tv_title.setText("用户活动统计");

        CommRequest.sendGetChartData();
    }

    /**
     * Rebuilds both charts from one ChartData. The pie is shown only when there is something to
     * divide, while the line chart is always rebuilt, even when every hourly count is zero.
     */
    private void fillData(ChartData chartData) {
        //扇形统计图
        PieData pd = getPieData(chartData);
        // When all five category counts sum to zero, each slice value computed in getPieData would
        // come from a division by zero, so the pie is cleared instead of shown.
        if (chartData.saleuser + chartData.puruser + chartData.cususer
                + chartData.finuser + chartData.other > 0) {
            showPieChart(pieChart, pd, chartData);
        } else {
            pieChart.clear();
        }
        //折线图
        LineData lineData = getLineData(chartData);
        showLineChart(lineChart, lineData);
    }

    /**
     * 扇形统计图
     */
    private PieData getPieData(ChartData chartData) {
        // x轴的值
        ArrayList<String> xValues = new ArrayList<String>();
        // Each label carries the raw count, for example "卖家:2". The entries built below must keep
        // this same order, because an entry's x-index selects its label.
        xValues.add("卖家" + ":" + chartData.saleuser);
        xValues.add("买家" + ":" + chartData.puruser);
        xValues.add("客服" + ":" + chartData.cususer);
        xValues.add("财务" + ":" + chartData.finuser);
        xValues.add("其他" + ":" + chartData.other);

        // y轴的值
        ArrayList<Entry> yValues = new ArrayList<Entry>();
        // Summed as a float so the divisions below are floating-point; integer division would turn
        // every share below the total into 0.
        float all = chartData.saleuser + chartData.puruser + chartData.cususer
                + chartData.finuser + chartData.other;
        // Each slice is its category's share of the total. For example, counts 2, 1, 1, 0, 0 give
        // a total of 4 and slices 0.5, 0.25, 0.25, 0, 0.
        float sale_q = chartData.saleuser / all;
        float pur_q = chartData.puruser / all;
        float cus_q = chartData.cususer / all;
        float fin_q = chartData.finuser / all;
        float other_q = chartData.other / all;
        // The second argument is the x-index, 0 to 4, tying each value to the label at that
        // position in xValues.
        yValues.add(new Entry(sale_q, 0));
        yValues.add(new Entry(pur_q, 1));
        yValues.add(new Entry(cus_q, 2));
        yValues.add(new Entry(fin_q, 3));
        yValues.add(new Entry(other_q, 4));

        PieDataSet pieDataSet = new PieDataSet(yValues, "");

        pieDataSet.setSliceSpace(3f);

        // 设置饼块的颜色
        ArrayList<Integer> colors = new ArrayList<Integer>();

        // Slice colors start at myColors[1], so the seller slice shares its color with the seller
        // line in the line chart.
        colors.add(getResources().getColor(myColors[1]));
        colors.add(getResources().getColor(myColors[2]));
        colors.add(getResources().getColor(myColors[3]));
        colors.add(getResources().getColor(myColors[4]));
        colors.add(getResources().getColor(myColors[5]));

        pieDataSet.setColors(colors);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Converts 5 dp to pixels using densityDpi / 160. At 480 dpi that gives 5 * 3 = 15 px, the
        // distance a selected slice moves outward.
        float px = 5 * (metrics.densityDpi / 160f);
        pieDataSet.setSelectionShift(px); // 选中态多出的长度

        PieData pieData = new PieData(xValues, pieDataSet);
        // PercentFormatter appends a percent sign to the values the chart draws, which
        // showPieChart sets to percentages through setUsePercentValues.
        pieData.setValueFormatter(new PercentFormatter());//百分比格式
        pieData.setValueTextSize(12f);
        pieData.setValueTextColor(Color.WHITE);

        return pieData;
    }

    /**
     * 折线图
     */
    private LineData getLineData(ChartData chartData) {
        // Twenty-four x labels, "0时" to "23时", one per hour. Each series below has exactly one
        // entry per label.
        ArrayList<String> xValues = new ArrayList<String>();
        //保存二十四个小时的标签
        for (int i = 0; i < 24; i++) {
            xValues.add(i + "时");
        }

        ArrayList<LineDataSet> lineDataSets = new ArrayList<LineDataSet>();

        // Builds three series in a fixed order: i = 0 is total activity from time, i = 1 is seller
        // activity from saleTime, and i = 2 is buyer activity from purTime. The same i also picks
        // the series color.
        for (int i = 0; i < 3; i++) {
            //每一条折线
            ArrayList<Entry> yValues = new ArrayList<Entry>();
            for (int j = 0; j < 24; j++) {
                int count = 0;
                // 设置y轴的数据
                if (i == 0) {//总用户活动
                    // Reads indices 0 to 23 from each hourly array, so time, saleTime and purTime
                    // must each hold at least 24 values.
                    count = chartData.time[j];
                } else if (i == 1) {//卖家用户活动
                    count = chartData.saleTime[j];
                } else if (i == 2) {//买家用户活动
                    count = chartData.purTime[j];
                }
                Entry entry = new Entry(count, j);
                yValues.add(entry);
            }

            LineDataSet lineDataSet = null;
            if (i == 0) {//总用户活动
                lineDataSet = new LineDataSet(yValues, "总用户活动");
            } else if (i == 1) {//卖家用户活动
                lineDataSet = new LineDataSet(yValues, "卖家活动");
            } else if (i == 2) {//买家用户活动
                lineDataSet = new LineDataSet(yValues, "买家活动");
            }

            // 用y轴的集合来设置参数
            lineDataSet.setDrawFilled(false);//不填充线下部
            lineDataSet.setDrawCircles(true);//设置有圆点
            lineDataSet.setLineWidth(2);//设置线的宽度
            lineDataSet.setCircleSize(4);//设置小圆的半径
            lineDataSet.setValueTextSize(10);//设置数值的字体大小
            //设置颜色
            lineDataSet.setColor(getResources().getColor(myColors[i]));//设置曲线颜色
            // myColors[i] gives the seller line (i = 1) and buyer line (i = 2) the same colors as
            // the seller and buyer pie slices.
            lineDataSet.setCircleColor(getResources().getColor(myColors[i]));// 描点的颜色
            lineDataSet.setHighLightColor(Color.RED);// 点击后出现的十字交叉线的颜色
            lineDataSets.add(lineDataSet);
        }
        LineData lineData = new LineData(xValues, lineDataSets);
        return lineData;
    }

    /**
     * 显示扇形统计图
     */
    private void showPieChart(PieChart pieChart, PieData pieData, ChartData chartData) {
        pieChart.setHoleColorTransparent(true);
        pieChart.setHoleRadius(45f);  //半径
        pieChart.setTransparentCircleRadius(0f); // 半透明圈
        pieChart.setHoleRadius(0);

        pieChart.setUsePercentValues(true);//使用百分比

        pieChart.setDrawSliceText(false);//不显示扇块文字
        pieChart.setDrawCenterText(true);//显示中心文字

        // The description shows the absolute total of the five categories, since the slices
        // themselves show only percentages.
        pieChart.setDescription("用户活动总数：" + (chartData.saleuser + chartData.puruser + chartData.finuser + chartData.cususer + chartData.other));
        pieChart.setDescriptionTextSize(12f);
        pieChart.setDescriptionColor(Color.BLACK);
        // 设置pieChart图表是否可以手动旋转
        pieChart.setDrawHoleEnabled(true);
        // Starts the first slice 90 degrees from the chart's zero angle; the user can then rotate
        // the pie by hand.
        pieChart.setRotationAngle(90); // 初始旋转角度 90为从正上方开始
        pieChart.setRotationEnabled(true); // 可以手动旋转

        //---显示设置完毕---------------------------
        pieChart.setUsePercentValues(true);//显示成百分比
        // 设置数据
        pieChart.setData(pieData);

        Legend mLegend = pieChart.getLegend(); // 设置比例图
        mLegend.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT); // 图表下方左侧显示
        mLegend.setFormSize(15f);//设置 比例图标大小
        mLegend.setXEntrySpace(7f);
        mLegend.setYEntrySpace(5f);

        // 设置动画
        pieChart.animateXY(1000, 1000);
    }

    /**
     * 显示折线图
     */
    private void showLineChart(LineChart mChart, LineData lineData) {
        mChart.setDescription(""); //数据描述
        mChart.setNoDataTextDescription("无数据"); //如果没有数据的时候，会显示这个，类似listview的emtpyview
        mChart.setDrawGridBackground(false); //是否显示表格颜色
        mChart.setGridBackgroundColor(Color.BLACK);//表格的的颜色
        mChart.setTouchEnabled(true); //设置是否可以触摸
        mChart.setDragEnabled(true);// 是否可以拖拽
        mChart.setScaleEnabled(true);//是否可以缩放
        mChart.setPinchZoom(false);

        mChart.setBackgroundColor(Color.WHITE);//设置背景

        mChart.setData(lineData); //设置数据

        // 图例
        Legend mLegend = mChart.getLegend();
        // 设置显示类型，LINE CIRCLE SQUARE EMPTY
        mLegend.setForm(Legend.LegendForm.CIRCLE);
        mLegend.setFormSize(8f); // 图例大小
        mLegend.setTextColor(Color.BLACK); // 颜色

        // Despite its name, this variable holds the right-hand Y axis, which is hidden so that
        // only the left axis shows values.
        YAxis leftAxis = mChart.getAxisRight();
        leftAxis.setEnabled(false);//不显示右侧y轴

        XAxis xAxis = mChart.getXAxis(); //x轴
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);//设置x轴数据在底部，默认是顶部
        xAxis.setDrawGridLines(false);//不设置网格线

        // 设置动画效果
        mChart.animateX(2500);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops further broadcasts from reaching a receiver
        // whose charts belong to a destroyed activity.
        unregLB(receiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finisAnimAct();
        super.onBackPressed();
    }

    private class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The reply carries the statistics as a Serializable extra named "chartData". An
            // intent without it yields null and is ignored, leaving the charts as they were.
            ChartData chartData = (ChartData) intent.getSerializableExtra("chartData");

            if (chartData != null) {
                fillData(chartData);
            }

        }
    }
}
