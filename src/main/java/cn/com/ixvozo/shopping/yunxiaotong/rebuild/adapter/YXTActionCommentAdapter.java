/*
 * Renders each comment as one line of text with coloured user names. getView decodes the
 * URL-encoded body, then builds either "from : content" for a plain comment or "from回复to :
 * content" for a reply, and puts the same blue span on the names. The adapter keeps the list
 * object passed to its constructor, so clear() empties the caller's list as well.
 */
package cn.com.ixvozo.shopping.yunxiaotong.rebuild.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTActionComment;

import java.net.URLDecoder;
import java.util.List;

public class YXTActionCommentAdapter extends BaseAdapter
{
	private Context mContext;

	private List<YXTActionComment> commentList;

	public YXTActionCommentAdapter(Context context, List<YXTActionComment> contents)
	{
		mContext = context;
		commentList = contents;
	}

	/**
	 * Empties the shared comment list and redraws, leaving the list with no rows.
	 */
	public void clear()
	{
		commentList.clear();
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return commentList.size();
	}

	@Override
	public YXTActionComment getItem(int position)
	{
		return commentList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A recycled row already carries its holder in its tag, so only new rows inflate the
		// layout and look up the text view.
		ViewHolder holder = null;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_action_comment, null);
			holder = new ViewHolder();

			holder.contents = (TextView) convertView.findViewById(R.id.tv_comment);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		String content = "";

		try
		{
			// Content arrives URL-encoded. If decoding throws, the raw content is shown, or
			// nothing when it is null.
			content = URLDecoder.decode(commentList.get(position).getContent(), "utf-8");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if (commentList.get(position).getContent() != null)
			{
				content = commentList.get(position).getContent();
			}
		}

		// 不是回1复
		if (commentList.get(position).getToUser().equals(""))
		{
			// An empty toUser selects the plain-comment layout, and toUser must not be null
			// because equals is called on it. With fromUser "Tom" the prefix is "Tom : ", length
			// 6, so the span below colours characters 0 to 6 and leaves the content plain.
			String fromUserName = commentList.get(position).getFromUser() + " : ";
			StringBuffer sBuffer = new StringBuffer();
			sBuffer.append(fromUserName + content);

			SpannableStringBuilder style = new SpannableStringBuilder(sBuffer.toString());

			int startIndex = 0;
			int endIndex = fromUserName.length();

			// Span 让对应的内容高亮
			// 也需要设置起始位置 和 终止位置
			ForegroundColorSpan span = new ForegroundColorSpan(Color.rgb(110, 172, 224));
			style.setSpan(span, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			holder.contents.setText(style);
		}
		// 回复
		else
		{
			// Reply layout, traced with fromUser "Tom", toUser "Amy" and content "hi". The text is
			// "Tom回复Amy : hi", and the first span covers 0 to 3. The second span starts after the
			// two-character "回复" at 5 and ends at 5 + 6 = 11, so "回复" and the content stay
			// uncoloured.
			String fromUserName = commentList.get(position).getFromUser();
			String hui = "回复";
			String toUserName = commentList.get(position).getToUser() + " : ";
			StringBuffer sBuffer = new StringBuffer();
			sBuffer.append(fromUserName + hui + toUserName + content);

			SpannableStringBuilder style = new SpannableStringBuilder(sBuffer.toString());

			int startIndex = 0;
			int endIndex = fromUserName.length();

			ForegroundColorSpan span = new ForegroundColorSpan(Color.rgb(110, 172, 224));
			style.setSpan(span, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

			// 设置 回
			span = new ForegroundColorSpan(Color.rgb(110, 172, 224));
			startIndex = endIndex + hui.length();
			endIndex = startIndex + toUserName.length();
			style.setSpan(span, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			holder.contents.setText(style);
		}

		return convertView;
	}

	/**
	 * Holds the row's text view so that recycled rows skip findViewById.
	 */
	class ViewHolder
	{
		private TextView contents;
	}

}
