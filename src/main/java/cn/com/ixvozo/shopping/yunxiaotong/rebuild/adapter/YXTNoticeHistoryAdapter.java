/*
 * Lists notice history rows. Each row shows the creation time and then either a single picture,
 * for notices of type "IMAGE", or the text with a grid of attached images. loadData replaces the
 * notices, loadMore appends a page and clear empties them, each followed by a redraw. Tapping a
 * row opens the notice detail screen with its ID, and tapping a picture opens the full-screen
 * viewer.
 */
package cn.com.ixvozo.shopping.yunxiaotong.rebuild.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ixvozo.library.net.BitmapImpl;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTSeeNoticeListActivity;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTNoticeHistory;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.YXTOSS;
import cn.com.ixvozo.shopping.yunxiaotong.photo.YXTPhotoViewPagerActivity;

import java.util.ArrayList;
import java.util.List;

public class YXTNoticeHistoryAdapter extends BaseAdapter {

		private List<YXTNoticeHistory> noticeInfo;
		private Context mContext;
		/**
		 * Holds the content of the row being bound. Each getView overwrites it, so click handlers
		 * take their own copy first.
		 */
		private String contents;
	
	    /**
	     * Returned live by getPreviewImages; loadData empties it.
	     */
	    private ArrayList<String> previewImages = new ArrayList<String>();

	    public ArrayList<String> getPreviewImages() {
	        return previewImages;
	    }
	
		public YXTNoticeHistoryAdapter(Context context) {

			mContext = context;
			noticeInfo = new ArrayList<YXTNoticeHistory>();

		}
		
		/**
		 * A null list is ignored and the current rows stay as they are.
		 */
		public void loadData(List<YXTNoticeHistory> datalist) {
	        if (datalist != null) {
	        	noticeInfo.clear();
	        	previewImages.clear();
	        	noticeInfo.addAll(datalist);
	            notifyDataSetChanged();
	        }
	    }
		
		/**
		 * Appends after the existing rows, so positions already shown keep their items.
		 */
		public void loadMore(List<YXTNoticeHistory> datalist) {
	        if (datalist != null) {
	        	noticeInfo.addAll(datalist);
	            notifyDataSetChanged();
	        }
	    }
		
		public void clear() {
			noticeInfo.clear();
	        notifyDataSetChanged();
	    }

		@Override
		public int getCount() {
			return noticeInfo.size();
		}

		@Override
		public Object getItem(int position) {
			return noticeInfo.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_iten_message, null);
			}
			TextView txtTime = (TextView) convertView.findViewById(R.id.time);
			TextView txtContent = (TextView) convertView.findViewById(R.id.content);
			GridView gridView = (GridView) convertView.findViewById(R.id.gridView);
			ImageView images = (ImageView) convertView.findViewById(R.id.image);
			TextView txtCount = (TextView) convertView.findViewById(R.id.count);
			// Hidden on every bind, so a recycled row does not keep the "+n" badge of an earlier
			// notice.
			txtCount.setVisibility(View.GONE);
			
			RelativeLayout messageLayout=(RelativeLayout) convertView.findViewById(R.id.message_list);
			messageLayout.setOnClickListener(new View.OnClickListener(){
				
				@Override
				public void onClick(View v){
					Intent intent=new Intent();
					intent.setClass(mContext,YXTSeeNoticeListActivity.class);
					//将通知ID传递给下一个Activity
					intent.putExtra("NotifyID", noticeInfo.get(position).getNotifyID());
					mContext.startActivity(intent);
				}
				
			});
			
			txtTime.setText(noticeInfo.get(position).getCreateTime());
			contents=noticeInfo.get(position).getNotifyContent();
			if(noticeInfo.get(position).getNoticeType().equals("IMAGE")){
				txtContent.setVisibility(View.GONE);
				gridView.setVisibility(View.GONE);
				images.setVisibility(View.VISIBLE);
				String imagesURL="";
                // With no token, a YXTOSS is built and the OSS address is used. With a token,
                // isOss 0 uses the plain remote base and 1 uses OSS; any other value leaves the
                // address empty.
                if (YXTOSS.stsToken==null){
                    new YXTOSS(mContext);
                    imagesURL=YXTOSS.getImageURL("Upload/"+contents);
                }else{
                    if (YXTOSS.stsToken.getIsOss()==0){
                        imagesURL= ConstantYXT.REMOTE_URL_Original +contents;
                    }else if (YXTOSS.stsToken.getIsOss()==1){
                        imagesURL=YXTOSS.getImageURL("Upload/"+contents);
                    }
                }
				BitmapImpl.getInstance().displayYxt(images,imagesURL, R.drawable.img_error);

				// 保存本行的图片名，点击时打开本行的图片
				final String imageName = contents;
				images.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						YXTPhotoViewPagerActivity.startToImageName(mContext,
						imageName);
				    }
                });
			
			}else{
				txtContent.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.VISIBLE);
				images.setVisibility(View.GONE);
				txtContent.setText(contents);

			}
			List<String> image=noticeInfo.get(position).getImages();

			// A new grid adapter is made on every bind, with a transparent selector so that taps
			// show no highlight.
			if(image!=null){
				NoticeListImageAdapter adapterImg = new NoticeListImageAdapter(mContext);
				gridView.setAdapter(adapterImg);
				gridView.setSelector(new ColorDrawable(0));
				adapterImg.loadData(image);
				
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int item,
											long id) {
							// The cast needs getImages to return an ArrayList. The viewer opens at
							// the tapped cell.
							YXTPhotoViewPagerActivity.startToImageList(mContext, (ArrayList<String>) noticeInfo.get(position)
									.getImages(), item);
					}
				});
				// Counts the images beyond the first three: five images give a badge of "+2".
				if (noticeInfo.get(position).getImages().size() > 3) {
					txtCount.setVisibility(View.VISIBLE);
					int differ = noticeInfo.get(position).getImages().size() - 3;
					txtCount.setText("+" + differ);
				}
			}else{
				// Removing the adapter and the listener stops a recycled row from showing or
				// opening the previous notice's images.
				gridView.setAdapter(null);
				gridView.setOnItemClickListener(null);
			}

			return convertView;
		}

	}
