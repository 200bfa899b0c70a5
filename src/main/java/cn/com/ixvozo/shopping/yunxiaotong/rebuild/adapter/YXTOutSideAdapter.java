/*
 * Lists outside records. loadData replaces the rows with a copy of the given records, and each row
 * shows a record's date and address.
 */
package cn.com.ixvozo.shopping.yunxiaotong.rebuild.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.entity.YXTOutSideEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 外出记录
 *
 */
public class YXTOutSideAdapter extends BaseAdapter {

	private List<YXTOutSideEntity> outSideEntityList;
	private Context mContext;
	

	public YXTOutSideAdapter(Context context) {

		mContext = context;
		outSideEntityList = new ArrayList<YXTOutSideEntity>();

	}

	/**
	 * Clears and then adds, so each call replaces the rows; a null list throws at addAll.
	 */
	public void loadData(List<YXTOutSideEntity> imformaiton) {

		outSideEntityList.clear();
		outSideEntityList.addAll(imformaiton);
		// 通知数据集已经改变，刷新列表
		notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		return outSideEntityList.size();
	}

	@Override
	public Object getItem(int position) {
		return outSideEntityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// Reuses the late or early item layout, so the date goes in cd_time and the address in
			// cd_content.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_late, null);
		}
		TextView txtTime = (TextView) convertView.findViewById(R.id.cd_time);
		TextView txtContent = (TextView) convertView
				.findViewById(R.id.cd_content);

		txtTime.setText(outSideEntityList.get(position).getOutSideDate());
		txtContent.setText(outSideEntityList.get(position).getAddress());
		return convertView;
	}

}
