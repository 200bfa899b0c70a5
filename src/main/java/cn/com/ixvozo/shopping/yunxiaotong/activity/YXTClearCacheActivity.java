/*
 * Shows how storage on the external partition is split between this app, free space and everything
 * else, as a donut pie chart with percentages. The app's code size comes from
 * PackageManager.getPackageSizeInfo, called by reflection. The callback arrives on a binder thread
 * and is posted to the main looper. From there setAppSizePercent adds the app's cached data,
 * builds the byte map, turns it into percentages, then orders them for the chart, labels and hint.
 * The same chain runs again on onRestart so the figures stay current after leaving the screen.
 */
package cn.com.ixvozo.shopping.yunxiaotong.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.RemoteException;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTCacheData;
import cn.com.ixvozo.shopping.yunxiaotong.util.YXTCacheUtils;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 云校通清理缓存
 */
@SuppressLint("NewApi")
public class YXTClearCacheActivity extends BaseActivityYxt {

    private final String TAG = getClass().getSimpleName();
    public static final String CACHE_DATA = "cacheHashMap";

    /**
     * Percent entries for the chart, replaced each time sizes arrive.
     */
    private ArrayList<YXTCacheData> mAppSizePercent = new ArrayList<>();
    private FrameLayout chartContainer;
    private PieChart mChart;

    private TextView mHintTextView;
    private TextView mYXTSizePercent;
    private TextView mFreeSizePercent;
    private TextView mOtherSizePercent;

    /**
     * Code size plus cached data, in bytes.
     */
    private long appCodeSize = 0;
    /**
     * Cache sizes from YXTCacheUtils, passed on to the detail screen; it stays an empty map until
     * the size callback has run.
     */
    private HashMap<String, Object> mAppCache = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clear_cache);
        // The views must be looked up before initPieChart, which adds the chart into
        // chartContainer.
        initView();
        chartContainer = (FrameLayout) findViewById(R.id.fl_pie_chart_container);
        mHintTextView = (TextView) findViewById(R.id.tv_hint);
        mYXTSizePercent = (TextView) findViewById(R.id.tv_yxt_size);
        mFreeSizePercent = (TextView) findViewById(R.id.tv_free_size);
        mOtherSizePercent = (TextView) findViewById(R.id.tv_other_size);
        initPieChart();
        try {
            // Asynchronous: the chart fills in later, when the package stats callback posts back
            // to the main thread.
            getPkgSize(getContext(), getPackageName());
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        try {
            // Fetching again on restart picks up any change after returning from the cache detail
            // screen.
            getPkgSize(getContext(), getPackageName());
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private void initPieChart() {
        mChart = new PieChart(this);
        chartContainer.addView(mChart);

        // 设置成环型图
        mChart.setDrawHoleEnabled(true);
        mChart.setHoleRadius(10f);  //环中间洞的半径大小

        //设置透明环大小（在一般环的外层）
        mChart.setTransparentCircleRadius(15f);

        // Starts the chart at 0 degrees and lets the user spin it by touch.
        mChart.setRotation(0);
        mChart.setRotationEnabled(true);

        /****** 标签 ******/
        Legend legend = mChart.getLegend();
        legend.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        legend.setXEntrySpace(10f);
        legend.setYEntrySpace(0f);
        legend.setFormSize(16f);        //标签图形的大小
        legend.setTextSize(18f);        //标签文字
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 设置当前聊天对象为all
        NIMClient.getService(MsgService.class).setChattingAccount("all", SessionTypeEnum.None);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 设置当前聊天状态为没有聊天
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE,
                SessionTypeEnum.None);
    }

    /**
     * Builds a byte map keyed by display strings. "Other" is the total minus free minus the app's
     * share. The total_cache string keys the whole partition size here, and calculatePercent uses
     * that entry as the denominator.
     */
    private void setAppSizePercent(long codeSize) {
        HashMap<String, Object> filesSize = new HashMap<>();

        File path = Environment.getExternalStorageDirectory();
        long freeSpace = path.getFreeSpace();  //返回此抽象路径名指定的分区上未分配的字节数
        long usableSpace = path.getUsableSpace();  //返回此抽象路径名指定的分区上可用于此虚拟机的字节数
        long totalSpace = path.getTotalSpace();  //返回由此抽象路径名指定的分区大小

        filesSize.put(getResources().getString(R.string.free), freeSpace);  //可用空间大小
        mAppCache = YXTCacheUtils.getCacheSizeData(this);  //云校通应用程序数据缓存
        // The app's share is its code size plus the cached total; the cast assumes YXTCacheUtils
        // stores that entry as a Long.
        appCodeSize = codeSize + (long) mAppCache.get(getResources().getString(R.string.total_cache));
        filesSize.put(getResources().getString(R.string.app_name), appCodeSize);
        filesSize.put(getResources().getString(R.string.other), totalSpace - freeSpace - appCodeSize);  //其他占用空间
        filesSize.put(getResources().getString(R.string.total_cache), totalSpace);
        mAppSizePercent = calculatePercent(filesSize);  //应用缓存总数据

        addData(mAppSizePercent);
    }

    /**
     * Requests the package's size stats by reflection; the three reflection exceptions are passed
     * to the caller.
     */
    public void getPkgSize(final Context context, String pkgName) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Method method = PackageManager.class.getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
        method.invoke(context.getPackageManager(), pkgName, new IPackageStatsObserver.Stub() {
            @Override
            public void onGetStatsCompleted(final PackageStats pStats, boolean succeeded) throws RemoteException {
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        setAppSizePercent(pStats.codeSize);
                    }
                });
            }
        });
    }

    /**
     * Each non-total entry becomes size / total as a percent rounded to two places. For example,
     * 1,234,567 of 10,000,000 bytes gives 0.1234567, then 1234.567 after times 10000, rint gives
     * 1235, and dividing by 100 gives 12.35.
     */
    private ArrayList<YXTCacheData> calculatePercent(HashMap<String, Object> data) {
        long sum = (long) data.get(getResources().getString(R.string.total_cache));
        ArrayList<YXTCacheData> cacheDatas = new ArrayList<>();
        for (String key : data.keySet()) {
            if (key.equals(getResources().getString(R.string.total_cache))) {
                continue;
            }
            long size = (long) data.get(key);

            YXTCacheData cacheData = new YXTCacheData();
            cacheData.setName(key);

            // A total of zero makes this NaN or infinite rather than throwing, since the division
            // is in double.
            double val = size / (double) sum;

            //四舍五入保留两位
            cacheData.setValue((float) Math.rint(val * 10000) / 100);

            cacheDatas.add(cacheData);
        }

        return cacheDatas;
    }

    /**
     * Entries go to the chart in the fixed app, free, other order. The first slice is highlighted
     * and the chart redrawn, then the hint is set and the chart container shown.
     */
    private void addData(ArrayList<YXTCacheData> cacheDatas) {

        ArrayList<YXTCacheData> datas = getSortCacheDataList(cacheDatas);
        ArrayList<PieEntry> yVals1 = new ArrayList<>();
        ArrayList<String> xVals = new ArrayList<>();

        for (int i = 0; i < datas.size(); i++) {
            yVals1.add(new PieEntry(datas.get(i).getValue(), datas.get(i).getName()));
            xVals.add(datas.get(i).getName());
        }

        mChart.setData(new PieData(new PieDataSet(yVals1, "")));

        mChart.highlightValue(0f, 0);
        mChart.invalidate();

        setHint(datas);

        chartContainer.setVisibility(View.VISIBLE);
    }

    private void setHint(ArrayList<YXTCacheData> datas) {

        // Index 0 is the app's share and index 1 the free share, as placed by
        // getSortCacheDataList. The hint appears only when the app uses under 10%, and its text
        // depends on whether free space is above 10%.
        if (datas.get(0).getValue() < 10) {
            mHintTextView.setVisibility(View.VISIBLE);
            if (datas.get(1).getValue() > 10) {
                mHintTextView.setText("云校通占用不到10%的存储空间，可用存储空间富余，建议不清理。");
            } else {
                mHintTextView.setText("云校通占用不到10%的存储空间，建议清理手机中其他程序和数据");
            }
        }
    }

    /**
     * Places entries by name at fixed slots: app at 0, free at 1, other at 2. It also writes each
     * percent to its label. The list is first filled with nulls to the input size so set() can
     * target those indexes.
     */
    private ArrayList<YXTCacheData> getSortCacheDataList(ArrayList<YXTCacheData> cacheDatas) {
        ArrayList<YXTCacheData> datas = new ArrayList<>();
        for (int i = 0; i < cacheDatas.size(); i++) {
            datas.add(null);
        }

        for (int i = 0; i < cacheDatas.size(); i++) {
            if (cacheDatas.get(i).getName().equals(getResources().getString(R.string.app_name))) {
                datas.set(0, cacheDatas.get(i));
                mYXTSizePercent.setText(cacheDatas.get(i).getValue() + "%");
            }

            if (cacheDatas.get(i).getName().equals(getResources().getString(R.string.free))) {
                datas.set(1, cacheDatas.get(i));
                mFreeSizePercent.setText(cacheDatas.get(i).getValue() + "%");
            }

            if (cacheDatas.get(i).getName().equals(getResources().getString(R.string.other))) {
                datas.set(2, cacheDatas.get(i));
                mOtherSizePercent.setText(cacheDatas.get(i).getValue() + "%");
            }
        }

        return datas;
    }

    @Override
    protected void initView() {
        initTitle("清理缓存");
        initBack();
    }

    @Override
    protected Context getContext() {
        return this;
    }

    /**
     * Opens the cache detail screen with the cache map as a Serializable extra under CACHE_DATA.
     */
    public void clearYXTCacheDetail(View view) {
        Intent intent = new Intent();
        intent.setClass(getContext(), YXTCacheDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(CACHE_DATA, mAppCache);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
