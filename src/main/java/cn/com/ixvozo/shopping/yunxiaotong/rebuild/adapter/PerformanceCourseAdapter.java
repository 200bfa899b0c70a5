/*
 * Lists performance course names, one text row each, with an extra line view shown only under the
 * last row. loadData replaces the whole list, and clear() empties it.
 */
package cn.com.ixvozo.shopping.yunxiaotong.rebuild.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTPerformanceCourse;

import java.util.ArrayList;
import java.util.List;

public class PerformanceCourseAdapter extends BaseAdapter {

	private Context mContext;
	private List<YXTPerformanceCourse> performanceCourseList;

	public PerformanceCourseAdapter(Context context) {
		mContext = context;
		performanceCourseList = new ArrayList<YXTPerformanceCourse>();
	}

	/**
	 * 加载数据
	 * 
	 * @param dataList
	 *            新的数据
	 */
	public void loadData(List<YXTPerformanceCourse> dataList) {
		// Clearing first makes loadData replace rather than append.
		performanceCourseList.clear();
		performanceCourseList.addAll(dataList);
		notifyDataSetChanged();
	}

	public void clear() {
		performanceCourseList.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return performanceCourseList.size();
	}

	@Override
	public YXTPerformanceCourse getItem(int position) {
		return performanceCourseList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A ViewHolder keeps references to children views to avoid unneccessary
		// calls
		ViewHolder holder;

		if (convertView == null) {

			// On první pøechod, call LayoutInflater
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_performance_course, null);
			holder = new ViewHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.performance_course);
			holder.txtLine = (TextView) convertView.findViewById(R.id.line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.textView.setText(performanceCourseList.get(position).getName());
		// Visibility is set in both cases because views are recycled. With 4 items only position 3
		// shows the line, and a view reused from row 3 for row 1 is set back to GONE.
		if (position==getCount()-1){
			holder.txtLine.setVisibility(View.VISIBLE);
		}else{
			holder.txtLine.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * textView shows the course name. txtLine is the view that only the last row shows.
	 */
	class ViewHolder {
		private TextView textView;
		private TextView txtLine;
	}
}
