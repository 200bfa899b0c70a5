/*
 * Lists every member of a chat group as a grid of avatars and names. initView hides the search
 * bar, derives the room id from the groupId Intent extra, and requests the member list. On a
 * status-1 response with a non-empty list, the members are appended to groupMenbersList and the
 * grid adapter, which reads that list directly, is told to redraw. The grid reuses row views, but
 * each bind looks the child views up again.
 */
package cn.com.ixvozo.shopping.yunxiaotong.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ixvozo.library.net.BitmapImpl;
import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.library.utils.ToolUtil;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.YxtList.CircleImageView;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTNoticeInfo;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtMessageResult;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YxtRoomMember;
import cn.com.ixvozo.shopping.yunxiaotong.net.CloudClientYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯里群成员列表
 * 
 */
public class YxtGroupMembersActivity extends BaseActivityYxt {

	/* gridView显示通讯录里面的单个常用联系人 */
	private GridView gridViewConnectors;
	/**
	 * Reads groupMenbersList directly, so it only changes after notifyDataSetChanged.
	 */
	private GridAdapter connectorsAdapter;
	
	/**
	 * Filled once by the member request in initView and never cleared.
	 */
	private List<YxtRoomMember> groupMenbersList = new ArrayList<YxtRoomMember>();

	/* 群ID */
	private String groupId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_linkman);
		// xUtils注入控件
		ViewUtils.inject(this);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initView() {

		((LinearLayout) findViewById(R.id.search)).setVisibility(View.GONE);
		initTitle("群成员");
		initBack();

		// Expects a groupId extra; the room id below is derived from it.
		groupId = getIntent().getStringExtra("groupId");

		connectorsAdapter = new GridAdapter();
		gridViewConnectors = (GridView) findViewById(R.id.gridview_connectors);
		gridViewConnectors.setAdapter(connectorsAdapter);
		
		// Text before the first "@", upper-cased, the same derivation the group info screen uses.
		String RoomId = groupId.split("@")[0].toUpperCase();
		/* 获取群成员 */
		CloudClientYXT
				.doHttpRequest(this,
						ConstantYXT.GetRoomMember,
						NetImplYxt
								.getInstance().getRoomMember(RoomId), null,
						new JSONResultHandler() {

							@Override
							public void onSuccess(String result) {
								YxtMessageResult back = JSON.parseObject(
										result, YxtMessageResult.class);
								// Status 1 marks success; the content field holds the member array
								// as JSON.
								if (back.getStatus() == 1) {
									String content = back.getContent();
									List<YxtRoomMember> data = JSON.parseArray(
											content, YxtRoomMember.class);
									// 通讯录列表数据
									if (!ToolUtil.isListEmpty(data)) {
										groupMenbersList.addAll(data);
										connectorsAdapter.notifyDataSetChanged();
									}
								}
							}

							@Override
							public void onError(String error) {
							}
						});

	}

	final class GridAdapter extends BaseAdapter {

		public GridAdapter() {
		}
		
		public void loadData(List<YXTNoticeInfo> list_) {

		}

		@Override
		public int getCount() {
			return groupMenbersList.size();
		}

		@Override
		public Object getItem(int position) {
			return groupMenbersList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A layout is inflated only when no recycled view is offered; the child lookups below
			// run on every bind.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.list_item_connectors, null);
			}
			CircleImageView mHeadImage = (CircleImageView) convertView
					.findViewById(R.id.item_img);
			TextView mName = (TextView) convertView
					.findViewById(R.id.item_name);

			LinearLayout mGroup = (LinearLayout) convertView.findViewById(R.id.group);
			// Hides the group section of the shared row layout so only the avatar and name show.
			mGroup.setVisibility(View.GONE);
			
			
			/* 加载头像 */
			BitmapImpl.getInstance()
					.displayYxt(
							mHeadImage,
							ConstantYXT.REMOTE_HEADLOGO_URL
									+ groupMenbersList
											.get(position)
											.getLogo(),
							R.drawable.y_you);
			
			mName.setText(groupMenbersList.get(position).getName());

			return convertView;
		}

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
