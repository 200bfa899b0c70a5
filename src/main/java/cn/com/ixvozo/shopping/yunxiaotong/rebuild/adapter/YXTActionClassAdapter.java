/*
 * Shows one checkbox per class of a single grade, checked according to each class's isOnSelected
 * flag. Clicks write the new state into the parent YXTActionScopeAdapter's mScopeGradeInfos at
 * mGradeIndex and this position, not into this adapter's own list. The checkbox state comes back
 * on rebinding only when that entry and this list hold the same class objects.
 */
package cn.com.ixvozo.shopping.yunxiaotong.rebuild.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTActionScopeClassInfo;

import java.util.List;

/**
 * 班级列表 adapter
 * 
 */
public class YXTActionClassAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Parent adapter whose grade list receives every click.
	 */
	private YXTActionScopeAdapter mActionScopeAdapter;
	// 班级列表集合
	private List<YXTActionScopeClassInfo> mActionScopeClassInfos;
	// 所属年级在年级列表中的下标
	private int mGradeIndex = 0;


	/**
	 * gradeIndex has to be this grade's index in scopeAdapter.mScopeGradeInfos, and list its
	 * classes in the same order.
	 */
	public YXTActionClassAdapter(Context context,
			List<YXTActionScopeClassInfo> list,
			YXTActionScopeAdapter scopeAdapter, int gradeIndex) {

		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		this.mActionScopeClassInfos = list;

		this.mActionScopeAdapter = scopeAdapter;

		this.mGradeIndex = gradeIndex;

	}

	@Override
	public int getCount() {
		return mActionScopeClassInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mActionScopeClassInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.list_item_action_check_box, null);
			viewHolder = new ViewHolder();	
			viewHolder.actionClassCheckBox = (CheckBox) convertView
					.findViewById(R.id.cb_class_name);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// A null class name clears the checkbox text.
		if (mActionScopeClassInfos.get(position).getClassName() != null) {
			// The name is prefixed with a space.
			viewHolder.actionClassCheckBox.setText(" "
					+ mActionScopeClassInfos.get(position).getClassName());
		} else {
			viewHolder.actionClassCheckBox.setText("");
		}
		// Both states are set because views are recycled: a reused checked view bound to an
		// unselected class would otherwise stay checked.
		if (mActionScopeClassInfos.get(position).isOnSelected()) {
			viewHolder.actionClassCheckBox.setChecked(true);
		} else {
			viewHolder.actionClassCheckBox.setChecked(false);
		}

		// A new listener on each bind captures this row's position and holder, so a click updates
		// the class now shown.
		viewHolder.actionClassCheckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checkbox has already toggled when onClick runs, so isChecked() is the state
				// to store.
				if (viewHolder.actionClassCheckBox.isChecked()) {
					mActionScopeAdapter.mScopeGradeInfos.get(mGradeIndex)
							.getClasses().get(position).setOnSelected(true);

				} else {
					mActionScopeAdapter.mScopeGradeInfos.get(mGradeIndex)
							.getClasses().get(position).setOnSelected(false);
				}

			}
		});
		return convertView;
	}

	public class ViewHolder {
		public CheckBox actionClassCheckBox;
	}


}
