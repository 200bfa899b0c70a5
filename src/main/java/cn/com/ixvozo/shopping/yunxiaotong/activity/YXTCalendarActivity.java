/*
 * Takes an avatar name, a display name and a dash-separated date from the launching Intent, shows
 * the avatar and the year-month header, then fills the day panel for that date through selectTime.
 * selectTime and showXiaban render only from the static attendenceHistory, which must already hold
 * the month's data before initView runs. They write into the static detail views that initView
 * binds. Because selectTime is static, it can refresh the panel for another day without a
 * reference to the activity, as long as some instance has bound the views.
 */
package cn.com.ixvozo.shopping.yunxiaotong.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ixvozo.library.net.BitmapImpl;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.calendar.CalendarView;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTAttendenceConfig;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTAttendenceHistory;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.YXTOSS;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;

/**
 * Screen showing a month's punch calendar for one user and the punch details of one selected day.
 * The day-detail views are static because the static selectTime writes to them, so they hold the
 * views of whichever instance ran initView last, until that instance is destroyed.
 */
public class YXTCalendarActivity extends BaseActivityYxt {
	private CalendarView calendarView;
	
	private ImageView imgUserHead;
	private String userHead;
	private TextView txtUserName;
	private TextView txtDateTime;
	private String userName;
	private String queryMonth;
	private String dateTime;
	private String userId;
	//日历里面的数据
	public static YXTAttendenceHistory attendenceHistory;
	
	/**
	 * Every selectTime call shows this view. onDestroy also checks its context to tell which
	 * instance bound the static views.
	 */
	private static LinearLayout countLinearLayout;
	//打卡信息
	private static TextView txtNowCount;//今日打卡几次
	private static LinearLayout shangLinearLayout;//上班信息
	private static TextView txtShangTime;//上班打卡时间
	private static ImageView imgShangAddressIcon;
	private static TextView txtShangAddress;//上班打卡位置
	private static TextView txtShangStatus;//上班打卡状态
	private static LinearLayout xiaLinearLayout;//下班信息
	private static TextView txtXiaTime;//下班打卡时间
	private static ImageView imgXiaAddressIcon;
	private static TextView txtXiaAddress;//下班打卡位置
	private static TextView txtXiaStatus;//下班打卡状态
	
	@Override
	protected Context getContext() {
		return this;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendar);
		//获取传递过来的数据
		Intent intent=getIntent();
		// The extras are read without defaults. dateTime is split right below, so it has to be
		// present.
		userHead=intent.getStringExtra("userHead");
		userName=intent.getStringExtra("userName");
		dateTime=intent.getStringExtra("dateTime");
		userId = GlobalDatasYxt.getUser(getContext()).getUserid().toUpperCase();
		
		// dateTime must hold at least two '-'-separated parts. A value shaped Y-M-D gives
		// queryMonth Y-M for the header, while the full value is kept for matching the day in
		// selectTime.
		String year=dateTime.split("-")[0];
		String month=dateTime.split("-")[1];
		queryMonth=year+"-"+month;
		
		initTitle("打卡月历");
		initBack();
		
		initView();
	}

	@Override
	protected void initView() {
		imgUserHead=(ImageView) findViewById(R.id.c_user_head);
		txtUserName=(TextView) findViewById(R.id.c_user_name);
		txtDateTime=(TextView) findViewById(R.id.c_date_time);
		calendarView=(CalendarView) findViewById(R.id.calendar);
		countLinearLayout=(LinearLayout) findViewById(R.id.c_count_ly);;
		//打卡信息
		txtNowCount=(TextView) findViewById(R.id.c_now_count);//今日打卡几次
		shangLinearLayout=(LinearLayout) findViewById(R.id.c_shang_ly);//上班信息
		txtShangTime=(TextView) findViewById(R.id.c_shang_time);//上班打卡时间
		imgShangAddressIcon=(ImageView) findViewById(R.id.c_shang_address_icon);
		txtShangAddress=(TextView) findViewById(R.id.c_shang_address);//上班打卡位置
		txtShangStatus=(TextView) findViewById(R.id.c_shang_state);//上班打卡状态
		xiaLinearLayout=(LinearLayout) findViewById(R.id.c_xia_ly);//下班信息
		txtXiaTime=(TextView) findViewById(R.id.c_xia_time);//下班打卡时间
		imgXiaAddressIcon=(ImageView) findViewById(R.id.c_xia_address_icon);//下班打卡位置图标
		txtXiaAddress=(TextView) findViewById(R.id.c_xia_address);//下班打卡位置
		txtXiaStatus=(TextView) findViewById(R.id.c_xia_state);//下班打卡状态
		
		
		// The URL starts empty, so an isOss value other than 0 or 1 passes an empty URL to
		// displayYxt.
		String imgUserHeadURL = "";
		if (YXTOSS.stsToken == null) {
			// The new YXTOSS instance is not kept. With no token yet, the avatar path always goes
			// through getImageURL.
			new YXTOSS(getContext());
			imgUserHeadURL = YXTOSS.getImageURL("Resource/Upload/HeadLogo/"+userHead);
		}else if(YXTOSS.stsToken.getIsOss()==0){
			// With isOss 0, the avatar name is appended to the fixed remote base URL instead of
			// forming an OSS path.
			imgUserHeadURL = ConstantYXT.REMOTE_HEADLOGO_URL + userHead;
		}else if(YXTOSS.stsToken.getIsOss()==1){
			imgUserHeadURL = YXTOSS.getImageURL("Resource/Upload/HeadLogo/" + userHead);
		}
		BitmapImpl.getInstance().displayYxt(imgUserHead,imgUserHeadURL,R.drawable.head);
		txtUserName.setText(userName);
		txtDateTime.setText(queryMonth);
		// This runs last, after every static detail view above is bound, because selectTime writes
		// to all of them.
		selectTime(dateTime);
	}
	
	/**
	 * Resets the panel to a zero count with both punch rows hidden, then applies every dataList
	 * entry whose attendance date equals time exactly. With no match, the panel keeps that reset
	 * state. Inside the loop, visibility is only ever raised, so if two entries share a date, rows
	 * shown by either stay visible while their texts come from the later entry.
	 */
	public static void selectTime(String time){//打卡信息动态刷新
		countLinearLayout.setVisibility(View.VISIBLE);
		shangLinearLayout.setVisibility(View.GONE);
		xiaLinearLayout.setVisibility(View.GONE);
		txtNowCount.setText("今日打卡" + "0" + "次");
		for (int i = 0; i < attendenceHistory.getDataList().size(); i++) {
			if (attendenceHistory.getDataList().get(i).getAttendenceDate().equals(time)) {
				// With both punches, both rows are filled and shown. With only shangban, the count
				// is 1 and only that row is shown. With only xiaban, the count is 1 and only that
				// row is shown.
				if(attendenceHistory.getDataList().get(i).getShangbanData()!=null&&attendenceHistory.getDataList().get(i).getXiabanData()!=null){//打卡两次
					txtNowCount.setText("今日打卡" + "2" + "次");
					// createTime must hold a space followed by a time with at least one colon. A
					// time part of 08:05:32 keeps only hours and minutes, giving 08:05.
					String shangbanTime=attendenceHistory.getDataList().get(i).getShangbanData().getCreateTime().split(" ")[1];
					shangbanTime=shangbanTime.split(":")[0]+":"+shangbanTime.split(":")[1];
					// The configured start time comes from attendenceHistory, not from the punch
					// itself.
					txtShangTime.setText("打卡时间" + shangbanTime + "(上班时间" + attendenceHistory.getShangbanTime()+")");
					// getWifiName must not be null. An empty wifi name shows the location icon and
					// the address. A wifi name with an empty address shows the wifi icon and the
					// name. When both are non-empty, neither icon nor text is set, so the row
					// keeps whatever an earlier day left there.
					if (attendenceHistory.getDataList().get(i).getShangbanData().getWifiName().equals("")) {
						imgShangAddressIcon.setBackgroundResource(R.drawable.location);
						txtShangAddress.setText(attendenceHistory.getDataList().get(i).getShangbanData().getAddress());
					}else{
						if (attendenceHistory.getDataList().get(i).getShangbanData().getAddress().equals("")) {
							imgShangAddressIcon.setBackgroundResource(R.drawable.wifi);
							txtShangAddress.setText(attendenceHistory.getDataList().get(i).getShangbanData().getWifiName());
						}
					}
					// Status 0 gets the blue border, and codes 1 to 3 get the orange border, each
					// with its own label. Any other code leaves the previous label and background
					// in place.
					switch(attendenceHistory.getDataList().get(i).getShangbanData().getStatus()){
					case 0: 
						txtShangStatus.setBackgroundResource(R.drawable.border_blue);
						txtShangStatus.setText("正常");
						break;
					case 1: 
						txtShangStatus.setBackgroundResource(R.drawable.border_orange);
						txtShangStatus.setText("迟到");
				        break;
					case 2: 
						txtShangStatus.setBackgroundResource(R.drawable.border_orange);
						txtShangStatus.setText("早退");
				        break;
					case 3: 
						txtShangStatus.setBackgroundResource(R.drawable.border_orange);
						txtShangStatus.setText("外勤");
				        break;
					}
					
					// Only the shangban row is filled inline here. The xiaban row goes through
					// showXiaban.
					showXiaban(attendenceHistory.getDataList().get(i).getXiabanData());
					countLinearLayout.setVisibility(View.VISIBLE);
					shangLinearLayout.setVisibility(View.VISIBLE);
					xiaLinearLayout.setVisibility(View.VISIBLE);
				}else if(attendenceHistory.getDataList().get(i).getShangbanData()!=null){//打卡一次
					txtNowCount.setText("今日打卡" + "1" + "次");
					String shangbanTime=attendenceHistory.getDataList().get(i).getShangbanData().getCreateTime().split(" ")[1];
					shangbanTime=shangbanTime.split(":")[0]+":"+shangbanTime.split(":")[1];
					txtShangTime.setText("打卡时间" + shangbanTime + "(上班时间" + attendenceHistory.getShangbanTime()+")");
					if (attendenceHistory.getDataList().get(i).getShangbanData().getWifiName().equals("")) {
						imgShangAddressIcon.setBackgroundResource(R.drawable.location);
						txtShangAddress.setText(attendenceHistory.getDataList().get(i).getShangbanData().getAddress());
					}else{
						if (attendenceHistory.getDataList().get(i).getShangbanData().getAddress().equals("")) {
							imgShangAddressIcon.setBackgroundResource(R.drawable.wifi);
							txtShangAddress.setText(attendenceHistory.getDataList().get(i).getShangbanData().getWifiName());
						}
					}
					switch(attendenceHistory.getDataList().get(i).getShangbanData().getStatus()){
					case 0: 
						txtShangStatus.setBackgroundResource(R.drawable.border_blue);
						txtShangStatus.setText("正常");
						break;
					case 1: 
						txtShangStatus.setBackgroundResource(R.drawable.border_orange);
						txtShangStatus.setText("迟到");
				        break;
					case 2: 
						txtShangStatus.setBackgroundResource(R.drawable.border_orange);
						txtShangStatus.setText("早退");
				        break;
					case 3: 
						txtShangStatus.setBackgroundResource(R.drawable.border_orange);
						txtShangStatus.setText("外勤");
				        break;
					}
					countLinearLayout.setVisibility(View.VISIBLE);
					shangLinearLayout.setVisibility(View.VISIBLE);
				}else if(attendenceHistory.getDataList().get(i).getXiabanData()!=null){
					txtNowCount.setText("今日打卡" + "1" + "次");
					showXiaban(attendenceHistory.getDataList().get(i).getXiabanData());
					countLinearLayout.setVisibility(View.VISIBLE);
					xiaLinearLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/** Fills the xiaban row; same time formatting, location and status rules as the shangban row. */
	private static void showXiaban(YXTAttendenceConfig.PunchData xiabanData) {
		String xiabanTime=xiabanData.getCreateTime().split(" ")[1];
		xiabanTime=xiabanTime.split(":")[0]+":"+xiabanTime.split(":")[1];
		// This reads the configured end time from the static attendenceHistory, so that field must
		// be set before this method is called.
		txtXiaTime.setText("打卡时间" + xiabanTime + "(下班时间" + attendenceHistory.getXiabanTime()+")");
		if (xiabanData.getWifiName().equals("")) {
			imgXiaAddressIcon.setBackgroundResource(R.drawable.location);
			txtXiaAddress.setText(xiabanData.getAddress());
		}else{
			if (xiabanData.getAddress().equals("")) {
				imgXiaAddressIcon.setBackgroundResource(R.drawable.wifi);
				txtXiaAddress.setText(xiabanData.getWifiName());
			}
		}
		switch(xiabanData.getStatus()){
		case 0: 
			txtXiaStatus.setBackgroundResource(R.drawable.border_blue);
			txtXiaStatus.setText("正常");
			break;
		case 1: 
			txtXiaStatus.setBackgroundResource(R.drawable.border_orange);
			txtXiaStatus.setText("迟到");
			        break;
		case 2: 
			txtXiaStatus.setBackgroundResource(R.drawable.border_orange);
			txtXiaStatus.setText("早退");
			        break;
		case 3: 
			txtXiaStatus.setBackgroundResource(R.drawable.border_orange);
			txtXiaStatus.setText("外勤");
			        break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static views only when this instance bound them. Suppose instance A runs
		// initView, then instance B does, and A is destroyed first. A's check against its own
		// context fails, so B's views are kept.
		if (countLinearLayout != null && countLinearLayout.getContext() == this) {
			countLinearLayout = null;
			txtNowCount = null;
			shangLinearLayout = null;
			txtShangTime = null;
			imgShangAddressIcon = null;
			txtShangAddress = null;
			txtShangStatus = null;
			xiaLinearLayout = null;
			txtXiaTime = null;
			imgXiaAddressIcon = null;
			txtXiaAddress = null;
			txtXiaStatus = null;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();  
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}	

}
