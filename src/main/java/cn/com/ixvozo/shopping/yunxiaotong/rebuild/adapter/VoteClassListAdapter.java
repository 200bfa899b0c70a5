/*
 * Shows one checkbox per class map, labelled with the map's "ClassId" value. It keeps the checked
 * positions in mCheckedPositions and reports every click to YXTPublishVoteActivity.getChoseClassId
 * with the position and its new state. The class list is kept as passed in, so the caller's later
 * changes to it show up once the list is redrawn.
 */
package cn.com.ixvozo.shopping.yunxiaotong.rebuild.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTPublishVoteActivity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * 班级列表 adapter
 *
 */
public class VoteClassListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * Each row reads only the "ClassId" entry of its map.
     */
    private List<HashMap<String, String>> mClassList;

    /** Positions whose checkbox is currently checked. */
    private HashSet<Integer> mCheckedPositions = new HashSet<Integer>();

    public VoteClassListAdapter(Context context,
                                List<HashMap<String, String>> classList) {
        this.mClassList = classList;
        this.mContext = context;
        // The inflater is fetched once here and reused for every new row view.
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mClassList.size();
    }

    @Override
    public Object getItem(int position) {
        return mClassList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.list_item_choose, null);
            viewHolder.classCheckBox = (CheckBox) convertView
                    .findViewById(R.id.group_name);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A row whose map has no "ClassId" hides its checkbox but still counts in getCount(), so
        // its position stays in line with the list.
        String className = mClassList.get(position).get("ClassId");
        if (className != null) {
            viewHolder.classCheckBox.setText(className);
            viewHolder.classCheckBox.setVisibility(View.VISIBLE);
        } else {
            viewHolder.classCheckBox.setVisibility(View.GONE);
        }
        // The listener is replaced on every bind so a click reports this row's position. getView
        // restores the checked state recorded for this position.
        viewHolder.classCheckBox.setChecked(mCheckedPositions.contains(position));
        viewHolder.classCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onClick runs after the checkbox has toggled itself, so isChecked() gives the new
                // state.
                boolean checked = viewHolder.classCheckBox.isChecked();
                if (checked) {
                    mCheckedPositions.add(position);
                } else {
                    mCheckedPositions.remove(position);
                }
                // The activity is told through a static method, with the row position standing for
                // the class.
                YXTPublishVoteActivity.getChoseClassId(position, checked);
            }
        });

        return convertView;
    }

    class ViewHolder {
        public CheckBox classCheckBox;
    }
}
