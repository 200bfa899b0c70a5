/*
 * Shows the signed-in user's classroom performance for one course at a time. On create it fetches
 * the user's courses and fills the course list, then loads the first course; tapping another
 * course loads that one instead. Each performance response is copied into the shared fields
 * labelsX and values1 to values3, and showPerformance then draws three lines on one of two charts:
 * lineChart2 for fewer than seven records, lineChart1 otherwise. The header and the course list
 * swap visibility on taps. The marker view writes the tapped value into txtMid.
 */
package cn.com.ixvozo.shopping.yunxiaotong.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.library.utils.ToastManager;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTPerformance;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTPerformanceCourse;
import cn.com.ixvozo.shopping.yunxiaotong.net.CloudClientYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.adapter.PerformanceCourseAdapter;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;

import com.alibaba.fastjson.JSON;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The three entry lists are rebuilt in place for each response, and the chart data sets are built
 * from them.
 */
public class YXTPerformanceActivity extends BaseActivityYxt{
	private List<YXTPerformanceCourse> performanceCoursesList;
	private List<YXTPerformance> performanceList;
	private List<String> labelsX=new ArrayList<String>();
	private List<String> labelsY=new ArrayList<String>();
	private PerformanceCourseAdapter performanceCourseAdapter;
	/**
	 * Set in getPerformanceCourse and reused by getPerformance, so the course request must run
	 * first.
	 */
	private String userid;
	private RelativeLayout allRelativeLayout;
	private ListView listView;
	private LinearLayout nullLinearLayout;
	private LinearLayout topLinearLayout;
	private TextView txtMid,txtTop;
	private LineChart lineChart1;
	LineDataSet set1;
	LineDataSet set2;
	LineDataSet set3;
	ArrayList<Entry> values1=new ArrayList<Entry>();
	ArrayList<Entry> values2=new ArrayList<Entry>();
	ArrayList<Entry> values3=new ArrayList<Entry>();
	private LineChart lineChart2;
	/**
	 * True when the smaller chart is in use; showPerformance then pins the x axis maximum and
	 * resets the zoom.
	 */
	private boolean isxAxis=false;
	/**
	 * Number of x slots on the small chart: the record count, plus one when a single record gets
	 * an extra label.
	 */
	private int xAxisNumber=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_performance);
		initView();
		getPerformanceCourse();
	}
	private void getPerformanceCourse(){
		// Upper-cased once here; every later performance request sends this same value.
		userid=GlobalDatasYxt.getUser(getContext()).getUserid().toUpperCase();
		CloudClientYXT.doHttpRequest(YXTPerformanceActivity.this, ConstantYXT.GetPerformanceCourse, NetImplYxt.getInstance()
				.getPerformanceCourse(userid), null, new JSONResultHandler() {
			
			@Override
			public void onSuccess(String jsonString) {
				// Only an exact "[]" body counts as empty; it shows the placeholder and hides the
				// header.
				if(jsonString.equals("[]")){
					nullLinearLayout.setVisibility(View.VISIBLE);
					topLinearLayout.setVisibility(View.GONE);
				}else{
					nullLinearLayout.setVisibility(View.GONE);
					topLinearLayout.setVisibility(View.VISIBLE);
				}
				performanceCourseAdapter=new PerformanceCourseAdapter(getContext());
				// The list is reset to the top before the fresh adapter replaces any earlier one.
				listView.setSelection(0);
				listView.setAdapter(performanceCourseAdapter);
				performanceCoursesList=JSON.parseArray(jsonString, YXTPerformanceCourse.class);
				performanceCourseAdapter.loadData(performanceCoursesList);
				// The first course is loaded and named in the header, and the click handler is
				// installed, only when the list holds at least one course.
				if(performanceCoursesList!=null&&!performanceCoursesList.isEmpty()){
					setOnClick(performanceCoursesList.get(0).getId());
					txtTop.setText(performanceCoursesList.get(0).getName());
				}
			}

			@Override
			public void onError(String error) {
				ToastManager.showToast(getContext(), error);
			}

		});
	}
	/**
	 * Loads the given course at once, then routes list taps to the tapped course by list position;
	 * the id parameter of onItemClick is not used.
	 */
	private void setOnClick(int id){
		getPerformance(id);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				getPerformance(performanceCoursesList.get(position).getId());
				// The old marker text referred to the previous course's chart, so it is hidden
				// until a new point is tapped.
				txtMid.setVisibility(View.INVISIBLE);
				txtTop.setText(performanceCoursesList.get(position).getName());
				listView.setVisibility(View.GONE);
				topLinearLayout.setVisibility(View.VISIBLE);
			}
		});
		
	}
	/**
	 * Fetches one course's records and redraws: clears the shared lists and both charts, refills x
	 * labels and the three series with x = record index, then chooses the chart by record count.
	 */
	private void getPerformance(int id){
		CloudClientYXT.doHttpRequest(YXTPerformanceActivity.this, ConstantYXT.GetPerformance, NetImplYxt.getInstance()
				.getPerformance(userid, id), null, new JSONResultHandler() {
			
			@Override
			public void onSuccess(String jsonString) {
				
				labelsX.clear();
				values1.clear();
				values2.clear();
				values3.clear();
				lineChart1.clear();
				lineChart1.notifyDataSetChanged();
				// Resets any zoom left on the large chart.
				lineChart1.fitScreen();
				lineChart2.clear();
				lineChart2.notifyDataSetChanged();
				// On "[]" the charts stay cleared and only the placeholder shows.
				if(jsonString.equals("[]")){
					nullLinearLayout.setVisibility(View.VISIBLE);
				}else{
					nullLinearLayout.setVisibility(View.GONE);
					List<YXTPerformance> list=JSON.parseArray(jsonString, YXTPerformance.class);
					for(int i=0;i<list.size();i++){
						labelsX.add(new String(list.get(i).getCreateDate()));
						values1.add(new Entry(i,(float)list.get(i).getAttendance()));
					    values2.add(new Entry(i,(float)list.get(i).getAvergeRate()));
					    values3.add(new Entry(i,(float)list.get(i).getCorrectRate()));
					}
					// Example: 4 records give xAxisNumber 4, so showPerformance sets the axis
					// maximum to 3 and slots 0 to 3 each hold one point.
					if(list.size()<7){
						lineChart1.setVisibility(View.GONE);
						lineChart2.setVisibility(View.VISIBLE);
						isxAxis=true;
						xAxisNumber=list.size();
						// A lone point gets a second label for the following day, so xAxisNumber
						// becomes 2 and the axis spans 0 to 1 rather than a single slot.
						if(list.size()==1){
							if(list.get(0).getCreateDate().equals("01/31")){
								labelsX.add(new String("02/01"));
							}else if(list.get(0).getCreateDate().equals("02/28")){
								// The next day after 02/28 depends on leap years, taken from the
								// device's current year rather than from the record: a year
								// divisible by 4 but not by 100, or divisible by 400, gets
								// "02/29".
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyy-MM-dd");// 设置日期格式
								Date curDate = new Date(System.currentTimeMillis());
								int count=Integer.valueOf(sdf.format(curDate).split("-")[0]);
								if(!(count%4==0&&count%100!=0||count%400==0)){
									labelsX.add(new String("03/01"));
								}else{
									labelsX.add(new String("02/29"));
								}
							}else if(list.get(0).getCreateDate().equals("02/29")){
								labelsX.add(new String("03/01"));
							}else if(list.get(0).getCreateDate().equals("03/31")){
								labelsX.add(new String("04/01"));
							}else if(list.get(0).getCreateDate().equals("04/30")){
								labelsX.add(new String("05/01"));
							}else if(list.get(0).getCreateDate().equals("05/31")){
								labelsX.add(new String("06/01"));
							}else if(list.get(0).getCreateDate().equals("06/30")){
								labelsX.add(new String("07/01"));
							}else if(list.get(0).getCreateDate().equals("07/31")){
								labelsX.add(new String("08/01"));
							}else if(list.get(0).getCreateDate().equals("08/31")){
								labelsX.add(new String("09/01"));
							}else if(list.get(0).getCreateDate().equals("09/30")){
								labelsX.add(new String("10/01"));
							}else if(list.get(0).getCreateDate().equals("10/31")){
								labelsX.add(new String("11/01"));
							}else if(list.get(0).getCreateDate().equals("11/30")){
								labelsX.add(new String("12/01"));
							}else if(list.get(0).getCreateDate().equals("12/31")){
								labelsX.add(new String("01/01"));
							}else{
								// Any other day is incremented with a two-digit day: MM/08 becomes
								// MM/09 and MM/09 becomes MM/10.
								String count1=list.get(0).getCreateDate().split("/")[0];
								String count2=list.get(0).getCreateDate().split("/")[1];
								int text=Integer.valueOf(count2)+1;
								if(text<10){
									labelsX.add(new String(count1+"/0"+text));
								}else{
									labelsX.add(new String(count1+"/"+text));
								}
							}
							xAxisNumber=xAxisNumber+1;
							showPerformance(lineChart2);
						}else{
							showPerformance(lineChart2);
						}
					}else{
						lineChart2.setVisibility(View.GONE);
						lineChart1.setVisibility(View.VISIBLE);
						isxAxis=false;
						showPerformance(lineChart1);
					}
					// The last successful response is kept here. An empty
					// response leaves the earlier list in place.
					performanceList=list;
				}
				
			}

			@Override
			public void onError(String error) {
				ToastManager.showToast(getContext(), error);
			}

		});
	}
	/**
	 * Builds or refreshes the three series on the given chart, then sets axes, zoom, legend and
	 * marker, and animates.
	 */
	private void showPerformance(LineChart lineChart){
		// Reuses the existing data sets by index 0, 1, 2; the clear in getPerformance drops the
		// chart's data, so after a new response the build branch below normally runs.
		if (lineChart.getData() != null && lineChart.getData().getDataSetCount() > 0) {
			set1 = (LineDataSet) lineChart.getData().getDataSetByIndex(0);
            set1.setValues(values1);
            
            set2 = (LineDataSet) lineChart.getData().getDataSetByIndex(1);
            set2.setValues(values2);
            
            set3 = (LineDataSet) lineChart.getData().getDataSetByIndex(2);
            set3.setValues(values3);

            lineChart.getData().notifyDataChanged();
            lineChart.notifyDataSetChanged();
         } else {
    		   // Data sets are added in the order attendance, class rate, personal rate; the reuse
    		   // branch and the marker tags rely on that index order.
    		   set1=new LineDataSet(values1, "出勤率"); 
    		   set1.setColor(0xffcc99cc);
    		   set1.setCircleColor(0xffcc99cc);
    		   set1.setLineWidth(1f);
    		   set1.setCircleRadius(3f);
   			   set1.enableDashedHighlightLine(10f, 5f, 0f);
   			   set1.setHighlightLineWidth(2f);
   			   set1.setHighlightEnabled(true);
    		   set1.setHighLightColor(0xffcc99cc);
    		   set1.setValueTextSize(8f);
    		   set1.setDrawFilled(false);
    		   set1.setDrawValues(false);
    		   // Rounds to a whole number, for example 87.6 gives "88".
    		   DecimalFormat mFormat = new DecimalFormat("###,###,##0");
    		   set1.setValueFormatter(new IValueFormatter() {                  
                   @Override
                   public String getFormattedValue(float value, Entry entry, int dataSetIndex,
                           ViewPortHandler viewPortHandler) {
                       return mFormat.format(value);
                   }
    		   });
    		   if (Utils.getSDKInt() >= 18) {
                   set1.setFillColor(Color.RED);
               } else {
                  set1.setFillColor(Color.BLACK);
               }    
    		    
               set2=new LineDataSet(values2, "班级正确率"); 
               set2.setColor(0xff33cc99);
               set2.setCircleColor(0xff33cc99);
   		       set2.setLineWidth(1f);
   		       set2.setCircleRadius(3f);
   			   set2.enableDashedHighlightLine(10f, 5f, 0f);
   			   set2.setHighlightLineWidth(2f);
   			   set2.setHighlightEnabled(true);
   		       set2.setHighLightColor(0xff33cc99);
   		       set2.setValueTextSize(8f);
   		       set2.setDrawFilled(false);
     		   set2.setDrawValues(false);
    		   
    		   set3=new LineDataSet(values3, "个人正确率");
    		   set3.setColor(0xff3357cc);
    		   set3.setCircleColor(0xff3357cc);
   		       set3.setLineWidth(1f);
   		       set3.setCircleRadius(3f);
   			   set3.enableDashedHighlightLine(10f, 5f, 0f);
   			   set3.setHighlightLineWidth(2f);
   			   set3.setHighlightEnabled(true);
   		       set3.setHighLightColor(0xff3357cc);
   		       set3.setValueTextSize(8f);
   		       set3.setDrawFilled(false);
    		   set3.setDrawValues(false);
    		   
    		 
    		   ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
    		   dataSets.add(set1);
    		   dataSets.add(set2);
    		   dataSets.add(set3);
    		   
    		   LineData data=new LineData(dataSets);
    		   lineChart.setData(data);
    		   lineChart.invalidate();
		}
		XAxis xAxis = lineChart.getXAxis();
		xAxis.setEnabled(true);
		xAxis.setDrawAxisLine(true);
		xAxis.setDrawGridLines(true);
		xAxis.setDrawLabels(true);
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setGranularity(1f);
		xAxis.enableGridDashedLine(10f, 10f, 0f);
        xAxis.setAxisMinimum(0f);
        // On the small chart the maximum is the last slot, so the points spread over the full
        // width.
        if(isxAxis){
        	xAxis.setAxisMaximum(xAxisNumber-1);
        }
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setLabelRotationAngle(0f);
        MyXFormatter myXFormatter=new MyXFormatter(labelsX);
        xAxis.setValueFormatter(myXFormatter);
        
        lineChart.getAxisRight().setEnabled(false);
      
		YAxis leftAxis = lineChart.getAxisLeft();
		leftAxis.enableGridDashedLine(10f, 20f, 0f);
        leftAxis.setAxisMinimum(0f);
        // The maximum is 101 rather than 100 so the 100% line is not on the top edge; labelsY
        // holds "0%" to "100%" plus an empty label at index 101, which the formatter shows for the
        // value 101.
        leftAxis.setAxisMaximum(101f);
        leftAxis.setDrawZeroLine(false);
        leftAxis.setGranularity(1f);
        labelsY.clear();
        for(int i=0;i<101;i++){
        	labelsY.add(new String(i+"%"));
        }
        labelsY.add(new String(""));
        MyXFormatter myYFormatter=new MyXFormatter(labelsY);
        leftAxis.setValueFormatter(myYFormatter);
        
        lineChart.setTouchEnabled(true);
        lineChart.setDragEnabled(true);
        lineChart.setScaleEnabled(true);
        lineChart.setScaleXEnabled(true);
        lineChart.setScaleYEnabled(true);
        lineChart.setPinchZoom(true);
        lineChart.setDoubleTapToZoomEnabled(true);
        lineChart.setHighlightPerDragEnabled(true);
        lineChart.setDragDecelerationEnabled(false);
        lineChart.setDragDecelerationFrictionCoef(0.99f);
        // At most six x units show at once; with seven or more records the user drags to see the
        // rest.
        lineChart.setVisibleXRangeMaximum(6f);//设置手势时X轴显示的个数
        if(isxAxis){
        	// Together with the refresh using an identity matrix, this resets the small chart to
        	// unzoomed.
        	lineChart.setScaleMinima(1f, 1f);//设置最小的缩放
       	    lineChart.getViewPortHandler().refresh(new Matrix(), lineChart, true);  
        }
        
        Legend l = lineChart.getLegend();
        l.setPosition(Legend.LegendPosition.ABOVE_CHART_RIGHT);
        l.setTextSize(10f);
        l.setForm(Legend.LegendForm.CIRCLE);
        l.setFormSize(10f);
        l.setWordWrapEnabled(true);
        l.setFormLineWidth(10f); 
       
        // A new marker is attached on every redraw. It reads the highlighted data set and writes into
        // txtMid.
        MarkerView mv=new MyMarkerView(getContext(), R.layout.content_marker_view);
        lineChart.setMarkerView(mv);
        lineChart.animateXY(1000,1000);
	}
	/**
	 * Maps an axis value to a label by truncating it to an int and taking it modulo the label
	 * count; with 3 labels the value 4 yields label index 1.
	 */
	public class MyXFormatter implements IAxisValueFormatter{
		List<String> mValues;
		public MyXFormatter(List<String> values) {
			this.mValues = values;
		}
		@Override
		public String getFormattedValue(float value, AxisBase axis) {
			int val = (int) value;
			// 让X轴的值，可以无限大，无限小，但是到底是哪一段，还是局限在mValues字符串数组之内
			int length = mValues.size();
			int index = val % length;
			return mValues.get(index);
		}

	}
    @Override
    protected void initView(){
        initTitle("课堂表现"); 
        initBack();
        allRelativeLayout=(RelativeLayout)findViewById(R.id.all_rl);
        allRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				topLinearLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
		});
        listView=(ListView)findViewById(R.id.course_list);
        nullLinearLayout=(LinearLayout)findViewById(R.id.performance_icon);
        txtMid=(TextView)findViewById(R.id.mid);
        topLinearLayout=(LinearLayout)findViewById(R.id.top_ly);
        txtTop=(TextView)findViewById(R.id.top_course);
        topLinearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				topLinearLayout.setVisibility(View.INVISIBLE);
				listView.setVisibility(View.VISIBLE);
			}
		});
        lineChart1=(LineChart)findViewById(R.id.lineChart1);
        // A single Description with empty text is shared by both charts, so neither draws a
        // description.
        Description description=new Description();
        description.setText("");
        description.setTextColor(Color.RED);
        description.setTextSize(20);
        lineChart1.setDescription(description);//设置描述
        // Empty no-data text keeps the charts blank until a response arrives.
        lineChart1.setNoDataText("");
        lineChart1.setNoDataTextColor(Color.RED);
        lineChart1.setDrawGridBackground(false);
        lineChart1.setDrawBorders(false);
        
        lineChart2=(LineChart)findViewById(R.id.lineChart2);
        lineChart2.setDescription(description);//设置描述
        lineChart2.setNoDataText("");
        lineChart2.setNoDataTextColor(Color.RED);
        lineChart2.setDrawGridBackground(false);
        lineChart2.setDrawBorders(false);
        
    }

	@Override
	protected Context getContext() {
		return YXTPerformanceActivity.this;
	}
	/**
	 * Marker bubble for a tapped point; it also updates the activity's txtMid, so it must be an
	 * inner class of this activity.
	 */
	public class MyMarkerView extends MarkerView {
		private TextView mContentTv;
		public MyMarkerView(Context context, int layoutResource) {
			super(context, layoutResource);
			mContentTv=(TextView)findViewById(R.id.tv_content_marker_view);
		}

		@Override
		public void refreshContent(Entry e, Highlight highlight) {
		   super.refreshContent(e, highlight);
		   float y=e.getY();
		   float x=e.getX();
		   // The tag follows the highlighted data set: index 0 is attendance, 1 is class rate and
		   // 2 is personal rate.
		   int countX=Math.round(x);
		   int countY=Math.round(y);
		   mContentTv.setText(""+countY);
		   String tag="";
		   if(highlight.getDataSetIndex()==0){
			   tag="出勤率: ";
		   }else if(highlight.getDataSetIndex()==1){
			   tag="班级正确率: ";
		   }else if(highlight.getDataSetIndex()==2){
			   tag="个人正确率: ";
		   }
		  
		   txtMid.setText(tag+y);
		   txtMid.setVisibility(View.VISIBLE);
		}
	} 
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onStop(){
		super.onStop();
	}
}
