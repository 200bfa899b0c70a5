/*
 * Drives an editable grid of local pictures whose last list entry is the sentinel string "icon",
 * drawn as an add-photo button. Tapping the sentinel offers camera or album, and long-pressing a
 * picture offers delete; both dialogs are sized to 70% of the owning activity's screen width.
 * addActionPicture inserts new paths in front of the sentinel, and getPictureList strips the
 * sentinel before handing the list to a listener. Which constructor built the adapter decides
 * where deletes go: the upload-works activity, the publish activity or the adapter's own list.
 */
package cn.com.ixvozo.shopping.yunxiaotong.rebuild.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTActionUploadWorksActivity;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTPublishActionActivity;
import cn.com.ixvozo.shopping.yunxiaotong.multiselect.Bimp;
import cn.com.ixvozo.shopping.yunxiaotong.multiselect.MultiselectActivity;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.activity.MyCameraActivity;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class YXTActionPictureAdapter extends BaseAdapter
{
	private Context mContext;

	private LayoutInflater mInflater;

	/**
	 * Every constructor replaces this empty list with the caller's list, which must end with
	 * "icon" for the add button and the sentinel handling to work.
	 */
	private ArrayList<String> mActionImageArrayList = new ArrayList<String>();

	private YXTActionUploadWorksActivity mYxtActionUploadWorksActivity;

	private YXTPublishActionActivity mYxtPublishActionActivity;

	/**
	 * Activity used for the dialog width, for startActivityForResult and for starting the album
	 * picker.
	 */
	private Activity mActionActivity;

	/**
	 * 1 sends deletes to the upload-works activity, any other value to the publish activity when
	 * there is one. Only the second constructor sets it.
	 */
	private int mActivityFlag = 0;

	/**
	 * Sets no delete target, so deletes remove entries from the adapter's own list.
	 */
	public YXTActionPictureAdapter(Context context, Activity activity, ArrayList<String> imageList)
	{
		this.mContext = context;
		mInflater = LayoutInflater.from(context);

		this.mActionImageArrayList = imageList;

		mActionActivity = activity;
	}

	/**
	 * A flag of 1 sends deletes to the given upload-works activity.
	 */
	public YXTActionPictureAdapter(Context context, YXTActionUploadWorksActivity activity, ArrayList<String> imageList, int flag)
	{
		this.mContext = context;
		mInflater = LayoutInflater.from(context);

		this.mActionImageArrayList = imageList;

		mActionActivity = activity;

		// 负责删除操作
		mYxtActionUploadWorksActivity = activity;

		mActivityFlag = flag;
	}

	/**
	 * Sends deletes to the given publish activity while mActivityFlag stays 0.
	 */
	public YXTActionPictureAdapter(Context context, YXTPublishActionActivity activity, ArrayList<String> imageList)
	{
		this.mContext = context;
		mInflater = LayoutInflater.from(context);

		this.mActionImageArrayList = imageList;

		mActionActivity = activity;

		// 负责删除操作
		mYxtPublishActionActivity = activity;

	}

	/**
	 * Receives the picture paths without the trailing sentinel.
	 */
	public interface ActionPictureListener
	{
		public void onSelected(List<String> imageList);
	}

	public void getPictureList(ActionPictureListener listener)
	{
		// Drops the last entry, the sentinel, then passes the adapter's own list to the listener.
		// The list must not be empty, and a second call would remove a real picture.
		mActionImageArrayList.remove(mActionImageArrayList.size() - 1);
		listener.onSelected(mActionImageArrayList);
	}

	@Override
	public int getCount()
	{
		return mActionImageArrayList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mActionImageArrayList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * 添加图片
	 * 
	 * @param imageURL
	 */
	public void addActionPicture(String imageURL)
	{
		// Removes the sentinel, appends the new path and re-adds "icon" so the add button stays
		// last. With ["a", "icon"], adding "b" gives ["a", "b", "icon"].
		mActionImageArrayList.remove(mActionImageArrayList.size() - 1);
		mActionImageArrayList.add(imageURL);
		mActionImageArrayList.add("icon");

		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder = null;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.list_item_action_image, null);
			viewHolder = new ViewHolder();

			viewHolder.actionPictureImageView = (ImageView) convertView.findViewById(R.id.iv_action_image);

			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// With nine pictures the sentinel sits at index 9 and is hidden, which caps the grid at
		// nine pictures. Visibility is set again for other positions because views are recycled.
		if (position == 9)
		{
			viewHolder.actionPictureImageView.setVisibility(View.GONE);
		}
		else
		{
			viewHolder.actionPictureImageView.setVisibility(View.VISIBLE);
		}

		// Long-press acts only on real pictures and click acts only on the sentinel, so one item
		// never opens both dialogs. Both listeners are set again on each bind and capture this
		// row's position.
		viewHolder.actionPictureImageView.setOnLongClickListener(new View.OnLongClickListener()
		{

			@Override
			public boolean onLongClick(View v)
			{
				if (!"icon".equals(mActionImageArrayList.get(position)))
				{
					final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
					dialog.show();

					View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_image_notice, null);

					LinearLayout addImage = (LinearLayout) view.findViewById(R.id.ll_add_image);
					TextView deleteImage = (TextView) view.findViewById(R.id.tv_delete_image);

					deleteImage.setVisibility(View.VISIBLE);
					addImage.setVisibility(View.GONE);

					deleteImage.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							// The publish activity is only set by its own constructor; with the generic
							// constructor the adapter deletes from its list, as addActionPicture adds.
							if (mActivityFlag == 1)
							{
								mYxtActionUploadWorksActivity.deleteImage(position);
							}
							else if (mYxtPublishActionActivity != null)
							{
								mYxtPublishActionActivity.deleteImage(position);
							}
							else
							{
								mActionImageArrayList.remove(position);
								notifyDataSetChanged();
							}

							dialog.dismiss();

						}

					});

					Window window = dialog.getWindow();
					// 设置窗口的内容页面
					window.setContentView(view);

					// 先得到默认的display
					WindowManager manager = mActionActivity.getWindowManager();
					// The dialog width is a fraction of the display width: on a display 1080
					// pixels wide it becomes (int) (1080 * 0.7) = 756 pixels.
					Display display = manager.getDefaultDisplay();

					WindowManager.LayoutParams params;

					// 获得对话框当前的参数值
					params = dialog.getWindow().getAttributes();

					// 设置宽度为屏幕宽度的70%
					params.width = (int) (display.getWidth() * 0.7);

					// 通过Window设置 alert dialog
					dialog.getWindow().setAttributes(params);

				}

				return false;
			}
		});

		viewHolder.actionPictureImageView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if ("icon".equals(mActionImageArrayList.get(position)))
				{
					final AlertDialog dialog = new AlertDialog.Builder(mContext).create();

					dialog.show();

					View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_image_notice, null);
					TextView takePhotoTextView = (TextView) view.findViewById(R.id.take_photo);
					TextView photoAlbumTextView = (TextView) view.findViewById(R.id.photo_album);

					takePhotoTextView.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							// 拍照
							Intent it = new Intent(mContext, MyCameraActivity.class);

							// Request code 222 is how the owning activity recognises the camera
							// result in its onActivityResult.
							mActionActivity.startActivityForResult(it, 222);

							dialog.dismiss();
						}
					});

					photoAlbumTextView.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							// These static flags are set before the picker starts, and the picker
							// is started without requesting a result.
							Bimp.isMulti = true;
							Bimp.isAlbum = true;

							Intent intent = new Intent();

							intent.setClass(mContext, MultiselectActivity.class);
							mActionActivity.startActivity(intent);

							dialog.dismiss();
						}
					});

					Window window = dialog.getWindow();
					// 设置窗口的内容页面
					window.setContentView(view);

					// 先得到默认的display
					WindowManager manager = mActionActivity.getWindowManager();
					Display display = manager.getDefaultDisplay();

					WindowManager.LayoutParams params;

					// 获得对话框当前的参数值
					params = dialog.getWindow().getAttributes();

					// 设置宽度为屏幕宽度的70%
					params.width = (int) (display.getWidth() * 0.7);

					// 通过Window设置 alert dialog
					dialog.getWindow().setAttributes(params);
				}
			}

		});

		// The sentinel shows the add-photo drawable. Any other entry is treated as a local file
		// path and decoded at full size from a stream. An unreadable file is logged and leaves the
		// image view unchanged.
		if ("icon".equals(mActionImageArrayList.get(position)))
		{
			viewHolder.actionPictureImageView.setImageResource(R.drawable.action_add_photo_icon);
		}
		else
		{

			String localPicPath = mActionImageArrayList.get(position);

			try
			{
				FileInputStream fis = new FileInputStream(localPicPath);
				viewHolder.actionPictureImageView.setImageBitmap(BitmapFactory.decodeStream(fis));
				fis.close();

			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		return convertView;
	}

	public class ViewHolder
	{
		public ImageView actionPictureImageView;
	}

}
