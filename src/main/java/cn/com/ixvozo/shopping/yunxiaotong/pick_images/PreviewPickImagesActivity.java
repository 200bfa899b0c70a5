/*
 * Full-screen swipeable preview of picked images, with deletion. startWithImageList passes the
 * list as a Serializable extra, so the activity works on its own copy. It mirrors that copy into
 * Bimp.previewImageList and sets Bimp.act_preview, so that ImageContainerAdapter.reflashPic can
 * adopt the edited list afterwards. Each deletion removes the same index from both lists to keep
 * them aligned. The pager adapter reads mPreviewImageList directly, and setPrimaryItem tracks the
 * visible page for deleteImage.
 */
package cn.com.ixvozo.shopping.yunxiaotong.pick_images;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.com.ixvozo.library.utils.LogUtil;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.multiselect.Bimp;
import cn.com.ixvozo.shopping.yunxiaotong.photo.HackyViewPager;

import com.netease.nim.uikit.common.ui.dialog.CustomAlertDialog;

import java.io.File;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class PreviewPickImagesActivity extends Activity {
    public static final String IMAGE_PARAMS = "imageParams";
    /**
     * Selects how showImage loads its images. Only the IMAGE_PARAMS value is handled, and any
     * other value leaves the pager without an adapter.
     */
    public static final String TYPE = "type";
    public static final String NAME = "imageName";
    public static final String PATH = "imagePath";
    public static final String NAME_LIST = "imageList";
    public static final String PREVIEW_LIST = "previewImageList";
    public static final String CURRENT_ID = "currentId";
    private final String TAG = getClass().getSimpleName();
    private ViewPager mViewPager;
    private SamplePagerAdapter mSamplePagerAdapter;
    private String type = "";
    private ArrayList<ImageParams> mPreviewImageList = new ArrayList<>();
    private RelativeLayout photoRelativeLayout;
    // current position
    private int currentPosition = 0;

    public static void startWithImageList(Context mContext, ArrayList<ImageParams> imageParamses, int currentId) {
        Intent intent = new Intent(mContext, PreviewPickImagesActivity.class);
        intent.putExtra(PreviewPickImagesActivity.TYPE, IMAGE_PARAMS);
        intent.putExtra(PreviewPickImagesActivity.PREVIEW_LIST, imageParamses);
        intent.putExtra(PreviewPickImagesActivity.CURRENT_ID, currentId);
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_pick_image);

        mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
        photoRelativeLayout = (RelativeLayout) findViewById(R.id.photo_relativeLayout);
        // Alpha 50 of 255 makes the overlay background mostly transparent.
        photoRelativeLayout.getBackground().setAlpha(50);
        type = getIntent().getStringExtra(TYPE);
        showImage();
        // Set on every open, so the next reflashPic call replaces the grid's list with
        // Bimp.previewImageList.
        Bimp.act_preview = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    private void showImage() {
        if (type.equals(IMAGE_PARAMS)) {
            // Cleared before copying, so the static list matches this intent's list index for
            // index, which deleteImage relies on.
            Bimp.previewImageList.clear();
            mPreviewImageList = (ArrayList<ImageParams>) getIntent().getSerializableExtra(PREVIEW_LIST);
            Bimp.previewImageList.addAll(mPreviewImageList);
            int currentId = getIntent().getIntExtra(CURRENT_ID, 0);
            mSamplePagerAdapter = new SamplePagerAdapter(mPreviewImageList);
            mViewPager.setAdapter(mSamplePagerAdapter);
            mViewPager.setCurrentItem(currentId);
        }


    }

    /**
     * Returns the index of the file's name within its parent directory's listing, or 0 when the
     * name is absent. For /a/b/c.jpg, it searches the list of /a/b for c.jpg. The order is
     * whatever File.list returns.
     */
    private int getCurrentItem(String path) {

        int mCurrentItem = 0;
        File photo = new File(path);
        File photoFile = new File(photo.getParent());
        String allFile[] = photoFile.list();
        // 获取文件名
        String photoName = path.replace(photo.getParent().toString() + "/", "");
        LogUtil.e(TAG, "接收到的图片名：" + photoName);
        for (int i = 0; i < allFile.length; i++) {
            if (photoName.equals(allFile[i])) {
                mCurrentItem = i;
                break;
            } else {
                LogUtil.e(TAG, "allFiles-Name=" + allFile[i]);
            }
        }
        return mCurrentItem;
    }

    public void deleteImage(View view) {
        // Deleting the only image clears both lists and closes the screen instead of leaving an
        // empty pager.
        if (mPreviewImageList.size() == 1) {
            mPreviewImageList.clear();
            Bimp.previewImageList.clear();
            finish();
        } else {
            mPreviewImageList.remove(currentPosition);
            Bimp.previewImageList.remove(currentPosition);
            // getItemPosition returns POSITION_NONE, so this rebuilds every page and the following
            // images slide into the removed slot.
            mSamplePagerAdapter.notifyDataSetChanged();
        }
    }

    public void pressBack(View view) {
        finish();
    }

    /**
     * The constructor argument is not stored, and every method reads the activity's
     * mPreviewImageList, so deletions there show after notifyDataSetChanged.
     */
    class SamplePagerAdapter extends PagerAdapter {
        private String stringPhotoName = "";

        public SamplePagerAdapter(ArrayList<ImageParams> initImagePath) {
        }

        @Override
        public int getCount() {
            return mPreviewImageList.size();
        }

        @Override
        public void setPrimaryItem(View container, int position, Object object) {
            // 保存当前的position
            currentPosition = position;
            LogUtil.e(TAG, "setPrimaryItem当前的position = " + position);
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {

            final PhotoView photoView = new PhotoView(container.getContext());
            if (type.equals(IMAGE_PARAMS)) {
                // Entries added from the picker or camera are originals and show their source
                // file. Those added by loadingPic show their compressed copy.
                if (mPreviewImageList.get(position).isOrigin()) {
                    // 原图
                    stringPhotoName = mPreviewImageList.get(position).getOriginImagePath();
                } else {
                    // 压缩图
                    stringPhotoName = mPreviewImageList.get(position).getCompressImagePath();
                }
                File photoFile = new File(stringPhotoName);
                photoView.setImageURI(Uri.fromFile(photoFile));
            }
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // 长按弹出保存菜单
            photoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    CustomAlertDialog alertDialog = new CustomAlertDialog(PreviewPickImagesActivity.this);
                    final String title = PreviewPickImagesActivity.this.getString(R.string.save_to_device);
                    alertDialog.addItem(title, new CustomAlertDialog.onSeparateItemClickListener() {
                        @Override
                        public void onClick() {
                        }
                    });
                    alertDialog.show();
                    // Returning false leaves the long press unconsumed after the menu is shown.
                    return false;
                }
            });

            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public int getItemPosition(Object object) {
            // Makes the pager treat every page as stale on each change, trading reuse for correct
            // positions after a removal.
            return POSITION_NONE;
        }
    }

}
