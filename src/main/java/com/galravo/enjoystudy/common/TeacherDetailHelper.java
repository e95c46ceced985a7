/*
 * Draws a teacher's class-hour line chart and moves the activity's banner pager when told to by
 * broadcast. The constructor looks up the chart and time-text views in the given activity and
 * styles the chart once. Later, bindData sets the time text and, when the JSON has a non-empty
 * course count list, parses it into ClassHourVO items and plots them with showChart.
 * registerReceiver and unregisterReceiver should bracket the activity's life so the page-change
 * receiver is added and removed. The value and gesture listeners only log.
 */
package com.galravo.enjoystudy.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.activity.teacher.TeacherDetailActivityNew_v411;
import com.galravo.enjoystudy.vo.BaseVO;
import com.galravo.enjoystudy.widget.MPChart.MyMarkerView;
import com.galravo.enjoystudy.widget.MPChart.lib.charts.LineChart;
import com.galravo.enjoystudy.widget.MPChart.lib.components.XAxis;
import com.galravo.enjoystudy.widget.MPChart.lib.components.YAxis;
import com.galravo.enjoystudy.widget.MPChart.lib.data.Entry;
import com.galravo.enjoystudy.widget.MPChart.lib.listener.ChartTouchListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.galravo.enjoystudy.widget.MPChart.lib.highlight.Highlight;
import com.galravo.enjoystudy.widget.MPChart.lib.data.LineData;
import com.galravo.enjoystudy.widget.MPChart.lib.data.LineDataSet;
import unnamed.LogUtil2;
import com.galravo.enjoystudy.widget.MPChart.lib.listener.OnChartGestureListener;
import com.galravo.enjoystudy.widget.MPChart.lib.listener.OnChartValueSelectedListener;

/**
 * 老师详细信息页面中课时图表的展示，以及页面滚动广播的处理
 */
public class TeacherDetailHelper {

    public static class ClassHourVO extends BaseVO {
        public int year;
        public int week;
        public double hour;

        /**
         * Returns null for null input. "month" fills week, and courseCount is capped at 50 and
         * then tripled: 12 gives 36, 80 gives 150. A missing courseCount makes optDouble return
         * NaN, which passes the cap test unchanged, so hour becomes NaN.
         */
        public static ClassHourVO buildFromJsonObject(JSONObject jsonObject){
            ClassHourVO ret = null;

            if(jsonObject != null){
                ret = new ClassHourVO();
                ret.year = jsonObject.optInt("year");
                ret.week = jsonObject.optInt("month");
                double hours = jsonObject.optDouble("courseCount");
                if(hours > 50){
                    hours = 50;
                }
                // The largest possible hour is 50 × 3 = 150, which stays under the fixed axis
                // maximum of 179 set in showChart.
                ret.hour = hours*3;
            }

            return ret;
        }
    }

    /**
     * Set once in initViews from the activity's layout; setupChart and showChart both depend on
     * it.
     */
    private LineChart chart;
    private TeacherDetailActivityNew_v411 activity;
    private TextView courseTimeText;

    /**
     * The activity's layout must already be set, because initViews calls findViewById straight
     * away.
     */
    public TeacherDetailHelper(TeacherDetailActivityNew_v411 fromActivity) {
        this.activity = fromActivity;
        this.initViews();
    }
    /**
     * Moves the activity's banner pager to the "page" extra, using page 0 when the extra is
     * absent; it does nothing when the activity or pager is null.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            String action = intent.getAction();
            // BannerPager 滚动
            if (action.equals("ACTION_UPDATE_VIEW_PAGER_PAGE_ACTIVITY")) {
                if(activity!=null&&activity.bannerPager!=null){
                    int page =intent.getIntExtra("page", 0);
                    activity.bannerPager.setCurrentItem(page);
                }

            }
        }
    };
    /**
     * Registers the same receiver object on each call, so each call should be paired with one
     * unregisterReceiver.
     */
    public void registerReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("ACTION_UPDATE_VIEW_PAGER_PAGE_ACTIVITY");
        activity.registerReceiver(updateReceiver, myIntentFilter);
    }

    /**
     * Any exception is swallowed, such as the IllegalArgumentException Android throws when the
     * receiver is not registered, so calling it twice or before registering is harmless.
     */
    public void unregisterReceiver() {
        if (updateReceiver != null) {
            try {
                activity.unregisterReceiver(updateReceiver);
            } catch (Exception e) {

            }
        }
    }

    private void initViews() {
        this.chart = (LineChart) this.activity.findViewById(R.id.line_chart);
        this.courseTimeText = (TextView)this.activity.findViewById(R.id.tvCourseHourTime);

        chart.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Must come after the chart lookup above, since setupChart uses the chart field.
        this.setupChart();
    }

    /**
     * A null object changes nothing. The time text is set even when the list is missing, and an
     * absent or empty list leaves whatever chart was shown before.
     */
    public void bindData(JSONObject jsonObject){
        String hourTimeText;
        JSONArray classHourArray;
        if(jsonObject != null){
            hourTimeText = jsonObject.optString("timeText");
            this.courseTimeText.setText(hourTimeText);

            classHourArray = jsonObject.optJSONArray("courseCountList");

            if(classHourArray != null && classHourArray.length() != 0){
                ArrayList<ClassHourVO> list = this.parseClassHours(classHourArray);
                this.showChart(list);
            }
        }
    }

    /**
     * optJSONObject gives null for entries that are not objects, buildFromJsonObject then returns
     * null, and the entry is skipped, so the result can be shorter than the array.
     */
    private ArrayList<ClassHourVO> parseClassHours(JSONArray jsonArray){
        ArrayList<ClassHourVO> ret = new ArrayList<>();
        ClassHourVO item;
        JSONObject tempJsonObject;

        for (int i = 0; i < jsonArray.length(); i++) {
            tempJsonObject = jsonArray.optJSONObject(i);
            item = ClassHourVO.buildFromJsonObject(tempJsonObject);
            if(item != null){
                ret.add(item);
            }
        }

        return ret;
    }

    /**
     * Called once from initViews. It attaches the logging listeners, turns off touch, drag and
     * scaling, and sets up the marker view, the axes and the legend.
     */
    private void setupChart() {
        chart.setOnChartGestureListener(new ChartGestureListener());
        chart.setOnChartValueSelectedListener(new ChartValueListener());

        chart.setDrawGridBackground(false);
        chart.setDragDecelerationEnabled(false);
        chart.setDescription("");
        chart.setNoDataText("");
        chart.setNoDataTextDescription("");
        // 是否开启touch
        chart.setTouchEnabled(false);
        // 是否开启拖动
        chart.setDragEnabled(false);
        // 是否开启scale
        chart.setScaleEnabled(false);
        // 设置 Enable / disable scaling for the x-axis
        chart.setScaleXEnabled(false);
        // 设置 Enable / disable scaling for the y-axis
        chart.setScaleYEnabled(false);
        chart.setPinchZoom(false);

        MyMarkerView mv = new MyMarkerView(activity, R.layout.chart_custom_marker_view, chart);
        chart.setMarkerView(mv);

        // X labels are enabled, but showChart gives every x value an empty string, so no label
        // text appears.
        XAxis xAxis = chart.getXAxis();
        xAxis.setGridColor(Color.parseColor("#e5e5e5"));
        xAxis.setGridLineWidth(0.5f);
        xAxis.setDrawGridLines(false);
        xAxis.setAxisLineColor(Color.parseColor("#e6e6e6"));
        xAxis.setAxisLineWidth(0.5f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(8f);
        xAxis.setTextColor(this.activity.getResources().getColor(R.color.color_66));
        xAxis.setDrawLabels(true);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setGridColor(Color.parseColor("#e6e6e6"));
        leftAxis.setGridLineWidth(0.5f);
        leftAxis.setDrawGridLines(true);
        leftAxis.setAxisLineColor(Color.parseColor("#e6e6e6"));
        leftAxis.setAxisLineWidth(0.5f);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        leftAxis.setTextSize(8f);
        leftAxis.setTextColor(this.activity.getResources().getColor(R.color.color_66));
        // The left axis keeps its grid lines but hides its numbers; the right axis and the legend
        // are switched off below.
        leftAxis.setDrawLabels(false);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);

        chart.getLegend().setEnabled(false);
    }

    /**
     * A null or empty list returns early and leaves the chart's previous data in place.
     */
    public void showChart(List<ClassHourVO> classHourVOs) {
      if (classHourVOs == null || classHourVOs.size() == 0) {
            return;
        }
        int count = classHourVOs.size();
        double maxHour = 0;
        List<String> xVals = new ArrayList<String>();
        List<Entry> yVals = new ArrayList<Entry>();
        String label;
        ClassHourVO classHourVO;

        for (int i = 0; i < count; i++) {
            classHourVO = classHourVOs.get(i);
            label = classHourVO.week + "";
            // Each point gets an empty x label, and its x index is simply its position in the
            // list.
            xVals.add("");
            // The y value is the tripled hour cast to float, with its text form such as "36.0"
            // passed alongside and x index i.
            yVals.add(new Entry((float) classHourVO.hour, classHourVO.hour + "",
                    i));
            if (maxHour < classHourVO.hour) {
                maxHour = classHourVO.hour;
            }
        }

        LineDataSet set1 = new LineDataSet(yVals, "");
        set1.setDrawCubic(true);
        set1.setDrawFilled(true);
        set1.setColor(Color.parseColor("#ff5d0c"));
        set1.setLineWidth(3f);
        set1.setCircleColor(Color.parseColor("#ff5d0c"));
        set1.setCircleSize(1f); // 点的圆点大小
        set1 .setDrawValues(false);
        set1 .setValueTextSize(9f);
        set1.setHighlightEnabled(true);
        // A fill alpha of 15 out of 255 gives a faint shaded area under the orange line.
        set1.setFillAlpha(15);
        set1.setHighLightColor(Color.parseColor("#FF5D0C"));// 选中轴颜色
        set1.setDrawCircleHole(false);// 是否填充点的颜色
        set1 .setDrawHorizontalHighlightIndicator(false);
        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        dataSets.add(set1); // add the datasets

        YAxis yAxis = chart.getAxisLeft();
        // The y range is fixed at 0 to 179 whatever the data, so every hour up to the 150 cap
        // fits.
        yAxis.setAxisMaxValue(179f);
        yAxis.setAxisMinValue(0f);
        yAxis.setStartAtZero(true);

        // create a data object with the datasets
        LineData data = new LineData(xVals, dataSets);

        chart.setData(data);

        // Highlights the last x index of data set 0, so the newest point is selected after each
        // bind; with 8 items that is index 7.
        chart.highlightValue(classHourVOs.size() - 1, 0);
    }
    /**
     * Logs the selected entry, its data set index and the visible x-index range; it changes
     * nothing on the chart.
     */
    class ChartValueListener implements OnChartValueSelectedListener {

        @Override
        public void onValueSelected(Entry entry, int dataSetIndex, Highlight highlight) {
            LogUtil2.debug("###", "onValueSelected-->entry=" + entry.toString() + ",i=" + dataSetIndex + ",low=" + chart.getLowestVisibleXIndex() + ",high="
                    + chart.getHighestVisibleXIndex());

        }

        @Override
        public void onNothingSelected() {

            LogUtil2.debug("###", "onNothingSelected");
        }

    }

    /**
     * Each callback only writes the gesture and its values to the debug log.
     */
    class ChartGestureListener implements OnChartGestureListener {

        @Override
        public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

            LogUtil2.debug("###", "onChartGestureStart-->chartGesture=" + lastPerformedGesture);
        }

        @Override
        public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

            LogUtil2.debug("###", "onChartGestureEnd-->chartGesture=" + lastPerformedGesture);
        }

        @Override
        public void onChartLongPressed(MotionEvent me) {
            LogUtil2.debug("###", "onChartLongPressed");
        }

        @Override
        public void onChartDoubleTapped(MotionEvent me) {
            LogUtil2.debug("###", "onChartDoubleTapped");
        }

        @Override
        public void onChartSingleTapped(MotionEvent me) {
            LogUtil2.debug("###", "onChartSingleTapped");
        }

        @Override
        public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
            LogUtil2.debug("###", "onChartFling-->VeloX=" + velocityX + ",VeloY=" + velocityY);
        }

        @Override
        public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
            LogUtil2.debug("###", "onChartScale Scale / Zoom-->ScaleX=" + scaleX + ",ScaleY=" + scaleY);
        }

        @Override
        public void onChartTranslate(MotionEvent me, float dX, float dY) {
            LogUtil2.debug("###", "onChartTranslate Translate / Move-->dX=" + dX + ",dY=" + dY);
        }

    }
}
