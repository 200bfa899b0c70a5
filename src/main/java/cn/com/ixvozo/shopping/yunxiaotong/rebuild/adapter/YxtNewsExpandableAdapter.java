/*
 * Binds a news screen as an expandable list with exactly one group: the group header is an
 * endlessly swipeable carousel of top stories from upNewsList, and the children are article rows
 * from normalNewsList. An entry whose full title is "addMore" is shown as a footer that asks the
 * MoreLoader for the next page. Each article image is picked by YXTOSS.stsToken: with no token a
 * YXTOSS is built and an OSS URL is used, with isOss 0 a plain server URL is used, and with isOss
 * 1 a local file is used or downloaded from OSS and posted back through a Handler. Taps pack their
 * strings into a Bundle through setBundle and open a detail or web view activity.
 */
package cn.com.ixvozo.shopping.yunxiaotong.rebuild.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ixvozo.library.net.BitmapImpl;
import cn.com.ixvozo.library.utils.GotoUtil;
import cn.com.ixvozo.library.view.FlowIndicator;
import cn.com.ixvozo.library.view.SubViewPager;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTNewsDetailActivity;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTNewsList;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.FileFolder;
import cn.com.ixvozo.shopping.yunxiaotong.net.YXTOSS;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.activity.YXTWebviewActivity;
import cn.com.ixvozo.shopping.yunxiaotong.util.AsyncLoaderImage;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class YxtNewsExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Used to inflate layouts, construct YXTOSS, launch activities and notify the media scanner.
     */
    Context context;
    // 定义LayoutInflater
    LayoutInflater inflater;
    /**
     * Reassigned on every getChildView call. The OSS download callback copies it into a final
     * local, so it fills the row that started the request while that row still shows that image.
     */
    ViewHolder mViewHolder;
    // viewPager rolling
    SubViewPager viewPager;

    /**
     * Top stories for the carousel; each map is read by the keys "url", "simpletitle", "id" and
     * "fulltitle".
     */
    ArrayList<HashMap<String, String>> upNewsList;
    /**
     * One child row per entry, including the "addMore" footer entry when present.
     */
    ArrayList<YXTNewsList> normalNewsList;

    public ArrayList<HashMap<String, String>> getUpNewsList() {
        return upNewsList;
    }

    /**
     * Only swaps the reference; the setter itself does not notify the list view of the change.
     */
    public void setUpNewsList(ArrayList<HashMap<String, String>> upNewsList) {
        this.upNewsList = upNewsList;
    }

    public ArrayList<YXTNewsList> getNormalNewsList() {
        return normalNewsList;
    }

    public void setNormalNewsList(ArrayList<YXTNewsList> normalNewsList) {
        this.normalNewsList = normalNewsList;
    }

    /**
     * Stores the lists by reference; the LayoutInflater is created lazily on first use.
     */
    public YxtNewsExpandableAdapter(ArrayList<HashMap<String, String>> upNewsList, ArrayList<YXTNewsList> normalNewsList,
            Context context, MoreLoader fragment) {
        this.upNewsList = upNewsList;
        this.normalNewsList = normalNewsList;
        this.context = context;
        mFragment = fragment;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // With a single group the group position is ignored and the child position indexes
        // normalNewsList directly.
        return normalNewsList.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // As there is only group 0, every child gets id 0; hasStableIds returns false, so these
        // ids are not treated as stable.
        return groupPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {

        // Copied into a final local so the row click listener can read the list at this index
        // later.
        final int position = childPosition;

        // Views are recycled: a new row is inflated only when none is passed in, and its holder is
        // kept in the view tag.
        if (convertView == null) {
            if (inflater == null) {
                inflater = LayoutInflater.from(context);
            }
            mViewHolder = new ViewHolder();

            convertView = inflater.inflate(R.layout.list_item_news_expandable, null);
            mViewHolder.imageView = (ImageView) convertView.findViewById(R.id.item_img);
            mViewHolder.titleTextView = (TextView) convertView.findViewById(R.id.item_name);
            mViewHolder.abstractTextView = (TextView) convertView.findViewById(R.id.item_zhaiyao);
            mViewHolder.newsRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.rl_news_layout);
            mViewHolder.addMoreTextView = (TextView) convertView.findViewById(R.id.tv_add_more);
            convertView.setTag(mViewHolder);

        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // Every entry needs a non-null full title here; the "addMore" entry hides the news layout
        // and shows only the footer text.
        if (normalNewsList.get(childPosition).getFulltitle().equals("addMore")) {
            mViewHolder.addMoreTextView.setVisibility(View.VISIBLE);
            mViewHolder.newsRelativeLayout.setVisibility(View.GONE);
            // The listener is set on every bind because a recycled footer view may be reused again
            // as a footer.
            mViewHolder.addMoreTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFragment.loadingMoreData();
                }
            });
        } else {
            // Both visibilities are set each time because the recycled view may last have been
            // used as a footer.
            mViewHolder.newsRelativeLayout.setVisibility(View.VISIBLE);
            mViewHolder.addMoreTextView.setVisibility(View.GONE);
            // Clearing the path means a download started for an earlier binding of this holder no
            // longer matches and will not overwrite the image; only the isOss == 1 branch sets it
            // again.
            mViewHolder.imagePath = null;

            // 给Item设置数据
            YXTNewsList news = normalNewsList.get(childPosition);

            String imageViewURL;
            // 判断是否从OSS获取图片
            if (YXTOSS.stsToken == null) {
                // No token yet: a YXTOSS is constructed and the image is still requested by OSS
                // URL through the generic loader, without the local file cache used when isOss is
                // 1.
                new YXTOSS(context);
                imageViewURL = YXTOSS.getImageURL("Resource/Upload/TitleImage/"
                        + normalNewsList.get(childPosition).getImgtitle());
                // 调用框架展示图片
                BitmapImpl.getInstance().displayYxt(mViewHolder.imageView, imageViewURL, R.drawable.default_img);

            } else if (YXTOSS.stsToken.getIsOss() == 0) {
                // isOss 0: the image comes from the plain server by prefixing TITLE_IMAGE_URL to
                // the image title.
                imageViewURL = ConstantYXT.TITLE_IMAGE_URL + normalNewsList.get(childPosition).getImgtitle();
                // 调用框架展示图片
                BitmapImpl.getInstance().displayYxt(mViewHolder.imageView, imageViewURL, R.drawable.default_img);

            } else if (YXTOSS.stsToken.getIsOss() == 1) {
                // isOss 1: the OSS URL is still passed to the generic loader below when no local
                // copy exists yet.
                imageViewURL = YXTOSS.getImageURL("Resource/Upload/TitleImage/"
                        + normalNewsList.get(childPosition).getImgtitle());

                // Example: an image title "a.jpg" gives "smalla.jpg" under the external storage
                // folder; the handler later checks for the downloaded file at this same path.
                final String fileName = "small" + normalNewsList.get(childPosition).getImgtitle();
                final String filePath = Environment.getExternalStorageDirectory() + "/cn.com.ixvozo.shopping/image/"
                        + fileName;
                // Marks which file this holder is now waiting for, so a late download for another
                // row can be told apart.
                mViewHolder.imagePath = filePath;

                final File mFile = new File(filePath);
                FileFolder.getFileFolder();

                // 本地有就取
                if (mFile.exists()) {
                    // A local copy from an earlier download is decoded at bind time, and OSS is
                    // not asked again.
                    Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                    mViewHolder.imageView.setImageBitmap(bitmap);

                } else {
                    // 调用框架展示图片
                    BitmapImpl.getInstance().displayYxt(mViewHolder.imageView, imageViewURL, R.drawable.default_img);

                    // 下载完成后填充当前这一行的图片
                    final ViewHolder holder = mViewHolder;
                    // Created on the thread running getChildView, so messages sent from the OSS
                    // callback are handled on that thread, where the row's views can be changed.
                    final Handler mHandler = new Handler() {
                        public void handleMessage(android.os.Message msg) {

                            // The path check skips stale results: if row 3 started the download
                            // for "smalla.jpg" but the holder now shows a row waiting for
                            // "smallb.jpg", the message is ignored.
                            if (msg.what == 0) {
                                // 判断文件是否存在
                                if (mFile.exists() && filePath.equals(holder.imagePath)) {
                                    Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                                    // 填充
                                    holder.imageView.setImageBitmap(bitmap);
                                }
                            }
                            super.handleMessage(msg);
                        };
                    };

                    // 构造OSS下载对象
                    GetObjectRequest get = new GetObjectRequest(YXTOSS.bucketName, "Resource/Upload/TitleImage/"
                            + normalNewsList.get(childPosition).getImgtitle());

                    // 设置图片处理
                    get.setxOssProcess(YXTOSS.newsImgSize);

                    // 在oss中获取图片
                    YXTOSS.oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
                        // Reads the whole object into memory, writes it to a file by name, then
                        // signals the handler.
                        @Override
                        public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                            // 读取数据文件流
                            InputStream inputStream = result.getObjectContent();

                            // The stream is copied in 2 KB chunks until read returns -1.
                            byte[] buffer = new byte[2048];
                            int len;
                            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                            try {
                                while ((len = inputStream.read(buffer)) != -1) {
                                    outStream.write(buffer, 0, len);
                                }
                                outStream.flush();
                                // 将数流转化为文件
                                BitmapImpl.createFileWithByte(outStream.toByteArray(), fileName);

                                outStream.close();

                                // The message is sent only after the file is written; on an
                                // IOException none is sent and the row keeps what the generic
                                // loader showed.
                                Message msg = mHandler.obtainMessage();
                                msg.what = 0;
                                msg.sendToTarget();

                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                try {
                                    // The object stream is closed on both the success and the
                                    // IOException path.
                                    inputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                        }

                        // Failures are only logged; the row keeps the placeholder or loader image.
                        @Override
                        public void onFailure(GetObjectRequest request, ClientException clientExcepion,
                                ServiceException serviceException) {
                            // 请求异常
                            if (clientExcepion != null) {
                                // 本地异常如网络异常等
                                clientExcepion.printStackTrace();
                            }
                            // Each field of the service error is logged under its own tag.
                            if (serviceException != null) {
                                // 服务异常
                                Log.e("ErrorCode", serviceException.getErrorCode());
                                Log.e("RequestId", serviceException.getRequestId());
                                Log.e("HostId", serviceException.getHostId());
                                Log.e("RawMessage", serviceException.getRawMessage());
                            }

                        }
                    });
                }
            }

            // Title and summary are set for every article row, whatever image branch ran.
            mViewHolder.titleTextView.setText(news.getFulltitle());
            mViewHolder.abstractTextView.setText(news.getSummary());

            // 给item添加监听
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at click time by index, so if the list changed since binding, the entry
                    // now at that index is used. Bundle keys: "0" id, "1" title, "2"
                    // TITLE_IMAGE_URL plus image title, "3" summary, and "count" 4.
                    String id = normalNewsList.get(position).getArticleid();
                    String title = normalNewsList.get(position).getFulltitle();
                    String imgtitle = ConstantYXT.TITLE_IMAGE_URL + normalNewsList.get(position).getImgtitle();
                    String abstractTextview = normalNewsList.get(position).getSummary();
                    GotoUtil.gotoActivityWithBundle(context, YXTWebviewActivity.class, setBundle(id, title, imgtitle,
                            abstractTextview));
                }
            });
        }
        return convertView;
    }

    /**
     * class ViewPagerAdapter 适配器
     * 
     */
    class ViewPagerAdapter extends PagerAdapter {

        /**
         * Same list reference as the outer adapter's, so both read the same entries.
         */
        ArrayList<HashMap<String, String>> upNewsList;
        private LayoutInflater layoutInflater;

        /**
         * The context argument is not stored; instantiateItem uses the outer adapter's context
         * field.
         */
        public ViewPagerAdapter(ArrayList<HashMap<String, String>> upNewsList, Context context) {
            this.upNewsList = upNewsList;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page view itself serves as the key object returned by instantiateItem.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (layoutInflater == null) {
                layoutInflater = LayoutInflater.from(context);
            }
            // A new page view is inflated for each position; pages are not reused.
            View view = layoutInflater.inflate(R.layout.pager_view, null);
            final ImageView imageView = (ImageView) view.findViewById(R.id.img_view);

            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            final AsyncLoaderImage ali = new AsyncLoaderImage();

            // If the token's isOss is neither 0 nor 1, the URL stays empty and is passed to
            // loadBitmap as it is.
            String imageViewURL = "";
            // 判断是否从OSS获取图片
            if (YXTOSS.stsToken == null) {
                // 重新获取STS，并初始化OSS框架
                new YXTOSS(context);
                // The virtual position maps to an entry by modulo, e.g. position 31 with 3 entries
                // gives entry 1; the URL must contain URL_TITLE, and the part after its first
                // match is used as the OSS key.
                imageViewURL = YXTOSS.getImageURL(upNewsList.get(position % upNewsList.size()).get("url")
                        .split(ConstantYXT.URL_TITLE)[1]);

            } else if (YXTOSS.stsToken.getIsOss() == 0) {
                imageViewURL = upNewsList.get(position % upNewsList.size()).get("url");

            } else if (YXTOSS.stsToken.getIsOss() == 1) {
                imageViewURL = YXTOSS.getImageURL(upNewsList.get(position % upNewsList.size()).get("url")
                        .split(ConstantYXT.URL_TITLE)[1]);
            }

            // 调用分装的下载图片方法
            ali.loadBitmap(imageViewURL, new AsyncLoaderImage.ImageCallback() {

                @Override
                public void imageLoaded(final Bitmap imageBitmap, String imageLocalPath) {
                    // The saved file is handed to the media scanner before the bitmap is shown on
                    // the page.
                    MediaScannerConnection.scanFile(
                    // 通知刷新图片目录
                            context, new String[] { imageLocalPath }, null, null);
                    imageView.setImageBitmap(imageBitmap);
                }
            });

            // The pager expects the page added to the container before it is returned.
            container.addView(view);

            return view;
        }

        @Override
        public int getCount() {
            // A near-endless count lets the carousel keep swiping in either direction; positions
            // are mapped back to real entries by modulo.
            return Integer.MAX_VALUE;
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Includes the "addMore" entry when it is in the list.
        return normalNewsList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // The single group's object is the whole top-story list.
        return upNewsList;
    }

    @Override
    public int getGroupCount() {
        // There is always exactly one group, the carousel header.
        return 1;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Inflates a fresh header on every call and ignores convertView; the carousel fields below
        // point at the latest header.
        if (inflater == null) {
            inflater = LayoutInflater.from(context);
        }
        View view = inflater.inflate(R.layout.item_news_group, null);
        RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.parent_advertize);
        ViewGroup.LayoutParams para = rl.getLayoutParams();
        // Height is two thirds of ConstantYXT.width, multiplied before the integer division, e.g.
        // 1080 gives 720.
        para.height = ConstantYXT.width * 2 / 3;
        rl.setLayoutParams(para);

        llBottom = (LinearLayout) view.findViewById(R.id.bottom);
        // Alpha 50 out of 255 makes the caption strip background mostly transparent.
        llBottom.getBackground().setAlpha(50);
        mIndicator = (FlowIndicator) view.findViewById(R.id.mIndicator);
        mIndicatorText = (TextView) view.findViewById(R.id.mIndicator_text);
        viewPager = (SubViewPager) view.findViewById(R.id.view_pager);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Guards the modulo against division by zero when the list is empty.
                if (upNewsList.size() != 0) {
                    mIndicator.setSeletion(position % upNewsList.size());
                    int location = position % upNewsList.size();

                    mIndicatorText.setText(upNewsList.get(location).get("simpletitle"));
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // 判断有无顶部新闻, 如果有则添加.
        if (upNewsList.size() > 0) {
            // 进行顶部设置
            mIndicator.setCount(upNewsList.size());
            // 清除pager里原有的View
            viewPager.removeAllViews();
            // 要是有数据就添加到pager
            ViewPagerAdapter advertiseAdapter = new ViewPagerAdapter(upNewsList, context);
            viewPager.setAdapter(advertiseAdapter);
            // pager初始位置
            viewPager.setCurrentItem(upNewsList.size() * 10);
            advertiseAdapter.notifyDataSetChanged();
            // pager里边头条点击
            viewPager.setOnSingleTouchListener(new SubViewPager.OnSingleTouchListener() {
                @Override
                public void onSingleTouch() {
                    // Opens the detail screen with keys "0" id, "1" fulltitle, "2" the raw url and
                    // "3" simpletitle.
                    int location = viewPager.getCurrentItem() % upNewsList.size();
                    String id = upNewsList.get(location).get("id");
                    String title = upNewsList.get(location).get("fulltitle");
                    String imageTitle = upNewsList.get(location).get("url");
                    String content = upNewsList.get(location).get("simpletitle");
                    GotoUtil.gotoActivityWithBundle(context, YXTNewsDetailActivity.class,
                            setBundle(id, title, imageTitle, content));
                }
            });

        } else {
            view.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are not stable, so the list does not rely on getChildId or getGroupId.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable as list items; taps are handled by the click listeners set
        // on each row view.
        return false;
    }

    // add the bundle by the params
    private Bundle setBundle(String... params) {
        // Example: four arguments give "count" 4 and string keys "0" to "3" in argument order, so
        // the receiver reads them by index.
        Bundle bundle = new Bundle();
        bundle.putInt("count", params.length);
        for (int i = 0; i < params.length; i++) {
            bundle.putString(i + "", params[i]);
        }
        return bundle;
    }

    class ViewHolder {
        // home下边listview的item
        ImageView imageView;
        TextView titleTextView;
        TextView abstractTextView;
        RelativeLayout newsRelativeLayout;
        TextView addMoreTextView;
        /**
         * Null except in the isOss == 1 branch, where it holds the local file path this row
         * expects.
         */
        String imagePath;
    }

    // group里边的轮播
    private FlowIndicator mIndicator;
    private TextView mIndicatorText;
    private LinearLayout llBottom;
    /**
     * Receives the footer tap; set once by the constructor.
     */
    private MoreLoader mFragment;

    /** The news screen that asks for the next page when the "addMore" footer is tapped. */
    public interface MoreLoader {
        void loadingMoreData();
    }

}
