/*
 * Grid adapter for a notice's pictures in the history list. It shows at most the first three
 * pictures from the names given to loadData. Each cell builds its picture address from the OSS
 * token state and loads it through BitmapImpl.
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

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of a notice in its history row: the first three uploaded pictures (the row shows
 * "+n" for the rest).
 */
public class NoticeListImageAdapter extends BaseAdapter {

	/**
	 * The number of cells shown; a list of 5 names shows 3.
	 */
	private static final int SHOWN = 3;

	private Context mContext;
	private List<String> imageList = new ArrayList<String>();

	public NoticeListImageAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Copies the names into the adapter's own list, so later changes to the caller's list do not
	 * affect it, and then redraws the grid.
	 */
	public void loadData(List<String> images) {
		imageList.clear();
		imageList.addAll(images);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return Math.min(SHOWN, imageList.size());
	}

	@Override
	public Object getItem(int position) {
		return imageList.get(position);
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
		String name = imageList.get(position);
		String url;
		// A missing token creates a YXTOSS and uses the OSS address. OSS is also used when the
		// token says isOss is 1; otherwise the picture comes from the server's original-size
		// folder.
		if (YXTOSS.stsToken == null) {
			new YXTOSS(mContext);
			url = YXTOSS.getImageURL("Upload/" + name);
		} else if (YXTOSS.stsToken.getIsOss() == 1) {
			url = YXTOSS.getImageURL("Upload/" + name);
		} else {
			url = ConstantYXT.REMOTE_URL_Original + name;
		}
		BitmapImpl.getInstance().displayYxt((ImageView) convertView.findViewById(R.id.imageView), url,
				R.drawable.img_error);
		return convertView;
	}
}
