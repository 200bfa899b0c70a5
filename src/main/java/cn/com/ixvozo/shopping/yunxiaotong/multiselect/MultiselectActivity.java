/*
 * Lists the device's album folders in a grid and opens ImageGridActivity for the folder that is
 * tapped. onCreate initializes the AlbumHelper singleton with the application context before
 * initData asks it for the bucket list. initData must run before initView, because the adapter is
 * built from dataList. Tapping a folder passes its image list as an extra and finishes this
 * screen.
 */
package cn.com.ixvozo.shopping.yunxiaotong.multiselect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.ixvozo.shopping.R;

import com.lidroid.xutils.ViewUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 这个是进入相册显示所有图片文件夹的界面
 */
public class MultiselectActivity extends Activity {



		ImageBucketAdapter adapter;

		AlbumHelper helper;

		List<ImageBucket> dataList;

		GridView gridView;

		TextView title;
		Button back;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_muktiselect_image);

			ViewUtils.inject(this);

			helper = AlbumHelper.getHelper();
			helper.init(getApplicationContext());


			back = (Button) findViewById(R.id.left_btn);
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			title = (TextView) findViewById(R.id.title);
			title.setText("相册");

			initData();
			initView();
		}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}


	protected Context getContext(){
		return null;
	}

		protected void initView() {
			gridView = (GridView) findViewById(R.id.gridview);
			adapter = new ImageBucketAdapter(MultiselectActivity.this, dataList);
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
			            int position, long id) {
					Intent intent = new Intent(MultiselectActivity.this,
							ImageGridActivity.class);
					// The cast succeeds only if the list's runtime class implements Serializable.
					// The receiving screen reads the list under the EXTRA_IMAGE_LIST key.
					intent.putExtra(MultiselectActivity.EXTRA_IMAGE_LIST,
							(Serializable) dataList.get(position).imageList);
					startActivity(intent);
					// Finishing here removes this screen from the back stack, so backing out of
					// the image grid does not return to the folder list.
					finish();
				}
			});

		}

		protected void initData() {
			dataList = helper.getImagesBucketList(false);
			// The decoded icon is stored in the static bimap field. It therefore outlives this
			// activity and is replaced each time initData runs.
			bimap = BitmapFactory.decodeResource(
					getResources(),
					R.drawable.add_photo_icon);
		}

		@Override
		public void onResume() {
			super.onResume();
		}

		@Override
		public void onPause() {
			super.onPause();
		}

		public static Bitmap bimap ;

		public static final String EXTRA_IMAGE_LIST = "imagelist";

	}
