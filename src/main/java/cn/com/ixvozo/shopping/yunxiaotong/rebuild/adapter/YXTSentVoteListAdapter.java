/*
 * Lists votes with a live status badge, title, detail and remaining time. The adapter owns its
 * backing list: loadData replaces the contents and loadMore appends a page, and each calls
 * notifyDataSetChanged so the list view redraws. For each row, getView compares the vote's end
 * time with the current time. A future end time gets the in-progress badge and a
 * days/hours/minutes countdown. Otherwise the row gets the ended badge and the time view is
 * hidden.
 */
package cn.com.ixvozo.shopping.yunxiaotong.rebuild.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTGetVoteList;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class YXTSentVoteListAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private List<YXTGetVoteList> mGetVoteLists;
	private Context mContext;
	
	/**
	 * The list is created here and never replaced, so loadData and loadMore only change its
	 * contents.
	 */
	public YXTSentVoteListAdapter(Context context) {
		mContext=context;
		mInflater=LayoutInflater.from(context);
		mGetVoteLists=new ArrayList<YXTGetVoteList>();
	}

	/**
	 * The argument must not be null: the old entries are cleared first, and addAll then throws on
	 * null. loadMore, by contrast, ignores null.
	 */
	public void loadData(List<YXTGetVoteList> getVoteLists){
		mGetVoteLists.clear();
		mGetVoteLists.addAll(getVoteLists);
		notifyDataSetChanged();		
	}
	public void loadMore(List<YXTGetVoteList> getVoteLists){
		if (getVoteLists!=null) {
			mGetVoteLists.addAll(getVoteLists);
			notifyDataSetChanged();	
		}
			
	}
	
	@Override
	public int getCount() {
		return mGetVoteLists.size();
	}

	@Override
	public Object getItem(int position) {
		return mGetVoteLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder=null;
		if (convertView==null) {
			viewHolder=new ViewHolder();
			convertView=mInflater.inflate(R.layout.list_item_vote_directory, null);
			viewHolder.voteStateTextView=(TextView) convertView.findViewById(R.id.tv_vote_state);
			viewHolder.titleTextView=(TextView) convertView.findViewById(R.id.tv_vote_title);
			viewHolder.contentTextView=(TextView) convertView.findViewById(R.id.tv_vote_content);
			viewHolder.timeTextView=(TextView) convertView.findViewById(R.id.tv_surplus_time);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		//根据结束时间和当前时间的比较，设置投票的状态
		String endTime = mGetVoteLists.get(position).getEndTime();
		 // Precondition: endTime holds a date and a time separated by a space. Anything after a
		 // second space is dropped. Splitting runs outside the try, so an end time with no space
		 // throws from getView.
		 String[] et = endTime.split(" ");  
         String endT = et[0] + " " + et[1];  
         DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
         SimpleDateFormat sDateFormat  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");     
         // Formatting now and parsing it back drops the milliseconds, so the difference below is
         // in whole seconds, matching the precision of the end time.
         String date = sDateFormat.format(new java.util.Date());  
         try {  
             Date d1 = df.parse(date);  
             Date d2 = df.parse(endT);  
             // A zero or negative difference counts as ended.
             long date2 = d2.getTime() - d1.getTime();  
             if (date2 > 0) {  
                 // Each unit subtracts the larger ones. For 90,061,000 ms: day 1, hour 25−24=1,
                 // min 1501−1440−60=1, so the text reads 1天1小时1分钟.
                 long day = date2 / (24 * 60 * 60 * 1000);  
                 long hour = (date2 / (60 * 60 * 1000) - day * 24);  
                 long min = ((date2 / (60 * 1000)) - day * 24 * 60 - hour * 60);  
                 long s = (date2 / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min  * 60);  
                 viewHolder.voteStateTextView.setBackgroundResource(R.drawable.vote_state_mark);
                 viewHolder.voteStateTextView.setText("进行中");
                 viewHolder.timeTextView.setVisibility(View.VISIBLE);
                 viewHolder.timeTextView.setText("剩余时间： "+day+"天"+hour+"小时"+min+"分钟");
                 
             } else {  
                // The time view is hidden so a recycled row does not keep showing a previous
                // vote's countdown.
                viewHolder.voteStateTextView.setBackgroundResource(R.drawable.vote_state_end);
                viewHolder.voteStateTextView.setText("已结束");
                viewHolder.timeTextView.setVisibility(View.GONE);
             }  
         } catch (Exception e) {  
         }  
		
		//加载其他内容
		viewHolder.titleTextView.setText(mGetVoteLists.get(position).getTitle());
		viewHolder.contentTextView.setText(mGetVoteLists.get(position).getDetail());
		return convertView;
	}
	class ViewHolder{
		public TextView voteStateTextView; //投票所处的状态
		public TextView titleTextView; //投票标题
		public TextView contentTextView;//投票描述
		public TextView timeTextView;   //投票的剩余时间
	}

}
