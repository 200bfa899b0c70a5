/*
 * Lists grades, with each row showing the grade name above a nested grid of its classes. Each bind
 * creates a YXTActionClassAdapter from the grade's classes, this adapter and the row position, so
 * the nested grid can refer back to its grade. Grade data lives in the public list passed to the
 * constructor.
 */
package cn.com.ixvozo.shopping.yunxiaotong.rebuild.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.ixvozo.library.view.KGridView;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTActionScopeClassInfo;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTActionScopeGradeInfo;

import java.util.List;

public class YXTActionScopeAdapter extends BaseAdapter
{
	private Context mContext;

	private LayoutInflater mInflater;

	public List<YXTActionScopeGradeInfo> mScopeGradeInfos;

	public List<YXTActionScopeClassInfo> mClassInfos;
	

	public YXTActionScopeAdapter(Context context, List<YXTActionScopeGradeInfo> actionScopeGradeInfos)
	{
		this.mContext = context;

		mInflater = LayoutInflater.from(context);

		this.mScopeGradeInfos = actionScopeGradeInfos;
	}

	@Override
	public int getCount()
	{
		return mScopeGradeInfos.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mScopeGradeInfos.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder = null;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.list_item_action_scope, null);
			viewHolder = new ViewHolder();

			viewHolder.scopeGradeTextView = (TextView) convertView.findViewById(R.id.tv_action_scope_grade);
			viewHolder.scopeClassesGridView = (KGridView) convertView.findViewById(R.id.kgv_action_class);

			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.scopeGradeTextView.setText(mScopeGradeInfos.get(position).getGradeName());

		// A new class adapter is built on every bind because a recycled row may have shown another
		// grade.
		YXTActionClassAdapter classAdapter = new YXTActionClassAdapter(mContext, mScopeGradeInfos.get(position).getClasses(), this, position);
		viewHolder.scopeClassesGridView .setAdapter(classAdapter); 

		return convertView;
	}

	public class ViewHolder
	{
		public TextView scopeGradeTextView;

		public KGridView scopeClassesGridView;
	}

}
