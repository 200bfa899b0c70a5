/*
 * Grid adapter with one cell per uploaded picture name. It chooses the OSS address or the server's
 * small-picture address from the token state and loads each cell through BitmapImpl.
 */
package cn.com.ixvozo.shopping.yunxiaotong.rebuild.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.ixvozo.library.net.BitmapImpl;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.YXTOSS;

import java.util.List;

/**
 * The pictures of an activity or of a reply to it, one grid cell each, by their uploaded names.
 */
public class YXTActionListImageAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> mImages;

	public YXTActionListImageAdapter(Context context, List<String> images) {
		mContext = context;
		// The caller's list is kept by reference, so its changes show after notifyDataSetChanged.
		mImages = images;
	}

	@Override
	public int getCount() {
		return mImages.size();
	}

	@Override
	public Object getItem(int position) {
		return mImages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_action_addpic, parent, false);
		}
		String name = mImages.get(position);
		String url;
		// A missing token creates a YXTOSS and uses the OSS address; isOss 1 also uses OSS.
		if (YXTOSS.stsToken == null) {
			new YXTOSS(mContext);
			url = YXTOSS.getImageURL("Upload/" + name);
		} else if (YXTOSS.stsToken.getIsOss() == 1) {
			url = YXTOSS.getImageURL("Upload/" + name);
		} else {
			// Unlike the notice adapter, the server fallback here uses the small-picture folder,
			// not the original size.
			url = ConstantYXT.REMOTE_URL_SMALL + name;
		}
		BitmapImpl.getInstance().displayYxt((ImageView) convertView.findViewById(R.id.imageView), url,
				R.drawable.img_error);
		return convertView;
	}
}
