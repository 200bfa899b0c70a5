/*
 * Displays another user's profile and opens a phone action or a one-to-one chat with them.
 * initView reads the intent extras, shows the name at once, then asks the server for full profile
 * data keyed by userInfoId; the success callback fills school, class and head image and picks the
 * layout. A profile whose flag is "Student" loads its parents into a grid, where each entry can be
 * called or chatted with; any other profile hides that row and shows a phone icon and a chat
 * button. Every chat path first copies ids into InputPanel's static fields and then calls
 * SessionHelper.startP2PSession, and several paths also overwrite this activity's userId, userName
 * and userInfoId fields.
 */
package cn.com.ixvozo.shopping.yunxiaotong.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvozo.library.net.BitmapImpl;
import cn.com.ixvozo.library.utils.GotoUtil;
import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.library.utils.ToolUtil;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.YxtList.CircleImageView;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTParentList;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTUserInfo;
import cn.com.ixvozo.shopping.yunxiaotong.net.CloudClientYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;
import cn.com.ixvozo.shopping.yunxiaotong.net.YXTOSS;
import cn.com.ixvozo.shopping.yunxiaotong.nim.session.SessionHelper;
import cn.com.ixvozo.shopping.yunxiaotong.photo.YXTPhotoViewPagerActivity;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;
import cn.sharesdk.framework.ShareSDK;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.netease.nim.uikit.session.module.input.InputPanel;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.ArrayList;
import java.util.List;

public class YXTLinkmanInfoActivity extends BaseActivityYxt{


	TextView username,schoolname,classname;
	ImageView userimg;
	/**
	 * Read from the "flag" extra; for non-student profiles it overrides the phone icon visibility
	 * derived from the logged-in user.
	 */
	private String identity;//判断是老师还是家长
	private String userName;//用户姓名
	private String userId;
	private String userInfoId;
	/**
	 * Head logo file name returned by the server; it is used to build the image URL and is also
	 * passed unchanged to the photo viewer.
	 */
	private String yourhead;
	/**
	 * Mobile from the fetched profile; it stays null until the profile request succeeds, and the
	 * phone icon ignores clicks while it is null.
	 */
	private String teacherPhone;//老师电话
	private GridView gridViewParent;
	private GridAdapter parentAdapter;
	/**
	 * Created only in getParents, so it exists only for student profiles; GridAdapter reads this
	 * list directly.
	 */
	private List<YXTParentList> parentList;
	private String pUSERID;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_linkman_info);
		username=(TextView)this.findViewById(R.id.username);
		schoolname=(TextView)this.findViewById(R.id.schoolname);
		classname=(TextView)this.findViewById(R.id.classname);
		userimg=(ImageView)this.findViewById(R.id.userimg);

		// The views above are bound by hand before initView runs, because initView writes the name
		// into username immediately.
		ViewUtils.inject(this);
		initView();
	}


	@Override
	protected void onDestroy() {
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

	@Override
	protected void initView() {
		pUSERID = getIntent().getStringExtra("USERID");
		userId=getIntent().getStringExtra("userId");
		userName=getIntent().getStringExtra("userName");
		// The id is upper-cased here before it is sent in the profile request, and getParents
		// later sends this same value.
		userInfoId=getIntent().getStringExtra("userInfoId").toUpperCase();
		identity=getIntent().getStringExtra("flag");
		this.initTitle("个人资料");
		this.initBack();
		username.setText(userName);
		// The request is asynchronous, so school, class, image and buttons stay unset until
		// onSuccess or onError runs.
		CloudClientYXT.doHttpRequest(getContext(), ConstantYXT.GET_USERINFO,NetImplYxt.getInstance().getPostStrWithGetUser(userInfoId),
				null, new JSONResultHandler(){
					@Override
					public void onSuccess(String response) {
						final YXTUserInfo userinfo=JSON.parseObject(response, YXTUserInfo.class);
						schoolname.setText(userinfo.getSchool());
						classname.setText(userinfo.getClassname());
						yourhead=userinfo.getHeadlogo();
						teacherPhone=userinfo.getMobile();

						// The URL depends on the shared STS token. With no token yet, a YXTOSS
						// instance is created and the OSS path is used. With isOss 0 the file name
						// is appended to REMOTE_HEADLOGO_URL, e.g. "a.jpg" becomes
						// REMOTE_HEADLOGO_URL + "a.jpg". With isOss 1 the OSS path is used. Any
						// other value leaves the URL empty, so only the placeholder drawable
						// applies.
						String userimgURL = "";
						if(userinfo.getHeadlogo() != null && !"".equals(userinfo.getHeadlogo())){
							if(YXTOSS.stsToken == null){
								new YXTOSS(getContext());
								userimgURL = YXTOSS.getImageURL("Resource/Upload/HeadLogo/" + yourhead);
							}else if(YXTOSS.stsToken.getIsOss() == 0){
								userimgURL = ConstantYXT.REMOTE_HEADLOGO_URL + yourhead;
							}else if(YXTOSS.stsToken.getIsOss() == 1){
								userimgURL = YXTOSS.getImageURL("Resource/Upload/HeadLogo/" + yourhead);
							}
							BitmapImpl.getInstance().displayYxt(userimg, userimgURL, R.drawable.chat_student_ico);
						//点击预览图片 userimg
						final ArrayList<String> imgAvatar=new ArrayList<String>();
						imgAvatar.add(yourhead);
						userimg.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								YXTPhotoViewPagerActivity.startToAvatar(getContext(),imgAvatar);
							}
						});
						}else {
							userimg.setImageResource(R.drawable.chat_student_ico);
						}
						// The layout choice follows the flag of the fetched profile, not the
						// identity extra.
						if("Student".equals(userinfo.getFlag()))
						{

							// userInfoId still holds the upper-cased extra at this point, so the
							// parent list is requested for the student being shown.
							getParents();
							Button liaotian = (Button) findViewById(R.id.liaotian);
							liaotian.setVisibility(View.GONE);
							ImageView student_chat = (ImageView) findViewById(R.id.student_chat);
							student_chat.setVisibility(View.VISIBLE);
							student_chat.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {

									// Chat opens only when the target's mobile differs from the
									// logged-in user's, which blocks a chat with oneself.
									if(!userinfo.getMobile().equals(GlobalDatasYxt.getUser(getContext()).getMobile()))
									{
										// The activity fields are repointed at the chat target, so
										// later reads of userId, userName or userInfoId see this
										// student instead of the extras.
										userId=userinfo.getMobile()+"@"+ConstantYXT.CHAT_HOST;
										userName=userinfo.getName();
										userInfoId=userinfo.getUserid().toUpperCase();
										// InputPanel's static fields must be filled before the
										// session starts, since they carry the sender id, session
										// id, context and peer name; the session id here is the
										// mobile.
										InputPanel.myId=GlobalDatasYxt.getUser(getContext()).getUserid();
										InputPanel.sessionId=userinfo.getMobile();
										InputPanel.mContext=getContext();
										InputPanel.userName=userinfo.getName();
										SessionHelper.startP2PSession(getContext(), userinfo.getMobile());
									}
								}
							});
						}else{

							RelativeLayout r02 = (RelativeLayout) findViewById(R.id.r02);
							r02.setVisibility(View.GONE);
							ImageView title_phone=(ImageView)findViewById(R.id.title_phone);
							// The first rule hides the icon for a logged-in parent. The identity
							// extra then has the final word: "teacher" shows it, "parent" hides
							// it, and any other value keeps the first result. For example, a
							// parent user opening with "teacher" still sees the icon.
							if(GlobalDatasYxt.getUser(getContext()).getFlag().equals(ConstantYXT.USER_FLAG_PARENT)  ||
									GlobalDatasYxt.getUser(getContext()).isIsparent())
							{
								title_phone.setVisibility(View.GONE);
							}else{
								title_phone.setVisibility(View.VISIBLE);
							}
							if(identity.equals("teacher")){
								title_phone.setVisibility(View.VISIBLE);
							}else if(identity.equals("parent")){
								title_phone.setVisibility(View.GONE);
							}
							title_phone.setOnClickListener(new View.OnClickListener(){
								@Override
								public void onClick(View v) {
									if(teacherPhone!=null)
									{
										GotoUtil.gotoPhoneNoCall(YXTLinkmanInfoActivity.this, teacherPhone);
									}
								}
							});
							Button liaotian = (Button) findViewById(R.id.liaotian);
							liaotian.setVisibility(View.VISIBLE);
							liaotian.setOnClickListener(new View.OnClickListener(){
								@Override
								public void onClick(View v) {
									if(!userinfo.getMobile().equals(GlobalDatasYxt.getUser(getContext()).getMobile()))
									{
										// The session id is the text before the first "@" in the
										// userId extra, e.g. "abc@host" gives "abc"; without an
										// "@" the whole string is used.
										String sessionId=userId.split("@")[0];
										InputPanel.myId=GlobalDatasYxt.getUser(getContext()).getUserid();
										InputPanel.sessionId=sessionId;
										InputPanel.mContext=getContext();
										InputPanel.userName=userinfo.getName();
										SessionHelper.startP2PSession(getContext(), sessionId);

									}

								}
							});

						}


					}
					@Override
					public void onError(String errorMessage) {
						// Only a toast is shown; school, class and the chat buttons remain unset.
						Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
					}
				});

	}

	/**
	 * Binds the grid to an empty list first so the adapter is ready before the request returns.
	 * The parents row is made visible only when the response holds at least one entry, and a
	 * failed request shows nothing.
	 */
	private void getParents() {
		parentList = new ArrayList<YXTParentList>();
		parentAdapter = new GridAdapter();
		gridViewParent = (GridView) findViewById(R.id.gridview_parent);
		gridViewParent.setAdapter(parentAdapter);
		gridViewParent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap on a grid cell behaves like that cell's chat icon: it skips the user's own
				// mobile, repoints the fields and starts a session on the parent's mobile.
				if(!parentList.get(position).getMobile().equals(GlobalDatasYxt.getUser(getContext()).getMobile()))
				{
					userId=parentList.get(position).getMobile()+"@"+ConstantYXT.CHAT_HOST;
					userName=parentList.get(position).getName();
					userInfoId=parentList.get(position).getUserid().toUpperCase();
					InputPanel.myId=GlobalDatasYxt.getUser(getContext()).getUserid();
					InputPanel.sessionId=parentList.get(position).getMobile();
					InputPanel.mContext=getContext();
					InputPanel.userName=parentList.get(position).getName();
					SessionHelper.startP2PSession(getContext(), parentList.get(position).getMobile());
				}
			}
		});
		//获取家长列表
		CloudClientYXT.doHttpRequest(getContext(), ConstantYXT.GET_PARENT,
				NetImplYxt.getInstance().getPostStrWithGetUser(userInfoId),
				null, new JSONResultHandler(){
					@Override
					public void onSuccess(String response) {
						List<YXTParentList> data= JSON.parseArray(response,YXTParentList.class);
						if(!ToolUtil.isListEmpty(data))
						{

							RelativeLayout r02 = (RelativeLayout) findViewById(R.id.r02);
							r02.setVisibility(View.VISIBLE);
							// The result is appended rather than replacing the list, and
							// notifyDataSetChanged makes the grid redraw with the new entries.
							parentList.addAll(data);
							parentAdapter.notifyDataSetChanged();

						}

					}
					@Override
					public void onError(String errorMessage) {
					}
				});
	}

	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	public void onResume(){
		super.onResume();
		// In the NIM SDK, the chatting account "all" marks the user as viewing every conversation,
		// which suppresses new-message notifications while this screen is visible.
		NIMClient.getService(MsgService.class).setChattingAccount("all", SessionTypeEnum.None);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Resetting the account to none on pause lets message notifications resume once the screen
		// is left.
		NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
	}

	/**
	 * Holds no data of its own: count, items and rows all come from the activity's parentList.
	 */
	final class GridAdapter extends BaseAdapter{

		@Override
		public int getCount(){
			return parentList.size();
		}
		@Override
		public Object getItem(int position){
			return parentList.get(position);
		}
		@Override
		public long getItemId(int position){
			// The row position doubles as the id, because the parent entries have no numeric key.
			return position;
		}

		@Override
		@SuppressLint("NewApi")
		public View getView(final int position, View convertView,
									ViewGroup parent){
			// Recycled rows keep their old views, so the image, text and both listeners are
			// reassigned on every bind so that they match the current position.
			if(convertView == null){
				convertView = getLayoutInflater().inflate(R.layout.list_item_parent, null);
			}
			CircleImageView headLogo = (CircleImageView)convertView
					.findViewById(R.id.item_img);
			ImageView phone = (ImageView)convertView.findViewById(R.id.phone);
			ImageView chat = (ImageView)convertView.findViewById(R.id.chat);
			TextView itemRelation = (TextView)convertView
					.findViewById(R.id.item_relationship);

			String headLogoURL="";
			// Uses the same STS token rules as the profile head image to choose between the OSS
			// path and the remote URL prefix.
			if(YXTOSS.stsToken == null){
				new YXTOSS(getContext());
				headLogoURL = YXTOSS.getImageURL("Resource/Upload/HeadLogo/" + parentList.get(position).getHeadlogo());
			}else if(YXTOSS.stsToken.getIsOss() == 0){
				headLogoURL = ConstantYXT.REMOTE_HEADLOGO_URL + parentList.get(position).getHeadlogo();
			}else if(YXTOSS.stsToken.getIsOss() == 1){
				headLogoURL = YXTOSS.getImageURL("Resource/Upload/HeadLogo/" + parentList.get(position).getHeadlogo());
			}
			BitmapImpl.getInstance().displayYxt(headLogo, headLogoURL, R.drawable.chat_student_ico);
			//显示文本
			itemRelation.setText(parentList.get(position).getRelationname());

			phone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the parent's mobile from this row to GotoUtil.gotoPhoneNoCall.
					GotoUtil.gotoPhoneNoCall(YXTLinkmanInfoActivity.this, parentList.get(position).getMobile());
				}
			});
			chat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same self-check and session start as a grid item tap, so the chat icon and a
					// tap on the cell open the same conversation.
					if(!parentList.get(position).getMobile().equals(GlobalDatasYxt.getUser(getContext()).getMobile()))
					{
						userId=parentList.get(position).getMobile()+"@"+ConstantYXT.CHAT_HOST;
						userName=parentList.get(position).getName();
						userInfoId=parentList.get(position).getUserid().toUpperCase();
						InputPanel.myId=GlobalDatasYxt.getUser(getContext()).getUserid();
						InputPanel.sessionId=parentList.get(position).getMobile();
						InputPanel.mContext=getContext();
						InputPanel.userName=parentList.get(position).getName();
						SessionHelper.startP2PSession(getContext(), parentList.get(position).getMobile());
					}
				}
			});
			return convertView;
		}
	}



}
