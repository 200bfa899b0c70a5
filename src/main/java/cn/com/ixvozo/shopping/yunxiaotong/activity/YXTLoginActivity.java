/*
 * Lets a user sign in with an ID (mobile or ID-card number) and a password, and opens the register
 * and forgot-password screens. Login checks that both fields are filled, posts them with the
 * platform "Android" and the app version to the login URL, then saves the parsed user as the
 * current and remembered user and sets the logged-in flag. The app version is read once into the
 * shared static ConstantYXT.version before any login request can use it. The mark flag is set when
 * the launching intent asks for the forced-offline dialog; when it is set, leaving by the back
 * button, the back key or a successful login first starts YXTTabActivity in a new task, then
 * finishes.
 */
package cn.com.ixvozo.shopping.yunxiaotong.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.library.utils.StringUtil;
import cn.com.ixvozo.library.utils.ToastManager;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtUser;
import cn.com.ixvozo.shopping.yunxiaotong.net.CloudClientYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.YXTTabActivity;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;
import cn.sharesdk.framework.ShareSDK;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;

/**
 * 登录界面
 *
 */
public class YXTLoginActivity extends BaseActivityYxt {

	private static final String KICK_OUT = "KICK_OUT";
	EditText userIdEditText;
	EditText passwordEditText;
	private int requestCode;
	private String userID = "";
	private String password = "";
	/**
	 * Set only in initView, when the "whetherShowDialog" extra is true; read by all three exit
	 * paths to decide whether the tab screen is started before finish().
	 */
	private boolean mark = false;
	/**
	 * Alarm setting copied from the stored current user in initView and written onto the freshly
	 * parsed user at login, so signing in again does not reset it to the server's value.
	 */
	private boolean isAlarm = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);// 虚拟按键的透明主题
		setContentView(R.layout.activity_new_login);
		userIdEditText = findViewById(R.id.et_userid);
		passwordEditText = findViewById(R.id.et_userpwd);
		ViewUtils.inject(this);
		// 获取APP当前版本号
		if (ConstantYXT.version == null) {
			PackageManager packageManager = getPackageManager();
			// getPackageName()是当前应用的包名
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
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

	// 初始化数据
	@Override
	protected void initView() {
		// 返回
		Button back = findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mark) {
					Intent intent = new Intent();
					intent.setClass(YXTLoginActivity.this, YXTTabActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
				finish();
			}
		});
		// Prefills only the ID field from the remembered user; the password field is always left
		// empty.
		YxtUser userInfo = GlobalDatasYxt.getRememberUser(this);
		if (userInfo != null) {
			userIdEditText.setText(userInfo.getMobile());
		}

		// The dialog's positive button has an empty handler, so it only dismisses; mark stays true
		// for the rest of this screen.
		if (getIntent().getBooleanExtra("whetherShowDialog", false)) {
			mark = true;
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle("温馨提醒");
			alertDialog.setMessage("您的账号在另一台设备上登录,您被迫下线。如果这不是您本人的操作，那么您的密码可能已经泄漏，建议您修改密码。");
			alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			alertDialog.show();
		}

		// Read after the dialog check, so isAlarm reflects whichever user was stored before this
		// login attempt.
		YxtUser useryxt = GlobalDatasYxt.getUser(getContext());
		if (useryxt != null) {
			this.isAlarm = useryxt.isOpenalarm();
		}

	}

	/**
	 * 跳转到注册页面
	 *
	 * @param v
	 */
	public void gotoRegister(View v) {
		Intent intent = new Intent();
		intent.setClass(this, YXTRegisterActivity.class);
		startActivity(intent);
		// 设置切换动画，从右边飞入，左边移出
		overridePendingTransition(R.anim.activity_slide_in_from_right, R.anim.activity_slide_out_from_left);
	}

	/**
	 * 跳转到忘记密码页面
	 *
	 * @param v
	 */
	public void forgetPassword(View v) {
		// The typed ID is passed on as "userMobile", even if empty, so the forgot-password screen
		// can prefill it.
		userID = userIdEditText.getText().toString();
		Intent intent = new Intent();
		intent.putExtra("userMobile", userID);
		intent.setClass(this, YXTForgetPasswordActivity.class);
		requestCode = 0;
		startActivityForResult(intent, requestCode);
	}

	public void login(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);
		}

		userID = userIdEditText.getText().toString();
		password = passwordEditText.getText().toString();

		// Checks run in order, so with both fields empty only the ID prompt is shown and no
		// request is sent.
		if (StringUtil.isEmpty(userID)) {
			showToast("请输入手机号、身份证号");
			return;
		} else if (StringUtil.isEmpty(password)) {
			showToast("请输入密码");
			return;
		}

		setProgressBarVisibility(View.VISIBLE);
		// Body is built from request type 1, the ID, the password, "Android" and the cached
		// version; both callbacks hide the progress bar first.
		CloudClientYXT.doHttpRequest(getContext(), ConstantYXT.LOGIN_URL, NetImplYxt.getInstance().getPostStrWithLoginYxtV2(1, userID, password, "Android", ConstantYXT.version), null, new JSONResultHandler() {
			@Override
			public void onSuccess(String response) {
				setProgressBarVisibility(View.GONE);

				// The password typed here is set on the parsed user, and isAlarm is copied back,
				// before it is saved.
				YxtUser userInfo = JSON.parseObject(response, YxtUser.class);
				userInfo.setPassword(password);
				userInfo.setOpenalarm(isAlarm);

				// User data and the login flag are all stored before finish(), so the next screen
				// already sees a logged-in user.
				GlobalDatasYxt.setUser(getApplicationContext(), userInfo);
				GlobalDatasYxt.setRememberUser(userInfo, YXTLoginActivity.this);
				GlobalDatasYxt.setLogin(true);
				if (mark) {
					Intent intent = new Intent();
					intent.setClass(YXTLoginActivity.this, YXTTabActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode == 1 finishes this activity
		if (resultCode == 1) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Matches the back button: with mark set, the tab screen opens first; true consumes the
		// key, and every other key returns false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mark) {
				Intent intent = new Intent();
				intent.setClass(this, YXTTabActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			finish();
			return true;
		}
		return false;
	}

	@Override
	protected Context getContext() {
		return this;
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
