/*
 * Shows per-category cache sizes and clears them through YXTCacheUtils. initView binds five size
 * labels, fills them from getCacheSizeData and wires the clean-all button. Clean-all chains five
 * deleteCache calls, each started from the previous one's callback, so the categories are cleared
 * one after another: image, audio, video, file, then other. The progress dialog is dismissed only
 * after the last callback. The single-category methods take a View, the signature used for XML
 * onClick handlers; the image one sets its label to zero, while the others re-read every size.
 */
package cn.com.ixvozo.shopping.yunxiaotong.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.ixvozo.library.utils.DialogUtil;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.util.YXTCacheUtils;

import java.util.HashMap;

public class YXTCacheDetailActivity extends BaseActivityYxt {

    private final String TAG = getClass().getSimpleName();

    private TextView mImageCacheTextView;
    private TextView mAudioCacheTextView;
    private TextView mVideoCacheTextView;
    private TextView mFileCacheTextView;
    private TextView mOtherCacheTextView;
    private Button btnClean;
    /**
     * Built at field initialization with the activity itself as context, since getContext returns
     * this.
     */
    private YXTCacheUtils cacheUtils = new YXTCacheUtils(getContext());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cache_detail);
        initView();
    }

    @Override
    protected void initView() {
        initTitle("清理云校通缓存");
        initBack();

        mImageCacheTextView = (TextView) findViewById(R.id.tv_image_cache_size);
        mAudioCacheTextView = (TextView) findViewById(R.id.tv_audio_cache_size);
        mVideoCacheTextView = (TextView) findViewById(R.id.tv_video_cache_size);
        mFileCacheTextView = (TextView) findViewById(R.id.tv_file_cache_size);
        mOtherCacheTextView = (TextView) findViewById(R.id.tv_other_cache_size);
        btnClean = (Button) findViewById(R.id.clean_all_btn);

        btnClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogUtil.showProgressDialog(getContext(), "清除中...");
                // If any callback in this chain never fires, the later categories are not cleared
                // and the progress dialog stays open.
                cacheUtils.deleteCache(YXTCacheUtils.CacheType.TYPE_IMAGE, new YXTCacheUtils.CacheCallBack() {
                    @Override
                    public void cacheDeleted() {
                        // Labels are set to zero directly rather than re-read, so they show zero
                        // even if deleteCache left files behind.
                        mImageCacheTextView.setText(Formatter.formatFileSize(getContext(), 0));
                        cacheUtils.deleteCache(YXTCacheUtils.CacheType.TYPE_AUDIO, new YXTCacheUtils.CacheCallBack() {
                            @Override
                            public void cacheDeleted() {
                                mAudioCacheTextView.setText(Formatter.formatFileSize(getContext(), 0));
                                cacheUtils.deleteCache(YXTCacheUtils.CacheType.TYPE_VIDEO, new YXTCacheUtils.CacheCallBack() {
                                    @Override
                                    public void cacheDeleted() {
                                        mVideoCacheTextView.setText(Formatter.formatFileSize(getContext(), 0));
                                        cacheUtils.deleteCache(YXTCacheUtils.CacheType.TYPE_FILE, new YXTCacheUtils.CacheCallBack() {
                                            @Override
                                            public void cacheDeleted() {
                                                mFileCacheTextView.setText(Formatter.formatFileSize(getContext(), 0));
                                                cacheUtils.deleteCache(YXTCacheUtils.CacheType.TYPE_OTHER, new YXTCacheUtils.CacheCallBack() {
                                                    @Override
                                                    public void cacheDeleted() {
                                                        mOtherCacheTextView.setText(Formatter.formatFileSize(getContext(), 0));
                                                        DialogUtil.cancelProgressDialog();
                                                    }
                                                });
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    }
                });

            }
        });

        // Fills the labels once when the screen opens; clean-all does not call this again
        // afterwards.
        refreshCacheSize(YXTCacheUtils.getCacheSizeData(getContext()));
    }

    /**
     * Matches each map key against the localized string resources, so the map must use the same
     * resource text as its keys; keys that match no category are ignored and their labels keep
     * their old text.
     */
    private void refreshCacheSize(HashMap<String, Object> map) {

        for (String key : map.keySet()) {
            // The total entry is skipped because there is no label for it, and its value is never
            // cast.
            if (!key.equals(getResources().getString(R.string.total_cache))) {    //排除掉总计
                // Every non-total key must map to a non-null Long, since the cast unboxes it
                // directly.
                long value = (Long) map.get(key);
                if (key.equals(getResources().getString(R.string.image))) //获取指定字段缓存
                    mImageCacheTextView.setText(Formatter.formatFileSize(getContext(), value));
                if (key.equals(getResources().getString(R.string.audio)))
                    mAudioCacheTextView.setText(Formatter.formatFileSize(getContext(), value));
                if (key.equals(getResources().getString(R.string.video)))
                    mVideoCacheTextView.setText(Formatter.formatFileSize(getContext(), value));
                if (key.equals(getResources().getString(R.string.file)))
                    mFileCacheTextView.setText(Formatter.formatFileSize(getContext(), value));
                if (key.equals(getResources().getString(R.string.other)))
                    mOtherCacheTextView.setText(Formatter.formatFileSize(getContext(), value));
            }
        }

    }

    @Override
    protected Context getContext() {
        return this;
    }

    //清除图片缓存
    public void clearImageCache(View v) {
        DialogUtil.showProgressDialog(getContext(), "清除中...");
        // Unlike the other single-category handlers, this one writes zero without re-reading the
        // sizes, so the other labels are not refreshed.
        cacheUtils.deleteCache(YXTCacheUtils.CacheType.TYPE_IMAGE, new YXTCacheUtils.CacheCallBack() {
            @Override
            public void cacheDeleted() {
                mImageCacheTextView.setText(Formatter.formatFileSize(getContext(), 0));
                DialogUtil.cancelProgressDialog();
            }
        });

    }

    //清除语音缓存
    public void clearAudioCache(View v) {
        DialogUtil.showProgressDialog(getContext(), "清除中...");
        cacheUtils.deleteCache(YXTCacheUtils.CacheType.TYPE_AUDIO, new YXTCacheUtils.CacheCallBack() {
            @Override
            public void cacheDeleted() {
                // Re-reads every category after the delete, so all five labels reflect the current
                // sizes rather than an assumed zero.
                refreshCacheSize(YXTCacheUtils.getCacheSizeData(getContext()));
                DialogUtil.cancelProgressDialog();
            }
        });

    }

    //清除视频缓存
    public void clearVideoCache(View v) {
        DialogUtil.showProgressDialog(getContext(), "清除中...");
        cacheUtils.deleteCache(YXTCacheUtils.CacheType.TYPE_VIDEO, new YXTCacheUtils.CacheCallBack() {
            @Override
            public void cacheDeleted() {
                refreshCacheSize(YXTCacheUtils.getCacheSizeData(getContext()));
                DialogUtil.cancelProgressDialog();
            }
        });

    }

    //清除文件缓存
    public void clearFileCache(View v) {
        DialogUtil.showProgressDialog(getContext(), "清除中...");
        cacheUtils.deleteCache(YXTCacheUtils.CacheType.TYPE_FILE, new YXTCacheUtils.CacheCallBack() {
            @Override
            public void cacheDeleted() {
                refreshCacheSize(YXTCacheUtils.getCacheSizeData(getContext()));
                DialogUtil.cancelProgressDialog();
            }
        });

    }

    //清除其他缓存
    public void clearOtherCache(View v) {
        DialogUtil.showProgressDialog(getContext(), "清除中...");
        cacheUtils.deleteCache(YXTCacheUtils.CacheType.TYPE_OTHER, new YXTCacheUtils.CacheCallBack() {
            @Override
            public void cacheDeleted() {
                refreshCacheSize(YXTCacheUtils.getCacheSizeData(getContext()));
                DialogUtil.cancelProgressDialog();
            }
        });

    }
}
