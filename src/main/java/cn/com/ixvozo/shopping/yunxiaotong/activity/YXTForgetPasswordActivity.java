/*
 * Password-reset screen. The user requests an SMS code through SMSSDK, enters it along with a new
 * password, and the SDK verifies the code before the server reset call. SDK callbacks from
 * `afterEvent` are packed into Messages and handled by `smsHandler`, which was created with the
 * activity and updates the UI. `codeOK` remembers the last code the SDK confirmed, so a retry with
 * the same code goes straight to the reset. After the reset succeeds, the screen logs in with the
 * new credentials, stores the user, and returns them to the caller. `initSMSSDK` registers the
 * callback before any SDK request, and `onDestroy` unregisters it and cancels the countdown.
 */
package cn.com.ixvozo.shopping.yunxiaotong.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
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
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;
import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.alibaba.fastjson.JSON;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 忘记密码页面
 */
public class YXTForgetPasswordActivity extends BaseActivityYxt {
	EditText mobileEditText;

	EditText verificationEditText;

	EditText newPasswordEditText;

	Button verificationButton;

	Button resetButton;
	private String mobile, password, verificationCode;
	private String codeOK = "";
	private EventHandler eventHandler;
	private TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		setContentView(R.layout.activity_new_forget);
		// The app version is cached in a static field once per process; the automatic login in
		// f_yxt_reset sends it.
		if (ConstantYXT.version == null) {
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo = null;
			try {
				packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			ConstantYXT.version = packInfo.versionName;
		}
		initView();
	}

	@Override
	protected void onDestroy() {
		SMSSDK.unregisterEventHandler(eventHandler);
		if (time != null) {
			time.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void initView() {
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initSMSSDK();

		// A mobile number passed by the caller prefills the phone field.
		mobile = getIntent().getStringExtra("userMobile");
		mobileEditText=(EditText)findViewById(R.id.mobile);
		verificationEditText=(EditText)findViewById(R.id.et_yanzheng);
		newPasswordEditText=(EditText)findViewById(R.id.new_pwd);
		verificationButton=(Button)findViewById(R.id.f_btn_yanzheng);
		resetButton=(Button)findViewById(R.id.f_reset);

		if(!mobile.equals("")){
			mobileEditText.setText(mobile);
		}
		verificationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				f_yxt_getCode();
			}
		});

		resetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All three fields are read again on every click, so both verification and reset
				// use the current input.
				mobile = mobileEditText.getText().toString();
				password = newPasswordEditText.getText().toString();
				verificationCode = verificationEditText.getText().toString();
				if (StringUtil.isEmpty(mobile)) {
					showToast("请输入手机号");
				} else if (StringUtil.isEmpty(password)) {
					showToast("请输入密码");
				} else if (!checkNum(password, "[0-9a-zA-Z]{6,20}")) {
					showToast("密码须为6-20位字母、数字组合");
				} else if (StringUtil.isEmpty(verificationCode)) {
					showToast("请输入验证码");
				} else {
	                // A code the SDK has not yet confirmed is submitted first. The `return` defers
	                // the reset to smsHandler, which runs it only after a successful verification.
	                if(!codeOK.equals(verificationCode)){
	                	DialogUtil.showProgressDialog(YXTForgetPasswordActivity.this,
	    						"加载中...");
						// "86" is passed as the country code for both SDK requests.
						SMSSDK.submitVerificationCode("86", mobile,
								verificationCode);	                	
	                	return;
	                }				
	                f_yxt_reset();
				}
			}
		});
	}

	private void initSMSSDK() {
		// 初始化短信验证码sdk
		SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY",
				"YOUR_SMSSDK_APP_SECRET");
		eventHandler = new EventHandler() {
			@Override
			public void afterEvent(int event, int result, Object data) {
				// The event type, result and payload travel in arg1, arg2 and obj, and
				// handleMessage unpacks them in the same order.
				Message msg = new Message();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				smsHandler.sendMessage(msg);
			}
		};
		SMSSDK.registerEventHandler(eventHandler); // 注册短信回调
	}

	// 创建Handler 在这里处理验证码sdk各种消息
	private Handler smsHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int event = msg.arg1;
			int result = msg.arg2;
			Object data = msg.obj;
			// The progress dialog shown before either SDK request is closed on every callback,
			// whether it succeeded or failed.
			DialogUtil.cancelProgressDialog();
			if (result == SMSSDK.RESULT_COMPLETE) {
				if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
					// 短信验证
					codeOK = verificationEditText.getText().toString();
					f_yxt_reset();
				} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
					// 短信发送
					ToastManager.showToast(getContext(), "验证码已发送");
					// The phone field is locked once a code has been sent. The number later
					// submitted and reset is then the one the code went to.
					mobileEditText.setEnabled(false);
				}
			} else {
				if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
					// 验证码验证不正确提示
					ToastManager.showToast(getContext(), "验证码不正确");
				} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
					ToastManager.showToast(getContext(), "验证码获取失败");
					// CountDownTimer.cancel does not invoke onFinish, so it is called by hand to
					// restore the button immediately.
					if (time != null) {
						time.cancel();
						time.onFinish();
					}
				}
				((Throwable) data).printStackTrace();
			}
		}
	};

	@Override
	protected Context getContext() {
		return this;
	}

	/*
	 * 重置密码
	 */
	public void f_yxt_reset() {
		setProgressBarVisibility(View.VISIBLE);
		// The login request is nested inside the reset's success callback, so it runs only after
		// the reset succeeds. It uses the same mobile and password, the platform string "Android"
		// and the cached version.
		CloudClientYXT.doHttpRequest(getContext(),ConstantYXT.GET_ResetPassword,
				NetImplYxt.getInstance().forgetPassword(mobile, password), null,
				new JSONResultHandler() {
					@Override
					public void onSuccess(String response) {
						ToastManager.showToast(getContext(), "修改成功");

						// 登录
						CloudClientYXT.doHttpRequest(getContext(), ConstantYXT.LOGIN_URL,
								NetImplYxt.getInstance().getPostStrWithLoginYxtV2(1, mobile,
										password, "Android", ConstantYXT.version), null,
								new JSONResultHandler() {
									@Override
									public void onSuccess(String response) {
										setProgressBarVisibility(View.GONE);
										// The typed password is stored on the parsed user before
										// saving. The user is then saved both as the current user
										// and as the remembered user, and the login flag is set.
										YxtUser userInfo = JSON.parseObject(response, YxtUser.class);
										userInfo.setPassword(password);
										GlobalDatasYxt.setUser(getApplicationContext(), userInfo);
										GlobalDatasYxt.setRememberUser(userInfo, getContext());
										GlobalDatasYxt.setLogin(true);
										Intent jump = new Intent();
										jump.putExtra("mobile", mobile);
										jump.putExtra("password", password);
										// Result code 1 carries the mobile and password back to
										// the caller.
										setResult(1, jump);
										finish();
									}

									@Override
									public void onError(String errorMessage) {
										setProgressBarVisibility(View.GONE);
										ToastManager.showToast(getContext(), errorMessage);
									}
								});
					}

					@Override
					public void onError(String errorMessage) {
						setProgressBarVisibility(View.GONE);
						ToastManager.showToast(getContext(), errorMessage);
					}
				});
	}

	/**
	 * 获取验证码 使用短信验证SDK
	 */
	public void f_yxt_getCode() {
		String mobile = mobileEditText.getText().toString();// 手机号码
		if (TextUtils.isEmpty(mobile)) {
			showToast("手机号不能为空");
		} else if (!checkNum(mobile, "^[1][3,4,5,7,8][0-9]{9}$")) {
			showToast("请输入正确的手机号码");
		} else {
			// The countdown runs 60000 ms with 1000 ms ticks and keeps the button disabled while
			// the code is requested.
			time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
			time.start();// 开始计时
			DialogUtil.showProgressDialog(YXTForgetPasswordActivity.this,
					"加载中...");
			SMSSDK.getVerificationCode("86", mobile);
		}
	}

	// 判断字符串是否完全匹配正则表达式
	private boolean checkNum(String input, String regex) {
		// Pattern.matches requires the entire input to fit the expression, not just a substring of
		// it.
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(input);
		return matcher.matches();
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// When the countdown ends, the original label returns and the button can be pressed
			// again.
			verificationButton.setText("获取验证码");
			verificationButton.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			verificationButton.setClickable(false);
			// The label shows whole seconds left by integer division; for example, 59980 ms
			// remaining shows "59秒".
			verificationButton.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();

	}
}
