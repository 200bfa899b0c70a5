/*
 * Offers two targets for a share or forward, a group or a friend. Both open
 * YXTShareFriendListActivity with the same payload and differ only in the "title" extra. onResume
 * and onPause set and then reset the NIM chatting account while the screen is in the foreground.
 */
package cn.com.ixvozo.shopping.yunxiaotong.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;

import com.lidroid.xutils.ViewUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class YXTShareListActivity extends BaseActivityYxt {
	
	private RelativeLayout rlShareGroup;
	private RelativeLayout rlShareFriend;
	
	private TextView latelyTextView;
	
	private String imageURL, title, titleURL;

	private IMMessage imMessage;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        setContentView(R.layout.activity_share);
        ViewUtils.inject(this);
        initView();
        initTitle("发送到");
        initBack();
    }

	@Override
	protected void initView() {

		imageURL = getIntent().getStringExtra("imageurl");
		title = getIntent().getStringExtra("title");
		titleURL = getIntent().getStringExtra("titleurl");
		// A null immessage means a new share. Otherwise the stored message is the thing being
		// forwarded.
		imMessage = (IMMessage) getIntent().getExtras().getSerializable("immessage");
		
		
		rlShareGroup = (RelativeLayout)findViewById(R.id.share_group);
		rlShareFriend = (RelativeLayout)findViewById(R.id.share_friend);
		
		latelyTextView = (TextView) findViewById(R.id.lately);
		latelyTextView.setVisibility(View.GONE);
		
		rlShareGroup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(getContext(), YXTShareFriendListActivity.class);
				// The payload is either the three share fields or the message, never both,
				// matching what the next screen reads to choose its mode.
				if (imMessage == null) {
					intent.putExtra("imageurl", imageURL);
					intent.putExtra("content_title", title);
					intent.putExtra("titleurl",titleURL);
				}else {
					intent.putExtra("immessage", imMessage);
				}
				// "选择群" is the only difference from the friend entry below, which sends "选择好友".
				intent.putExtra("title", "选择群");
				getContext().startActivity(intent);
			}
		});
		
		rlShareFriend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();
				intent.setClass(getContext(), YXTShareFriendListActivity.class);
				if (imMessage == null) {
					intent.putExtra("imageurl", imageURL);
					intent.putExtra("content_title", title);
					intent.putExtra("titleurl",titleURL);
				}else {
					intent.putExtra("immessage", imMessage);
				}
				intent.putExtra("title", "选择好友");
				getContext().startActivity(intent);
				
			}
		});
	}


    @Override
    protected Context getContext() {
        return this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Sets the chatting account to "all" with SessionTypeEnum.None. The call in onPause resets
    	// it to MSG_CHATTING_ACCOUNT_NONE, so the setting holds only while this screen is resumed.
    	NIMClient.getService(MsgService.class).setChattingAccount("all", SessionTypeEnum.None);
    }

    @Override
    protected void onPause() {
    	super.onPause();
    	NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
    	
    }

}
