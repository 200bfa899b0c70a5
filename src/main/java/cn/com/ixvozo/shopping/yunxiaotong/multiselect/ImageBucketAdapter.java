/*
 * Shows one row per album folder. getView inflates a row or reuses convertView, uses the folder's
 * first picture as the cover through thumbnail, and fills the name and count from the ImageBucket.
 * A folder with no pictures, or a cover that cannot be decoded, gets the img_error drawable. The
 * grid screen also uses thumbnail for its cells.
 */
package cn.com.ixvozo.shopping.yunxiaotong.multiselect;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ixvozo.shopping.R;

import java.util.List;

/**
 * The album folders: the first picture of each, its name and how many pictures it holds.
 */
public class ImageBucketAdapter extends BaseAdapter {

	private Activity act;
	private List<ImageBucket> dataList;

	public ImageBucketAdapter(Activity act, List<ImageBucket> list) {
		this.act = act;
		dataList = list;
	}

	@Override
	public int getCount() {
		// A null list is shown as no rows.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = act.getLayoutInflater().inflate(R.layout.item_image_bucket, parent, false);
		}
		ImageBucket bucket = dataList.get(position);
		ImageView cover = (ImageView) convertView.findViewById(R.id.bucket_cover);
		Bitmap bitmap = bucket.imageList == null || bucket.imageList.isEmpty() ? null
				: thumbnail(bucket.imageList.get(0).imagePath);
		if (bitmap != null) {
			cover.setImageBitmap(bitmap);
		} else {
			cover.setImageResource(R.drawable.img_error);
		}
		((TextView) convertView.findViewById(R.id.bucket_name)).setText(bucket.bucketName);
		((TextView) convertView.findViewById(R.id.bucket_count)).setText(String.valueOf(bucket.count));
		return convertView;
	}

	/** The picture at path read at about 200 pixels a side; null when it cannot be read. */
	static Bitmap thumbnail(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This first pass reads only the width and height; no pixels are decoded.
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// The sample doubles while halving again still leaves both sides at least 200. A 1600×1200
		// picture goes 1, 2, 4 and stops there, since 1600/8 is 200 but 1200/8 is 150, so it
		// decodes at 400×300. A file that cannot be read leaves the bounds too small to enter the
		// loop, and the second decode returns null.
		while (options.outWidth / (sample * 2) >= 200 && options.outHeight / (sample * 2) >= 200) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
