/*
 * Shows another user's profile, using the user id, display name, team nickname and session type
 * passed in the launching intent. initView fills the name and nickname from the intent, decides
 * whether a teacher may start a private chat, and hides the header, school and relationship
 * blocks. getData then asks the server for the user's relation record. Its success callback sets
 * the name, avatar, school/class and relationship grid, and reveals the blocks. Tapping the avatar
 * opens the photo viewer.
 */
package cn.com.ixvozo.shopping.yunxiaotong.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ixvozo.library.net.BitmapImpl;
import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.YxtList.CircleImageView;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTUserRelation;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtUser;
import cn.com.ixvozo.shopping.yunxiaotong.net.CloudClientYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;
import cn.com.ixvozo.shopping.yunxiaotong.net.YXTOSS;
import cn.com.ixvozo.shopping.yunxiaotong.nim.session.SessionHelper;
import cn.com.ixvozo.shopping.yunxiaotong.photo.YXTPhotoViewPagerActivity;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.adapter.YxtRelationAdapter;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;
import cn.sharesdk.framework.ShareSDK;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class YXTUserInfoActivity extends BaseActivityYxt {
	private GridView relationshipGridView;
	private YxtRelationAdapter relationshipAdapter;
	/**
	 * Replaced by the server's relation list on success. The adapter and grid are set up only when
	 * that list is non-empty.
	 */
	private List<String> relationshipList = new ArrayList<String>();

	private String userId;
	private String userName;
	private String userTeamNickName;
	private String sessionType;
	/**
	 * Defaults to true. Only the session type "p2p" sets it false, so any type other than "p2p"
	 * keeps the team nickname visible and allows the chat button.
	 */
	private boolean isShow = true;
	TextView schoolName;
	TextView className;
	CircleImageView headimg;
	TextView nickName;
	TextView txtTeamNickName;
	LinearLayout lyOverall;
	Button btnSendMessage;
	RelativeLayout rlTop;
	LinearLayout relationshipLayout;
	LinearLayout schoolInfoLayout;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		ViewUtils.inject(this);

		initBack();
		initView();
	}

	@Override
	protected void onDestroy() {
		// Stops the ShareSDK for this activity before the base class tears it down.
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

	@Override
	protected void initView() {

		lyOverall=(LinearLayout) findViewById(R.id.Overall_layout);
		headimg=(CircleImageView) findViewById(R.id.head_img);
		nickName=(TextView) findViewById(R.id.nick_name);
		schoolName=(TextView) findViewById(R.id.schoolname);
		className=(TextView) findViewById(R.id.classname);
		rlTop=(RelativeLayout) findViewById(R.id.top_rl);
		relationshipLayout=(LinearLayout) findViewById(R.id.relationship);
		schoolInfoLayout=(LinearLayout) findViewById(R.id.school_info);
		// These three blocks stay hidden until getData's success callback reveals them. On error
		// they remain hidden.
		rlTop.setVisibility(View.GONE);
		schoolInfoLayout.setVisibility(View.GONE);
		relationshipLayout.setVisibility(View.GONE);
		txtTeamNickName=(TextView) findViewById(R.id.tv_team_nick_name);
		btnSendMessage=(Button) findViewById(R.id.btn_chat);
		userId = getIntent().getStringExtra("userId");
		userName = getIntent().getStringExtra("username");
		userTeamNickName = getIntent().getStringExtra("nickName");
		sessionType=getIntent().getStringExtra("sessionType");
		if(sessionType.equals("p2p")){
			isShow=false;
		}else if(sessionType.equals("team")){
			isShow=true;
		}
		initTitle("个人资料");

		nickName.setText(userName);
		// The team nickname line appears only for team sessions, prefixed with the label text.
		if(isShow==true){
			txtTeamNickName.setVisibility(View.VISIBLE);
			txtTeamNickName.setText("群昵称："+userTeamNickName);

		}else{
			txtTeamNickName.setVisibility(View.GONE);
		}
		YxtUser user= GlobalDatasYxt.getUser(this);
		// Only teachers may start a private chat from a team member's profile
		if(user.getFlag().equalsIgnoreCase(ConstantYXT.USER_FLAG_TEACHER)){
				if(isShow==true){
					btnSendMessage.setVisibility(View.VISIBLE);
					btnSendMessage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The chat id is the part of userId before the first "@", e.g.
							// "abc@host" gives "abc". An id without "@" is used whole.
							String jid=userId.split("@")[0];
							SessionHelper.startP2PSession(YXTUserInfoActivity.this, jid);
						}
					});
				}else{
					btnSendMessage.setVisibility(View.GONE);
				}
		}else{
			btnSendMessage.setVisibility(View.GONE);
		}
		getData();

	}
	private void getData(){
		// The relation lookup sends the whole id upper-cased, e.g. "abc@host" becomes "ABC@HOST".
		// The chat id, by contrast, drops the domain and keeps its case.
		String jid=userId.toUpperCase();
		CloudClientYXT.doHttpRequest(this,ConstantYXT.GetUserRelation,NetImplYxt.getInstance().GetUserRelation(jid),null,new JSONResultHandler() {
			@Override
			public void onSuccess(String data) {
				final YXTUserRelation response= JSON.parseObject(data,YXTUserRelation.class);
				nickName.setText(response.getName());

				String imgURL="";
				// With no STS token yet, a YXTOSS is created with this context and the OSS path is
				// used. Otherwise getIsOss picks the source: 0 uses the remote head-logo base URL
				// plus the logo name, 1 uses the OSS path. Any other value leaves imgURL empty.
				if (YXTOSS.stsToken==null) {
					new YXTOSS(YXTUserInfoActivity.this.getContext());
					imgURL=YXTOSS.getImageURL("Resource/Upload/HeadLogo/"+response.getLogo());
				}else{
					if (YXTOSS.stsToken.getIsOss()==0) {
						imgURL=ConstantYXT.REMOTE_HEADLOGO_URL+response.getLogo();
					}else if (YXTOSS.stsToken.getIsOss()==1) {
						imgURL=YXTOSS.getImageURL("Resource/Upload/HeadLogo/"+response.getLogo());
					}
				}
				BitmapImpl.getInstance().displayYxt(headimg,imgURL, R.drawable.y_you);
				// The viewer gets the raw logo name, not the resolved imgURL.
				final ArrayList<String> imgAvatar=new ArrayList<String>();
				imgAvatar.add(response.getLogo());
				headimg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						YXTPhotoViewPagerActivity.startToAvatar(YXTUserInfoActivity.this.getContext(),imgAvatar);
					}
				});
				rlTop.setVisibility(View.VISIBLE);
				// An empty school string hides the whole block, so the class is shown only
				// together with a school.
				if(response.getSchool().equals("")){
					schoolInfoLayout.setVisibility(View.GONE);
				}else{
					schoolName.setText(response.getSchool());
					className.setText(response.getClassInfo());
					schoolInfoLayout.setVisibility(View.VISIBLE);
				}
				if(response.getRelation().size()!=0){
					relationshipLayout.setVisibility(View.VISIBLE);
					relationshipList=response.getRelation();
					relationshipAdapter = new YxtRelationAdapter(YXTUserInfoActivity.this.getContext(), relationshipList);
					// The grid view is looked up only when there are relations to show.
					relationshipGridView = (GridView) findViewById(R.id.gridview_parent);
					relationshipGridView.setAdapter(relationshipAdapter);
				}else{
					relationshipLayout.setVisibility(View.GONE);
				}
			}

			// Failures are ignored. The page keeps the intent's name, and the header, school and
			// relationship blocks stay hidden.
			@Override
			public void onError(String msg) {

			}
		});
	}

	@Override
	protected Context getContext() {
		// Returns the activity itself, so the anonymous listeners and callbacks above can reach a
		// Context.
		return this;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause(){
		super.onPause();
	}
}
