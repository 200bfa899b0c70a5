/*
 * Feeds a ListView with one row per team member, each showing the member's team display name and
 * avatar. The constructor keeps the given list by reference, so changes its owner makes to that
 * list appear on the next redraw. getView recycles row views through a ViewHolder stored in each
 * view's tag.
 */
package com.netease.nim.uikit.team.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.cache.TeamDataCache;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.ArrayList;
import java.util.List;

public class TeamMenberListAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The empty default is replaced by the constructor argument.
     */
    private List<TeamMember> mTeamMembers = new ArrayList<>();

    public TeamMenberListAdapter(Context context,List<TeamMember> mTeamMembers) {
        mContext = context;
        this.mTeamMembers = mTeamMembers;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mTeamMembers.size();
    }

    @Override
    public Object getItem(int position) {
        return mTeamMembers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, not anything tied to the member.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated and its child views looked up once, while recycled rows reuse the
        // holder saved in their tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.nim_item_member, null);
            viewHolder.headImageView = (HeadImageView) convertView.findViewById(R.id.hiv_logo);
            viewHolder.memberNick = (TextView) convertView.findViewById(R.id.tv_member_nick);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The name is resolved by TeamDataCache from team id and account, so it follows that
        // cache's display-name rules.
        viewHolder.memberNick.setText(TeamDataCache.getInstance().getTeamMemberDisplayName(mTeamMembers.get(position).getTid(),mTeamMembers.get(position).getAccount()));
        // The avatar is loaded by account.
        viewHolder.headImageView.loadBuddyAvatar(mTeamMembers.get(position).getAccount());
        return convertView;
    }

    class ViewHolder {
        public HeadImageView headImageView;
        public TextView memberNick;
    }
}
