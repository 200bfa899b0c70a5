/*
 * Shows each option's title, vote count and a progress bar scaled to that option's share of all
 * votes. The total is summed once in the constructor from the items' counts. Count changes made
 * later to the same list are not added to it. For counts 3 and 1 with a bar maximum of 100, the
 * bars show 75 and 25.
 */
package cn.com.ixvozo.shopping.yunxiaotong.rebuild.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.ixvozo.library.utils.ToastManager;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTVoteItem;

import java.util.List;

public class YXTVoteOptionResultAdapter extends BaseAdapter{
	
	private LayoutInflater mInflater;
	private List<YXTVoteItem> mListItem;
	private Context mContext;
	//用于累计投票的总票数
	private int mVoteCount=0;
	
	public YXTVoteOptionResultAdapter(Context context,List<YXTVoteItem> mItems) {
		mContext=context;
		mListItem=mItems;
		mInflater=LayoutInflater.from(context);
		for (int i = 0; i < mItems.size(); i++) {
			mVoteCount=mItems.get(i).getCount()+mVoteCount;
		}
	}
	
	@Override
	public int getCount() {
		return mListItem.size();
	}

	@Override
	public Object getItem(int position) {
		return mListItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder=null;
		if (convertView==null) {
			viewHolder=new ViewHolder();
			convertView=mInflater.inflate(R.layout.list_item_vote_result, null);
			viewHolder.voteContentTextView=(TextView) convertView.findViewById(R.id.tv_vote_option_content);
			viewHolder.voteCountTextView=(TextView) convertView.findViewById(R.id.tv_vote_potion_count);
			viewHolder.voteoptionProgressBar=(ProgressBar) convertView.findViewById(R.id.pb_load);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		
		double result = 0;
		int pbResult=0;
		//获取每个选项的投票数目
		int optionCount=mListItem.get(position).getCount();
		String voteCount=String.valueOf(mListItem.get(position).getCount());
		viewHolder.voteContentTextView.setText(mListItem.get(position).getTitle());
		viewHolder.voteContentTextView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				ToastManager.copyText(mContext, mListItem.get(position).getTitle());
				// Returning false does not consume the long press, unlike the option adapter used
				// for voting.
				return false;
			}
		});
		viewHolder.voteCountTextView.setText(voteCount+"票");
		
		//获取进度条样式最大值
		int pbMax=viewHolder.voteoptionProgressBar.getMax();
		
		// With no votes at all, every bar is set to 0 and the division below is skipped.
		if(mVoteCount==0){
			viewHolder.voteoptionProgressBar.setProgress(0);			
		}else{			
			// Casting to double before dividing avoids integer division, which would give 0 for
			// any option short of all votes. The cast back to int truncates: 1 of 3 with a maximum
			// of 100 gives 33.
			result=(double)optionCount/mVoteCount;
			result =result*pbMax;
			pbResult=(int)result+0;
			viewHolder.voteoptionProgressBar.setProgress(pbResult);
		}
		
		return convertView;
	}

	class ViewHolder{
		public TextView voteContentTextView;
		public TextView voteCountTextView;
		public ProgressBar voteoptionProgressBar;
	}
	
}
