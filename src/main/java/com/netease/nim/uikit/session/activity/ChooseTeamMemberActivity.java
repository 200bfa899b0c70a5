/*
 * Lets the user pick one team member and returns that member's display name and account to the
 * calling activity. start passes the team id under the "account" extra and launches for a result
 * with CODE. onCreate reads the id back and asks TeamDataCache for the member list asynchronously.
 * When the list arrives, the current user's entry is removed and the list is shown through
 * TeamMenberListAdapter. A tap returns RESULT_OK with EXTRA_DATA and EXTRA_ID, while back returns
 * RESULT_CANCELED.
 */
package com.netease.nim.uikit.session.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.cache.SimpleCallback;
import com.netease.nim.uikit.cache.TeamDataCache;
import com.netease.nim.uikit.common.activity.TActionBarActivity;
import com.netease.nim.uikit.team.adapter.TeamMenberListAdapter;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.List;

public class ChooseTeamMemberActivity extends TActionBarActivity {

    private ListView mTeamMemberListView;

    private String mTeamId = "";

    /**
     * Stays null until a fetch succeeds with a non-empty list, and it is the same list object the
     * adapter displays.
     */
    private List<TeamMember> mTeamMemberList;

    private TeamMenberListAdapter mTeamMemberAdapter;

    private String choseMember = "";

    public final static String EXTRA_DATA = "data";
    public final static String EXTRA_ID = "id";
    /**
     * Request code given to startActivityForResult, which the caller matches when the result comes
     * back.
     */
    public final static int CODE = 111;

    public static void start(Activity context,String tid) {
        Intent intent = new Intent();
        intent.putExtra("account", tid);
        intent.setClass(context, ChooseTeamMemberActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivityForResult(intent,CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nim_activity_choose_member);
        mTeamMemberListView = (ListView) findViewById(R.id.lv_team_member);
        // Reads the team id under the same "account" key that start writes.
        mTeamId = getIntent().getExtras().getString("account");
        setTitle("群成员");
        requestData(mTeamId);
        mTeamMemberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mTeamMemberList directly, which lines up with the rows because
                // the adapter holds this same list.
                choseMember = TeamDataCache.getInstance().getTeamMemberDisplayName(mTeamMemberList.get(position).getTid(),mTeamMemberList.get(position).getAccount());
                Intent intent = new Intent();
                intent.putExtra(EXTRA_DATA,choseMember);
                intent.putExtra(EXTRA_ID,mTeamMemberList.get(position).getAccount());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
    @Override
    public void onBackPressed() {
        // Set before super.onBackPressed finishes the activity, so the caller receives an explicit
        // cancel.
        setResult(RESULT_CANCELED);
        super.onBackPressed();

    }


    /**
     * 数据请求
     */
    private void requestData(String tid) {
        TeamDataCache.getInstance().fetchTeamMemberList(tid, new SimpleCallback<List<TeamMember>>() {
            @Override
            public void onResult(boolean success, List<TeamMember> result) {
                // On failure or an empty result no adapter is set, so the list stays empty and no
                // row can be tapped.
                if (success && result != null && !result.isEmpty()) {
                    mTeamMemberList = result;
                    if (mTeamMemberList != null){
                        for (int i=0;i<mTeamMemberList.size();i++) {
                            // Drops the logged-in account so the user is not offered themselves;
                            // removing by index shifts later entries down by one.
                            if (mTeamMemberList.get(i).getAccount().equals(NimUIKit.getAccount())) {
                                mTeamMemberList.remove(i);
                            }
                        }
                    }
                    // result and mTeamMemberList are the same object, so the adapter receives the
                    // list after the removal.
                    mTeamMemberAdapter = new TeamMenberListAdapter(ChooseTeamMemberActivity.this,result);
                    mTeamMemberListView.setAdapter(mTeamMemberAdapter);
                }
            }
        });
    }

}
