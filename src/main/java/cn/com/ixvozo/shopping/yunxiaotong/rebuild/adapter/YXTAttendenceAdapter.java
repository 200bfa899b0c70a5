/*
 * Shows attendance time strings, one per row. The adapter owns its list, which starts empty, and
 * loadData replaces its contents with the given entries and redraws. Because entries are copied
 * in, later changes to the caller's list do not reach the adapter.
 */
package cn.com.ixvozo.shopping.yunxiaotong.rebuild.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.ixvozo.shopping.R;

import java.util.ArrayList;
import java.util.List;

public class YXTAttendenceAdapter extends BaseAdapter
{
	private Context mContext;

	private List<String> attendenceLists;

	public YXTAttendenceAdapter(Context context)
	{
		this.mContext = context;
		attendenceLists = new ArrayList<String>();
	}

	public void loadData(List<String> lists)
	{
		attendenceLists.clear();
		attendenceLists.addAll(lists);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return attendenceLists.size();
	}

	@Override
	public Object getItem(int position)
	{
		return attendenceLists.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_attendence, null);
		}
		// No holder is kept, so the time view is looked up again on every bind, including for
		// recycled rows.
		TextView txtTime = ((TextView) convertView.findViewById(R.id.kq_time));

		txtTime.setText(attendenceLists.get(position));
		return convertView;
	}

}
