/*
 * Shows each relation string as one centred TextView cell, reusing the recycled cell when there is
 * one.
 */
package cn.com.ixvozo.shopping.yunxiaotong.rebuild.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 个人资料页的关系列表（每格一个关系）
 */
public class YxtRelationAdapter extends BaseAdapter {

	private Context context;
	private List<String> relations;

	public YxtRelationAdapter(Context context, List<String> relations) {
		this.context = context;
		this.relations = relations;
	}

	@Override
	public int getCount() {
		return relations.size();
	}

	@Override
	public Object getItem(int position) {
		return relations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Gravity and padding are set only when a new cell is made; a reused cell keeps them.
		TextView text = (TextView) convertView;
		if (text == null) {
			text = new TextView(context);
			text.setGravity(Gravity.CENTER);
			// The padding is in raw pixels, so it looks smaller on denser screens.
			text.setPadding(0, 12, 0, 12);
		}
		text.setText(relations.get(position));
		return text;
	}
}
