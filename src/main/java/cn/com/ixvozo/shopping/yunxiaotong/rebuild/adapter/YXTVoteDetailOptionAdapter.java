/*
 * Displays the options of one vote and highlights the selected ones, in single-choice mode
 * (mIsMultiple 0) or multi-choice mode. In single-choice mode the chosen row is the one whose
 * position equals choseOption, which refreshAdapter sets. In multi-choice mode each position has a
 * flag in isMultiplelist, toggled by refreshIsMultipleAdapter. Tapping an option changes no state
 * here: it sends a "choose.action" broadcast with the position. The selection moves only through
 * the two refresh methods, and neither one notifies the list, so the caller must trigger a redraw.
 * Long-pressing an option copies its title through ToastManager.
 */
package cn.com.ixvozo.shopping.yunxiaotong.rebuild.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ixvozo.library.utils.ToastManager;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTVoteItem;

import java.util.ArrayList;
import java.util.List;

public class YXTVoteDetailOptionAdapter extends BaseAdapter{
	/**
	 * Starting at 100 means no row is highlighted, as long as the list has no position 100. For
	 * example, with five options no position ever matches.
	 */
	private int choseOption=100;//自定义一个值用于标示，在这里为了确认不与所传递进来的id发生冲突
	//记录每个选项的选中状态
	private ArrayList<String> isMultiplelist=new ArrayList<String>();
	private LayoutInflater mInflater;
	private List<YXTVoteItem> mItemList;
	private String voteType;
	private Context mContext;
	private int mIsMultiple;
	
	public YXTVoteDetailOptionAdapter(Context context,List<YXTVoteItem> itemList,String voteType,int isMultiple) {
		mItemList=itemList;
		mInflater=LayoutInflater.from(context);
		this.voteType=voteType;
		mContext=context;
		mIsMultiple=isMultiple;
		//初始化每个选项的选中状态
		for (int i = 0; i < itemList.size(); i++) {
			isMultiplelist.add("");
		}
	}
	
	@Override
	public int getCount() {
		return mItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return mItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Only stores the position. Call notifyDataSetChanged afterwards to repaint the highlight.
	 */
	public void refreshAdapter(int id){
		choseOption=id;		
		
	}
	//切换多选时某个选项的选中状态
	public ArrayList<String> refreshIsMultipleAdapter(int id){
		// id must be a valid position. Toggling position 2 twice returns it to "". The returned
		// list is the adapter's own, so changes to it affect the highlighting.
		if (isMultiplelist.get(id).equals("CHOSE")) {
			isMultiplelist.set(id, "");
		}else{
			isMultiplelist.set(id, "CHOSE");	
		}
		return isMultiplelist;
		
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		//白色
		final int white=mContext.getResources().getColor(R.color.white);
		//黑色
		final int black=mContext.getResources().getColor(R.color.black);
		
		ViewHolder viewHolder=null;
		if (convertView==null) {
			convertView=mInflater.inflate(R.layout.list_item_vote_detail_option, null);
			viewHolder=new ViewHolder();
			viewHolder.optionCheckBox=(CheckBox) convertView.findViewById(R.id.cb_option);
			viewHolder.optionTextView=(TextView) convertView.findViewById(R.id.tv_option);
			viewHolder.imageOptionImageView=(ImageView) convertView.findViewById(R.id.iv_image_option);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		
		// voteType must not be null. "TEXT" shows the title view; any other type shows the image
		// view and hides the text.
		if(voteType.equals("TEXT")){
			viewHolder.optionTextView.setVisibility(View.VISIBLE);
			viewHolder.imageOptionImageView.setVisibility(View.GONE);
			viewHolder.optionTextView.setText(mItemList.get(position).getTitle());
			//根据回调的position设置按钮的状态（单选）
			if (mIsMultiple ==0) {
				if (position==choseOption) {
					viewHolder.optionTextView.setBackgroundResource(R.drawable.vote_chose_option_shape);
					viewHolder.optionTextView.setTextColor(white);
				}else{
					viewHolder.optionTextView.setBackgroundResource(R.drawable.vote_option_shape);
					viewHolder.optionTextView.setTextColor(black);
				}
			}else {   //（多选）
					if (isMultiplelist.get(position).equals("CHOSE")) {
					viewHolder.optionTextView.setBackgroundResource(R.drawable.vote_chose_option_shape);
					viewHolder.optionTextView.setTextColor(white);	
				}else {
					viewHolder.optionTextView.setBackgroundResource(R.drawable.vote_option_shape);	
					viewHolder.optionTextView.setTextColor(black);
				}
			}

		}else{
			viewHolder.imageOptionImageView.setVisibility(View.VISIBLE);
			viewHolder.optionTextView.setVisibility(View.GONE);
		}
		
		// The title and highlight are set again after the type branch for every vote type, so the
		// hidden text view in image mode still carries the current state.
		viewHolder.optionTextView.setText(mItemList.get(position).getTitle());
		if (mIsMultiple==0) {
			//设置按钮的状态（单选）
			if (position==choseOption) {
				viewHolder.optionTextView.setBackgroundResource(R.drawable.vote_chose_option_shape);
				viewHolder.optionTextView.setTextColor(white);
			}else{
				viewHolder.optionTextView.setBackgroundResource(R.drawable.vote_option_shape);
				viewHolder.optionTextView.setTextColor(black);
			}
		}else {
			//设置按钮的状态（多选）
				if (isMultiplelist.get(position).equals("CHOSE")) {
					viewHolder.optionTextView.setBackgroundResource(R.drawable.vote_chose_option_shape);
					viewHolder.optionTextView.setTextColor(white);
				}else {
					viewHolder.optionTextView.setBackgroundResource(R.drawable.vote_option_shape);
					viewHolder.optionTextView.setTextColor(black);
				}
		}
		
		// Listeners are set on every bind so that a recycled row captures its current position,
		// not the one it was first built for.
		viewHolder.optionTextView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				ToastManager.copyText(mContext, mItemList.get(position).getTitle());
				// Returning true consumes the long press, so releasing the press does not
				// fire the click or send the choose broadcast.
				return true;
			}
		});
		
		//通过广播通知被点击的选项
		viewHolder.optionTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Receivers get the position as a String under the "id" extra and must parse it
				// back to an int.
				Intent intent=new Intent("choose.action");
				//被点击选项的位置
				intent.putExtra("id", position+"");
				mContext.sendBroadcast(intent);
			}
		});
		
		return convertView;
	}
	
	
	class ViewHolder{
			
		public CheckBox optionCheckBox;
		public TextView optionTextView;
		public ImageView  imageOptionImageView; 
			
	}
	
	
	
	

}
