/*
 * Runs a phone-number sign-up screen in which an SMS code is requested, checked through SMSSDK,
 * and then the account is registered with a backend HTTP call. SMSSDK callbacks arrive on a worker
 * thread, go through eventHandler, and are posted to smsHandler, which runs the UI updates. Only a
 * successful code check calls r_yxt_reset, and codeOK records the code that passed. A TimeCount
 * countdown locks the code button between requests, and onDestroy unregisters the SMS handler and
 * cancels the countdown.
 */
package cn.com.ixvozo.shopping.yunxiaotong.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.com.ixvozo.library.utils.DialogUtil;
import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.library.utils.StringUtil;
import cn.com.ixvozo.library.utils.ToastManager;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtUser;
import cn.com.ixvozo.shopping.yunxiaotong.net.CloudClientYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.activity.YXTBindActivity;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;
import cn.sharesdk.framework.ShareSDK;
import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.lidroid.xutils.ViewUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 新注册页面
 *
 */
public class YXTRegisterActivity extends BaseActivityYxt {
	/**
	 * Holds the last code that SMSSDK accepted. It starts empty, and since an empty code is
	 * rejected before the comparison, the first submit always goes through SMSSDK.
	 */
	private String codeOK = "";
	/**
	 * Role sent with the registration: 0 for a normal user, 1 when the student box is checked. It
	 * also picks the stored flag and whether the bind screen opens.
	 */
	private int type = 0;
	private EventHandler eventHandler;
	private TimeCount time;
	EditText		etUserID;		// 用户ID
	EditText		etVerification;	// 验证码
	EditText		etPassword;		// 密码 	
	Button btnVerification;			
	Button					resetButton;		// 注册按钮
	private String userName;												
	private String password;												
	private String verification;		
	CheckBox studentBox;//如果选中表示注册学生用户
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		setContentView(R.layout.activity_new_register);
		// Registered before any button can be pressed, so the first code request already has a
		// callback to report to.
		initSMSSDK(); // 注册sms sdk
		
		etUserID       = (EditText) findViewById(R.id.et_userid);
		etVerification = (EditText) findViewById(R.id.et_yanzheng);
		etPassword     = (EditText) findViewById(R.id.et_userpwd);
		
		btnVerification = (Button) findViewById(R.id.r_btn_yanzheng);
		resetButton = (Button) findViewById(R.id.r_reset);
		/**
		 *选择注册角色类型的CheckBox 
		 */
		
		studentBox = (CheckBox)findViewById(R.id.choice_student);
		studentBox.setButtonDrawable(R.drawable.vote_check_state_double);
		studentBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(studentBox.isChecked()){
					
					type = 1;
				}else {
					type = 0;
				}
			}
		});
		
		ViewUtils.inject(this);
		
		initView();
	}
	
	@Override
	protected void onDestroy() {
		if (eventHandler != null) {
			SMSSDK.unregisterEventHandler(eventHandler);
		}
		if (time != null) {
			time.cancel();
		}
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

	@Override
	protected void initView() {
		Button		back 	= (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				YXTRegisterActivity.this.finish();
			}
		});
		
		btnVerification.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				r_yxt_getCode();
			}
		});
		
		resetButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Fields are copied into members here because r_yxt_reset reads userName and
				// password later, possibly from the smsHandler callback.
				userName = etUserID.getText().toString();
				password = etPassword.getText().toString();
				verification = etVerification.getText().toString();
				if (StringUtil.isEmpty(userName)){
					showToast("请输入用户名");
				}else if (StringUtil.isEmpty(password)){
					showToast("请输入密码");
				}else if (StringUtil.isEmpty(verification)){
					showToast("请输入验证码");
				}else if (!codeOK.equals(verification)) { // 验证验证码
					DialogUtil.showProgressDialog(YXTRegisterActivity.this, "加载中...");
					SMSSDK.submitVerificationCode("86", userName, verification);
				}else {
					r_yxt_reset();
				}
			}
		});
		
		
	}
	
	/**
	 * 注册sms sdk
	 */
	private void initSMSSDK() {
		SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");

		// 1.注册sms短信事件
		eventHandler = new EventHandler() {
			public void afterEvent(int event, int result, Object data) { // afterEvent会在子线程被调用，因此如果后续有UI相关操作，需要将数据发送到UI线程
				Message msg = new Message();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				smsHandler.sendMessage(msg);
			}

		};

		SMSSDK.registerEventHandler(eventHandler); // 注册短信回调
	}

	/**
	 * sms短信处理事件
	 */
	private Handler smsHandler = new Handler() {
		// Runs on the thread that created the activity, so the views can be touched safely. arg1
		// carries the event type, arg2 the result, and obj the payload.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			int event = msg.arg1;
			int result = msg.arg2;
			Object data = msg.obj;
			// Either request path opens a progress dialog, so every callback closes it first.
			DialogUtil.cancelProgressDialog();
			if (result == SMSSDK.RESULT_COMPLETE) {
				// 验证码校验通过后提交注册
				if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
					codeOK = etVerification.getText().toString();
					r_yxt_reset();
				} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
					showToast("验证码已发送");
					// Locks the number field once a code has been sent, so the number that
					// registers is the one the code went to.
					etUserID.setEnabled(false);
				}
			} else {
				if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
					showToast("验证码不正确");
				} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
					showToast("验证码获取失败");
					if (time != null) {
						time.cancel();
						// cancel() alone leaves the button in its countdown state, so onFinish is
						// called by hand to restore its text and make it clickable again.
						time.onFinish();
					}
				}
				((Throwable) data).printStackTrace();
			}
		}
	};
	
	public void r_yxt_getCode() {
		String mobile = etUserID.getText().toString();
		if (TextUtils.isEmpty(mobile)) {
			showToast("手机号不能为空");
		} else if (!checkNum(mobile, "^[1][3,4,5,7,8][0-9]{9}$")) { // 手机格式检测
			showToast("请输入正确的手机号码");
		} else {
			// 初始化计数器
			time = new TimeCount(60000, 1000);
			// A new timer replaces any earlier one, and onDestroy cancels only the latest.
			time.start();
			DialogUtil.showProgressDialog(this, "加载中...");
			SMSSDK.getVerificationCode("86", mobile); // 获取短信验证码
		}
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			btnVerification.setText("获取验证码");  
			btnVerification.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btnVerification.setClickable(false);
			// Integer division gives whole seconds: 42500 ms left shows 42秒.
			btnVerification.setText(""+ millisUntilFinished / 1000 + "秒"); 
		}
	}

	
	/**
	 * Posts the name, password and type to the registration endpoint. Errors are shown only as a
	 * toast and the screen stays open.
	 */
	public void r_yxt_reset() {
		CloudClientYXT.doHttpRequest(getContext(), ConstantYXT.LOGIN_REGISTER, 
				NetImplYxt.getInstance().getPostStrWithRegister(userName, password, type), null, new JSONResultHandler(){

					@Override
					public void onSuccess(String jsonObj) {
						ToastManager.showToast(getContext(), "注册成功！");
						// The success body is used as the new user id as it stands.
						String userid = jsonObj;
						YxtUser user=new YxtUser();
						user.setUserid(userid);
						user.setUserno("");
						user.setMobile(userName);
						user.setLastlogintime("");
						user.setStatus("A");
						user.setGender("");
						// Any type other than 0 or 1 would leave the flag unset, but the checkbox
						// only ever produces these two values.
						if(type == 0){
							user.setFlag("Normal");
						}else if(type == 1){
							user.setFlag("Student");
						}
						user.setPassword(password);
						GlobalDatasYxt.setUser(getApplicationContext(), user);
						// Only normal users continue to the bind screen. Student accounts just
						// close this screen.
						if(type == 0){
							Intent workIntent=new Intent();
							workIntent.setClass(YXTRegisterActivity.this, YXTBindActivity.class);
							startActivity(workIntent);
							YXTRegisterActivity.this.overridePendingTransition(R.anim.activity_slide_in_from_right, R.anim.activity_slide_out_from_left);
						}
						// Finishing in both cases keeps this screen out of the back stack after a
						// successful sign-up.
						finish();
					}

					@Override
					public void onError(String err) {
						
						ToastManager.showToast(getContext(), err);
					}
					
				});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes a successful result from a child screen back to this screen's caller and closes.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}


	/**
	 * Uses matches(), so the whole string must fit the pattern, not just part of it.
	 */
	private boolean checkNum(String string, String reg) {
		Pattern numRegex = Pattern.compile(reg);
		Matcher isNum = numRegex.matcher(string);
		return isNum.matches();
	}

	
	@Override
	protected Context getContext() {
		return this;
	}
	
	public void onResume() {
		super.onResume();
		
	}
	
	public void onPause() {
		super.onPause();
	}


}
