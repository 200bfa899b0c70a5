/*
 * Lets the user tick pictures from one album folder and hands them to Bimp.drr. The folder's list
 * comes from the intent extra. Taps go through toggle, which keeps each item's isSelected flag and
 * the picked list in step and redraws the grid so the check marks follow. Only the done button
 * copies picked paths into Bimp.drr, in the order they were picked; the back button leaves
 * Bimp.drr as it was.
 */
package cn.com.ixvozo.shopping.yunxiaotong.multiselect;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ixvozo.library.utils.ToastManager;
import cn.com.ixvozo.shopping.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of one album folder (extra MultiselectActivity.EXTRA_IMAGE_LIST). Tapping picks or
 * drops a picture; "完成" adds the picked paths to Bimp.drr. At most 9 pictures are held in all,
 * and only one is picked at a time when Bimp.isMulti is off.
 */
public class ImageGridActivity extends Activity {

	/**
	 * Caps the pictures held in all, counting those already in Bimp.drr plus the ones ticked on
	 * this screen.
	 */
	private static final int MAX_PICTURES = 9;

	private List<ImageItem> dataList;
	private final List<ImageItem> picked = new ArrayList<ImageItem>();
	private GridAdapter adapter;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_image_grid);
		dataList = (List<ImageItem>) getIntent().getSerializableExtra(MultiselectActivity.EXTRA_IMAGE_LIST);
		if (dataList == null) {
			dataList = new ArrayList<ImageItem>();
		}
		// Flags are cleared so every item starts unticked, matching the empty picked list.
		for (ImageItem item : dataList) {
			item.isSelected = false;
		}
		((TextView) findViewById(R.id.title)).setText("相册");
		findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button done = (Button) findViewById(R.id.image_grid_done);
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (ImageItem item : picked) {
					Bimp.drr.add(item.imagePath);
				}
				finish();
			}
		});
		GridView gridView = (GridView) findViewById(R.id.image_grid);
		adapter = new GridAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				toggle(dataList.get(position));
			}
		});
	}

	/**
	 * Handles four cases. A ticked item is unticked. In single mode any earlier pick is dropped
	 * and this one is taken, with no cap check. In multi mode the cap can refuse a new pick: with
	 * 7 paths already in Bimp.drr and 2 ticked the total is 9, which is not below 9, so a toast
	 * shows instead. Otherwise the item is ticked and appended to picked.
	 */
	private void toggle(ImageItem item) {
		if (item.isSelected) {
			item.isSelected = false;
			picked.remove(item);
		} else if (!Bimp.isMulti) {
			for (ImageItem other : picked) {
				other.isSelected = false;
			}
			picked.clear();
			item.isSelected = true;
			picked.add(item);
		} else if (Bimp.drr.size() + picked.size() >= MAX_PICTURES) {
			ToastManager.showToast(this, "最多选择" + MAX_PICTURES + "张图片");
		} else {
			item.isSelected = true;
			picked.add(item);
		}
		adapter.notifyDataSetChanged();
	}

	class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataList.size();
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
				convertView = getLayoutInflater().inflate(R.layout.item_image_grid, parent, false);
			}
			ImageItem item = dataList.get(position);
			ImageView image = (ImageView) convertView.findViewById(R.id.grid_image);
			Bitmap bitmap = ImageBucketAdapter.thumbnail(item.imagePath);
			if (bitmap != null) {
				image.setImageBitmap(bitmap);
			} else {
				image.setImageResource(R.drawable.img_error);
			}
			convertView.findViewById(R.id.grid_check).setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
