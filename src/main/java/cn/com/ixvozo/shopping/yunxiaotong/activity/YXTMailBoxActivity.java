/*
 * Shows one principal-mailbox message and, once answered, the school's reply, and lets the user
 * send a reply while it is still waiting. The mail id from the intent and the user id from the
 * stored user are both uppercased before use. getData fetches the detail, fills the sender part
 * and then picks a layout by status: 0 shows a reply link that opens the input box, any other
 * value shows the reply section. Sending posts the reply and, on success, hides the box and calls
 * getData again so the new status is shown. Avatar and logo URLs depend on YXTOSS.stsToken.
 */
package cn.com.ixvozo.shopping.yunxiaotong.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ixvozo.library.net.BitmapImpl;
import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.library.utils.ToastManager;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTMailBox;
import cn.com.ixvozo.shopping.yunxiaotong.net.CloudClientYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;
import cn.com.ixvozo.shopping.yunxiaotong.net.YXTOSS;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;

import com.alibaba.fastjson.JSON;

/**
 * 校长信箱
 *
 */
public class YXTMailBoxActivity extends BaseActivityYxt {

	private RelativeLayout allRelativeLayout;
	private ImageView imgUserT;
	private TextView txtUserNameT;
	private TextView txtTimeT;
	private TextView txtContentT;
	private LinearLayout downLinearLayout;
	private ImageView imgUserD;
	private TextView txtUserNameD;
	private TextView txtTimeD;
	private TextView txtContentD;
	private TextView txtReply;
	private Button btnSend;
	private RelativeLayout replyRelativeLayout;
	private EditText etContent;
	/**
	 * Last fetched detail; null until the first successful fetch, which is why the background tap
	 * handler checks it before reading the status.
	 */
	private YXTMailBox yxtMailBox;
	private String mailid;
	/**
	 * Assigned in getData, so a reply always uses the ID read during the latest fetch.
	 */
	private String userid;
	private String content = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mailbox);

		// Uppercased once here; getData and the reply request both send this value.
		mailid = getIntent().getStringExtra("mailid").toUpperCase();
		initView();
		initBack();
		initTitle("校长信箱");
	}

	@Override
	protected void initView() {
		allRelativeLayout = findViewById(R.id.all_rl);
		imgUserT = findViewById(R.id.t_user_img);
		txtUserNameT = findViewById(R.id.t_user_name);
		txtTimeT = findViewById(R.id.t_time);
		txtContentT = findViewById(R.id.t_content);
		downLinearLayout = findViewById(R.id.down_ly);
		imgUserD = findViewById(R.id.d_user_img);
		txtUserNameD = findViewById(R.id.d_user_name);
		txtTimeD = findViewById(R.id.d_time);
		txtContentD = findViewById(R.id.d_content);
		txtReply = findViewById(R.id.reply);
		replyRelativeLayout = findViewById(R.id.reply_layout);
		btnSend = findViewById(R.id.reply_send);
		etContent = findViewById(R.id.reply_content);

		//发送按钮
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Only an exactly empty string is rejected; text made of spaces is still sent.
				content = etContent.getText().toString();
				if (content.equals("")) {
					ToastManager.showToast(getContext(), "内容不能为空");
				} else {

					CloudClientYXT.doHttpRequest(getContext(), ConstantYXT.AddMailBoxReply, NetImplYxt.getInstance().
							addMailBoxReply(userid, mailid, content), null, new JSONResultHandler() {

						@Override
						public void onSuccess(String response) {
							// Hides the box and keyboard, then refetches; if the server now
							// reports a non-zero status, the reply section shows. On error the box
							// and its text stay as they were.
							replyRelativeLayout.setVisibility(View.GONE);
							InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0);
							getData();
						}

						@Override
						public void onError(String errorMessage) {
							ToastManager.showToast(getContext(), errorMessage);
						}
					});
				}
			}
		});

		//点击空白处收起回复框
		allRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				replyRelativeLayout.setVisibility(View.GONE);
				InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0);
				// The reply link comes back only when a mail is loaded and still waiting (status
				// 0), so tapping the background after a reply does not reshow it.
				if (yxtMailBox != null && yxtMailBox.getStatus() == 0) {
					txtReply.setVisibility(View.VISIBLE);
				}
			}
		});

		getData();
	}

	private void getData() {
		// Re-read from the stored user on each fetch, not cached from onCreate.
		userid = GlobalDatasYxt.getUser(getContext()).getUserid().toUpperCase();
		CloudClientYXT.doHttpRequest(YXTMailBoxActivity.this, ConstantYXT.GetMailBoxDetail, NetImplYxt.getInstance().getMailBoxDetail(userid, mailid), null, new JSONResultHandler() {
			@Override
			public void onSuccess(String response) {
				yxtMailBox = JSON.parseObject(response, YXTMailBox.class);
				String imgUserTURL = "";
				// Example: head logo "a.png" with isOss 0 gives REMOTE_HEADLOGO_URL + "a.png";
				// with isOss 1 or no token yet, getImageURL("Resource/Upload/HeadLogo/a.png"). Any
				// other isOss value leaves "", and displayYxt gets only the placeholder y_you.
				if (YXTOSS.stsToken == null) {
					// A YXTOSS is built from this context, and not kept, before the static
					// getImageURL is called.
					new YXTOSS(getContext());
					imgUserTURL = YXTOSS.getImageURL("Resource/Upload/HeadLogo/" + yxtMailBox.getHeadLogo());
				} else {
					if (YXTOSS.stsToken.getIsOss() == 0) {
						imgUserTURL = ConstantYXT.REMOTE_HEADLOGO_URL + yxtMailBox.getHeadLogo();
					} else if (YXTOSS.stsToken.getIsOss() == 1) {
						imgUserTURL = YXTOSS.getImageURL("Resource/Upload/HeadLogo/" + yxtMailBox.getHeadLogo());
					}
				}
				BitmapImpl.getInstance().displayYxt(imgUserT, imgUserTURL, R.drawable.y_you);
				txtUserNameT.setText(yxtMailBox.getUserName());
				txtTimeT.setText(yxtMailBox.getCreateDate());
				txtContentT.setText(yxtMailBox.getMailContent());

				if (yxtMailBox.getStatus() == 0) {//等待回复
					replyRelativeLayout.setVisibility(View.GONE);
					txtReply.setVisibility(View.VISIBLE);
					// The listener is set again on every fetch with status 0; a tap swaps the link
					// for the input box, focuses it, sets the send IME action and toggles the
					// keyboard.
					txtReply.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							txtReply.setVisibility(View.GONE);
							replyRelativeLayout.setVisibility(View.VISIBLE);
							etContent.requestFocus();
							etContent.setImeOptions(EditorInfo.IME_ACTION_SEND);
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
						}
					});
				} else {//已回复
					// The same token rules as the avatar apply, but the school logo uses
					// REMOTE_URL and the "Resource/Upload/Logo/" path.
					txtReply.setVisibility(View.GONE);
					downLinearLayout.setVisibility(View.VISIBLE);
					String imgUserDURL = "";
					if (YXTOSS.stsToken == null) {
						new YXTOSS(getContext());
						imgUserDURL = YXTOSS.getImageURL("Resource/Upload/Logo/" + yxtMailBox.getSchoolLogo());
					} else {
						if (YXTOSS.stsToken.getIsOss() == 0) {
							imgUserDURL = ConstantYXT.REMOTE_URL + yxtMailBox.getSchoolLogo();
						} else if (YXTOSS.stsToken.getIsOss() == 1) {
							imgUserDURL = YXTOSS.getImageURL("Resource/Upload/Logo/" + yxtMailBox.getSchoolLogo());
						}
					}
					BitmapImpl.getInstance().displayYxt(imgUserD, imgUserDURL, R.drawable.y_you);
					txtUserNameD.setText(yxtMailBox.getSchoolName());
					txtTimeD.setText(yxtMailBox.getReplyDate());
					txtContentD.setText(yxtMailBox.getReplyContent());
				}
			}

			@Override
			public void onError(String errorMessage) {
				ToastManager.showToast(getContext(), errorMessage);
			}
		});
	}

	@Override
	protected Context getContext() {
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
