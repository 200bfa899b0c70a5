/*
 * Lists the parents linked to the user id passed in the intent and sends a share card or a
 * forwarded message to the one that is tapped. initView reads the payload, wires the grid to
 * parentList, and then requests GET_PARENT. The callback appends the parsed YXTParentList entries
 * and refreshes GridAdapter, which shows each parent's name and avatar. A tap sends a P2P message
 * addressed to that parent's mobile number, then closes the screen.
 */
package cn.com.ixvozo.shopping.yunxiaotong.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ixvozo.library.net.BitmapImpl;
import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.library.utils.ToastManager;
import cn.com.ixvozo.library.utils.ToolUtil;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.YxtList.CircleImageView;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTParentList;
import cn.com.ixvozo.shopping.yunxiaotong.net.CloudClientYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;
import cn.com.ixvozo.shopping.yunxiaotong.nim.session.extension.ShareAttachment;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

public class YXTShareParentListActivity extends BaseActivityYxt {
	
	private GridView gridViewConnectors;
    private GridAdapter connectorsAdapter;
    
    private List<YXTParentList> parentList = new ArrayList<>();
    
    private String imageURL, contentTitle, titleURL, title, userId, userJid;

	private IMMessage imMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		setContentView(R.layout.activity_share_parent);
		ViewUtils.inject(this);
		initView();
		initBack();
	}

	@Override
	protected void initView() {
		imageURL = getIntent().getStringExtra("imageurl");
		contentTitle = getIntent().getStringExtra("content_title");
		titleURL = getIntent().getStringExtra("titleurl");
		title = getIntent().getStringExtra("title");
		// The caller must supply userid. It is upper-cased before being posted with
		// getPostStrWithGetUser.
		userId = getIntent().getStringExtra("userid").toUpperCase();
		imMessage = (IMMessage) getIntent().getExtras().getSerializable("immessage");
		
		// The title extra becomes the screen heading via initTitle.
		initTitle(title);

        connectorsAdapter = new GridAdapter();
        
        gridViewConnectors = (GridView) findViewById(R.id.gridview_connectors);
        gridViewConnectors.setAdapter(connectorsAdapter);
		gridViewConnectors.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The parent's mobile number serves as the P2P account. It is kept in userJid so
				// the broadcast below carries the same value.
				userJid = parentList.get(position).getMobile();

				if (imMessage == null) {
					ShareAttachment s = new ShareAttachment(titleURL, imageURL, contentTitle, "");
					// Share mode builds the same ShareAttachment card as the group screen, but
					// sends it as a P2P session instead of a Team session.
					IMMessage message = MessageBuilder.createCustomMessage(userJid, SessionTypeEnum.P2P, "分享", s);
					NIMClient.getService(MsgService.class).sendMessage(message, false);
					ToastManager.showToast(getContext(), "分享成功");
				} else {

					IMMessage message = MessageBuilder.createForwardMessage(imMessage, userJid, SessionTypeEnum.P2P);
					// Unsupported message types give null here. The toast is shown and finish() is
					// skipped, so the list stays open.
					if (message == null) {
						ToastManager.showToast(getContext(), "该类型不支持转发");
						return;
					}

					NIMClient.getService(MsgService.class).sendMessage(message, false);
					ToastManager.showToast(getContext(), "转发成功");
					// After a forward, the refresh broadcast names the parent's mobile as the
					// account, along with the sent message.
					Intent intent = new Intent("refreshMessageList.action");
					intent.putExtra("account", userJid);
					intent.putExtra("message", message);
					getContext().sendBroadcast(intent);
				}
				finish();
			}
		});
		
		
		
		// The request is sent once from initView, after the adapter is attached, so the callback
		// only needs to notify.
		CloudClientYXT.doHttpRequest(YXTShareParentListActivity.this, ConstantYXT.GET_PARENT, NetImplYxt.getInstance().getPostStrWithGetUser(userId), null, new JSONResultHandler() {
			
			@Override
			public void onSuccess(String jsonString) {
				
				List<YXTParentList> l = JSON.parseArray(jsonString, YXTParentList.class);
				
				// An empty or null result leaves the grid empty without telling the user.
				if (!ToolUtil.isListEmpty(l)) {

					// Results are appended rather than replacing parentList. This is fine because
					// the request runs only once per screen.
					parentList.addAll(l);
					connectorsAdapter.notifyDataSetChanged();
					
				}
			}
			
			@Override
			public void onError(String errorMessage) {
				// Only load failures are reported to the user. An empty result is handled silently
				// above.
				ToastManager.showToast(YXTShareParentListActivity.this, "加载失败");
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
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Shows parentList in server order, using positions as item ids.
	 */
	final class GridAdapter extends BaseAdapter  {
		
        public GridAdapter(){
        	super();
        }


		@Override
		public int getCount() {
			return parentList.size();
		}

		@Override
		public Object getItem(int position) {
			return parentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		@SuppressLint("NewApi")
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.list_item_connectors, null);
			}

            CircleImageView headLogo = (CircleImageView)convertView.findViewById(R.id.item_img);
            TextView tv_name = (TextView)convertView.findViewById(R.id.item_name);
            LinearLayout ll_group = (LinearLayout)convertView.findViewById(R.id.group);
            
            
            // Unlike the group screen, only the group block is hidden here. The round avatar stays
            // visible.
            ll_group.setVisibility(View.GONE);
            
            String name = parentList.get(position).getName();
            tv_name.setText(name);
            TextPaint paint = tv_name.getPaint();
            paint.setFakeBoldText(true);
            tv_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            
            // The avatar URL is REMOTE_HEADLOGO_URL with the parent's headlogo appended.
            // chat_student_ico is passed as the local drawable argument.
            BitmapImpl.getInstance().displayYxt(headLogo, ConstantYXT.REMOTE_HEADLOGO_URL + parentList.get(position).getHeadlogo(), R.drawable.chat_student_ico);
			
			return convertView;
		}
	}
}
