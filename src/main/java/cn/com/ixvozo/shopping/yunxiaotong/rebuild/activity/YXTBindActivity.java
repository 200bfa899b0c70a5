/*
 * Collects the student name, mobile, relation and birthday, and posts them with the logged-in
 * user's id to the LOGIN_BIND endpoint. On success the user object returned by the server replaces
 * the stored user, keeping the local password and alarm setting, and the screen closes; on error
 * the server message is shown.
 */
package cn.com.ixvozo.shopping.yunxiaotong.rebuild.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtUser;
import cn.com.ixvozo.shopping.yunxiaotong.net.CloudClientYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;

import com.alibaba.fastjson.JSON;

/**
 * 绑定身份：普通用户填写学生姓名、手机号、关系和生日，绑定到学校的身份
 */
public class YXTBindActivity extends BaseActivityYxt {

	private EditText nameEdit;
	private EditText mobileEdit;
	private EditText relationEdit;
	private EditText birthdayEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yxt_bind);
		initView();
	}

	@Override
	protected void initView() {
		initBack();
		initTitle("绑定身份");
		nameEdit = (EditText) findViewById(R.id.bind_name);
		mobileEdit = (EditText) findViewById(R.id.bind_mobile);
		relationEdit = (EditText) findViewById(R.id.bind_relation);
		birthdayEdit = (EditText) findViewById(R.id.bind_birthday);
		findViewById(R.id.bind_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bind();
			}
		});
	}

	private void bind() {
		String name = nameEdit.getText().toString().trim();
		String mobile = mobileEdit.getText().toString().trim();
		String relation = relationEdit.getText().toString().trim();
		String birthday = birthdayEdit.getText().toString().trim();
		// Relation is the only field that may be left empty.
		if (name.length() == 0 || mobile.length() == 0 || birthday.length() == 0) {
			showToast("请填写完整的绑定信息");
			return;
		}
		// Read before the request and captured by the handler: it supplies the userid to send and
		// the password and alarm flag to copy back.
		final YxtUser user = GlobalDatasYxt.getUser(getContext());
		CloudClientYXT.doHttpRequest(getContext(), ConstantYXT.LOGIN_BIND,
				NetImplYxt.getInstance().getPostStrWithBind(name, mobile, user.getUserid(), relation, birthday), BASE_LOADING,
				new JSONResultHandler() {
					@Override
					public void onSuccess(String response) {
						// 服务器返回绑定后的用户，密码和闹钟设置沿用本地的
						YxtUser bound = JSON.parseObject(response, YxtUser.class);
						bound.setPassword(user.getPassword());
						bound.setOpenalarm(user.isOpenalarm());
						// Replaces the stored user, so the rest of the app sees the bound identity
						// from now on.
						GlobalDatasYxt.setUser(getContext(), bound);
						showToast("绑定成功");
						finish();
					}

					@Override
					public void onError(String errorMessage) {
						showToast(errorMessage);
					}
				});
	}

	@Override
	protected Context getContext() {
		return this;
	}
}
