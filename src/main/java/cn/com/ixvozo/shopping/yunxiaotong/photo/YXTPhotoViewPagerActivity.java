/*
 * Shows pictures full screen, one zoomable PhotoView per page, with a "current/total" label above
 * them. The static start methods put a list of picture names, and for pictures a start index, into
 * the intent. onCreate turns the intent into the urls list. A local "path" or "imagePath" becomes
 * a single file: URI. Otherwise each name becomes a remote address built by url(). PhotoAdapter
 * then builds one PhotoView per entry, loading file: entries directly and the rest through
 * BitmapImpl, and a tap on any picture closes the screen.
 */
package cn.com.ixvozo.shopping.yunxiaotong.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import cn.com.ixvozo.library.net.BitmapImpl;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.YXTOSS;

import java.io.File;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

/**
 * Full-screen, zoomable pictures, swiped left and right. Opened with uploaded picture names
 * (startToImageName, startToImageList), head logo names (startToAvatar), or one local file in the
 * extra "path" or "imagePath".
 */
public class YXTPhotoViewPagerActivity extends Activity {

	/**
	 * Intent extra keys shared by the start methods and onCreate; each key must be the same on
	 * both sides.
	 */
	private static final String NAME_LIST = "imageList";
	private static final String CURRENT_ID = "currentId";
	private static final String AVATAR = "avatar";

	/**
	 * One entry per page, either a file: URI or a remote address; filled once in onCreate before
	 * the adapter is attached.
	 */
	private final ArrayList<String> urls = new ArrayList<String>();

	/**
	 * Wraps the single name in a one-element list and opens it at page 0.
	 */
	public static void startToImageName(Context context, String imageName) {
		ArrayList<String> names = new ArrayList<String>();
		names.add(imageName);
		startToImageList(context, names, 0);
	}

	public static void startToImageList(Context context, ArrayList<String> imageNames, int currentId) {
		Intent intent = new Intent(context, YXTPhotoViewPagerActivity.class);
		intent.putExtra(NAME_LIST, imageNames);
		intent.putExtra(CURRENT_ID, currentId);
		context.startActivity(intent);
	}

	/**
	 * No CURRENT_ID is put, so onCreate's getIntExtra default of 0 opens the first logo.
	 */
	public static void startToAvatar(Context context, ArrayList<String> headLogos) {
		Intent intent = new Intent(context, YXTPhotoViewPagerActivity.class);
		intent.putExtra(NAME_LIST, headLogos);
		intent.putExtra(AVATAR, true);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_photo_view_pager);
		final TextView index = (TextView) findViewById(R.id.photo_index);
		Intent intent = getIntent();
		// "path" takes precedence over "imagePath"; a local path also wins over any name list in
		// the same intent.
		String localPath = intent.getStringExtra("path") != null ? intent.getStringExtra("path")
				: intent.getStringExtra("imagePath");
		if (localPath != null) {
			urls.add(Uri.fromFile(new File(localPath)).toString());
		} else if (intent.getStringArrayListExtra(NAME_LIST) != null) {
			boolean avatar = intent.getBooleanExtra(AVATAR, false);
			for (String name : intent.getStringArrayListExtra(NAME_LIST)) {
				// Head logos and uploaded pictures live in different OSS and server folders, so
				// the avatar flag picks the folder pair.
				urls.add(avatar ? url("Resource/Upload/HeadLogo/", ConstantYXT.REMOTE_HEADLOGO_URL, name)
						: url("Upload/", ConstantYXT.REMOTE_URL_Original, name));
			}
		}
		ViewPager pager = (ViewPager) findViewById(R.id.view_pager);
		pager.setAdapter(new PhotoAdapter());
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				index.setText((position + 1) + "/" + urls.size());
			}
		});
		// Clamps the start index into range. For example, currentId 5 with 3 urls gives min(5, 2)
		// = 2. With no urls, min gives -1 and max lifts it back to 0.
		int current = Math.max(0, Math.min(intent.getIntExtra(CURRENT_ID, 0), urls.size() - 1));
		pager.setCurrentItem(current);
		index.setText(urls.isEmpty() ? "" : (current + 1) + "/" + urls.size());
	}

	/** The address of a stored picture: OSS when it is on (or not known yet), else the school server. */
	private String url(String ossFolder, String remoteFolder, String name) {
		// When no STS token is known yet, a YXTOSS is created and the OSS address is still
		// returned, so pictures default to OSS.
		if (YXTOSS.stsToken == null) {
			new YXTOSS(this);
			return YXTOSS.getImageURL(ossFolder + name);
		}
		if (YXTOSS.stsToken.getIsOss() == 1) {
			return YXTOSS.getImageURL(ossFolder + name);
		}
		return remoteFolder + name;
	}

	class PhotoAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			String url = urls.get(position);
			if (url.startsWith("file:")) {
				photoView.setImageURI(Uri.parse(url));
			} else {
				BitmapImpl.getInstance().displayYxt(photoView, url, R.drawable.img_error);
			}
			photoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are the PhotoViews themselves, as returned by instantiateItem.
			return view == object;
		}
	}
}
