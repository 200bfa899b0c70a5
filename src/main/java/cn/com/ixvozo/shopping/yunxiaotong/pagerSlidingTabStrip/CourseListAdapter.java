/*
 * Binds course rows for a list: the name, the new price, the struck-through old price, the
 * teacher, the start date and a badge shown for any type other than 0. Each thumbnail comes from a
 * direct URL, from a cached local "small" file, or from an OSS download that writes that file and
 * then updates the row. Tapping a row opens the course detail with its id. Binding the last row
 * broadcasts "setTop.action", which CourseFragmentContentNEW uses to scroll back up. The adapter
 * works on the caller's list instance rather than a copy of its own.
 */
package cn.com.ixvozo.shopping.yunxiaotong.pagerSlidingTabStrip;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ixvozo.library.net.BitmapImpl;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTCourseDetailActivity;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTCourseInfo;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.FileFolder;
import cn.com.ixvozo.shopping.yunxiaotong.net.YXTOSS;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class CourseListAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<YXTCourseInfo> courseInfoList;
	
	/**
	 * Keeps the caller's list reference, so later changes to that list show up after
	 * notifyDataSetChanged.
	 */
	public CourseListAdapter(Context context,List<YXTCourseInfo> contents) {
		mContext=context;
		courseInfoList = contents;
	}
	
	/**
	 * Empties the caller's list too, because the adapter holds the same instance.
	 */
	public void clear() {
		courseInfoList.clear();
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return courseInfoList.size();
	}

	@Override
	public YXTCourseInfo getItem(int position) {
		return courseInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position , View convertView, ViewGroup parent) {
		// Rows are recycled through the tag, so every field below must be reset on each bind,
		// including visibility and the click listener.
		ViewHolder	mViewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_course_expandable, null);
			mViewHolder = new ViewHolder();
			mViewHolder.imgIcon = (ImageView) convertView.findViewById(R.id.item_img);
			mViewHolder.imgType = (ImageView) convertView.findViewById(R.id.item_type);
			mViewHolder.txtName = (TextView) convertView.findViewById(R.id.item_name);
			mViewHolder.txtNewPrice = (TextView) convertView.findViewById(R.id.item_newprice);
			mViewHolder.txtPrice = (TextView) convertView.findViewById(R.id.item_price);
			mViewHolder.txtTeacher = (TextView) convertView.findViewById(R.id.item_teacher);
			mViewHolder.txtTime = (TextView) convertView.findViewById(R.id.item_time);
			mViewHolder.newsRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.rl_news_layout);

			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		mViewHolder.newsRelativeLayout.setVisibility(View.VISIBLE);
		// Records which row this recycled view now shows. The OSS callback checks it so that a
		// late download does not paint over a different row.
		mViewHolder.boundPosition = position;

		//设置图片
		if (YXTOSS.stsToken == null) {
			new YXTOSS(mContext);
			String imgIconURL = ConstantYXT.TITLE_IMAGE_URL + courseInfoList.get(position).getImageUrl();
			BitmapImpl.getInstance().displayYxt(mViewHolder.imgIcon,imgIconURL,R.drawable.default_img);
			CourseFragmentContentNEW.isRefresh = true;
		}else {
			String imgIconURL;
			if (YXTOSS.stsToken.getIsOss() == 0) {
				imgIconURL = ConstantYXT.TITLE_IMAGE_URL + courseInfoList.get(position).getImageUrl();
				BitmapImpl.getInstance().displayYxt(mViewHolder.imgIcon, imgIconURL, R.drawable.default_img);
			}else if(YXTOSS.stsToken.getIsOss() == 1){
				//从oss得到小图
				imgIconURL = YXTOSS.getImageURL("Resource/Upload/TitleImage/" + courseInfoList.get(position).getImageUrl());
				// The cache name is "small" plus the part after the first "/", so "dir/a.jpg"
				// becomes "smalla.jpg". An image URL with no "/" would throw
				// ArrayIndexOutOfBoundsException.
				final String fileName = "small" + courseInfoList.get(position).getImageUrl().split("/")[1];
				String filePath = Environment.getExternalStorageDirectory() + "/cn.com.ixvozo.shopping/image/"+fileName;
				File mFile = new File(filePath);
				FileFolder.getFileFolder();
				//若该文件存在
				if (mFile.exists()) {
					Bitmap bitmap = BitmapFactory.decodeFile(filePath);
					mViewHolder.imgIcon.setImageBitmap(bitmap);
				}else {
					// Shows the full OSS image at once while the smaller processed copy downloads
					// in the background.
					BitmapImpl.getInstance().displayYxt(mViewHolder.imgIcon,imgIconURL,R.drawable.default_img);
					final ViewHolder holder = mViewHolder;
					@SuppressLint("HandlerLeak")
					final Handler mHandler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							switch (msg.what) {
								case 0:
									if (holder.boundPosition == position && mFile.exists()) {
										Bitmap bitmap = BitmapFactory.decodeFile(filePath);
										holder.imgIcon.setImageBitmap(bitmap);
									}
									break;

								default:
									break;
							}
							super.handleMessage(msg);
						}
					};
					//oss获取小图
					GetObjectRequest get = new GetObjectRequest(YXTOSS.bucketName,"Resource/Upload/TitleImage/" + courseInfoList.get(position).getImageUrl());
					// Asks OSS to return the object after processing with YXTOSS.newsImgSize,
					// which yields the smaller copy that gets cached.
					get.setxOssProcess(YXTOSS.newsImgSize);
					YXTOSS.oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
						@Override
						public void onSuccess(GetObjectRequest request, GetObjectResult result) {
							InputStream inputStream = result.getObjectContent();
							// Reads the stream into memory in 2048-byte chunks, writes it out as
							// fileName, and only then posts message 0 so the handler finds a
							// complete file.
							byte[] buffer = new byte[2048];
							// 创建ByteArrayOutputStream对象
							ByteArrayOutputStream outStream = new ByteArrayOutputStream();
							int len = 0;
							try {
								while ((len = inputStream.read(buffer)) != -1) {
									outStream.write(buffer, 0, len);
								}

								outStream.flush();
								//根据图片流生成图片文件
								BitmapImpl.createFileWithByte(outStream.toByteArray(), fileName);
								outStream.close();
								Message msg = mHandler.obtainMessage();
								msg.what = 0;
								msg.sendToTarget();
							} catch (IOException e) {
								e.printStackTrace();
							} finally {
								try {
									inputStream.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
							if (clientExcepion != null) {
								// 本地异常如网络异常等
								clientExcepion.printStackTrace();
							}
							if (serviceException != null) {
								// 服务异常
								Log.e("ErrorCode", serviceException.getErrorCode());
								Log.e("RequestId", serviceException.getRequestId());
								Log.e("HostId", serviceException.getHostId());
								Log.e("RawMessage", serviceException.getRawMessage());
							}
						}
					});
				}
			}
		}



		// Type 0 hides the badge and any other value shows it. Both branches are set because the
		// view may be recycled.
		if (courseInfoList.get(position).getType() == 0) {
			mViewHolder.imgType.setVisibility(View.GONE);
		}else {
			mViewHolder.imgType.setVisibility(View.VISIBLE);
		}
		mViewHolder.txtName.setText(courseInfoList.get(position).getName());
		mViewHolder.txtNewPrice.setText("¥"+courseInfoList.get(position).getNewPrice());
		mViewHolder.txtPrice.setText("¥"+courseInfoList.get(position).getPrice());
		// setFlags adds strike-through to the existing paint flags.
		mViewHolder.txtPrice.getPaint().setFlags(mViewHolder.txtPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		mViewHolder.txtTeacher.setText(courseInfoList.get(position).getTeacher());
		mViewHolder.txtTime.setText(courseInfoList.get(position).getStartDate());
		
		//listview条目点击事件
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//跳到课程详情页面
				Bundle bundle = new Bundle();
				bundle.putInt("courseId", courseInfoList.get(position).getId());
				Intent intent = new Intent(mContext, YXTCourseDetailActivity.class);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		// Fires every time the last row is bound, not just once, so each rebind scrolls the
		// fragment back up.
		if (position==(courseInfoList.size()-1)) {
			Intent intent = new Intent("setTop.action");
			mContext.sendBroadcast(intent);
		}
		return convertView;
	}
	
	/**
	 * Caches the row's child views. boundPosition is the only mutable state that the async image
	 * code reads.
	 */
	class ViewHolder {
		ImageView imgIcon;
		ImageView imgType;
		TextView txtName,txtNewPrice,txtPrice,txtTeacher,txtTime;
		RelativeLayout newsRelativeLayout;
		int boundPosition;
	}
}
