/*
 * Shows the logged-in user's member page: name, class, avatar, a grid of shortcut tiles that
 * depends on the user's role, and for parent roles a grid of linked children. initView (run from
 * onActivityCreated or onResume) binds views and the fixed navigation listeners, then calls
 * initData. The success handler of initData updates the cached user, lays out the role tiles
 * through showView and loads the avatar; for parent roles showView also starts getChildInfo and
 * getDeviceList. A new avatar goes from the camera or album through startCropActivity and
 * onActivityResult to uploadFile, whose success calls initData again. studentID, studentName,
 * deviceList, childList and isShowShuttle are written by network callbacks and read later by click
 * listeners and ClassListAdapter, so a click that comes before its data arrives sees the earlier
 * values.
 */
package cn.com.ixvozo.shopping.yunxiaotong.rebuild.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ixvozo.library.base.ProgressBarFragment;
import cn.com.ixvozo.library.net.BitmapImpl;
import cn.com.ixvozo.library.utils.GotoUtil;
import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.library.utils.ToastManager;
import cn.com.ixvozo.library.utils.ToolUtil;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTAttendanceActivity;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTBrakeActivity;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTCostProjectActivity;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTFileInfoListActivity;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTFriendCircleActivity;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTNoticeHistoryActivity;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTOrderListActivity;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTPerformanceActivity;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTRecordActivity;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTSchoolHomeActivity;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTSentVoteDirectoryActivity;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTSettingActivity;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTShuttleActivity;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTVedioListActivity;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTChildList;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTDeviceList;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTUserInfo;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtUser;
import cn.com.ixvozo.shopping.yunxiaotong.gensee.dialog.SchoolDialog;
import cn.com.ixvozo.shopping.yunxiaotong.net.CloudClientYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;
import cn.com.ixvozo.shopping.yunxiaotong.net.YXTOSS;
import cn.com.ixvozo.shopping.yunxiaotong.photo.YXTCropActivity;
import cn.com.ixvozo.shopping.yunxiaotong.photo.YXTPhotoViewPagerActivity;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.YXTTabActivity;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.activity.MyCameraActivity;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.activity.YXTBindActivity;
import cn.com.ixvozo.shopping.yunxiaotong.shoppingcart.YXTShoppingCartActivity;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;

import com.alibaba.fastjson.JSON;
import com.kevin.crop.UCrop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Gets setProgressBarVisibility from ProgressBarFragment. initData, getChildInfo and uploadFile
 * turn it on before their request and off in both the success and error callbacks; getDeviceList
 * leaves it alone.
 */
public class YXTNewMemberCenterFragment extends ProgressBarFragment {
	
	TextView txtClassName;
	TextView txtUserName;
	GridView childListView;
	/**
	 * lvCurrency, lvStudent and lvUseless are whole sections whose visibility showView sets per
	 * role; the other five open fixed screens whatever the role.
	 */
	LinearLayout lvCourseOrder,lvShoppingcart,lvCourser,lvVideo,lvPerformance,lvUseless,lvCurrency,lvStudent;
	/**
	 * Eight tile slots whose target screen is chosen by role in showView; the icon and label of
	 * slot N are imgIN and txtTN.
	 */
	LinearLayout lvL1,lvL2,lvL3,lvL4,lvL5,lvL6,lvL7,lvL8;
	ImageView imgI1,imgI2,imgI3,imgI4,imgI5,imgI6,imgI7,imgI8;
	TextView txtT1,txtT2,txtT3,txtT4,txtT5,txtT6,txtT7,txtT8;
	/**
	 * Visible only in the teacher branch of showView, together with lvUseless.
	 */
	TextView txtLine;
	ImageView imgUserAvatar;
	/**
	 * Upper-cased user id taken from the cached user in initData; every request and the shuttle
	 * extras "userId" use this form.
	 */
	String userID;
	/**
	 * Filled with the school id and school name from the user-info response; the empty initial
	 * value is what the school-home listeners test to show a toast instead of navigating.
	 */
	String studentID = "";
	String studentName = "";
	/**
	 * Label tables for each role, one entry per tile that role can show; filled in initView and
	 * indexed by showView.
	 */
	String[] mormalNames = new String[1];
	String[] parentNames = new String[4];
	String[] teacherNames = new String[8];
	String[] studentNames = new String[1];

    /**
     * Backing list for ClassListAdapter; it is replaced in place only when a non-empty child list
     * arrives, so the adapter can keep reading this field.
     */
    private List<YXTChildList> childList;
    private ClassListAdapter classListAdapter;
    /**
     * Null until getDeviceList succeeds once; the shuttle listeners treat null the same as an
     * empty parent list.
     */
    private YXTDeviceList deviceList;
    /**
     * Crop output file in the app cache directory; it must be set before initView, because the
     * avatar dialog can lead to startCropActivity, which writes here.
     */
    private Uri mDestinationUri;
    private Bitmap bitmap;
    /**
     * Holds the current head-logo file name for the enlarge viewer. It is cleared and refilled
     * only when a head logo exists, so with no logo it keeps whatever it last held.
     */
    private ArrayList<String> imgAvatar = new ArrayList<String>();
    /**
     * Becomes true once any loaded child has the shuttle flag. Children without the flag then get
     * an INVISIBLE shuttle cell that keeps its space instead of a GONE one.
     */
    private boolean isShowShuttle = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container.
		View view = inflater.inflate(R.layout.fragment_yxt_mine, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up and data is loaded only for a logged-in user. Otherwise initView
		// runs from onResume once the user has logged in.
		if(GlobalDatasYxt.isLogin()){
            // Placing the crop output in getCacheDir() is what lets uploadFile accept it through
            // its cache-path check even when external storage is not mounted.
            mDestinationUri = Uri.fromFile(new File(getActivity().getCacheDir(), "cropImage.jpeg"));
			initView();
		}
	}
	
	/**
	 * Views are found through getActivity().findViewById, so the fragment's layout must already be
	 * attached to the activity; both callers run after onActivityCreated. Each call creates a new
	 * list and adapter and ends by calling initData.
	 */
	void initView(){
		mormalNames[0] = "绑定";
		
		parentNames[0] = "绑定";
		parentNames[1] = "班级圈";
		parentNames[2] = "在线缴费";
		parentNames[3] = "扫码接送";
		
		teacherNames[0] = "我的学校";
		teacherNames[1] = "班级圈";
		teacherNames[2] = "我的通知";
		teacherNames[3] = "考勤打卡";
		teacherNames[4] = "绑定";
		teacherNames[5] = "我的投票";
		teacherNames[6] = "在线缴费";
		teacherNames[7] = "扫码接送";
		
		studentNames[0] = "我的学校";

		// The lookups search the whole activity hierarchy, so these ids must not appear in any
		// other view in the activity.
		imgUserAvatar = (ImageView)getActivity().findViewById(R.id.mine_user_avatar);
		txtClassName = (TextView)getActivity().findViewById(R.id.mine_class_name);
		txtUserName = (TextView)getActivity().findViewById(R.id.mine_user_name);
		childListView = (GridView)getActivity().findViewById(R.id.mine_list);
		lvCourseOrder = (LinearLayout)getActivity().findViewById(R.id.mine_course_order);
		lvShoppingcart = (LinearLayout)getActivity().findViewById(R.id.mine_shopping_cart);
		lvCourser = (LinearLayout)getActivity().findViewById(R.id.mine_my_course);
		lvVideo = (LinearLayout)getActivity().findViewById(R.id.mine_my_video);
		lvPerformance = (LinearLayout)getActivity().findViewById(R.id.mine_my_performance);
		lvL1 = (LinearLayout)getActivity().findViewById(R.id.mine_l1);
		imgI1 = (ImageView)getActivity().findViewById(R.id.mine_i1);
		txtT1 = (TextView)getActivity().findViewById(R.id.mine_t1);
		lvL2 = (LinearLayout)getActivity().findViewById(R.id.mine_l2);
		imgI2 = (ImageView)getActivity().findViewById(R.id.mine_i2);
		txtT2 = (TextView)getActivity().findViewById(R.id.mine_t2);
		lvL3 = (LinearLayout)getActivity().findViewById(R.id.mine_l3);
		imgI3 = (ImageView)getActivity().findViewById(R.id.mine_i3);
		txtT3 = (TextView)getActivity().findViewById(R.id.mine_t3);
		lvL4 = (LinearLayout)getActivity().findViewById(R.id.mine_l4);
		imgI4 = (ImageView)getActivity().findViewById(R.id.mine_i4);
		txtT4 = (TextView)getActivity().findViewById(R.id.mine_t4);
		lvL5 = (LinearLayout)getActivity().findViewById(R.id.mine_l5);
		imgI5 = (ImageView)getActivity().findViewById(R.id.mine_i5);
		txtT5 = (TextView)getActivity().findViewById(R.id.mine_t5);
		lvL6 = (LinearLayout)getActivity().findViewById(R.id.mine_l6);
		imgI6 = (ImageView)getActivity().findViewById(R.id.mine_i6);
		txtT6 = (TextView)getActivity().findViewById(R.id.mine_t6);
		lvL7 = (LinearLayout)getActivity().findViewById(R.id.mine_l7);
		imgI7 = (ImageView)getActivity().findViewById(R.id.mine_i7);
		txtT7 = (TextView)getActivity().findViewById(R.id.mine_t7);
		lvL8 = (LinearLayout)getActivity().findViewById(R.id.mine_l8);
		imgI8 = (ImageView)getActivity().findViewById(R.id.mine_i8);
		txtT8 = (TextView)getActivity().findViewById(R.id.mine_t8);
		txtLine = (TextView)getActivity().findViewById(R.id.mine_line);
		lvUseless = (LinearLayout)getActivity().findViewById(R.id.down_part);
		lvCurrency = (LinearLayout)getActivity().findViewById(R.id.currency_part);
		lvStudent = (LinearLayout)getActivity().findViewById(R.id.student_part);
		getActivity().findViewById(R.id.set).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), YXTSettingActivity.class);
				startActivity(intent);
			}
		});

        // Opens a dialog with three actions: camera (request 0), album (request 1) and an enlarged
        // view of the current avatar.
        imgUserAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();

                // The dialog is shown first and its window content is replaced afterwards, so the
                // custom layout is put into a window that already exists.
                dialog.show();
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_image_notice, null);
                TextView takePhotoTextView = (TextView) view.findViewById(R.id.take_photo);
                TextView photoAlbumTextView = (TextView) view.findViewById(R.id.photo_album);
                TextView enlargeTextView = (TextView) view.findViewById(R.id.enlarge);
                enlargeTextView.setVisibility(View.VISIBLE);

                // 拍摄
                takePhotoTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent it = new Intent(getActivity(), MyCameraActivity.class);
                        // onActivityResult has no RESULT_OK branch for request 0; this screen's
                        // result reaches cropping only through the result-code-512 branch, and
                        // only when it carries data.
                        startActivityForResult(it, 0);
                        dialog.dismiss();
                    }
                });

                // 相册
                photoAlbumTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        // The URI picked here comes back in onActivityResult under request 1 and
                        // is sent to startCropActivity.
                        startActivityForResult(intent, 1);
                        dialog.dismiss();
                    }
                });

                // 放大
                enlargeTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes imgAvatar, which holds at most one head-logo name; if no logo has
                        // ever loaded, the list is empty.
                        YXTPhotoViewPagerActivity.startToAvatar(getActivity(), imgAvatar);
                        dialog.dismiss();
                    }
                });

                Window window = dialog.getWindow();
                window.setContentView(view);
                WindowManager manager = getActivity().getWindowManager();
                Display display = manager.getDefaultDisplay();
                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                // The dialog is 70% of the display width, cast down to an int: a 1080-pixel wide
                // display gives 756.
                params.width = (int) (display.getWidth() * 0.7);
                dialog.getWindow().setAttributes(params);
            }
        });

        // These five listeners are the same for every role and are set once per initView call.
        OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent courseOrderIntent = new Intent();
				courseOrderIntent.setClass(getActivity(), YXTOrderListActivity.class);
				startActivity(courseOrderIntent);
			}
		};
		lvCourseOrder.setOnClickListener(onClickListener);
		OnClickListener onClickListener1 = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent shoppingIntent = new Intent();
				shoppingIntent.setClass(getActivity(), YXTShoppingCartActivity.class);
				startActivity(shoppingIntent);
			}
		};
		lvShoppingcart.setOnClickListener(onClickListener1);
		OnClickListener onClickListener2 = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent vedioIntent = new Intent();
				vedioIntent.setClass(getActivity(), YXTVedioListActivity.class);
				startActivity(vedioIntent);
			}
		};
		// By the code, lvCourser opens YXTVedioListActivity and lvVideo opens YXTRecordActivity.
		lvCourser.setOnClickListener(onClickListener2);
		OnClickListener onClickListener3 = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent recordIntent = new Intent();
				recordIntent.setClass(getActivity(), YXTRecordActivity.class);
				startActivity(recordIntent);
			}
		};
		lvVideo.setOnClickListener(onClickListener3);
		OnClickListener onClickListener4 = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent performanceIntent = new Intent();
				performanceIntent.setClass(getActivity(), YXTPerformanceActivity.class);
				startActivity(performanceIntent);
			}
		};
		lvPerformance.setOnClickListener(onClickListener4);

        // A fresh list and adapter are created on each initView call; the adapter reads the
        // childList field, so it must be assigned before the adapter is used.
        childList = new ArrayList<YXTChildList>();
        classListAdapter = new ClassListAdapter();
        childListView.setAdapter(classListAdapter);

        // The user info is loaded only after all views are bound, since its callback writes to
        // txtUserName, txtClassName and imgUserAvatar.
        initData();
	}
	
	/**
	 * Lays out the tiles by the cached user's flag, compared case-insensitively against four
	 * constants in order; a flag that matches none leaves the tiles as inflated. Every call sets
	 * new listeners on the slots, replacing earlier ones. It runs from the initData success
	 * callback after the flag has been copied from the server response.
	 */
	private void showView(){

		// Normal users get one bind tile. Slots 2 to 4 are made INVISIBLE so they keep their space
		// in the row, and slots 5 to 8 are not touched.
		if(ConstantYXT.USER_FLAG_NORMAL.equalsIgnoreCase(GlobalDatasYxt.getUser(getActivity()).getFlag())){
			
			lvStudent.setVisibility(View.GONE);
			lvCurrency.setVisibility(View.VISIBLE);
			txtLine.setVisibility(View.GONE);
			lvUseless.setVisibility(View.GONE);
			
			imgI1.setBackgroundResource(R.drawable.binding_icon);
			txtT1.setText(mormalNames[0]);

			lvL2.setVisibility(View.INVISIBLE);
			lvL3.setVisibility(View.INVISIBLE);
			lvL4.setVisibility(View.INVISIBLE);
			OnClickListener bindListener = new OnClickListener() {
				
				@Override
				public void onClick(View v) {

					Intent intent = new Intent();
					intent.setClass(getActivity(), YXTBindActivity.class);
					startActivity(intent);
				}
			};

			lvL1.setOnClickListener(bindListener);
		}
		else if(ConstantYXT.USER_FLAG_PARENT.equalsIgnoreCase(GlobalDatasYxt.getUser(getActivity()).getFlag())){
			// Parents get four tiles (bind, class circle, payment, shuttle), the student section,
			// and the child and device requests at the end of this branch.
			lvStudent.setVisibility(View.VISIBLE);
			lvCurrency.setVisibility(View.VISIBLE);
			txtLine.setVisibility(View.GONE);
			lvUseless.setVisibility(View.GONE);
			
			imgI1.setBackgroundResource(R.drawable.binding_icon);
			txtT1.setText(parentNames[0]);

			lvL2.setVisibility(View.VISIBLE);
			imgI2.setBackgroundResource(R.drawable.moments_icon);
			txtT2.setText(parentNames[1]);

			lvL3.setVisibility(View.VISIBLE);
			imgI3.setBackgroundResource(R.drawable.payment_icon);
			txtT3.setText(parentNames[2]);

			lvL4.setVisibility(View.VISIBLE);
			imgI4.setBackgroundResource(R.drawable.shuttle_icon);
			txtT4.setText(parentNames[3]);
			
			OnClickListener bindListener = new OnClickListener() {
				
				@Override
				public void onClick(View v) {

					Intent intent = new Intent();
					intent.setClass(getActivity(), YXTBindActivity.class);
					startActivity(intent);
				}
			};

	    	OnClickListener classFriendListener = new OnClickListener() {
				
				@Override
				public void onClick(View v) {

					Intent intent = new Intent();
					intent.setClass(getActivity(), YXTFriendCircleActivity.class);
					startActivity(intent);
				}
			};
			
			OnClickListener payListener = new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), YXTCostProjectActivity.class);
					startActivity(intent);
				}
			};
			
			OnClickListener shuttleListener = new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The number of parent entries picks the path. Zero entries, or no device list
					// yet, shows a toast. Exactly one entry opens YXTBrakeActivity for it. Two or
					// more open a SchoolDialog, whose back(number) indexes the same list: choosing
					// the second of three schools gives number 1 and uses get(1).
					if(deviceList == null || deviceList.getParentList().size() == 0){
							ToastManager.showToast(getActivity(), "功能暂未开放");
					}
					else if(deviceList.getParentList().size() == 1){

						Intent intent = new Intent();
						intent.setClass(getActivity(), YXTBrakeActivity.class);
						intent.putExtra("userId",userID);
						intent.putExtra("schoolId", deviceList.getParentList().get(0).getSchoolId());
						intent.putExtra("logo", deviceList.getParentList().get(0).getLogo());
						startActivity(intent);

					}else{
						// The dialog gets the live list from deviceList, so the index it returns
						// is read against the current deviceList, which a later getDeviceList
						// success may have replaced.
						SchoolDialog schoolDialog = new SchoolDialog(getActivity(), deviceList.getParentList(), R.style.SchoolDialog, new SchoolDialog.OnClickListener() {
							@Override
							public void back(int number) {

								Intent intent = new Intent();
								intent.setClass(getActivity(), YXTBrakeActivity.class);
								intent.putExtra("userId",userID);

								intent.putExtra("schoolId",deviceList.getParentList().get(number).getSchoolId());

								intent.putExtra("logo",deviceList.getParentList().get(number).getLogo());
								startActivity(intent);
							}
						});
						schoolDialog.init();
						schoolDialog.show();
					}
				}
			};
			
			lvL1.setOnClickListener(bindListener);
			lvL2.setOnClickListener(classFriendListener);
			lvL3.setOnClickListener(payListener);
			lvL4.setOnClickListener(shuttleListener);


            // Both requests start at once and finish in either order; until the device request
            // succeeds, a shuttle click takes the no-devices path.
            getChildInfo();
            getDeviceList();
		}
		else if(ConstantYXT.USER_FLAG_TEACHER.equalsIgnoreCase(GlobalDatasYxt.getUser(getActivity()).getFlag())){

			// Teachers always get six tiles; teachers who are also parents get slots 7 and 8 as
			// well, and the student section.
			lvCurrency.setVisibility(View.VISIBLE);
			txtLine.setVisibility(View.VISIBLE);
			lvUseless.setVisibility(View.VISIBLE);
			
			imgI1.setBackgroundResource(R.drawable.school_icon);
			txtT1.setText(teacherNames[0]);

			lvL2.setVisibility(View.VISIBLE);
			imgI2.setBackgroundResource(R.drawable.moments_icon);
			txtT2.setText(teacherNames[1]);

			lvL3.setVisibility(View.VISIBLE);
			imgI3.setBackgroundResource(R.drawable.inform_icon);
			txtT3.setText(teacherNames[2]);

			lvL4.setVisibility(View.VISIBLE);
			imgI4.setBackgroundResource(R.drawable.daily_time_icon);
			txtT4.setText(teacherNames[3]);

			lvL5.setVisibility(View.VISIBLE);
			imgI5.setBackgroundResource(R.drawable.binding_icon);
			txtT5.setText(teacherNames[4]);

			lvL6.setVisibility(View.VISIBLE);
			imgI6.setBackgroundResource(R.drawable.vote_icon);
			txtT6.setText(teacherNames[5]);
			
			OnClickListener schoolHomeListener = new OnClickListener() {
				
				@Override
				public void onClick(View v) {

					// studentID is still "" when the user info has not arrived yet or when the
					// server sent an empty school id; both cases give a toast.
					if(studentID.equals("")){
						ToastManager.showToast(getActivity(), "该学生暂无学校");
					}
					else{
						GotoUtil.gotoActivityWithBundle(getActivity(),
								YXTSchoolHomeActivity.class, GotoUtil.setBundle(
								studentID, studentName, ConstantYXT.FILE_LOGO));
					}
				}
			};
			
			OnClickListener classFriendListener = new OnClickListener() {
				
				@Override
				public void onClick(View v) {

					Intent intent = new Intent();
					intent.setClass(getActivity(), YXTFriendCircleActivity.class);
					startActivity(intent);
				}
			};
			
			OnClickListener informListener = new OnClickListener() {
				
				@Override
				public void onClick(View v) {

					Intent intent = new Intent();
					intent.setClass(getActivity(), YXTNoticeHistoryActivity.class);
					startActivity(intent);
				}
			};
			
			OnClickListener dailyTimeListener = new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent();
					intent.setClass(getActivity(), YXTAttendanceActivity.class);
					// The school id is upper-cased for the attendance screen, while the
					// school-home listener passes it unchanged.
					intent.putExtra("schoolId",studentID.toUpperCase());
					intent.putExtra("schoolName",studentName);
					startActivity(intent);
				}
			};
			
			OnClickListener bindListener = new OnClickListener() {
				
				@Override
				public void onClick(View v) {

					Intent intent = new Intent();
					intent.setClass(getActivity(), YXTBindActivity.class);
					startActivity(intent);
				}
			};
			
			OnClickListener VoteListener = new OnClickListener() {
				
				@Override
				public void onClick(View v) {

					Intent intent = new Intent();
					intent.setClass(getActivity(), YXTSentVoteDirectoryActivity.class);
					startActivity(intent);
				}
			};

			lvL1.setOnClickListener(schoolHomeListener);
			lvL2.setOnClickListener(classFriendListener);
			lvL3.setOnClickListener(informListener);
			lvL4.setOnClickListener(dailyTimeListener);
			lvL5.setOnClickListener(bindListener);
			lvL6.setOnClickListener(VoteListener);
			
			// The same payment and shuttle behaviour as the parent branch, on slots 7 and 8,
			// followed by the child and device requests.
			if(GlobalDatasYxt.getUser(getActivity()).isIsparent()){
				lvStudent.setVisibility(View.VISIBLE);
				lvL7.setVisibility(View.VISIBLE);
				imgI7.setBackgroundResource(R.drawable.payment_icon);
				txtT7.setText(teacherNames[6]);

				lvL8.setVisibility(View.VISIBLE);
				imgI8.setBackgroundResource(R.drawable.shuttle_icon);
				txtT8.setText(teacherNames[7]);

				OnClickListener payListener = new OnClickListener() {
					
					@Override
					public void onClick(View v) {
				
						Intent intent = new Intent();
						intent.setClass(getActivity(), YXTCostProjectActivity.class);
						startActivity(intent);
					}
				};
				
				OnClickListener shuttleListener = new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(deviceList == null || deviceList.getParentList().size() == 0){
								ToastManager.showToast(getActivity(), "功能暂未开放");
						}
						else if(deviceList.getParentList().size() == 1){

							Intent intent = new Intent();
							intent.setClass(getActivity(), YXTBrakeActivity.class);
							intent.putExtra("userId",userID);
							intent.putExtra("schoolId", deviceList.getParentList().get(0).getSchoolId());
							intent.putExtra("logo", deviceList.getParentList().get(0).getLogo());
							startActivity(intent);

						}else{
							SchoolDialog schoolDialog = new SchoolDialog(getActivity(), deviceList.getParentList(), R.style.SchoolDialog, new SchoolDialog.OnClickListener() {
								@Override
								public void back(int number) {

									Intent intent = new Intent();
									intent.setClass(getActivity(), YXTBrakeActivity.class);
									intent.putExtra("userId",userID);

									intent.putExtra("schoolId",deviceList.getParentList().get(number).getSchoolId());

									intent.putExtra("logo",deviceList.getParentList().get(number).getLogo());
									startActivity(intent);
								}
							});
							schoolDialog.init();
							schoolDialog.show();
						}
					}
				};
				
				lvL7.setOnClickListener(payListener);
				lvL8.setOnClickListener(shuttleListener);
				getChildInfo();
				getDeviceList();
			}
			else{
				// Teachers who are not parents have slots 6 to 8 made INVISIBLE, which leaves five
				// visible tiles, and the student section removed.
				lvStudent.setVisibility(View.GONE);

				lvL6.setVisibility(View.INVISIBLE);
				imgI6.setBackgroundResource(R.drawable.daily_time_icon);
				txtT6.setText(teacherNames[7]);

				lvL7.setVisibility(View.INVISIBLE);
				lvL8.setVisibility(View.INVISIBLE);
				OnClickListener shuttleListener = new OnClickListener() {
					
					@Override
					public void onClick(View v) {
							ToastManager.showToast(getActivity(), "功能暂未开放");
					}
				};
				lvL6.setOnClickListener(shuttleListener);
			}
		}
		else if(ConstantYXT.USER_FLAG_STUDENT.equalsIgnoreCase(GlobalDatasYxt.getUser(getActivity()).getFlag())){

			// Students get a single school-home tile, with slots 2 to 4 INVISIBLE like the
			// normal-user layout.
			lvStudent.setVisibility(View.GONE);
			lvCurrency.setVisibility(View.VISIBLE);
			txtLine.setVisibility(View.GONE);
			lvUseless.setVisibility(View.GONE);
			
			imgI1.setBackgroundResource(R.drawable.school_icon);
			txtT1.setText(studentNames[0]);

			lvL2.setVisibility(View.INVISIBLE);
			lvL3.setVisibility(View.INVISIBLE);
			lvL4.setVisibility(View.INVISIBLE);
			OnClickListener schoolHomeListener = new OnClickListener() {
				
				@Override
				public void onClick(View v) {

					if(studentID.equals("")){
						ToastManager.showToast(getActivity(), "该学生暂无学校");
					}
					else{
						GotoUtil.gotoActivityWithBundle(getActivity(),
								YXTSchoolHomeActivity.class, GotoUtil.setBundle(
								studentID, studentName, ConstantYXT.FILE_LOGO));
					}
				}
			};

			lvL1.setOnClickListener(schoolHomeListener);
		}
	}
	
	/**
	 * Requests the user's info and, on success, copies flag, head logo, parent flag, name and room
	 * ids into the cached user, stores it under "key_user", rebuilds the tiles and fills the
	 * header. It does nothing when no user is cached. It runs from initView, onResume,
	 * onHiddenChanged and after an avatar upload, so each of these also re-runs showView and, for
	 * parent roles, the child and device requests.
	 */
	private void initData(){

		YxtUser yxtUser = GlobalDatasYxt.getUser(getActivity());
        if(yxtUser != null) {
        	// Upper-casing here fixes the id form used by every later request in this fragment.
        	userID = yxtUser.getUserid().toUpperCase();
            setProgressBarVisibility(View.VISIBLE);
            CloudClientYXT.doHttpRequest(getActivity(),
                    ConstantYXT.GET_USERINFO, NetImplYxt.getInstance()
                            .getPostStrWithGetUser(userID), null, new JSONResultHandler() {
                        @Override
                        public void onSuccess(String response) {
                            setProgressBarVisibility(View.GONE);
                            YXTUserInfo userInfo = JSON.parseObject(response,YXTUserInfo.class);
                        	// These two fields are read by the school-home and attendance
                        	// listeners that showView sets up just below.
                        	studentID = userInfo.getSchoolid();
                        	studentName = userInfo.getSchool();

                            YxtUser user = GlobalDatasYxt.getUser(getActivity());
                            user.setFlag(userInfo.getFlag());
                            user.setHeadlogo(userInfo.getHeadlogo());
                            user.setIsparent(userInfo.isIsparent());
                            user.setName(userInfo.getName());
                            user.setRoomIds(userInfo.getRoomIds());
                            // The server values are written into the cached user before showView,
                            // which reads the flag and parent status back through getUser.
                            GlobalDatasYxt.getCache(getActivity()).put("key_user", user);
                            showView();
                            
                            txtUserName.setText(userInfo.getName());
                            txtClassName.setText(userInfo.getClassname());

                            // Picks the avatar URL. With no stsToken, a YXTOSS is constructed and
                            // getImageURL is given the head-logo path. With isOss 0 the URL is
                            // REMOTE_HEADLOGO_URL followed by the logo name, so logo "a.jpg" gives
                            // that constant plus "a.jpg". With isOss 1 getImageURL is used. Any
                            // other isOss value leaves the URL as "".
                            if ( (userInfo.getHeadlogo()!= null)  && !"".equals(userInfo.getHeadlogo())) {
                                String imgUserAvatarURL = "";
                                if (null == YXTOSS.stsToken) {
                                    YXTOSS yxtoss = new YXTOSS(getActivity());
                                    imgUserAvatarURL = YXTOSS.getImageURL("Resource/Upload/HeadLogo/"+ userInfo.getHeadlogo());
                                } else {
                                    if (0 == YXTOSS.stsToken.getIsOss()) {
                                        imgUserAvatarURL = ConstantYXT.REMOTE_HEADLOGO_URL+ userInfo.getHeadlogo();
                                    } else if (1 == YXTOSS.stsToken
                                            .getIsOss()) {
                                        imgUserAvatarURL = YXTOSS.getImageURL("Resource/Upload/HeadLogo/"+ userInfo.getHeadlogo());
                                    }
                                }
                                BitmapImpl.getInstance().displayYxt(
                                        imgUserAvatar, imgUserAvatarURL,
                                        R.drawable.chat_student_ico);
                                imgAvatar.clear();
                                imgAvatar.add(userInfo.getHeadlogo());
                            }else{
                                // Without a head logo the default icon is shown; imgAvatar is left
                                // as it was.
                                imgUserAvatar.setImageResource(R.drawable.chat_student_ico);
                            }
                        }
                        @Override
                        public void onError(String errorMessage) {
                            // Failures only hide the progress bar; the header keeps its previous
                            // content.
                            setProgressBarVisibility(View.GONE);

                        }
                    });
        }
	}

    /**
     * Loads the children linked to userID and passes the raw JSON to setChildView on success;
     * errors only hide the progress bar.
     */
    private void getChildInfo(){
        setProgressBarVisibility(View.VISIBLE);
        CloudClientYXT.doHttpRequest(getActivity(),
                ConstantYXT.GET_MYCHILD, NetImplYxt.getInstance()
                        .getMyChild(userID), null, new JSONResultHandler() {
                    @Override
                    public void onSuccess(String jsonString) {

                        setProgressBarVisibility(View.GONE);
                        setChildView(jsonString);
                    }


                    @Override
                    public void onError(String errorMessage) {
                        setProgressBarVisibility(View.GONE);
                    }
                });
    }

    /**
     * Parses the JSON array into children and sets isShowShuttle if any of them has the shuttle
     * flag; the loop stops at the first match. The stored list is replaced only when the result is
     * non-empty, so an empty response leaves the previous children on screen.
     */
    void setChildView(String response){

        List<YXTChildList> data = JSON.parseArray(response,YXTChildList.class);
        for(int i = 0;i < data.size();i++){
            if(data.get(i).isShowjsk()){
                isShowShuttle = true;
                break;
            }
        }

        if ( !ToolUtil.isListEmpty(data) ) {
            childList.clear();
            childList.addAll(data);
            classListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Stores the parsed device list for the shuttle listeners. It shows no progress and ignores
     * errors, so a failed call keeps the previous deviceList, or null on first load.
     */
    private void getDeviceList(){

        CloudClientYXT.doHttpRequest(getActivity(), ConstantYXT.GetDeviceList, NetImplYxt.getInstance()
                .getDeviceList(userID), null, new JSONResultHandler() {
            @Override
            public void onSuccess(String jsonString) {

                deviceList = JSON.parseObject(jsonString,YXTDeviceList.class);
            }

            @Override
            public void onError(String errorMessage) {
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 (album) goes to cropping. Request 69 is read as the crop output through
        // UCrop.getOutput and uploaded. A result code of 96 goes to handleCropError. A result code of 512
        // with data goes to cropping whatever the request code. Everything else is ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                // The picked image URI goes straight to cropping; the crop result comes back under
                // request 69.
                Uri uri = data.getData();
                startCropActivity(uri);
            } else if (requestCode == 69) {
                final Uri resultUri = UCrop.getOutput(data);
                // The crop output URI is turned into a file path; a null or empty path skips the
                // upload with no message.
                String localPicPath = getRealFilePath(getActivity(),resultUri);
                if(null != localPicPath && !localPicPath.equalsIgnoreCase(""))
                uploadFile(localPicPath);

            }
        } else if (resultCode == 96) {
            handleCropError(data);
        } else if (resultCode == 512) {
            if(null != data) {
                final Uri resultUri = data.getData();
                startCropActivity(resultUri);
            }
        }
    }

    /**
     * Turns a URI into a file path. A null URI gives null. A URI with no scheme, or a file URI,
     * gives its path component. A content URI is queried for the MediaStore DATA column and the
     * first row's value is used. Any other scheme, an empty cursor or a missing column gives null.
     */
    public static String getRealFilePath(Context context, Uri uri ) {
        if ( null == uri ) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if ( scheme == null )
            data = uri.getPath();
        else if ( ContentResolver.SCHEME_FILE.equals( scheme ) ) {
            data = uri.getPath();
        } else if ( ContentResolver.SCHEME_CONTENT.equals( scheme ) ) {
            Cursor cursor = context.getContentResolver().query( uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null );
            if ( null != cursor ) {
                if ( cursor.moveToFirst() ) {
                    int index = cursor.getColumnIndex( MediaStore.Images.ImageColumns.DATA );
                    if ( index > -1 ) {
                        data = cursor.getString( index );
                    }
                }
                // The cursor is closed whether or not a row was read, but only when the query
                // returned one.
                cursor.close();
            }
        }
        return data;
    }

    /**
     * Starts a square (1:1) crop with output capped at 512 by 512 pixels, written to
     * mDestinationUri, using YXTCropActivity as the crop screen. Passing this fragment to start
     * makes the result arrive in this fragment's onActivityResult.
     */
    public void startCropActivity(Uri uri) {
        UCrop.of(uri, mDestinationUri)
                .withAspectRatio(1, 1)
                .withMaxResultSize(512, 512)
                .withTargetActivity(YXTCropActivity.class)
                .start(getActivity(),this);
    }

    /**
     * Shows the crop library's error message when the result carries one; otherwise shows a fixed
     * toast.
     */
    private void handleCropError(Intent result) {
        final Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            ToastManager.showToast(getActivity(),cropError.getMessage());
        } else {
            ToastManager.showToast(getActivity(),"无法剪切选择图片");
        }
    }

	/**
	 * Three cases. When logged out, the tab host is sent back to tab 0. When logged in but
	 * txtUserName is still null, initView never ran because login happened after
	 * onActivityCreated, so it runs now with the crop destination set first. Otherwise the user
	 * info is simply reloaded.
	 */
	@Override
	public void onResume() {
		super.onResume();
        if (!GlobalDatasYxt.isLogin()) {
            YXTTabActivity.context.setCurrentTab(0);
        } else if (txtUserName == null) {
            mDestinationUri = Uri.fromFile(new File(getActivity().getCacheDir(), "cropImage.jpeg"));
            initView();
        } else {
        	initData();
        }
	}

    /**
     * A fragment switched by hide and show does not get onResume, so becoming visible again
     * reloads the user info here.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden){
            initData();
        }
    }

    /**
     * Uploads the image at imagePath as the new head logo with extension "jpg". The upload
     * proceeds for a file in the app cache directory or while external storage is mounted;
     * otherwise a save-failed toast is shown.
     */
    void uploadFile(String imagePath){
        bitmap = BitmapFactory.decodeFile(imagePath);

        final File picFile = new File( imagePath );
        try {
            // The cache-directory prefix check lets the crop output through even when external
            // storage is not mounted; any other path needs mounted storage.
            if (imagePath.startsWith(getActivity().getCacheDir().getPath())
                    || Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                if (!picFile.getParentFile().exists()) {
                    // 如果图片的存储文件夹不存在，先创建文件夹
                    picFile.getParentFile().mkdirs();
                    // 文件夹存在才能创建文件
                }
                // createNewFile creates an empty file only when none exists and otherwise leaves
                // the file as it is, so an existing cropped image keeps its content.
                picFile.createNewFile();

                // 就是需要上传到服务器的文件
                setProgressBarVisibility(View.VISIBLE);
                try {
                CloudClientYXT
                        .doUploadHttpRequest(
                                getActivity(),
                                ConstantYXT.SET_HEADLOGO,
                                NetImplYxt
                                        .getInstance()
                                        .getPostStrWithUploadHeadLogo(
                                                userID,
                                                "jpg"), picFile,
                        new JSONResultHandler() {
                            @Override
                            public void onSuccess(String jsonString) {
                                setProgressBarVisibility(View.GONE);
                                // On success the user info is reloaded, which fetches the new
                                // head-logo name and redraws the avatar.
                                initData();
                            }


                            @Override
                            public void onError(String errorMessage) {
                                setProgressBarVisibility(View.GONE);
                            }
                        });
                }catch (NullPointerException e){

                }
            } else {
                ToastManager.showToast(getActivity(),"保存失败，SD卡无效");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * One grid cell per entry of childList, read directly by position, so its count follows
     * whatever the outer fragment last stored.
     */
    class ClassListAdapter extends BaseAdapter {

        public ClassListAdapter(){
        }

        @Override
        public int getCount() {
            return childList.size();
        }

        @Override
        public Object getItem(int position) {
            return childList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A layout is inflated only when there is no recycled view. Every field, visibility
            // and listener below is set again on each call, because a recycled view still carries
            // the previous child's listeners.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_child, null);
            }
            final TextView studentNameTextView = (TextView) convertView.findViewById(R.id.student_name);
            TextView classNameTextView = (TextView) convertView.findViewById(R.id.class_name);
            LinearLayout schoolLinearLayout = (LinearLayout) convertView.findViewById(R.id.school);
            ImageView schoolIcon = (ImageView) convertView.findViewById(R.id.school_pic);
            TextView schoolNameTextView = (TextView) convertView.findViewById(R.id.school_name);
            LinearLayout studentFileLinearLayout = (LinearLayout) convertView.findViewById(R.id.file);
            LinearLayout shuttleLinearLayout = (LinearLayout) convertView.findViewById(R.id.shuttle);
            studentNameTextView.setText(childList.get(position)
                    .getName());
            classNameTextView.setText(childList.get(position)
                    .getClassName());

            // Builds the school icon URL. With no stsToken, or with isOss 1, the logo is split on
            // URL_TITLE (read as a regular expression) and the part after the first match goes to
            // getImageURL: for a logo of the form A + URL_TITLE + B with no second match, B is
            // used. With isOss 0 the full logo is used. Other isOss values leave "".
            String schoolIconURL = "";
            if (null == YXTOSS.stsToken) {
                YXTOSS yxtoss = new YXTOSS(getActivity());
                schoolIconURL = YXTOSS.getImageURL(childList.get(position)
                        .getLogo().split(ConstantYXT.URL_TITLE)[1]);
            } else {
                if (0 == YXTOSS.stsToken.getIsOss()) {
                    schoolIconURL = childList.get(position)
                            .getLogo();
                } else if (1 == YXTOSS.stsToken.getIsOss()) {
                    schoolIconURL = YXTOSS.getImageURL(childList
                            .get(position).getLogo()
                            .split(ConstantYXT.URL_TITLE)[1]);
                }
            }

            BitmapImpl
                    .getInstance()
                    .displayYxt(schoolIcon, schoolIconURL, R.drawable.asd);
            schoolNameTextView.setText(childList.get(position)
                    .getSchoolName());

            // Opens the child's school home when the child has a school id; otherwise shows a
            // toast.
            schoolLinearLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(childList.get(position)
                            .getSchoolId()!=null){
                        GotoUtil.gotoActivityWithBundle(getActivity(),
                                YXTSchoolHomeActivity.class, GotoUtil.setBundle(
                                        childList.get(position)
                                                .getSchoolId(),
                                        childList.get(position)
                                                .getSchoolName(),
                                        childList.get(position)
                                                .getLogo()));
                    }
                    else{
                        ToastManager.showToast(getActivity(), "该学生暂无学校");
                    }
                }
            });

            // Opens the child's file list, keyed by the child's user id and name.
            studentFileLinearLayout
                    .setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            GotoUtil.gotoActivityWithBundle(getActivity(),
                                    YXTFileInfoListActivity.class, GotoUtil.setBundle(
                                            childList.get(position)
                                                    .getUserId(),
                                            childList.get(position)
                                                    .getName()));
                        }
                    });

            // Only children with the shuttle flag get a visible shuttle button; it passes six
            // extras describing the child and school, and still checks for a school id first.
            if(childList.get(position).isShowjsk()){
                shuttleLinearLayout.setVisibility(View.VISIBLE);
                shuttleLinearLayout
                        .setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                if(childList.get(position).getSchoolId()!=null){
                                    Intent intent = new Intent(getActivity(),
                                            YXTShuttleActivity.class);
                                    intent.putExtra("studentId",
                                            childList.get(position).getUserId());
                                    intent.putExtra("schoolLogo",
                                            childList.get(position).getLogo());
                                    intent.putExtra("schoolName",
                                            childList.get(position).getSchoolName());
                                    intent.putExtra("studentName",
                                            childList.get(position).getName());
                                    intent.putExtra("className",
                                            childList.get(position).getClassName());
                                    intent.putExtra("schoolId",
                                            childList.get(position).getSchoolId());
                                    startActivity(intent);
                                }
                                else{
                                    ToastManager.showToast(getActivity(), "该学生暂无学校");
                                }

                            }
                        });
            }
            else{
                // Uses the fragment-wide isShowShuttle from setChildView: INVISIBLE when some
                // child shows the button, GONE when none does.
                if(isShowShuttle){
                    shuttleLinearLayout.setVisibility(View.INVISIBLE);
                }
                else{
                    shuttleLinearLayout.setVisibility(View.GONE);
                }
            }

            return convertView;
        }
    }
}
