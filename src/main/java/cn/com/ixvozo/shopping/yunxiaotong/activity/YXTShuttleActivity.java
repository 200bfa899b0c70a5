/*
 * Shows a student's pickup card. School name, logo, student name and class come from intent
 * extras. The student photo and pickup time come from a server request keyed by the upper-cased
 * student and school ids. On success both image URLs are resolved through YXTOSS according to its
 * shared static token; on error only the fallback layout is shown.
 */
package cn.com.ixvozo.shopping.yunxiaotong.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ixvozo.library.net.BitmapImpl;
import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTStudentPic;
import cn.com.ixvozo.shopping.yunxiaotong.net.CloudClientYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;
import cn.com.ixvozo.shopping.yunxiaotong.net.YXTOSS;

import com.alibaba.fastjson.JSON;

public class YXTShuttleActivity extends BaseActivityYxt{

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_shuttle);
    	WindowManager wm = this.getWindowManager();
   	 	wm.getDefaultDisplay();
        middleImg = (ImageView)findViewById(R.id.middle_img);
   	 	bottomImg = (ImageView)findViewById(R.id.bottom_img);
   	 	
    	// initView reads the extras and ends by calling getData, so the network request starts
    	// during onCreate.
    	initView();
    	initBack();
	}
    
    ImageView schoolLogoImg;
    TextView schoolNameTxt;
    ImageView studentPhotoImg;
    TextView studentNameTxt;
    TextView classNameTxt;
    TextView  shuttleTimeTxt;
    ImageView middleImg;
    ImageView bottomImg;
    /**
     * Fallback layout: hidden when the request succeeds and shown when it fails.
     */
    LinearLayout uselessLinearLayout;
    private String studentId;
    private String schoolLogo;
    private String schoolName;
    private String studentName;
    private String className;
    private String schoolId;
	@Override
	protected void initView() {
    	initTitle("我的接送卡");
    	Intent intent = this.getIntent();
    	// getData calls toUpperCase on studentId and schoolId, so both extras must be present.
    	studentId = intent.getStringExtra("studentId");
    	schoolLogo = intent.getStringExtra("schoolLogo");
    	schoolName = intent.getStringExtra("schoolName");
    	studentName = intent.getStringExtra("studentName");
    	className = intent.getStringExtra("className");
    	schoolId = intent.getStringExtra("schoolId");
    	schoolLogoImg = (ImageView)findViewById(R.id.school_logo);
    	schoolNameTxt = (TextView)findViewById(R.id.school_name);
    	studentPhotoImg = (ImageView)findViewById(R.id.photo);
    	studentNameTxt = (TextView)findViewById(R.id.student_name);
    	classNameTxt = (TextView)findViewById(R.id.class_name);
    	shuttleTimeTxt = (TextView)findViewById(R.id.shuttle_time);
    	uselessLinearLayout = (LinearLayout)findViewById(R.id.no_function);
    	getData();
	}
	
	private void getData() {
		String userId = studentId.toUpperCase();
		// The field itself is overwritten with the upper-cased id.
		schoolId = schoolId.toUpperCase();
		CloudClientYXT.doHttpRequest(this, ConstantYXT.GetStudentPic, NetImplYxt.getInstance().getStudentPic(userId,schoolId), null, new JSONResultHandler() {
			@Override
			public void onSuccess(String result) {
				
				uselessLinearLayout.setVisibility(View.GONE);
				String schoolLogoImgURL = "";
				// With no token yet, a YXTOSS is built with this activity's context and the URL is
				// built through getImageURL. The input is the part of the stored address after
				// URL_TITLE; split treats URL_TITLE as a regex and index 1 needs it to occur. For
				// example, URL_TITLE followed by "a/b.png" gives "a/b.png".
				if(YXTOSS.stsToken == null){
					new YXTOSS(YXTShuttleActivity.this.getContext());
					schoolLogoImgURL = YXTOSS.getImageURL(schoolLogo.split(ConstantYXT.URL_TITLE)[1]);
				}else{
					// An isOss of 0 uses the stored address unchanged, and 1 builds it through
					// OSS; any other value leaves the URL empty.
					if(YXTOSS.stsToken.getIsOss() == 0){
						schoolLogoImgURL = schoolLogo;
					}else if(YXTOSS.stsToken.getIsOss() == 1){
						schoolLogoImgURL = YXTOSS.getImageURL(schoolLogo.split(ConstantYXT.URL_TITLE)[1]);
					}
				}
				// R.drawable.asd is the placeholder shown for the school logo.
				BitmapImpl.getInstance().displayYxt(schoolLogoImg, schoolLogoImgURL, R.drawable.asd);
				schoolNameTxt.setText(schoolName);
				studentNameTxt.setText(studentName);
				classNameTxt.setText(className);
				// The response body is parsed into one YXTStudentPic, which supplies both the
				// photo address and the pickup time.
				YXTStudentPic studentPicList = JSON.parseObject(result, YXTStudentPic.class);
				String studentPhotoImgURL = "";
				if(YXTOSS.stsToken == null){
					new YXTOSS(YXTShuttleActivity.this.getContext());
					// The photo address goes through the same token-dependent resolution as the
					// logo above.
					studentPhotoImgURL = YXTOSS.getImageURL(studentPicList.getPicture().split(ConstantYXT.URL_TITLE)[1]);
				}else{
					if(YXTOSS.stsToken.getIsOss() == 0){
						studentPhotoImgURL = studentPicList.getPicture();
					}else if(YXTOSS.stsToken.getIsOss() == 1){
						studentPhotoImgURL = YXTOSS.getImageURL(studentPicList.getPicture().split(ConstantYXT.URL_TITLE)[1]);
					}
				}
			    
				BitmapImpl.getInstance().displayYxt(studentPhotoImg, studentPhotoImgURL, R.drawable.no_photo);
				shuttleTimeTxt.setText(studentPicList.getTime());
			}
			@Override
			public void onError(String s) {
				uselessLinearLayout.setVisibility(View.VISIBLE);
			}
		});
	}
	@Override
	protected Context getContext() {
		// Returns the activity itself, which the success handler passes to the YXTOSS constructor.
		return this;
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
