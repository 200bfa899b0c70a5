/*
 * Binds news items to list rows, showing a load-more row for the marker item whose full title is
 * "addMore" and a news row with thumbnail, title and summary otherwise. When the shared OSS
 * token's isOss flag is 1, thumbnails come from an external-storage cache, which an asynchronous
 * OSS download fills and a Handler reads back onto the row; other states load a URL directly.
 * Tapping a news row opens the web view activity, and tapping the load-more row calls the owning
 * fragment's loadingMoreData. The times counter decides whether binding the last row sends the
 * "setTop.action" broadcast.
 */
package cn.com.ixvozo.shopping.yunxiaotong.pagerSlidingTabStrip;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import cn.com.ixvozo.library.utils.GotoUtil;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTNewsList;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.FileFolder;
import cn.com.ixvozo.shopping.yunxiaotong.net.YXTOSS;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.activity.YXTWebviewActivity;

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

public class NewsListAdapter extends BaseAdapter {

	/**
	 * Starts at -1, and only while it is -1 does binding the last row send the broadcast; a
	 * load-more tap sets 0, and each later last-row bind toggles it, e.g. tap gives 0, then binds
	 * give 1, 0, 1. Nothing here sets it back to -1.
	 */
	private int times = -1;
	private Context mContext;
	private List<YXTNewsList> newsList;
	private HomeFragmentContentNEW mFragment;
	public NewsListAdapter(Context context, List<YXTNewsList> contents,HomeFragmentContentNEW fragment) {
		mContext = context;
		// The caller's list is stored, not copied, so clear() also empties the caller's list.
		newsList = contents;
		mFragment=fragment;
	}
	public void clear(){
		newsList.clear();
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return newsList.size();

	}

	@Override
	public YXTNewsList getItem(int position) {
		return newsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_news_expandable, null);
			mViewHolder = new ViewHolder();
			mViewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.item_img);
			mViewHolder.titleTextView = (TextView) convertView
					.findViewById(R.id.item_name);
			mViewHolder.abstractTextView = (TextView) convertView
					.findViewById(R.id.item_zhaiyao);
			mViewHolder.newsRelativeLayout=(RelativeLayout) convertView.findViewById(R.id.rl_news_layout);
			mViewHolder.addMoreTextView=(TextView) convertView.findViewById(R.id.tv_add_more);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		// Cleared on every bind so that a download started for an earlier item on this recycled
		// holder no longer matches and is ignored when it finishes.
		mViewHolder.thumbName = null;
		// getFulltitle must be non-null for every item, since equals is called on it.
		if (newsList.get(position).getFulltitle().equals("addMore")) {
			mViewHolder.addMoreTextView.setVisibility(View.VISIBLE);
			mViewHolder.newsRelativeLayout.setVisibility(View.GONE);
			mViewHolder.addMoreTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mFragment.loadingMoreData();
					times=0;
				}
			});
		} else {
			mViewHolder.newsRelativeLayout.setVisibility(View.VISIBLE);
			mViewHolder.addMoreTextView.setVisibility(View.GONE);
			YXTNewsList news = newsList.get(position);
				final String imageViewURL;
				// With no STS token loaded yet, a YXTOSS is constructed and discarded, and the URL
				// comes from YXTOSS.getImageURL.
				if (YXTOSS.stsToken==null) {
					new YXTOSS(mContext);
					imageViewURL = YXTOSS.getImageURL("Resource/Upload/TitleImage/" + newsList.get(position).getImgtitle());
					BitmapImpl.getInstance().displayYxt(mViewHolder.imageView, imageViewURL, R.drawable.default_img);
				}else{
					//0 不使用OSS1 使用OSS
					if (YXTOSS.stsToken.getIsOss()==0) {
						// isOss 0 means a plain URL: TITLE_IMAGE_URL followed by the item's image
						// title.
						imageViewURL = ConstantYXT.TITLE_IMAGE_URL
								+newsList.get(position).getImgtitle();
						BitmapImpl.getInstance().displayYxt(mViewHolder.imageView, imageViewURL, R.drawable.default_img);
					}else if (YXTOSS.stsToken.getIsOss()==1) {
						imageViewURL = YXTOSS.getImageURL("Resource/Upload/TitleImage/" + newsList.get(position).getImgtitle());
						//使用OSS有缩略图
						final String fileName = "small"+ newsList.get(position).getImgtitle();
						// Cache name is "small" plus the image title, so an image title "a.jpg"
						// maps to the file smalla.jpg under the app's image directory on external
						// storage.
						final String filePath  = Environment.getExternalStorageDirectory() + "/cn.com.ixvozo.shopping/image/"+fileName;
						//存储卡目录 sd/cn.com.ixvozo.shopping/image/smallxxxxxx
						final File mFile=new File(filePath);
						FileFolder.getFileFolder();
						// A cache hit is decoded synchronously here and no download starts.
						if(mFile.exists()){
							//直接加载SD缓存
							Bitmap bitmap = BitmapFactory.decodeFile(filePath);
							mViewHolder.imageView.setImageBitmap(bitmap);
						}else{
							// On a miss the full image is shown from the URL at once, and the
							// resized thumbnail is downloaded to replace it later.
							BitmapImpl.getInstance().displayYxt(mViewHolder.imageView, imageViewURL, R.drawable.default_img);
							final ViewHolder holder=mViewHolder;
							holder.thumbName = fileName;
							// This Handler is bound to the thread running getView, so
							// handleMessage touches the ImageView on that thread after the
							// download writes the file.
							final Handler mHandler=new Handler(){
								@Override
								public void handleMessage(Message msg) {
									if (msg.what==0) {
										// Applies the thumbnail only if the file now exists and
										// the holder still expects this file name, since the row
										// may have been rebound to another item.
										if (mFile.exists() && fileName.equals(holder.thumbName)) {
											//直接加载SD缓存
											Bitmap bitmap = BitmapFactory.decodeFile(filePath);
											holder.imageView.setImageBitmap(bitmap);
										}
									}
									super.handleMessage(msg);
								}
							};
							// Same object key as the URL, with newsImgSize passed as the OSS
							// process parameter so the server returns a resized image.
							GetObjectRequest get = new GetObjectRequest(YXTOSS.bucketName, "Resource/Upload/TitleImage/" + newsList.get(position).getImgtitle());
							get.setxOssProcess(YXTOSS.newsImgSize);
							YXTOSS.oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
								@Override
								public void onSuccess(GetObjectRequest request, GetObjectResult result) {
									// Reads the whole object into memory in 2048-byte chunks,
									// writes it to the cache under fileName, then posts message 0;
									// an IOException skips the message, so the row keeps the URL
									// image.
									InputStream inputStream = result.getObjectContent();
									byte[] buffer = new byte[2048];
                                    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                                    int len;
                                    try {
                                    	while ((len = inputStream.read(buffer)) != -1) {
                                    		outStream.write(buffer, 0, len);
                                    	}
                                    	outStream.flush();
                                    	//保存图片
                                    	BitmapImpl.createFileWithByte(outStream.toByteArray(), fileName);
                                    	outStream.close();
                                    	Message msg=mHandler.obtainMessage();
                                    	msg.what=0;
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
										clientExcepion.printStackTrace();
									}
									if (serviceException != null) {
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
			mViewHolder.titleTextView.setText(news.getFulltitle());
			mViewHolder.abstractTextView.setText(news.getSummary());
			// The item is read by position when the click happens, not at bind time; the image
			// passed on always uses TITLE_IMAGE_URL whatever the OSS setting.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					String id = newsList.get(position).getArticleid();
					String title = newsList.get(position).getFulltitle();
					String imgtitle = ConstantYXT.TITLE_IMAGE_URL
							+ newsList.get(position).getImgtitle();
					String abstractTextview = newsList.get(position)
							.getSummary();

					GotoUtil.gotoActivityWithBundle(
							mContext,
							YXTWebviewActivity.class,
							BaseActivityYxt.setBundle(id, title, imgtitle, abstractTextview));
				}
			});
		}
		//给父类标记刷新监听
		if (position==newsList.size()-1) {
			// Only the last row drives this state machine; see the times field for the sequence.
			if (times==-1) {
				Intent intent=new Intent("setTop.action");
				mContext.sendBroadcast(intent);
			}else if(times==0){
				times=1;
			}else if (times==1) {
				times=0;
			}
		}
		return convertView;
	}
	/**
	 * Row views cached in the tag; thumbName is the cache file a pending download may apply to
	 * this row, or null when none should.
	 */
	class ViewHolder {
		ImageView imageView;
		TextView titleTextView;
		TextView abstractTextView;
		RelativeLayout newsRelativeLayout;
		TextView addMoreTextView;
		String thumbName;
	}

}
