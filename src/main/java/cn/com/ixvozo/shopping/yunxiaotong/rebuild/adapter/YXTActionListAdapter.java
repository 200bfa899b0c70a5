/*
 * Binds activity summaries into list rows: up to four thumbnails, the organiser's head logo, the
 * decoded title and description, a pinned tag, a state icon and the participant count. The adapter
 * keeps the list passed in, and loadData and loadMore change that same list in place before
 * redrawing. The head-logo URL is built from either a fixed remote prefix or the YXTOSS helper,
 * chosen by the static YXTOSS.stsToken. Tapping a thumbnail opens the photo viewer on that
 * activity's full image list.
 */
package cn.com.ixvozo.shopping.yunxiaotong.rebuild.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ixvozo.library.net.BitmapImpl;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTActionList;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.YXTOSS;
import cn.com.ixvozo.shopping.yunxiaotong.photo.YXTPhotoViewPagerActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class YXTActionListAdapter extends BaseAdapter
{
	private Context mContext;

	private LayoutInflater mInflater;

	private List<YXTActionList> mActionLists;

	public YXTActionListAdapter(Context context, List<YXTActionList> actionLists)
	{
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		this.mActionLists = actionLists;
	}

	@Override
	public int getCount()
	{
		return mActionLists.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mActionLists.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * 刷新数据
	 * 
	 * @param actionLists
	 */
	public void loadData(List<YXTActionList> actionLists)
	{
		// Replaces the rows by clearing the held list and copying the new entries into it. Unlike
		// loadMore, this method does not check for null.
		this.mActionLists.clear();
		this.mActionLists.addAll(actionLists);
		notifyDataSetChanged();
	}

	/**
	 * 加载更多
	 * 
	 * @param actionLists
	 */
	public void loadMore(List<YXTActionList> actionLists)
	{
		// Appends a further page to the end of the list. A null page is ignored and causes no
		// redraw.
		if (actionLists != null)
		{
			this.mActionLists.addAll(actionLists);
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// Row views are looked up once when the row is inflated, then reused through the tag.
		ViewHolder viewHolder = null;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.list_item_action_list, null);
			viewHolder = new ViewHolder();

			viewHolder.actionCircleHeadLogo = (ImageView) convertView.findViewById(R.id.iv_participant_head);
			viewHolder.actionState = (ImageView) convertView.findViewById(R.id.iv_action_state);
			viewHolder.actionOrigionator = (TextView) convertView.findViewById(R.id.tv_action_origionator);
			viewHolder.actionTitle = (TextView) convertView.findViewById(R.id.tv_action_title);
			viewHolder.actionDisplayTop = (ImageView) convertView.findViewById(R.id.iv_action_display_top);
			viewHolder.actionContent = (TextView) convertView.findViewById(R.id.tv_action_content);
			viewHolder.actionParticipants = (TextView) convertView.findViewById(R.id.tv_action_participants_num);
			viewHolder.actionImageGridView = (GridView) convertView.findViewById(R.id.gv_action_image);

			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 图片
		if (mActionLists.get(position).getImages().size() > 0)
		{
			// The grid is shown only when the activity has images. Rows without images hide it, so
			// a recycled row does not keep another row's grid.
			viewHolder.actionImageGridView.setVisibility(View.VISIBLE);

			// 只需要四张
			List<String> imageList = new ArrayList<String>();

			// Only indices 0 to 3 are copied, so an activity with seven images shows four
			// thumbnails.
			for (int i = 0; i < mActionLists.get(position).getImages().size(); i++)
			{
				if (i <= 3)
				{
					imageList.add(mActionLists.get(position).getImages().get(i));
				}
			}

			// A new image adapter and click listener are set on every bind, because the grid may
			// belong to a recycled row that showed another activity.
			YXTActionListImageAdapter imageAdapter = new YXTActionListImageAdapter(mContext, imageList);

			viewHolder.actionImageGridView.setAdapter(imageAdapter);
			viewHolder.actionImageGridView.setVerticalScrollBarEnabled(false);
			
			
			viewHolder.actionImageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int gridViewPosition, long id)
				{
					// The tapped grid index is also the index in the full image list, since the
					// thumbnails are its first entries. The cast requires getImages() to return an
					// ArrayList.
					YXTPhotoViewPagerActivity.startToImageList(mContext, (ArrayList<String>)mActionLists.get(position).getImages(), gridViewPosition);
					
				}
			
			});

		}
		else
		{
			viewHolder.actionImageGridView.setVisibility(View.GONE);
		}

		// 头像
		String actionCircleHeadLogoURL = "";
		// With no token loaded yet, a YXTOSS is constructed with the context and the URL comes
		// from getImageURL. Otherwise isOss 0 uses the fixed remote head-logo prefix, isOss 1 uses
		// getImageURL, and any other value leaves the URL empty.
		if (YXTOSS.stsToken == null)
		{
			new YXTOSS(mContext);

			actionCircleHeadLogoURL = YXTOSS.getImageURL("Resource/Upload/HeadLogo/" + mActionLists.get(position).getLogo());
		}
		else
		{
			if (YXTOSS.stsToken.getIsOss() == 0)
			{
				actionCircleHeadLogoURL = ConstantYXT.REMOTE_HEADLOGO_URL + mActionLists.get(position).getLogo();
			}
			else if (YXTOSS.stsToken.getIsOss() == 1)
			{
				actionCircleHeadLogoURL = YXTOSS.getImageURL("Resource/Upload/HeadLogo/" + mActionLists.get(position).getLogo());
			}

		}

		BitmapImpl.getInstance().displayYxt(viewHolder.actionCircleHeadLogo, actionCircleHeadLogoURL, R.drawable.y_you);

		// 发起人
		String userName = mActionLists.get(position).getUserName();

		viewHolder.actionOrigionator.setText(mActionLists.get(position).getUserName());

		String title = null;
		String content = null;

		// Title and description arrive URL-encoded. If decoding fails, content stays null, and
		// title does too when the title is the one that fails.
		try
		{
			title = URLDecoder.decode(mActionLists.get(position).getTitle(), "utf-8");
			content = URLDecoder.decode(mActionLists.get(position).getDescribe(), "utf-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		viewHolder.actionTitle.setText(title);
		viewHolder.actionContent.setText(content);

		// 标签：置顶
		if (mActionLists.get(position).isIsTop())
		{
			// The pinned tag is set before the state switch, which hides it again for finished
			// activities (state 2), so this order must be kept.
			viewHolder.actionDisplayTop.setVisibility(View.VISIBLE);
		}
		else
		{
			viewHolder.actionDisplayTop.setVisibility(View.GONE);
		}

		// 状态：未开始、进行中、已结束
		switch (mActionLists.get(position).getIsOpen())
		{
		// States 0, 1 and 2 pick the not-started, ongoing and finished icons. Any other value
		// leaves the state icon unchanged.
		case 0:
			viewHolder.actionState.setImageResource(R.drawable.action_state_no_start);
			break;
		case 1:
			viewHolder.actionState.setImageResource(R.drawable.action_state_continue);
			break;
		case 2:
			viewHolder.actionState.setImageResource(R.drawable.action_state_finish);
			// 已结束，不显示置顶
			viewHolder.actionDisplayTop.setVisibility(View.GONE);
			break;
		default:
			break;
		}

		// 参与人数
		viewHolder.actionParticipants.setText(String.valueOf(mActionLists.get(position).getCount()));

		return convertView;
	}

	public class ViewHolder
	{
		public ImageView actionCircleHeadLogo;

		public ImageView actionState;

		public TextView actionOrigionator;

		public TextView actionTitle;

		public ImageView actionDisplayTop;

		public TextView actionContent;

		public TextView actionParticipants;

		public GridView actionImageGridView;

		public ImageView actionHeadLogo;

	}

}
