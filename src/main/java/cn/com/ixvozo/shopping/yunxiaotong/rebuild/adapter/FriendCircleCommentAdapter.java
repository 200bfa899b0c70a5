/*
 * Renders comments one per row as a single text line. A comment with no recipient shows "sender :
 * content"; a reply shows "sender回复recipient : content". The names, with their trailing " : ", are
 * colored light blue by spans, and the content is URL-decoded as UTF-8 first. clear() empties the
 * list the adapter was built with.
 */
package cn.com.ixvozo.shopping.yunxiaotong.rebuild.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTComment;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class FriendCircleCommentAdapter extends BaseAdapter {
	
	private List<YXTComment> commentList;
	private Context mContext;
	
	public FriendCircleCommentAdapter(Context context, List<YXTComment> contents) {
		mContext = context;		
		this.commentList = contents;
	}
	
	/**
	 * Clears the very list passed to the constructor, so the caller's list is emptied too.
	 */
	public void clear() {
		commentList.clear();
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return commentList.size();
	}

	@Override
	public YXTComment getItem(int position) {
		return commentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// 获得一个LayoutInflate来把xml文件渲染成view对象
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_friendcircle_comment, null);
			holder = new ViewHolder();		
			holder.contents = (TextView) convertView.findViewById(R.id.contents);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String content = null;
		try {
			// Decoding turns "%xx" escapes and "+" into text; if it throws, content stays null and
			// the row shows "null" after the names.
			content = URLDecoder.decode(commentList.get(position).getContent(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// An empty toUser selects the plain form; a null toUser would throw here.
		if (commentList.get(position).getToUser().equals("")) {
			String fromUserName = commentList.get(position).getFromUser() + " : ";
			StringBuffer sb = new StringBuffer();
			sb.append(fromUserName + content);
			SpannableStringBuilder spannable = new SpannableStringBuilder(
					sb.toString());
			int start = 0;
			// The span covers the name and its " : ", for example "Ann" gives "Ann : " and colors
			// characters 0 to 6.
			int end = fromUserName.length();
			int color = Color.rgb(110, 172, 224);
			spannable.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			holder.contents.setText(spannable);
		}
		else {
			String fromUserName = commentList.get(position).getFromUser();
			String to = "回复";
			String toUserName = commentList.get(position).getToUser() + " : ";
			StringBuffer sb = new StringBuffer();
			sb.append(fromUserName + to + toUserName + content);
			SpannableStringBuilder spannable = new SpannableStringBuilder(
					sb.toString());
			int start = 0;
			int end = fromUserName.length();
			int color = Color.rgb(110, 172, 224);
			spannable.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			// For "Ann" replying to "Bob", the first span is 0 to 3, start skips the two-character
			// 回复 to 5, and "Bob : " ends at 11, leaving 回复 uncolored.
			start = end + to.length();
			end = start + toUserName.length();
			spannable.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			holder.contents.setText(spannable);
		}
		return convertView;
	}

	@SuppressWarnings("unused")
	class ViewHolder {
		private TextView contents;
	
	}

}
