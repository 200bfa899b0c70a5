/*
 * Grid adapter for up to nine picked images, with an add cell after them while there are fewer
 * than nine. Tapping the add cell opens a multi-select picker limited to the free slots, using
 * request code 100. Tapping an image opens PreviewPickImagesActivity. The hosting activity must
 * forward its results to onActivityResult. That method appends picked photos and starts background
 * compression, or sends a camera shot through a preview screen with request code 222. Cells whose
 * compressed path is still null show a progress bar until the worker thread posts to handler,
 * which redraws the grid on the adapter's own thread. loadingPic and reflashPic rebuild the list
 * from the static Bimp fields after other screens change them.
 */
package cn.com.ixvozo.shopping.yunxiaotong.pick_images;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvozo.library.utils.BitmapCompressV2;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.multiselect.Bimp;
import cn.com.ixvozo.shopping.yunxiaotong.multiselect.MultiselectActivity;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.activity.MyCameraActivity;

import com.netease.nim.uikit.common.media.picker.PickImageHelper;
import com.netease.nim.uikit.common.media.picker.activity.PickImageActivity;
import com.netease.nim.uikit.common.media.picker.activity.PreviewImageFromCameraActivity;
import com.netease.nim.uikit.common.media.picker.model.PhotoInfo;
import com.netease.nim.uikit.common.media.picker.model.PickerContract;
import com.netease.nim.uikit.common.util.media.ImageUtil;
import com.netease.nim.uikit.common.util.storage.StorageType;
import com.netease.nim.uikit.common.util.storage.StorageUtil;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.netease.nim.uikit.session.helper.SendImageHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The container's adapter
 */
public class ImageContainerAdapter extends BaseAdapter {
    /**
     * Holds one entry per image in display order. Its size decides both the cell count and where
     * new entries start compressing.
     */
    private ArrayList<ImageParams> mImageArrayList = new ArrayList<ImageParams>();
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Index of the first entry compressImage still has to process. It is set to the list size just
     * before the picker opens and when compression starts, so only images added after that are compressed.
     */
    private int mCurrentId = 0;
    private Activity mActivity;

    public ImageContainerAdapter(Activity context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mActivity = context;
    }

    /**
     * Uses the caller's list object itself, so the caller sees every later add, including
     * compressed paths set by the worker thread.
     */
    public ImageContainerAdapter(Activity context, ArrayList<ImageParams> imageParamses) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mActivity = context;
        this.mImageArrayList = imageParamses;
    }

    @Override
    public int getCount() {
        // Adds one extra cell for the add button until nine images are present: for example, 3
        // images give 4 cells and 9 images give 9 cells.
        return mImageArrayList.size() == 9 ? mImageArrayList.size() : mImageArrayList.size() + 1;
    }

    @Override
    public Object getItem(int i) {
        return mImageArrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        if (view == null) {
            view = mInflater.inflate(R.layout.pick_image_container_item, null);
            viewHolder = new ViewHolder();

            viewHolder.thumbnailImageView = (ImageView) view.findViewById(R.id.iv_container_item);
            viewHolder.progressBar = (ProgressBar) view.findViewById(R.id.pb_progress_bar);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // The position just past the last image is the add cell. It shows the add-photo icon and
        // never a progress bar.
        if (mImageArrayList.size() - position == 0) {
            viewHolder.progressBar.setVisibility(View.GONE);
            viewHolder.thumbnailImageView.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.action_add_photo_icon));
        } else {
            // The compressed path stays null until compressImage or loadingPic sets it, so a white
            // cell with a spinner marks an entry still being processed.
            if (mImageArrayList.get(position).getCompressImagePath() == null) {
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                viewHolder.thumbnailImageView.setImageResource(R.color.white);
            } else {
                viewHolder.progressBar.setVisibility(View.GONE);
                try {
                    // The bitmap is decoded from the compressed file, not the original, each time
                    // the cell is bound. The stream is closed in finally, even if decoding throws.
                    FileInputStream fis = new FileInputStream(mImageArrayList.get(position).getCompressImagePath());
                    try {
                        Bitmap bitmap = BitmapFactory.decodeStream(fis);
                        viewHolder.thumbnailImageView.setImageBitmap(bitmap);
                    } finally {
                        try {
                            fis.close();
                        } catch (IOException ignored) {
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        // The listener is set again on every bind because it captures this call's position, and
        // recycled views move between positions.
        viewHolder.thumbnailImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (position == mImageArrayList.size()) {
                    // Only the free slots may be picked: with 6 images, the picker allows 3.
                    int n = 9 - mImageArrayList.size();
                    // Marks where the new entries will begin, so that compressImage processes only
                    // what this pick adds.
                    mCurrentId = mImageArrayList.size();
                    showSelector(n);
                } else {
                    PreviewPickImagesActivity.startWithImageList(mContext, mImageArrayList, position);
                }
            }
        });
        return view;
    }

    private void showSelector(int number) {
        PickImageHelper.PickImageOption option = new PickImageHelper.PickImageOption();
        option.multiSelect = true;
        option.multiSelectMaxCount = number;
        option.crop = false;
        // Request code 100 is the value onActivityResult checks to handle the picker's result.
        PickImageHelper.pickImage(mActivity, 100, option);
    }

    /**
     * Shows a dialog with two choices. The camera choice starts MyCameraActivity for result 222.
     * The album choice starts MultiselectActivity without a result and sets the Bimp flags that
     * loadingPic later reads.
     */
    private void choosePicture() {
        final AlertDialog dlg = new AlertDialog.Builder(mContext).create();
        dlg.show();
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_image_notice, null);
        TextView takePhotoTextView = (TextView) view.findViewById(R.id.take_photo);
        TextView photoAlbumTextView = (TextView) view.findViewById(R.id.photo_album);
        takePhotoTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bimp.act_pick = true;
                Intent it = new Intent(mContext, MyCameraActivity.class);
                mActivity.startActivityForResult(it, 222);
                dlg.dismiss();
            }
        });
        photoAlbumTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bimp.isMulti = true;
                Bimp.act_pick = true;
                Intent intent = new Intent();
                intent.setClass(mContext, MultiselectActivity.class);
                mActivity.startActivity(intent);
                dlg.dismiss();
            }
        });
        /*
         * 将对话框的大小按屏幕大小的百分比设置
		 */
        Window dialogWindow = dlg.getWindow();
        // The content view is set after show(), so it replaces the layout that AlertDialog
        // installs when it is first shown.
        dialogWindow.setContentView(view);
        WindowManager m1 = mActivity.getWindowManager();
        Display d = m1.getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams pl1 = dlg.getWindow().getAttributes(); // 获取对话框当前的参数值
        pl1.width = (int) (d.getWidth() * 0.7); // 宽度设置为屏幕的0.7
        dlg.getWindow().setAttributes(pl1);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Checked on resultCode alone, whatever the request code. The returned path is queued in
        // Bimp.drr, which loadingPic turns into list entries.
        if (resultCode == 512 && data != null) {
            String localPicPath = data.getStringExtra("localPicPath");
            try {
                Bimp.drr.add(localPicPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (requestCode == 100) {
            if (data != null) {
                boolean isLocalPhoto = data.getBooleanExtra("from_local", false);
                if (isLocalPhoto) {
                    boolean isOriginal = data.getBooleanExtra("is_original", false);
                    List<PhotoInfo> photoInfoList = PickerContract.getPhotos(data);
                    // Every picked photo is added as an original with no compressed path, so its
                    // cell shows a spinner until the worker fills the path in.
                    for (PhotoInfo photoInfo : photoInfoList) {
                        ImageParams photoModel = new ImageParams();
                        photoModel.setOriginImagePath(photoInfo.getAbsolutePath());
                        photoModel.setOrigin(true);
                        mImageArrayList.add(photoModel);
                    }
                    // Notifies before compressing, so the spinner cells appear at once rather than
                    // after the first file finishes.
                    notifyDataSetChanged();
                    compressImage();
                } else {
                    // take photo
                    Intent intent = new Intent();
                    // The preview screen opens only when handleImagePath filled the intent. Its
                    // result returns with code 222 and goes to onPreviewImageActivityResult.
                    if (handleImagePath(intent, data)) {
                        intent.setClass(mActivity, PreviewImageFromCameraActivity.class);
                        mActivity.startActivityForResult(intent, 222);
                    }
                }
            }
        } else if (requestCode == 222 && data != null) {
            onPreviewImageActivityResult(requestCode, data);
        }
    }

    private void compressImage() {
        // Compresses entries from mCurrentId to the current end on a background thread, posting
        // message 0 after each so the grid redraws as each one finishes. An OutOfMemoryError or
        // other exception skips only that entry, leaving its compressed path null.
        final ArrayList<ImageParams> list = mImageArrayList;
        // Takes the range and moves mCurrentId past it before the thread starts, so a later call
        // covers only newer entries. For example, with 2 images and 3 picked, this call compresses
        // indices 2 to 4 and leaves mCurrentId at 5.
        final int start = mCurrentId;
        final int end = list.size();
        mCurrentId = end;
        new Thread() {
            public void run() {
                for (int i = start; i < end; i++) {
                    try {
                        File thumbFile = new File(list.get(i).getOriginImagePath());
                        File compressedFile = BitmapCompressV2.getCompressImageAttrWEBP(mContext, thumbFile);
                        list.get(i).setCompressImagePath(compressedFile.getAbsolutePath());
                        // Posts one message per finished image, so each cell swaps from spinner to
                        // thumbnail as soon as its file is ready.
                        handler.obtainMessage(0, null).sendToTarget();
                    } catch (OutOfMemoryError ex) {
                        Log.i("ImageContainerAdapter", ex.toString());
                        System.gc();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }.start();
    }

    /**
     * Created with no Looper argument, so it binds to the thread that builds the adapter. That
     * thread must have a Looper, and notifyDataSetChanged then runs there instead of on the
     * worker.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ImageContainerAdapter.this.notifyDataSetChanged();
                    break;
            }
        }
    };

    private void onPreviewImageActivityResult(int requestCode, Intent data) {
        // RESULT_SEND adds the previewed photo. RESULT_RETAKE opens the picker again with a new
        // temporary JPEG path named by a random UUID, and its result comes back through request
        // 100.
        if (data.getBooleanExtra("RESULT_SEND", false)) {
            sendImageAfterPreviewPhotoActivityResult(data);
        } else if (data.getBooleanExtra("RESULT_RETAKE", false)) {
            // 传入新的目录
            String pictureName = StringUtil.get32UUID() + ".jpg";
            String toPath = StorageUtil.getWritePath(pictureName, StorageType.TYPE_TEMP);
            if (requestCode == 222) {
                PickImageActivity.start(mActivity, 100, 2, toPath);
            }
        }
    }

    private void sendImageAfterPreviewPhotoActivityResult(Intent data) {
        // Each file the helper passes to the callback becomes one original entry, which is shown
        // at once and then compressed from mCurrentId onward.
        SendImageHelper.sendImageAfterPreviewPhotoActivityResult(data, new SendImageHelper.Callback() {
            @Override
            public void sendImage(File file, boolean isOrig) {
                ImageParams photoModel = new ImageParams();
                photoModel.setOriginImagePath(file.getAbsolutePath());
                photoModel.setOrigin(true);
                mImageArrayList.add(photoModel);
                notifyDataSetChanged();
                compressImage();
            }
        });
    }

    /**
     * Fills intent with the original path and the scaled copy's path. It returns false and shows
     * an error toast when the picker gave no path or when scaling returns null.
     */
    private boolean handleImagePath(Intent intent, Intent data) {
        boolean success = false;
        final String imagePath = data.getStringExtra("file_path");
        if (TextUtils.isEmpty(imagePath)) {
            Toast.makeText(mActivity, R.string.picker_image_error, Toast.LENGTH_LONG).show();
            return false;
        } else {
            File file = new File(imagePath);
            intent.putExtra("OrigImageFilePath", imagePath);
            // check format & rotate
            file = ImageUtil.getScaledImageFileWithMD5(file, "image/jpeg");
            Boolean isOrigSend = data.getExtras().getBoolean("from_local", true);
            if (file == null) {
                Toast.makeText(mActivity, R.string.picker_image_error, Toast.LENGTH_LONG).show();
                return success;
            }
            // Makes a thumbnail of the scaled file before the preview screen is launched.
            ImageUtil.makeThumbnail(mActivity, file);
            intent.putExtra("ImageFilePath", file.getAbsolutePath());
            success = true;
        }

        return success;
    }


    /**
     * Caches a cell's two views in the view's tag, so recycled cells skip findViewById.
     */
    class ViewHolder {
        ImageView thumbnailImageView;
        ProgressBar progressBar;
    }

    public void loadingPic() {
        // The act_pick branch appends only Bimp.drr entries beyond the current list size: with 5
        // paths and 3 images, indices 3 and 4 are added. The flag is cleared first, so each pick
        // is applied once.
        if (Bimp.act_pick) {
            Bimp.act_pick = false;
            int drrSize = Bimp.drr.size();
            int imageListSize = mImageArrayList.size();
            int sss = drrSize - imageListSize;
            if (sss > 0) {
                for (int i = imageListSize; i < drrSize; i++) {
                    ImageParams imageParams = new ImageParams();
                    imageParams.setOriginImagePath(Bimp.drr.get(i));
                    // Compresses right away on the calling thread, so these entries already have a
                    // compressed path and never show a spinner. They are marked not original, so
                    // the preview shows the compressed file.
                    String compressImagePath = BitmapCompressV2.getCompressImageFile(mContext, new File(Bimp.drr.get(i))).getAbsolutePath();
                    imageParams.setCompressImagePath(compressImagePath);
                    imageParams.setOrigin(false);
                    mImageArrayList.add(imageParams);
                }
                this.notifyDataSetChanged();

            }
        } else {
            // Without a pending pick, the adapter takes the static preview list object itself, so
            // later adds go into Bimp.previewImageList.
            mImageArrayList = Bimp.previewImageList;
            notifyDataSetChanged();
        }
    }

    public void reflashPic() {
        // Acts only once after each preview screen has set the flag, taking over the list as
        // edited by deletions there.
        if (Bimp.act_preview) {
            Bimp.act_preview = false;
            mImageArrayList = Bimp.previewImageList;
            this.notifyDataSetChanged();
        }
    }

    /**
     * Returns the live list rather than a copy.
     */
    public ArrayList<ImageParams> getImageListParams() {
        return mImageArrayList;
    }
}
