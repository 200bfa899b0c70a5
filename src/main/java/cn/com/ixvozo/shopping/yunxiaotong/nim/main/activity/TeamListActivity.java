/*
 * Lists the groups the server returns for the signed-in user and opens a group chat on tap.
 * initView sets up the list, then posts the user id and flag to GET_CONNECTORS. On success the
 * response is parsed as YXTGroupInfo and only entries with a group id are kept; on failure the
 * message is toasted. teams and the adapter are filled side by side, so a row's position is also
 * its index in teams.
 */
package cn.com.ixvozo.shopping.yunxiaotong.nim.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.library.utils.ToolUtil;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTGroupInfo;
import cn.com.ixvozo.shopping.yunxiaotong.net.CloudClientYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;
import cn.com.ixvozo.shopping.yunxiaotong.nim.session.SessionHelper;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;

/**
 * 群组列表：用户所在的班级群（联系人分组中带群 id 的），点击进入群聊
 */
public class TeamListActivity extends BaseActivityYxt {

	private final List<YXTGroupInfo> teams = new ArrayList<YXTGroupInfo>();
	private ArrayAdapter<String> adapter;

	/**
	 * @param itemType 列出的群类型（131074：高级群；班级群都是高级群）
	 */
	public static void start(Context context, int itemType) {
		Intent intent = new Intent(context, TeamListActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_list);
		initView();
	}

	@Override
	protected void initView() {
		initTitle(R.string.contact_groups);
		initBack();
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView list = (ListView) findViewById(R.id.team_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener((parent, view, position, id) ->
				SessionHelper.startTeamSession(getContext(), teams.get(position).getGroupTid()));
		String userId = GlobalDatasYxt.getUser(this).getUserid().toUpperCase();
		CloudClientYXT.doHttpRequest(this, ConstantYXT.GET_CONNECTORS,
				NetImplYxt.getInstance().getPostStrWithConnectors(userId, GlobalDatasYxt.getUser(this).getFlag()),
				null, new JSONResultHandler() {
					@Override
					public void onSuccess(String response) {
						List<YXTGroupInfo> groups = JSON.parseArray(response, YXTGroupInfo.class);
						// Both lists are emptied before refilling so that a repeated response
						// cannot leave the rows and teams out of step.
						teams.clear();
						adapter.clear();
						if (!ToolUtil.isListEmpty(groups)) {
							for (YXTGroupInfo group : groups) {
								// Groups without a group id cannot open a team session, so they
								// are left out of both lists.
								if (!TextUtils.isEmpty(group.getGroupTid())) {
									teams.add(group);
									adapter.add(group.getGroupName());
								}
							}
						}
					}

					@Override
					public void onError(String errorMessage) {
						Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	protected Context getContext() {
		// Returns the activity itself as the context for the error toast and the chat session.
		return this;
	}
}
