/*
 * Runs a daily attendance screen with two tabs, selected by tag. The punch tab fetches the day's
 * punch configuration and ticks a clock from the server's time. It judges whether the user is in
 * range by matching the connected access point or by distance from a location fix, then submits an
 * on-duty or off-duty punch. State passes through fields: getPunchData and onLocationChanged set
 * clockType, the wifi name or address and isRange. setAttendenceData turns these into clockStatus,
 * sometimes after a prompt on a shared overlay, and punchTheClock sends them and refetches. The
 * statistics tab fetches a month's summary into six expandable lists.
 */
package cn.com.ixvozo.shopping.yunxiaotong.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.ixvozo.library.net.BitmapImpl;
import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.library.utils.ToastManager;
import cn.com.ixvozo.library.view.MyListView;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.entity.YXTDelayEntity;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.calendar.CalendarView;
import cn.com.ixvozo.shopping.yunxiaotong.calendar.DayManager;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTAttendenceConfig;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTAttendenceHistory;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTMonthStatistics;
import cn.com.ixvozo.shopping.yunxiaotong.net.CloudClientYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;
import cn.com.ixvozo.shopping.yunxiaotong.net.YXTOSS;
import cn.com.ixvozo.shopping.yunxiaotong.nim.location.helper.NimLocationManager;
import cn.com.ixvozo.shopping.yunxiaotong.nim.location.model.NimLocation;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.adapter.YXTAttendenceAdapter;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.adapter.YXTLateOREarlyAdapter;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.adapter.YXTMonthsAdapter;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.adapter.YXTOutSideAdapter;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;

import com.alibaba.fastjson.JSON;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Implements NimLocationListener so that the NimLocationManager built in initLocation reports its
 * fixes back to onLocationChanged on this activity.
 */
public class YXTAttendanceActivity extends BaseActivityYxt implements NimLocationManager.NimLocationListener {

	/**
	 * The two tab buttons. Their clicks swap which of clockLinearLayoutDa and allScrollViewJi is
	 * visible and swap the blue and gray icons.
	 */
	private LinearLayout clockIconLinearLayout;
	private ImageView imgClock;
	private LinearLayout countIconLinearLayout;
	private ImageView imgCount;

	/**
	 * Views of the punch tab: the on-duty row, the off-duty row, and the punch button area with
	 * the live clock and the range status line.
	 */
	private ScrollView clockLinearLayoutDa;
	private ImageView imgUserHeadDa;
	private TextView txtUserNameDa;
	private TextView txtDateTimeDa;	
	private LinearLayout shangInfoLinearLayoutDa;
	private ImageView imgShangIconDa;
	private LinearLayout xiaLinearLayoutDa;	
	private ImageView imgXiaIconDa;
	private TextView txtShangTimeDa;
	private LinearLayout blankLinearLayout;
	private ImageView imgShangAddressIconDa;
	private TextView txtShangAddressDa;
	private TextView txtShangStateDa;

	private LinearLayout updateLinearLayoutDa;

	private LinearLayout xiaInfoLinearLayoutDa;
	private ImageView imgXiaAddressIconDa;
	private TextView txtXiaAddressDa;
	private TextView txtXiaStateDa;
	private TextView txtXiaTimeDa;
	
	private LinearLayout clockBtnInfoLinearLayoutDa;
	private LinearLayout clcokBtnLinearLayoutDa;
	private TextView txtClockStateDa;
	private TextView txtNowTimeDa;	
	private ImageView imgClockInfoIconDa;
	private TextView txtAddressStateDa;
	private TextView txtAddressDa;
	private TextView txtGetAddress;
	
	/**
	 * Views of the statistics tab. Each category has a header row, a count text, an arrow image
	 * and a MyListView that a header click shows or hides.
	 */
	private ScrollView allScrollViewJi;
	private ImageView imgUserHeadJi;
	private TextView txtUserNameJi;
	private RelativeLayout dateTimeRelativeLayoutJi;
	private TextView txtDateTimeJi;
	private ImageView imgRightTag;

	private LinearLayout calendarLinearLayoutJi;
	private RelativeLayout cqRelativeLayoutJi;
	private TextView txtCqDays;
	private ImageView imgCqRight;
	private MyListView cqListView;
	private RelativeLayout cdRelativeLayoutJi;
	private TextView txtCdDays;
	private ImageView imgCdRight;
	private MyListView cdListView;
	private RelativeLayout ztRelativeLayoutJi;
	private TextView txtZtDays;
	private ImageView imgZtRight;
	private MyListView ztListView;
	private RelativeLayout qkRelativeLayoutJi;
	private TextView txtQkDays;
	private ImageView imgQkRight;
	private MyListView qkListView;
	private RelativeLayout kgRelativeLayoutJi;
	private TextView txtKgDays;
	private ImageView imgKgRight;
	private MyListView kgListView;
	private RelativeLayout wqRelativeLayoutJi;
	private TextView txtWqDays;
	private ImageView imgWqRight;
	private MyListView wqListView;
	
	/**
	 * Shared semi-transparent overlay. It hosts the punch prompt (tiDaLinearLayout), the month
	 * picker (timeListView) and the edit confirmation (updateLinearLayout). Whichever feature
	 * shows it last also sets its click listener.
	 */
	private LinearLayout allTiLinearLayout;
	private LinearLayout tiDaLinearLayout;
	private TextView txtTiDaTitle;
	private TextView txtTiDaTime;
	private TextView txtTiDaAddress;
	private EditText etTiDaContent;
	private TextView txtTiDaCancel;
	private TextView txtTiDaOK;
	private ListView timeListView;

	private LinearLayout updateLinearLayout;
	private TextView txtUpdateCanel;
	private TextView txtUpdateOk;

	/**
	 * mMonth is 1-based because onCreate adds 1 to Calendar.MONTH. These date parts are captured
	 * once and reused when the month picker returns to its first entry.
	 */
	private Calendar calendar;
	private int mYear;
	private int mMonth;
	private int mDay;
	private String userHead;
	private String userName;
	/**
	 * calendarTime is a zero-padded year-month-day string handed to the calendar screen.
	 * queryMonth is an unpadded year-month string sent to the history and statistics requests. The
	 * month picker rewrites both.
	 */
	private String calendarTime;
	private String queryMonth;
	
	/**
	 * Null until the first getPunchData response arrives. The wifi checks in the click handlers
	 * read it inside try blocks, so a missing config ends in the catch, which requests a location
	 * fix instead.
	 */
	private YXTAttendenceConfig attendenceConfig;
	private YXTMonthStatistics monthStatistics;

	private String userId;
	private String schoolId;
	private String schoolName;
	
	/**
	 * Stays 0 for a new punch and is sent with every punch request. Only the off-duty edit handler
	 * sets it, to the id of the existing off-duty record.
	 */
	private int clockId=0;                               //打卡id
	private String clockTime="";                         //上班/下班时间	
	/**
	 * With -1, a wifi name alone does not let setAttendenceData proceed, but a location address
	 * does. getPunchData sets 0 or 1 once the config is known.
	 */
	private int clockType=-1;                            //0代表上班/1代表下班
	private int clockStatus;                             //0代表正常/1代表迟到/2代表早退/3代表外勤
	/**
	 * Set true after a location fix that was out of range or had no address, and false after an
	 * in-range fix; a wifi match leaves it unchanged. setAttendenceData asks for confirmation of a
	 * late punch only while it is true.
	 */
	private boolean isShowCD=false;                      //是否显示迟到理由
	/**
	 * Kept mutually exclusive with clockAddress: a wifi match empties the address, and a location
	 * fix with an address empties the wifi name. setPrompt shows whichever is non-empty, wifi
	 * first.
	 */
	private String clockWifiName="";                     //wifi名称
	private String clockAddress="";                      //地址
	private String clockRemarks="";                      //备注
	
	
	/**
	 * Loop condition of timeThread. Clearing it stops the ticking after the current one-second
	 * sleep, not immediately.
	 */
	private boolean isGoTime=true;                       //是否走时间
	private Thread timeThread;                           //走时线程
	/**
	 * HH:mm:ss text written by timeThread each second, or by setPrompt from the device clock while
	 * still empty. setAttendenceData compares its hours and minutes with clockTime.
	 */
	private String nowTime="";                           //得到时间
	
	/**
	 * Set by onLocationChanged and by a wifi match in getPunchData; while it stays false, every punch gets status 3.
	 */
	private boolean isRange=false;                       //是否在考勤范围
	/**
	 * Set by the off-duty edit button. While true, setAttendenceData shows the edit confirmation
	 * instead of the status prompts, and an in-range location fix calls setAttendenceData again.
	 * Either confirmation button clears it.
	 */
	private boolean isUpdate=false;                      //是否需要修改数据
	
	private NimLocationManager locationManager=null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attendance);

		
		// schoolId feeds the configuration request in getPunchData.
		Intent intent=getIntent();
		schoolId=intent.getStringExtra("schoolId");
		schoolName=intent.getStringExtra("schoolName");

		// The user id is upper-cased before it goes into each request built through NetImplYxt.
		userId= GlobalDatasYxt.getUser(getContext()).getUserid().toUpperCase();
		userHead=GlobalDatasYxt.getUser(getContext()).getHeadlogo();

		userName= GlobalDatasYxt.getUser(getContext()).getName();

		calendar = Calendar.getInstance();
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH) + 1;
		mDay = calendar.get(Calendar.DAY_OF_MONTH);

		// No padding here, so for month 3 queryMonth ends in -3, not -03.
		queryMonth= mYear + "-"+ mMonth ;

		// Pads month and day to two digits independently. For month 3 and day 17 the second branch
		// gives year-03-17; for month 11 and day 4 the third branch gives year-11-04.
		if(mMonth<10&&mDay<10){
			calendarTime = mYear + "-0"+ mMonth +"-0" + mDay ;
		}else if(mMonth<10) {
			calendarTime = mYear + "-0" + mMonth + "-" + mDay;
		}else if(mDay<10){
			calendarTime = mYear + "-" + mMonth  + "-0" + mDay;
		}else{
			calendarTime = mYear + "-"+ mMonth + "-" + mDay ;
		}
		//加载定位管理
		initLocation();

		initTitle("考勤");
		
		initBack();
		
		// initView ends by calling getPunchData, which clears isFrist, so the onResume that
		// follows onCreate fetches the punch data again.
		initView();

	}

	/**
	 * Binds every view and installs the tab, punch, refresh-address, off-duty edit and calendar
	 * click handlers, then starts the first punch-data fetch. The tab listeners are attached
	 * before the views they toggle are bound; this works because clicks only arrive after initView
	 * returns.
	 */
	@Override
	protected void initView() {
		clockIconLinearLayout=(LinearLayout) findViewById(R.id.clock_icon_ly);
		imgClock=(ImageView) findViewById(R.id.clock_icon);
		countIconLinearLayout=(LinearLayout) findViewById(R.id.count_icon_ly);
		imgCount=(ImageView) findViewById(R.id.count_icon);

		clockIconLinearLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// tag 1 means statistics is showing. Switching back refetches the punch data,
				// which restarts the ticking clock if a punch is still pending.
				if(tag==1){
					imgCount.setBackgroundResource(R.drawable.count_icon_gray);
					imgClock.setBackgroundResource(R.drawable.clock_icon_blue);
					allScrollViewJi.setVisibility(View.GONE);
					clockLinearLayoutDa.setVisibility(View.VISIBLE);
					getPunchData();
					tag=0;
					initTitle("考勤");
				}
			}
		});
		
		countIconLinearLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing isGoTime stops the clock thread while the punch tab is hidden;
				// getPunchData sets it again on the way back.
				if(tag==0){
					isGoTime=false;
					imgClock.setBackgroundResource(R.drawable.clock_icon_gray);
					imgCount.setBackgroundResource(R.drawable.count_icon_blue);
					clockLinearLayoutDa.setVisibility(View.GONE);
					allScrollViewJi.setVisibility(View.VISIBLE);
					getStatisticalData();
					tag=1;
					initTitle("统计");
				}
				
			}
		});
		
		

		clockLinearLayoutDa=(ScrollView) findViewById(R.id.da_clock_ly);
		imgUserHeadDa=(ImageView) findViewById(R.id.da_user_head);
		txtUserNameDa=(TextView) findViewById(R.id.da_user_name);
		txtDateTimeDa=(TextView) findViewById(R.id.da_date_time);
		
		imgShangIconDa=(ImageView) findViewById(R.id.da_shang_img_icon);

		txtShangTimeDa=(TextView) findViewById(R.id.da_shang_time);	
		
		shangInfoLinearLayoutDa=(LinearLayout) findViewById(R.id.da_shang_info_ly);
		blankLinearLayout = (LinearLayout) findViewById(R.id.blank);
		imgShangAddressIconDa=(ImageView) findViewById(R.id.da_shang_address_icon);
		txtShangAddressDa=(TextView) findViewById(R.id.da_shang_address);
		txtShangStateDa=(TextView) findViewById(R.id.da_shang_state);
		
		xiaLinearLayoutDa=(LinearLayout) findViewById(R.id.da_xia_ly);
		imgXiaIconDa=(ImageView) findViewById(R.id.da_xia_img_icon);
		txtXiaTimeDa=(TextView) findViewById(R.id.da_xia_time);		

		xiaInfoLinearLayoutDa=(LinearLayout) findViewById(R.id.da_xia_info_ly);
		imgXiaAddressIconDa=(ImageView) findViewById(R.id.da_xia_address_icon);
		txtXiaAddressDa=(TextView) findViewById(R.id.da_xia_address);
		txtXiaStateDa=(TextView) findViewById(R.id.da_xia_state);

		updateLinearLayoutDa=(LinearLayout) findViewById(R.id.da_update_time_ly);
		
		clockBtnInfoLinearLayoutDa=(LinearLayout) findViewById(R.id.da_clock_btn_info_ly);
		clcokBtnLinearLayoutDa=(LinearLayout) findViewById(R.id.da_clock_btn_ly);
		txtClockStateDa=(TextView) findViewById(R.id.da_clock_state);
		txtNowTimeDa=(TextView) findViewById(R.id.da_now_time);
		imgClockInfoIconDa=(ImageView)findViewById(R.id.da_clock_info_icon);
		txtAddressStateDa=(TextView) findViewById(R.id.da_address_state);
		txtAddressDa=(TextView) findViewById(R.id.da_address);
		txtGetAddress=(TextView) findViewById(R.id.da_get_address);

		allScrollViewJi=(ScrollView) findViewById(R.id.ji_all_sv);
		imgUserHeadJi=(ImageView) findViewById(R.id.ji_user_head);
		txtUserNameJi=(TextView) findViewById(R.id.ji_user_name);
		dateTimeRelativeLayoutJi=(RelativeLayout) findViewById(R.id.ji_date_time_rl);
		txtDateTimeJi=(TextView) findViewById(R.id.ji_date_time);
		imgRightTag=(ImageView) findViewById(R.id.right_tag);

		calendarLinearLayoutJi=(LinearLayout) findViewById(R.id.ji_calendar_ly);		
		cqRelativeLayoutJi=(RelativeLayout) findViewById(R.id.ji_cq_rl);
		txtCqDays=(TextView) findViewById(R.id.cq_days);
		imgCqRight=(ImageView) findViewById(R.id.cq_right);
		cqListView = (MyListView) findViewById(R.id.cq_listview);
		cdRelativeLayoutJi=(RelativeLayout) findViewById(R.id.ji_cd_rl);
		txtCdDays=(TextView) findViewById(R.id.cd_days);
		imgCdRight=(ImageView) findViewById(R.id.cd_right);
		cdListView=(MyListView) findViewById(R.id.cd_listview);
		ztRelativeLayoutJi=(RelativeLayout) findViewById(R.id.ji_zt_rl);
		txtZtDays=(TextView) findViewById(R.id.zt_days);
		imgZtRight=(ImageView) findViewById(R.id.zt_right);
		ztListView=(MyListView) findViewById(R.id.zt_listview);
		qkRelativeLayoutJi=(RelativeLayout) findViewById(R.id.ji_qk_rl);
		txtQkDays=(TextView) findViewById(R.id.qk_days);
		imgQkRight=(ImageView) findViewById(R.id.qk_right);
		qkListView=(MyListView) findViewById(R.id.qk_listview);
		kgRelativeLayoutJi=(RelativeLayout) findViewById(R.id.ji_kg_rl);
		txtKgDays=(TextView) findViewById(R.id.kg_days);
		imgKgRight=(ImageView) findViewById(R.id.kg_right);
		kgListView=(MyListView) findViewById(R.id.kg_listview);
		wqRelativeLayoutJi=(RelativeLayout) findViewById(R.id.ji_wq_rl);
		txtWqDays=(TextView) findViewById(R.id.wq_days);
		imgWqRight=(ImageView) findViewById(R.id.wq_right);
		wqListView=(MyListView) findViewById(R.id.wq_listview);


		allTiLinearLayout=(LinearLayout) findViewById(R.id.all_ti_ly);
		// An alpha of 150 out of 255 leaves the overlay background partly see-through.
		allTiLinearLayout.getBackground().setAlpha(150);
		tiDaLinearLayout=(LinearLayout) findViewById(R.id.ti_da_ly);
		txtTiDaTitle=(TextView) findViewById(R.id.ti_da_title);
		txtTiDaTime=(TextView) findViewById(R.id.ti_da_time);
		txtTiDaAddress=(TextView) findViewById(R.id.ti_da_address);
		etTiDaContent=(EditText) findViewById(R.id.ti_da_content);
		txtTiDaCancel=(TextView) findViewById(R.id.ti_da_cancel);
		txtTiDaOK=(TextView) findViewById(R.id.ti_da_ok);
		timeListView=(ListView) findViewById(R.id.ti_listview);

		updateLinearLayout=(LinearLayout) findViewById(R.id.update_ly);
		txtUpdateCanel=(TextView) findViewById(R.id.update_canel);
		txtUpdateOk=(TextView) findViewById(R.id.update_ok);

		//获得打卡数据
		 getPunchData();
		
		//点击打卡
		clcokBtnLinearLayoutDa.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				// Location is requested when the connected access point is missing, differs from
				// the configured one, or the check throws, for example on a null BSSID or a config
				// not yet loaded. setAttendenceData then runs at once with the state held now. A
				// fix that arrives later therefore only updates the range display, except in the
				// edit path.
				try{
				String bssid=getConnectedWifiMacAddress(getContext());
				if(bssid.equals("")){
					getAddress(); 
				}else{
					if(!bssid.equals(attendenceConfig.getWifiMac())){
						getAddress();
					}
				}
				 }catch (Exception e){
					 getAddress();
				}
				
				//打卡数据
				setAttendenceData();		
			}
		});
		
		//获取地址确定更新地址
		txtGetAddress.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// onLocationChanged hides this progress bar on every outcome, including a fix
				// without coordinates.
				setProgressBarVisibility(View.VISIBLE);
				updateAddress();
			}
		});
		
		//下班修改时间
		updateLinearLayoutDa.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Forces an off-duty punch that edits the existing off-duty record rather than
				// creating a new one.
				clockType=1;
				isUpdate=true;
				try
				{
					// Unlike the punch button, this path uses updateAddress, which replaces the
					// location manager before asking for a fix.
					String bssid=getConnectedWifiMacAddress(getContext());
					if(bssid.equals("")){
						updateAddress();
					}else{
						if(!bssid.equals(attendenceConfig.getWifiMac())){
							updateAddress();
						}
					}
				} catch (Exception e)
				{
					updateAddress();
				}
				
				// Read from the loaded config's off-duty record, so the config must already hold
				// one when this button is pressed.
				clockId=attendenceConfig.getXiabanData().getId();
					
				//打卡数据
				setAttendenceData();	
			}
		});
		
		//跳到日历接口
		calendarLinearLayoutJi.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Fetches the chosen month's history and passes it to the calendar screen through
				// static fields on YXTCalendarActivity, CalendarView and DayManager, which are set
				// before startActivity. Only the head, name and date travel as extras.
				CloudClientYXT.doHttpRequest(getContext(), ConstantYXT.GetAttendenceHistory,NetImplYxt.getInstance().getAttendenceHistory(userId,queryMonth), null, new JSONResultHandler() {

					@Override
					public void onSuccess(String jsonString) {
						YXTAttendenceHistory attendenceHistory = JSON.parseObject(jsonString, YXTAttendenceHistory.class);
						YXTCalendarActivity.attendenceHistory=attendenceHistory;
						CalendarView.dateTime=calendarTime;
						DayManager.responseParamList = attendenceHistory.getDataList();
						Intent intent = new Intent();
						intent.setClass(getContext(), YXTCalendarActivity.class);
						intent.putExtra("userHead", userHead);
						intent.putExtra("userName", userName);
						intent.putExtra("dateTime", calendarTime);
						startActivity(intent);
					}

					// Any request failure, not only an empty month, shows the no-records toast.
					public void onError(String errorMessage) {
						ToastManager.showToast(getContext(), "该月没有打卡记录");
					}
				});
			}
		});
	}

	/**
	 * Shows the overlay with a confirmation titled by tag, the punch time, and where the punch
	 * comes from. It re-binds the cancel, OK and overlay listeners on each call, because the month
	 * picker also replaces the overlay's listener. OK stores the typed text in clockRemarks and
	 * sends the punch; every exit clears the text box.
	 */
	private void setPrompt(String tag) {
		
		allTiLinearLayout.setVisibility(View.VISIBLE);
		tiDaLinearLayout.setVisibility(View.VISIBLE);
		
		txtTiDaTitle.setText(tag);	
		
		// nowTime is empty only before timeThread's first tick, and device time fills it then.
		if(nowTime.equals("")){
			SimpleDateFormat sdf= new SimpleDateFormat("HH:mm:ss");
			Date now = new Date(System.currentTimeMillis());
			nowTime=sdf.format(now);
		}
		
		txtTiDaTime.setText(nowTime);
		// When both are empty, the address text keeps whatever it showed last.
		if(!clockWifiName.equals("")){
			txtTiDaAddress.setText(clockWifiName);
		}else if(!clockAddress.equals("")){
			txtTiDaAddress.setText(clockAddress);
		}

		txtTiDaCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				allTiLinearLayout.setVisibility(View.GONE);
				tiDaLinearLayout.setVisibility(View.GONE);
				
				etTiDaContent.setText("");
			}
		});
		
		txtTiDaOK.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clockRemarks=etTiDaContent.getText().toString();
				//打卡
				punchTheClock();
				allTiLinearLayout.setVisibility(View.GONE);
				tiDaLinearLayout.setVisibility(View.GONE);
				etTiDaContent.setText("");
			}
		});
		
		allTiLinearLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				allTiLinearLayout.setVisibility(View.GONE);
				tiDaLinearLayout.setVisibility(View.GONE);
				etTiDaContent.setText("");
			}
		});
	}
	
	//打卡数据
	private void setAttendenceData() {
			//数据准备
			//1.wifi和地址都没有返回
			if ((clockType != -1  && !clockWifiName.equals("")) || (!clockAddress.equals(""))) {
				//打卡时间
				if (clockType == 0) {
					// Reached when a wifi name is set with a known punch type, or when a location
					// address is set. clockTime is refreshed from the config for the current
					// clockType and is left as it was when clockType is -1.
					clockTime = attendenceConfig.getShangbanTime();

				} else if (clockType == 1) {
					clockTime = attendenceConfig.getXiabanTime();
				}
				//判断打卡状态
				if(isRange){
					//计算状态
					SimpleDateFormat dateFormat  = new SimpleDateFormat("HH:mm");
					try {
						if(clockType==0){
							// Only hours and minutes are compared, because the HH:mm pattern stops
							// after the minutes and ignores the seconds of nowTime. With a start
							// time of 08:30, a nowTime of 08:30:59 gives 0 (normal) and 08:31:05
							// gives 1 (late).
							Date date1= dateFormat.parse(clockTime);
							// An empty nowTime makes this parse throw. The catch below prints it
							// and leaves clockStatus at its previous value.
							Date date2= dateFormat.parse(nowTime);
							if(date2.getTime()>date1.getTime()){
								clockStatus=1;
							}else{
								clockStatus=0;
							}
						}else if(clockType==1){
							Date date1= dateFormat.parse(clockTime);
							// For an off-duty punch, an empty nowTime counts as normal instead.
							if(nowTime.equals("")){
								clockStatus=0;
							}else{
								Date date2= dateFormat.parse(nowTime);
								// Leaving before the end time gives 2 (early). For an end time of
								// 17:30, 17:29:40 is early and 17:30:00 is normal.
								if(date2.getTime()<date1.getTime()){
									clockStatus=2;
								}else{
									clockStatus=0;
								}
							}
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}else{
					//wift和定位都不符合
					clockStatus=3;
				}
				
				// In the edit path the computed status is not acted on directly. The user must
				// confirm the edit first, and both buttons clear isUpdate.
				if(isUpdate){

					allTiLinearLayout.setVisibility(View.VISIBLE);
					updateLinearLayout.setVisibility(View.VISIBLE);
					txtUpdateCanel.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							allTiLinearLayout.setVisibility(View.GONE);
							updateLinearLayout.setVisibility(View.GONE);
							isUpdate=false;
						}
					});
					
					txtUpdateOk.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							allTiLinearLayout.setVisibility(View.GONE);
							updateLinearLayout.setVisibility(View.GONE);
							isUpdate=false;
							//打卡
							punchTheClock();
						}
					});
				}else{
						//判断打卡状态
						if(clockStatus==0){
							//打卡
							punchTheClock();
						}else if(clockStatus==1){
							// A late punch asks for confirmation only while isShowCD is set;
							// otherwise it is sent at once like a normal one. Early and outside
							// punches always go through setPrompt, whose OK button sends the
							// punch.
							if(isShowCD){
								//弹出迟到提示框
								setPrompt("确定要打迟到卡吗");
							}else{
								//打卡
								punchTheClock();
							}
						}else if(clockStatus==2){
							//弹出早退提示框
							setPrompt("确定要打早退卡吗");
						}else if(clockStatus==3){
							//弹出外勤提示框
							setPrompt("确定要打外勤卡吗");
						}
				}
				
			}else{
				//提示没有地址
				ToastManager.showToast(getContext(), "无法获取当前地址");
			}
		}
				
	//打卡
	private void punchTheClock(){
		//接口
		CloudClientYXT.doHttpRequest(getContext(), ConstantYXT.SetAttendenceData,NetImplYxt.getInstance().setAttendenceData(userId,clockTime,clockId,clockType,clockStatus,clockWifiName,clockAddress,clockRemarks), null, new JSONResultHandler() {

			@Override
			public void onSuccess(String jsonString) {
			     // Sends the punch fields as they currently stand. On success the clock thread is
			     // stopped, and getPunchData reloads the config; the config then decides from the
			     // server's records which punch comes next and restarts the clock if one remains.
			     isGoTime=false;
				getPunchData();
			}

			// The server's message is shown and the punch fields are kept, so pressing the button
			// again resends from the same state.
			public void onError(String errorMessage) {
				ToastManager.showToast(getContext(), errorMessage);
			}
		});
	}

	/**
	 * Hides the record rows and shows the blank spacer until the config arrives. It then lays out
	 * one of three states: no on-duty punch yet, only an on-duty punch, or both. Clearing isFrist
	 * here is what lets onResume refetch later.
	 */
	private void getPunchData() {
		isFrist=false;
		//获得打卡配置信息
		shangInfoLinearLayoutDa.setVisibility(View.GONE);
		xiaLinearLayoutDa.setVisibility(View.GONE);
		xiaInfoLinearLayoutDa.setVisibility(View.GONE);
		blankLinearLayout.setVisibility(View.VISIBLE);

		CloudClientYXT.doHttpRequest(getContext(), ConstantYXT.GetAttendenceConfig, NetImplYxt.getInstance().getAttendenceConfig(userId,schoolId), null, new JSONResultHandler() {

			@Override
			public void onSuccess(String jsonString) {
				attendenceConfig= JSON.parseObject(jsonString, YXTAttendenceConfig.class);
                
				//加载用户头像1.sts2.未开启3.开启
				String imgUserHeadDaURL = "";
				// Choice of head-image source. With no STS token yet, a YXTOSS is constructed and
				// its OSS URL is used. isOss 0 uses the plain remote head-logo URL and 1 uses the
				// OSS URL; any other value leaves the URL empty.
				if (YXTOSS.stsToken == null) {
					new YXTOSS(getContext());
					imgUserHeadDaURL = YXTOSS
							.getImageURL("Resource/Upload/HeadLogo/"
									+ userHead);
				} else {
					if (YXTOSS.stsToken.getIsOss() == 0) {
						imgUserHeadDaURL = ConstantYXT.REMOTE_HEADLOGO_URL
								+ userHead;
					} else if (YXTOSS.stsToken.getIsOss() == 1) {
						imgUserHeadDaURL = YXTOSS
								.getImageURL("Resource/Upload/HeadLogo/"
										+ userHead);
					}
				}
				BitmapImpl.getInstance().displayYxt(imgUserHeadDa,imgUserHeadDaURL, R.drawable.head);

				//准备数据
				dateTimeT=attendenceConfig.getNowTime().split(" ")[0];
				dateTimeS=attendenceConfig.getNowTime().split(" ")[1];

				txtUserNameDa.setText(userName);	
				txtDateTimeDa.setText(dateTimeT);
				
				// Sets clockType and clockTime for the punch this config expects before colouring
				// the button. When both punches exist, the previous values are kept.
				if(attendenceConfig.getShangbanData()==null){
					clockType=0;
					clockTime=attendenceConfig.getShangbanTime();
				}else if(attendenceConfig.getXiabanData()==null){
					clockType=1;
					clockTime=attendenceConfig.getXiabanTime();
				}
				// judgeTime compares the device clock, not the server time, with clockTime to
				// colour the button.
				judgeTime();
				
				//改变图标状体
				clockLinearLayoutDa.setVisibility(View.VISIBLE);
				//上班信息
				if(attendenceConfig.getShangbanData()==null){
					//显示上班打卡时间
					isGoTime=true;
					// The clock is seeded from the server's time, so the nowTime shown and
					// submitted follows the server rather than the device.
					setTime(dateTimeS);
					//上班图标为蓝色	
					imgShangIconDa.setBackgroundResource(R.drawable.work_shang_blue);
					txtShangTimeDa.setText("上班时间"+attendenceConfig.getShangbanTime());
					//显示打卡区域
					clockBtnInfoLinearLayoutDa.setVisibility(View.VISIBLE);
					
					//上班下班区域
					txtClockStateDa.setText("上班打卡");					
					txtNowTimeDa.setText(dateTimeS);
					clockType=0;
						// On a match, the punch is marked in range by wifi and any earlier
						// location address is cleared. Otherwise location is requested, and
						// onLocationChanged decides the range.
						try{
							String bssid=getConnectedWifiMacAddress(getContext());
							if(bssid.equals("")){
								getAddress(); 
							}else{
								if(bssid.equals(attendenceConfig.getWifiMac())){
									imgClockInfoIconDa.setBackgroundResource(R.drawable.cross_green);
									txtAddressStateDa.setText("已进入wifi考勤范围 : ");
									txtAddressDa.setText(attendenceConfig.getWifiName());
									clockWifiName=attendenceConfig.getWifiName();
									clockAddress="";
									isRange=true;
								}else{
									getAddress();
								}
							}
						}catch (Exception e){
							getAddress();
						}
						
				}else if(attendenceConfig.getShangbanData()!=null&&attendenceConfig.getXiabanData()==null){
					
					//显示上班打卡时间
					isGoTime=true;
					// Second state: the on-duty punch is recorded and the off-duty punch is
					// pending.
					setTime(dateTimeS);

					imgShangIconDa.setBackgroundResource(R.drawable.work_shang_gray);
					txtShangTimeDa.setText("打卡时间"+attendenceConfig.getShangbanData().getCreateTime()+"(上班时间"+attendenceConfig.getShangbanTime()+")");
					//隐藏空白
					blankLinearLayout.setVisibility(View.GONE);
					//显示上班区域
					shangInfoLinearLayoutDa.setVisibility(View.VISIBLE);
					
					//上班地址区域
					if(!attendenceConfig.getShangbanData().getWifiName().equals("")){
						imgShangAddressIconDa.setBackgroundResource(R.drawable.wifi);
						txtShangAddressDa.setText(attendenceConfig.getShangbanData().getWifiName());
					}else if(!attendenceConfig.getShangbanData().getAddress().equals("")){
						imgShangAddressIconDa.setBackgroundResource(R.drawable.location);
						txtShangAddressDa.setText(attendenceConfig.getShangbanData().getAddress());
					}
					
					//上班状态
						switch (attendenceConfig.getShangbanData().getStatus()) {
						case 0:
							txtShangStateDa.setBackgroundResource(R.drawable.border_blue);
							txtShangStateDa.setText("正常");
							break;
						case 1:
							txtShangStateDa.setBackgroundResource(R.drawable.border_orange);
							txtShangStateDa.setText("迟到");	
							break;
						case 2:
							txtShangStateDa.setBackgroundResource(R.drawable.border_orange);
							txtShangStateDa.setText("早退");	
							break;
						case 3:
							txtShangStateDa.setBackgroundResource(R.drawable.border_orange);
							txtShangStateDa.setText("外勤");	
							break;
						}

						//显示下班区域
						xiaLinearLayoutDa.setVisibility(View.VISIBLE);
						//显示下班打卡图标
						imgXiaIconDa.setBackgroundResource(R.drawable.work_xia_blue);
						//下班打卡时间
						txtXiaTimeDa.setText("下班时间"+attendenceConfig.getXiabanTime());
						//显示打卡区域
						clockBtnInfoLinearLayoutDa.setVisibility(View.VISIBLE);

						//上班下班区域
						txtClockStateDa.setText("下班打卡");
						txtNowTimeDa.setText(dateTimeS);

						// Assigned again after the judgeTime call above; in this state both
						// assignments give 1.
						clockType=1;
						//打卡地址
						try {
							String bssid=getConnectedWifiMacAddress(getContext());
							if(bssid.equals("")){
								getAddress();
							}else {
								if(bssid.equals(attendenceConfig.getWifiMac())){
									imgClockInfoIconDa.setBackgroundResource(R.drawable.cross_green);
									txtAddressStateDa.setText("已进入考勤范围 : ");
									txtAddressDa.setText(attendenceConfig.getWifiName());
									clockWifiName=attendenceConfig.getWifiName();
									clockAddress="";
									isRange=true;
								}else{
									getAddress();
								}
							}
						}catch (Exception e){
							getAddress();
						}
						
			
				}else if(attendenceConfig.getShangbanData() != null && attendenceConfig.getXiabanData() != null){
					// Third state: both punches exist, so the clock stops and the punch button
					// area is hidden.
					isGoTime=false;
					//隐藏打卡区域
					clockBtnInfoLinearLayoutDa.setVisibility(View.GONE);

					//上班信息
					imgShangIconDa.setBackgroundResource(R.drawable.work_shang_gray);
					txtShangTimeDa.setText("打卡时间"+attendenceConfig.getShangbanData().getCreateTime()+"(上班时间"+attendenceConfig.getShangbanTime()+")");

					blankLinearLayout.setVisibility(View.GONE);
					shangInfoLinearLayoutDa.setVisibility(View.VISIBLE);
					
					if(!attendenceConfig.getShangbanData().getWifiName().equals("")){
						imgShangAddressIconDa.setBackgroundResource(R.drawable.wifi);
						txtShangAddressDa.setText(attendenceConfig.getShangbanData().getWifiName());
					}else if(!attendenceConfig.getShangbanData().getAddress().equals("")){
						imgShangAddressIconDa.setBackgroundResource(R.drawable.location);
						txtShangAddressDa.setText(attendenceConfig.getShangbanData().getAddress());
					}
					
					switch (attendenceConfig.getShangbanData().getStatus()) {
					case 0:
						txtShangStateDa.setBackgroundResource(R.drawable.border_blue);
						txtShangStateDa.setText("正常");
						break;
					case 1:
						txtShangStateDa.setBackgroundResource(R.drawable.border_orange);
						txtShangStateDa.setText("迟到");	
						break;
					case 2:
						txtShangStateDa.setBackgroundResource(R.drawable.border_orange);
						txtShangStateDa.setText("早退");	
						break;
					case 3:
						txtShangStateDa.setBackgroundResource(R.drawable.border_orange);
						txtShangStateDa.setText("外勤");	
						break;
					}
					
					xiaLinearLayoutDa.setVisibility(View.VISIBLE);
					imgXiaIconDa.setBackgroundResource(R.drawable.work_xia_gray);
					txtXiaTimeDa.setText("打卡时间"+attendenceConfig.getXiabanData().getCreateTime()+"(下班时间"+attendenceConfig.getXiabanTime()+")");
					
					xiaInfoLinearLayoutDa.setVisibility(View.VISIBLE);
					
					if(!attendenceConfig.getXiabanData().getWifiName().equals("")){
						imgXiaAddressIconDa.setBackgroundResource(R.drawable.wifi);
						txtXiaAddressDa.setText(attendenceConfig.getXiabanData().getWifiName());
					}else if(!attendenceConfig.getXiabanData().getAddress().equals("")){
						imgXiaAddressIconDa.setBackgroundResource(R.drawable.location);
						txtXiaAddressDa.setText(attendenceConfig.getXiabanData().getAddress());
					}
					
					switch (attendenceConfig.getXiabanData().getStatus()) {
					case 0:
						txtXiaStateDa.setBackgroundResource(R.drawable.border_blue);
						txtXiaStateDa.setText("正常");
						break;
					case 1:
						txtXiaStateDa.setBackgroundResource(R.drawable.border_orange);
						txtXiaStateDa.setText("迟到");	
						break;
					case 2:
						txtXiaStateDa.setBackgroundResource(R.drawable.border_orange);
						txtXiaStateDa.setText("早退");	
						break;
					case 3:
						txtXiaStateDa.setBackgroundResource(R.drawable.border_orange);
						txtXiaStateDa.setText("外勤");	
						break;
					}					
				}
			}
			// A failed config load closes the screen.
			public void onError(String errorMessage) {
				ToastManager.showToast(getContext(), errorMessage);
				finish();
			}
		});
	}

	/**
	 * Sets isNormal and the punch button colour from the device clock. The button is blue when an
	 * on-duty punch is not after clockTime or an off-duty punch is not before it, and orange
	 * otherwise. onLocationChanged reads isNormal to recolour the button when a fix is in range.
	 */
	private void judgeTime() {

		SimpleDateFormat sdf= new SimpleDateFormat("HH:mm:ss");
		String time=sdf.format(System.currentTimeMillis());

		// Both strings are parsed with HH:mm:ss, so a clockTime without seconds throws, gets
		// printed, and leaves isNormal and the colour unchanged. For an on-duty time of 08:30:00
		// and a device time of 08:30:01, the button turns orange and isNormal becomes false.
		SimpleDateFormat dateFormat  = new SimpleDateFormat("HH:mm:ss");
		try {
			if(clockType==0){
				Date date1= dateFormat.parse(clockTime);
				Date date2= dateFormat.parse(time);
				if(date2.getTime()>date1.getTime()){
					isNormal=false;
					clcokBtnLinearLayoutDa.setBackgroundResource(R.drawable.clock_y_orange);
				}else{
					isNormal=true;
					clcokBtnLinearLayoutDa.setBackgroundResource(R.drawable.clock_y_blue);
				}
			}else if(clockType==1){
				Date date1= dateFormat.parse(clockTime);
				Date date2= dateFormat.parse(time);
				if(date2.getTime()<date1.getTime()){
					isNormal=false;
					clcokBtnLinearLayoutDa.setBackgroundResource(R.drawable.clock_y_orange);
				}else{
					isNormal=true;
					clcokBtnLinearLayoutDa.setBackgroundResource(R.drawable.clock_y_blue);
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	//流时钟
	private void setTime(String dateTimeT){		
		// The parameter shadows the dateTimeT field; getPunchData passes dateTimeS, the time half
		// of the server's now time.
		SimpleDateFormat sdf= new SimpleDateFormat("HH:mm:ss");
		Date date= null;
		try {
			date = sdf.parse(dateTimeT);
		}catch (ParseException e){
			e.printStackTrace();
		}
		// The one-element array lets the runnable replace the date on each tick while the captured
		// variable stays final.
		final Date[] finalDate = {date};
		// Interrupting the previous thread keeps a single clock running across refetches. An
		// interrupt during sleep ends that thread through the catch below.
		if(timeThread!=null){
			timeThread.interrupt();
		}
		timeThread=new Thread(new Runnable() {
			@Override
			public void run() {
				// Each pass sleeps one second, advances the stored time by one second and posts
				// message 0. Starting from 08:29:58, two passes give 08:30:00.
				while(isGoTime&&!Thread.currentThread().isInterrupted()){
					try {
						Calendar calendar=Calendar.getInstance();
						calendar.setTime(finalDate[0]);
						Thread.sleep(1000);
						calendar.add(Calendar.SECOND, 1);

						SimpleDateFormat sdf= new SimpleDateFormat("HH:mm:ss");
						// nowTime is written on this worker thread and read on the main thread by
						// mHandler, setPrompt and setAttendenceData.
						nowTime=sdf.format(calendar.getTime());

						Message msg= mHandler.obtainMessage();
						msg.what=0;
						msg.sendToTarget();
						finalDate[0] =calendar.getTime();//将这个变化的时间传给date，供下一次循环
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		});
		timeThread.start();
	}

	/**
	 * Created when the activity is constructed on the main thread, so handleMessage runs there and
	 * can update txtNowTimeDa.
	 */
	Handler mHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what==0){
				txtNowTimeDa.setText(nowTime);
			}
			super.handleMessage(msg);
		}
	};
	
	//获取Wifi的Mac地址
	public static String getConnectedWifiMacAddress(Context context) {
		// Returns the connected access point's BSSID only when it also appears in the latest scan
		// results, and an empty string otherwise. getBSSID can return null when no network is
		// connected, and then equals throws; each caller catches that and falls back to location.
		String bssid="";
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {
			List<ScanResult> scanResults = wifiManager.getScanResults();
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (scanResults != null && wifiInfo != null) {
				for (int i = 0; i < scanResults.size(); i++) {
					ScanResult result = scanResults.get(i);
					// The loop does not stop at a match, but every matching entry carries the same
					// BSSID, so the result is unaffected.
					if (wifiInfo.getBSSID().equals(result.BSSID)) {
						bssid = result.BSSID;
					}
				}
			}
		}
		return bssid;
	}
	
	/**
	 * Creates a manager with this activity as its listener. updateAddress calls this again to
	 * replace the old manager.
	 */
	private void initLocation() {
		locationManager = new NimLocationManager(getContext(),this);
	}

	/**
	 * Decides the range from a location fix. A null fix, or one without coordinates, only hides
	 * the progress bar and keeps all state. A fix with an address becomes the punch address,
	 * clearing the wifi name, and is checked against the configured point with a 500-metre limit.
	 * A fix without an address is treated as a failed location.
	 */
	@Override
	public void onLocationChanged(NimLocation location) {

		if (location == null || !location.hasCoordinates())
		{
			setProgressBarVisibility(View.GONE);
			return;
		} else {
			if (!TextUtils.isEmpty(location.getAddrStr())) {
				clockWifiName="";
				clockAddress=location.getAddrStr();
				
				double distance= getDistance(attendenceConfig.getLongitude(), attendenceConfig.getLatitude(), location.getLongitude(), location.getLatitude());
				// getDistance returns metres, so 500 means half a kilometre; -1 is also treated as
				// out of range.
				if(distance==-1||distance>500){
					imgClockInfoIconDa.setVisibility(View.GONE);
					imgClockInfoIconDa.setBackgroundResource(R.drawable.cross_green);
					clcokBtnLinearLayoutDa.setBackgroundResource(R.drawable.clock_y_orange);
					txtAddressStateDa.setText("不在考勤范围 : ");
					txtAddressDa.setText(location.getAddrStr());
					isRange=false;
					// Out of range: isShowCD makes a later late punch ask for confirmation, and
					// the retry link is shown.
					isShowCD=true;
					txtGetAddress.setVisibility(View.VISIBLE);

				}else{
					imgClockInfoIconDa.setVisibility(View.VISIBLE);
					imgClockInfoIconDa.setBackgroundResource(R.drawable.cross_green);
					// In range, the button colour comes from isNormal as last set by judgeTime.
					if(isNormal){
						clcokBtnLinearLayoutDa.setBackgroundResource(R.drawable.clock_y_blue);
					}else{
						clcokBtnLinearLayoutDa.setBackgroundResource(R.drawable.clock_y_orange);
					}
					txtAddressStateDa.setText("已进入考勤范围 : ");
					txtAddressDa.setText(location.getAddrStr());
					isRange=true;
					isShowCD=false;
					// In the edit path, setAttendenceData runs again so the edit confirmation uses
					// this address and the in-range status.
					if(isUpdate){
						setAttendenceData();
					}
				}				

				setProgressBarVisibility(View.GONE);
			} else {			
				// An empty address is reported as a failed location with permission off and marks
				// the punch out of range. clockAddress and clockWifiName keep their previous
				// values.
				imgClockInfoIconDa.setVisibility(View.GONE);
				imgClockInfoIconDa.setBackgroundResource(R.drawable.cross_green);
				clcokBtnLinearLayoutDa.setBackgroundResource(R.drawable.clock_y_orange);
				txtAddressStateDa.setText("定位失败 : ");
				txtAddressDa.setText("定位权限关闭");
				isRange=false;
				isShowCD=true;
				
				txtGetAddress.setVisibility(View.VISIBLE);
				setProgressBarVisibility(View.GONE);
			}
		}
	}
	
	//启动获取地址
	private void getAddress() {
		// Activates the current manager; fixes arrive in onLocationChanged.
		locationManager.activate();
	}
	
	/**
	 * Deactivates the old manager and activates a newly created one, so the next fix comes from
	 * the new manager.
	 */
	private void updateAddress() {
		locationManager.deactive();
		initLocation();
		getAddress();
	}
	 
	/**
	 * Mean Earth radius in kilometres; getDistance multiplies its result by 1000 to give metres.
	 */
	private static final double EARTH_RADIUS = 6371.004;
	 
	/**
	 * 计算两个经纬度之间的距离
	 */
	public static double getDistance(double longitude1, double latitude1, double longitude2, double latitude2) {
		double Lat1 = rad(latitude1); // 纬度
		double Lat2 = rad(latitude2);
		double Lon1 = rad(longitude1); // 经度
		double Lon2 = rad(longitude2);
		double s = Math.acos(Math.sin(Lat1) * Math.sin(Lat2) + Math.cos(Lat1) * Math.cos(Lat2) * Math.cos(Lon2 - Lon1)) * EARTH_RADIUS;
		s = Math.round(s * 10000) / 10000.0;
		s = s*1000;
		return s;

	}
	/**
	 * Degrees to radians; 180 degrees gives PI.
	 */
	private static double rad(double d) {
		return d * Math.PI / 180.0;
	}
	
	/**
	 * Loads the header and the statistics of queryMonth, then fills six categories. For each
	 * category, a null list leaves the row as it was. An empty list shows the no-record text in
	 * gray, removes the header listener and collapses the list. A non-empty list fills its adapter
	 * and lets the header toggle the list. Any request error closes the screen.
	 */
	private void getStatisticalData() {

		//加载用户头像
		String imgUserHeadJiURL = "";
		// Same head-image source choice as in getPunchData.
		if (YXTOSS.stsToken == null) {
			new YXTOSS(getContext());
			imgUserHeadJiURL = YXTOSS
					.getImageURL("Resource/Upload/HeadLogo/"
							+ userHead);
		} else {
			if (YXTOSS.stsToken.getIsOss() == 0) {
				imgUserHeadJiURL = ConstantYXT.REMOTE_HEADLOGO_URL
						+ userHead;
			} else if (YXTOSS.stsToken.getIsOss() == 1) {
				imgUserHeadJiURL = YXTOSS
						.getImageURL("Resource/Upload/HeadLogo/"
								+ userHead);
			}
		}
		BitmapImpl.getInstance().displayYxt(imgUserHeadJi,imgUserHeadJiURL, R.drawable.head);
		
		txtUserNameJi.setText(userName);
		txtDateTimeJi.setText(queryMonth);

		CloudClientYXT.doHttpRequest(getContext(), ConstantYXT.GetMonthStatistics,NetImplYxt.getInstance().getMonthStatistics(userId,queryMonth), null, new JSONResultHandler() {

			@Override
			public void onSuccess(String jsonString) {
				monthStatistics= JSON.parseObject(jsonString, YXTMonthStatistics.class);
				//加载月份列表
				dateTimeRelativeLayoutJi.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						allTiLinearLayout.setVisibility(View.VISIBLE);
						timeListView.setVisibility(View.VISIBLE);
						imgRightTag.setBackgroundResource(R.drawable.arrow_black_up);
						YXTMonthsAdapter monthsAdapter =new YXTMonthsAdapter(getContext());
						timeListView.setAdapter(monthsAdapter);
						monthsAdapter.loadData(monthStatistics.getMonths());
						timeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// Picking a month reloads the statistics for it through a
								// recursive call. The first entry maps back to today's date for
								// the calendar; any other entry gets -01 appended.
								queryMonth=(String) monthStatistics.getMonths().get(position);
								getStatisticalData();
								allTiLinearLayout.setVisibility(View.GONE);
								timeListView.setVisibility(View.GONE);
								imgRightTag.setBackgroundResource(R.drawable.arrow_black_down);
								if(position==0){
									if(mMonth<10&&mDay<10){
										calendarTime = mYear + "-0"+ mMonth +"-0" + mDay ;
									}else if(mMonth<10) {
										calendarTime = mYear + "-0" + mMonth + "-" + mDay;
									}else if(mDay<10){
										calendarTime = mYear + "-" + mMonth  + "-0" + mDay;
									}else{
										calendarTime = mYear + "-"+ mMonth + "-" + mDay ;
									}
								}else{
									calendarTime=monthStatistics.getMonths().get(position)+"-01";
								}
							}
						});
						// Tapping the overlay closes the picker. This replaces the listener
						// setPrompt installed, and setPrompt installs its own again the next time
						// it runs.
						allTiLinearLayout.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								allTiLinearLayout.setVisibility(View.GONE);
								timeListView.setVisibility(View.GONE);
								imgRightTag.setBackgroundResource(R.drawable.arrow_black_down);
							}
						});
					}
				});
				
				//加载出勤信息
				if(monthStatistics.getAttendence()!=null){
					if(monthStatistics.getAttendence().size()!=0){
						// Shows the entry count with a days suffix. When the list is already
						// expanded, the arrow is left pointing up.
						txtCqDays.setText(monthStatistics.getAttendence().size() + "天");
						txtCqDays.setTextColor(getResources().getColor(R.color.text_main));
						if(!isShowcq){
							imgCqRight.setBackgroundResource(R.drawable.arrow_black_down);
						}
						YXTAttendenceAdapter attendenceAdapter = new YXTAttendenceAdapter(getContext());
						cqListView.setAdapter(attendenceAdapter);
						attendenceAdapter.loadData(monthStatistics.getAttendence());
						cqRelativeLayoutJi.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// The isShow flags keep their values across refetches, so a row's
								// expanded state carries into the next month unless that month is empty.
								if(isShowcq){
									cqListView.setVisibility(View.GONE);
									imgCqRight.setBackgroundResource(R.drawable.arrow_black_down);
									isShowcq=false;
								}else{
									cqListView.setVisibility(View.VISIBLE);
									imgCqRight.setBackgroundResource(R.drawable.arrow_black_up);
									isShowcq=true;
								}
								
							}
						});
					}else{
						// An empty month disables the toggle and collapses the list.
						txtCqDays.setText(R.string.attendance_no_record);
						cqListView.setVisibility(View.GONE);
						isShowcq=false;
						cqRelativeLayoutJi.setOnClickListener(null);
						txtCqDays.setTextColor(0xFFBBBBBA);
						imgCqRight.setBackgroundResource(R.drawable.arrow_gray_down);
					}
				}
				
				if(monthStatistics.getLateData()!=null){
					if(monthStatistics.getLateData().size()!=0){
						// Sums the minutes of every late entry; three entries of 5, 10 and 2
						// minutes give 3次, 共迟到17分钟.
						int times = 0;
						for(int i = 0; i<monthStatistics.getLateData().size();i++){
							times +=((YXTDelayEntity) monthStatistics.getLateData().get(i)).getDelayTime();
						}
						txtCdDays.setText(monthStatistics.getLateData().size()+ "次, 共迟到"+times+"分钟");
						txtCdDays.setTextColor(getResources().getColor(R.color.text_main));
						if(!isShowcd){
							imgCdRight.setBackgroundResource(R.drawable.arrow_black_down);
						}
						YXTLateOREarlyAdapter lateAdapter = new YXTLateOREarlyAdapter(getContext());
						cdListView.setAdapter(lateAdapter);
						lateAdapter.loadData(monthStatistics.getLateData(),"上班迟到");
						cdRelativeLayoutJi.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if(isShowcd){
									cdListView.setVisibility(View.GONE);
									imgCdRight.setBackgroundResource(R.drawable.arrow_black_down);
									isShowcd=false;
								}else{
									cdListView.setVisibility(View.VISIBLE);
									imgCdRight.setBackgroundResource(R.drawable.arrow_black_up);
									isShowcd=true;
								}								
							}
						});
					}else{
						txtCdDays.setText(R.string.attendance_no_record);
						cdListView.setVisibility(View.GONE);
						isShowcd=false;
						cdRelativeLayoutJi.setOnClickListener(null);
						txtCdDays.setTextColor(0xFFBBBBBA);
						imgCdRight.setBackgroundResource(R.drawable.arrow_gray_down);
					}
				}
				
				if(monthStatistics.getEarlyData()!=null){
					if(monthStatistics.getEarlyData().size()!=0){
						int times = 0;
						for(int i = 0; i<monthStatistics.getEarlyData().size();i++){
							// Sums early-leave minutes the same way and labels the rows with the
							// off-duty title.
							times +=((YXTDelayEntity) monthStatistics.getEarlyData().get(i)).getDelayTime();
						}
						txtZtDays.setText(monthStatistics.getEarlyData().size() + "次, 共早退"+times+"分钟");
						txtZtDays.setTextColor(getResources().getColor(R.color.text_main));
						if(!isShowzt){
							imgZtRight.setBackgroundResource(R.drawable.arrow_black_down);
						}
						YXTLateOREarlyAdapter lateAdapter = new YXTLateOREarlyAdapter(getContext());
						ztListView.setAdapter(lateAdapter);
						lateAdapter.loadData(monthStatistics.getEarlyData(),"下班早退");
						ztRelativeLayoutJi.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if(isShowzt){
									ztListView.setVisibility(View.GONE);
									imgZtRight.setBackgroundResource(R.drawable.arrow_black_down);
									isShowzt=false;
								}else{
									ztListView.setVisibility(View.VISIBLE);
									imgZtRight.setBackgroundResource(R.drawable.arrow_black_up);
									isShowzt=true;
								}
							}
						});
					}else{
						txtZtDays.setText(R.string.attendance_no_record);
						ztListView.setVisibility(View.GONE);
						isShowzt=false;
						ztRelativeLayoutJi.setOnClickListener(null);
						txtZtDays.setTextColor(0xFFBBBBBA);
						imgZtRight.setBackgroundResource(R.drawable.arrow_gray_down);
					}
				}
				
				if(monthStatistics.getMissData()!=null) {
					if (monthStatistics.getMissData().size() != 0) {
						// Missed punches are counted per entry with a times suffix and reuse the
						// attendance adapter.
						txtQkDays.setText(monthStatistics.getMissData().size() + "次");
						txtQkDays.setTextColor(getResources().getColor(R.color.text_main));
						if(!isShowqk){
							imgQkRight.setBackgroundResource(R.drawable.arrow_black_down);
						}
						YXTAttendenceAdapter attendenceAdapter = new YXTAttendenceAdapter(getContext());
						qkListView.setAdapter(attendenceAdapter);
						attendenceAdapter.loadData(monthStatistics.getMissData());
						qkRelativeLayoutJi.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if(isShowqk){
									qkListView.setVisibility(View.GONE);
									imgQkRight.setBackgroundResource(R.drawable.arrow_black_down);
									isShowqk=false;
								}else{
									qkListView.setVisibility(View.VISIBLE);
									imgQkRight.setBackgroundResource(R.drawable.arrow_black_up);
									isShowqk=true;
								}
							}
						});
					}else{
						txtQkDays.setText(R.string.attendance_no_record);
						qkListView.setVisibility(View.GONE);
						isShowqk=false;
						qkRelativeLayoutJi.setOnClickListener(null);
						txtQkDays.setTextColor(0xFFBBBBBA);
						imgQkRight.setBackgroundResource(R.drawable.arrow_gray_down);
					}
				}
				
				if(monthStatistics.getAbsentData()!=null){
					if(monthStatistics.getAbsentData().size()!=0){
						// Absences reuse the attendance adapter and are counted in days.
						txtKgDays.setText(monthStatistics.getAbsentData().size() + "天");
						txtKgDays.setTextColor(getResources().getColor(R.color.text_main));
						if(!isShowkg){
							imgKgRight.setBackgroundResource(R.drawable.arrow_black_down);
						}
						YXTAttendenceAdapter attendenceAdapter = new YXTAttendenceAdapter(getContext());
						kgListView.setAdapter(attendenceAdapter);
						attendenceAdapter.loadData(monthStatistics.getAbsentData());
						kgRelativeLayoutJi.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if(isShowkg){
									kgListView.setVisibility(View.GONE);
									imgKgRight.setBackgroundResource(R.drawable.arrow_black_down);
									isShowkg=false;
								}else{
									kgListView.setVisibility(View.VISIBLE);
									imgKgRight.setBackgroundResource(R.drawable.arrow_black_up);
									isShowkg=true;
								}
							}
						});
					}else{
						txtKgDays.setText(R.string.attendance_no_record);
						kgListView.setVisibility(View.GONE);
						isShowkg=false;
						kgRelativeLayoutJi.setOnClickListener(null);
						txtKgDays.setTextColor(0xFFBBBBBA);
						imgKgRight.setBackgroundResource(R.drawable.arrow_gray_down);
					}
				}
				
				if(monthStatistics.getOutSideData()!=null){
					if(monthStatistics.getOutSideData().size()!=0){
						// Outside punches are counted per entry and get their own adapter.
						txtWqDays.setText(monthStatistics.getOutSideData().size() + "次");
						txtWqDays.setTextColor(getResources().getColor(R.color.text_main));
						if(!isShowwq){
							imgWqRight.setBackgroundResource(R.drawable.arrow_black_down);
						}
						YXTOutSideAdapter outSideAdapter = new YXTOutSideAdapter(getContext());
						wqListView.setAdapter(outSideAdapter);
						outSideAdapter.loadData(monthStatistics.getOutSideData());
						wqRelativeLayoutJi.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if(isShowwq){
									wqListView.setVisibility(View.GONE);
									imgWqRight.setBackgroundResource(R.drawable.arrow_black_down);
									isShowwq=false;
								}else{
									wqListView.setVisibility(View.VISIBLE);
									imgWqRight.setBackgroundResource(R.drawable.arrow_black_up);
									isShowwq=true;
								}
							}
						});
					}else{
						txtWqDays.setText(R.string.attendance_no_record);
						wqListView.setVisibility(View.GONE);
						isShowwq=false;
						wqRelativeLayoutJi.setOnClickListener(null);
						txtWqDays.setTextColor(0xFFBBBBBA);
						imgWqRight.setBackgroundResource(R.drawable.arrow_gray_down);
					}
				}

			}

			// A failed statistics load closes the screen.
			public void onError(String errorMessage) {
				ToastManager.showToast(getContext(), errorMessage);
				finish();
			}
		});
	}

@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops location updates while paused. onResume does not reactivate them directly;
		// getPunchData calls getAddress when no wifi match is found.
		locationManager.deactive();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Skipped only while isFrist is still true. Afterwards each resume refetches whichever tab
		// tag selects.
		if(!isFrist){
			if (tag == 0) {
				getPunchData();
			} else if (tag == 1) {
				getStatisticalData();
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Stops location updates and the clock thread: clearing isGoTime ends its loop, and the
		// interrupt wakes it from sleep.
		if (locationManager != null) {
			locationManager.deactive();
		}
		isGoTime=false;
		if(timeThread!=null){
			timeThread.interrupt();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * isNormal is set by judgeTime and read by onLocationChanged. dateTimeS and dateTimeT hold the
	 * time and date halves of the server's now time.
	 */
	private boolean isNormal;
	private String dateTimeS;
	private String dateTimeT;

	/**
	 * Expanded state of each statistics list. Each header click toggles it, and a month with an
	 * empty list resets it to false.
	 */
	private boolean isShowcq = false;
	private boolean isShowcd = false;
	private boolean isShowzt = false;
	private boolean isShowqk = false;
	private boolean isShowkg = false;
	private boolean isShowwq = false;
	/**
	 * Cleared by getPunchData; while it is true, onResume skips its refetch.
	 */
	private boolean isFrist = true;

	/**
	 * 0 while the punch tab is showing and 1 for statistics; onResume uses it to choose what to
	 * refetch.
	 */
	private int tag = 0;

}
