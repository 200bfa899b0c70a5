/*
 * Shows month strings, one per row in the attendance item layout; loadData swaps in a copy of the
 * given strings and redraws.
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

/**
 * 年月份
 * 
 */
public class YXTMonthsAdapter extends BaseAdapter {

	private List<String> attendenceLists;
	private Context mContext;

	public YXTMonthsAdapter(Context context) {
		mContext = context;
		attendenceLists = new ArrayList<String>();

	}

	/**
	 * Clears before adding, so repeated calls replace the rows instead of stacking them.
	 */
	public void loadData(List<String> imformaiton) {

		attendenceLists.clear();
		attendenceLists.addAll(imformaiton);
		// 通知数据集已经改变，刷新列表
		notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		return attendenceLists.size();
	}

	@Override
	public Object getItem(int position) {
		return attendenceLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_attendence, null);
		}
		TextView txtTime = (TextView) convertView.findViewById(R.id.kq_time);
		txtTime.setText(attendenceLists.get(position));
		// setTextSize(float) takes scaled pixels, so every row is drawn at 20 sp whatever size the
		// layout sets.
		txtTime.setTextSize(20);

		return convertView;
	}

}
