/*
 * Pages through the picked paths in Bimp.drr, one full-size view per page, opening on the index
 * passed as extra "ID". Deleting removes the current path and keeps Bimp.bmp and Bimp.max in step
 * with it, so the sending screen's loaded bitmaps still line up with the paths.
 */
package cn.com.ixvozo.shopping.yunxiaotong.multiselect;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import cn.com.ixvozo.shopping.R;

import java.io.IOException;

/**
 * The picked pictures (Bimp.drr) one at a time, starting at extra "ID"; "删除" drops the one shown
 * from the pick.
 */
public class PhotoActivity extends Activity {

	private ViewPager pager;
	private PhotoAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_photo);
		pager = (ViewPager) findViewById(R.id.photo_pager);
		adapter = new PhotoAdapter();
		pager.setAdapter(adapter);
		pager.setCurrentItem(getIntent().getIntExtra("ID", 0));
		findViewById(R.id.photo_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.photo_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delete(pager.getCurrentItem());
			}
		});
	}

	/**
	 * Bimp.bmp holds bitmaps for the first Bimp.max paths, so a bitmap is removed at the same
	 * index, and max drops only when the deleted path was a loaded one. With max 3, deleting index
	 * 1 leaves max at 2, while deleting index 4 leaves it at 3. The screen closes once no path is
	 * left.
	 */
	private void delete(int position) {
		if (position >= Bimp.drr.size()) {
			return;
		}
		Bimp.drr.remove(position);
		if (position < Bimp.bmp.size()) {
			Bimp.bmp.remove(position);
		}
		if (position < Bimp.max) {
			Bimp.max--;
		}
		if (Bimp.drr.isEmpty()) {
			finish();
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	class PhotoAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return Bimp.drr.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(container.getContext());
			try {
				// Bimp decodes the picture at no more than 1000 pixels a side; a read error or a
				// failed decode shows img_error instead.
				Bitmap bitmap = Bimp.revitionImageSize(Bimp.drr.get(position));
				if (bitmap != null) {
					image.setImageBitmap(bitmap);
				} else {
					image.setImageResource(R.drawable.img_error);
				}
			} catch (IOException e) {
				image.setImageResource(R.drawable.img_error);
			}
			container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// Reporting every page as gone makes the pager rebuild its pages after a delete, so
			// the removed picture does not stay on screen.
			return POSITION_NONE;
		}
	}
}
