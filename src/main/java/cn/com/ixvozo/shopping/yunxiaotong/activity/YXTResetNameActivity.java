/*
 * Lets the user edit the display name. The field starts with the stored user's name. save trims
 * the entry, refuses an empty one and sends CHANGE_NAME with the user id. Only a successful reply
 * writes the name into the stored user and closes the screen. On error the server's message is
 * shown and the field keeps its text.
 */
package cn.com.ixvozo.shopping.yunxiaotong.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.library.utils.StringUtil;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtUser;
import cn.com.ixvozo.shopping.yunxiaotong.net.CloudClientYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;

/**
 * 修改昵称：好友看到的显示名
 */
public class YXTResetNameActivity extends BaseActivityYxt {

	private EditText nameEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_name);
		initView();
	}

	@Override
	protected void initView() {
		initTitle("修改昵称");
		initBack();
		nameEdit = (EditText) findViewById(R.id.reset_name);
		nameEdit.setText(GlobalDatasYxt.getUser(this).getName());
		findViewById(R.id.reset_name_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		// Trimming means a name of only spaces counts as empty and is refused.
		final String name = nameEdit.getText().toString().trim();
		if (StringUtil.isEmpty(name)) {
			showToast("请输入昵称");
			return;
		}
		// Read once and reused in the callback, so the stored copy is this same user with just the
		// name changed.
		final YxtUser user = GlobalDatasYxt.getUser(this);
		CloudClientYXT.doHttpRequest(this, ConstantYXT.CHANGE_NAME, NetImplYxt.getInstance().setUserName(user.getUserid(), name),
				BASE_LOADING, new JSONResultHandler() {
					@Override
					public void onSuccess(String response) {
						user.setName(name);
						GlobalDatasYxt.setUser(getContext(), user);
						showToast("修改成功");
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
