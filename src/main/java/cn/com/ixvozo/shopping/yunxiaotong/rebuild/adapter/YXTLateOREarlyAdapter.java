/*
 * Lists late or early records. loadData copies in the given records and a label prefix, and each
 * row shows a record's date next to the prefix joined with its minutes.
 */
package cn.com.ixvozo.shopping.yunxiaotong.rebuild.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.entity.YXTDelayEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 迟到或者早退
 *
 */
public class YXTLateOREarlyAdapter extends BaseAdapter {

	private List<YXTDelayEntity> delayEntityList;
	private Context mContext;
	/**
	 * Prefix put before each minute count; it stays empty until loadData is called.
	 */
	private String tag = "";

	public YXTLateOREarlyAdapter(Context context) {

		mContext = context;
		delayEntityList = new ArrayList<YXTDelayEntity>();

	}

	/**
	 * Clears and then adds, so each call replaces the whole list and the prefix before the redraw;
	 * a null list throws at addAll.
	 */
	public void loadData(List<YXTDelayEntity> imformaiton, String tags) {

		delayEntityList.clear();
		delayEntityList.addAll(imformaiton);
		tag = tags;
		// 通知数据集已经改变，刷新列表
		notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		return delayEntityList.size();
	}

	@Override
	public Object getItem(int position) {
		return delayEntityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_late, null);
		}
		TextView txtTime = (TextView) convertView.findViewById(R.id.cd_time);
		TextView txtContent = (TextView) convertView
				.findViewById(R.id.cd_content);

		txtTime.setText(delayEntityList.get(position).getDelayDate());
		// Built by concatenation, so a tag of "late " with 15 minutes shows "late 15分钟".
		txtContent.setText(tag+delayEntityList.get(position).getDelayTime()+"分钟");
		
		return convertView;
	}

}
