/*
 * Feeds an expandable list with a single group: a header holding a looping image banner of news
 * items and a link to the course list, followed by one child row per course. Both lists sit in
 * fields that the setters can replace, and the list view reads them again through
 * getChildrenCount, getChildView and getGroupView. Each course row picks its image source from the
 * shared YXTOSS.stsToken. With no token, or a token reporting non-OSS, the image loads from a
 * plain URL. Otherwise a thumbnail cached on external storage is used, or one is downloaded from
 * OSS and handed back to the UI thread through a Handler. Taps on a banner page, a course row or
 * the more link start the news detail, course detail or course list activity with the chosen
 * item's data.
 */
package cn.com.ixvozo.shopping.yunxiaotong.rebuild.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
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
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTCourseDetailActivity;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTCourseListActivity;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTNewsDetailActivity;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTCourseInfo;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTNewsInfo;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.FileFolder;
import cn.com.ixvozo.shopping.yunxiaotong.net.YXTOSS;
import cn.com.ixvozo.shopping.yunxiaotong.pagerSlidingTabStrip.CourseFragmentContent;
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
import java.util.List;

public class YxtCourseExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Created lazily from context by whichever view method runs first, then reused by both.
     */
    LayoutInflater inflater;
    Context context;
    /**
     * Holds the row most recently bound by getChildView and is overwritten on every call, so
     * anything that runs later must copy it into a local first, as the download branch does.
     */
    ViewHolder mViewHolder;
    /**
     * This and the header widgets below are reassigned each time getGroupView inflates a header.
     * The banner listeners read these fields when they fire, so they act on the latest header.
     */
    SubViewPager viewPager;

    /**
     * Banner items, addressed by page index modulo the list size; the header is shown only when
     * this list is non-empty.
     */
    private List<YXTNewsInfo> upNewsList;

    /**
     * Courses of the single group, indexed directly by child position.
     */
    private List<YXTCourseInfo> normalNewsList;

    private FlowIndicator mIndicator;
    private TextView mIndicatorText;
    private LinearLayout llBottom;
    private RelativeLayout rlCourseMore;

    private CourseFragmentContent mFragment;

    public List<YXTNewsInfo> getUpNewsList() {
        return upNewsList;
    }

    public void setUpNewsList(List<YXTNewsInfo> upNewsList) {
        this.upNewsList = upNewsList;
    }

    public List<YXTCourseInfo> getNormalNewsList() {
        return normalNewsList;
    }

    public void setNormalNewsList(List<YXTCourseInfo> normalNewsList) {
        this.normalNewsList = normalNewsList;
    }

    public YxtCourseExpandableAdapter(List<YXTNewsInfo> upNewsList,
                                      List<YXTCourseInfo> normalNewsList, Context context, CourseFragmentContent fragment) {
        // The lists are kept by reference, so a caller that changes them must trigger a redraw of
        // the list itself.
        this.upNewsList = upNewsList;
        this.normalNewsList = normalNewsList;
        this.context = context;
        this.mFragment = fragment;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // groupPosition is ignored because getGroupCount always reports one group.
        return normalNewsList.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return groupPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // A row is inflated only when the list has none to recycle. A recycled row carries its
        // holder as the view tag.
        if (convertView == null) {
            if (inflater == null) {
                inflater = LayoutInflater.from(context);
            }
            // The holder is kept in a field, so the handlers created below capture their own row's
            // image view.
            mViewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_course_expandable, null);
            mViewHolder.imgIcon = (ImageView) convertView.findViewById(R.id.item_img);
            mViewHolder.imgType = (ImageView) convertView.findViewById(R.id.item_type);
            mViewHolder.txtName = (TextView) convertView.findViewById(R.id.item_name);
            mViewHolder.txtNewPrice = (TextView) convertView.findViewById(R.id.item_newprice);
            mViewHolder.txtPrice = (TextView) convertView.findViewById(R.id.item_price);
            mViewHolder.txtTeacher = (TextView) convertView.findViewById(R.id.item_teacher);
            mViewHolder.txtTime = (TextView) convertView.findViewById(R.id.item_time);
            mViewHolder.newsRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.rl_news_layout);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        mViewHolder.newsRelativeLayout.setVisibility(View.VISIBLE);
        // Cleared on every bind so that a download started for this row's previous course no
        // longer matches and cannot overwrite the icon. Only the uncached OSS branch sets it
        // again.
        mViewHolder.imagePath = null;
        // With no STS token yet, a YXTOSS is constructed, the icon loads from the plain
        // title-image URL, and the CourseFragmentContent.isRefresh flag is raised.
        if (YXTOSS.stsToken == null) {
            new YXTOSS(context);
            String imgIconURL =
                ConstantYXT.TITLE_IMAGE_URL
                + normalNewsList.get(childPosition).getImageUrl();
            BitmapImpl.getInstance().displayYxt(mViewHolder.imgIcon,imgIconURL,R.drawable.default_img);
            CourseFragmentContent.isRefresh = true;
        } else {
            String imgIconURL = "";
            // An isOss value of 0 means the plain URL and 1 means OSS. Any other value loads
            // nothing, so a recycled row keeps its previous icon.
            if (YXTOSS.stsToken.getIsOss() == 0) {
                imgIconURL = ConstantYXT.TITLE_IMAGE_URL
                    + normalNewsList.get(childPosition).getImageUrl();
                BitmapImpl.getInstance().displayYxt(mViewHolder.imgIcon,imgIconURL,R.drawable.default_img);
            } else if (YXTOSS.stsToken.getIsOss() == 1) {
                imgIconURL = YXTOSS.getImageURL("Resource/Upload/TitleImage/"
                    + normalNewsList.get(childPosition).getImageUrl());
                // Thumbnail is cached on external storage; fetched from OSS when missing
                final String fileName = "small" + normalNewsList.get(childPosition).getImageUrl().split("/")[1];
                // The cache name is "small" plus the second slash-separated segment of the image
                // URL, so abc/pic.jpg gives smallpic.jpg. A URL without a slash makes split()[1]
                // throw.
                final String filePath = Environment.getExternalStorageDirectory()
                    + "/cn.com.ixvozo.shopping/image/" + fileName;
                final File mFile = new File(filePath);
                FileFolder.getFileFolder();
                // A cached thumbnail is decoded right here on the calling thread, and no download
                // is started.
                if (mFile.exists()) {

                    Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                    mViewHolder.imgIcon.setImageBitmap(bitmap);
                } else {
                    // The URL image shows while the download runs, and imagePath records which
                    // file this row is now waiting for.
                    BitmapImpl.getInstance().displayYxt(mViewHolder.imgIcon,imgIconURL,R.drawable.default_img);
                    mViewHolder.imagePath = filePath;
                    final ViewHolder holder = mViewHolder;
                    final ImageView rowIcon = mViewHolder.imgIcon;
                    // The Handler is created on the thread running getChildView. It carries the
                    // finished-download signal from the OSS callback back to that thread, where
                    // the view may be touched.
                    final Handler mHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            if (msg.what == 0) {
                                // Checked again because the write in onSuccess may not have
                                // produced the file, and the row may show another course by now.
                                if (mFile.exists() && filePath.equals(holder.imagePath)) {
                                    Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                                    rowIcon.setImageBitmap(bitmap);
                                }

                            }

                            super.handleMessage(msg);
                        }
                    };
                    // Fetches the same object key used for the URL above, with YXTOSS.newsImgSize
                    // passed as the OSS processing parameter to get a resized copy.
                    GetObjectRequest get = new GetObjectRequest(
                        YXTOSS.bucketName, "Resource/Upload/TitleImage/"
                        + normalNewsList.get(childPosition).getImageUrl());
                    get.setxOssProcess(YXTOSS.newsImgSize);
                    YXTOSS.oss.asyncGetObject(get,
                        new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
                            @Override
                            public void onSuccess(GetObjectRequest request,
                                                  GetObjectResult result) {
                                InputStream inputStream = result
                                    .getObjectContent();
                                // Copies the whole response into memory in 2048-byte chunks before
                                // writing it out as one byte array.
                                byte[] buffer = new byte[2048];
                                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                                int len;
                                try {
                                    while ((len = inputStream.read(buffer)) != -1) {
                                        outStream.write(buffer, 0, len);
                                    }
                                    outStream.flush();
                                    // The file is written under fileName before the message is
                                    // sent, so the handler can find it. An IOException skips the
                                    // message, and the row keeps the URL image.
                                    BitmapImpl.createFileWithByte(
                                        outStream.toByteArray(), fileName);
                                    outStream.close();

                                    Message msg = mHandler.obtainMessage();
                                    msg.what = 0;
                                    msg.sendToTarget();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } finally {
                                    try {
                                        inputStream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(GetObjectRequest request,
                                                  ClientException clientExcepion,
                                                  ServiceException serviceException) {
                                // A failure is only logged; the row keeps the image set by
                                // displayYxt, and no retry happens.
                                if (clientExcepion != null) {
                                    clientExcepion.printStackTrace();
                                }
                                if (serviceException != null) {
                                    Log.e("ErrorCode",
                                        serviceException.getErrorCode());
                                    Log.e("RequestId",
                                        serviceException.getRequestId());
                                    Log.e("HostId",
                                        serviceException.getHostId());
                                    Log.e("RawMessage",
                                        serviceException.getRawMessage());
                                }

                            }
                        });
                }
            }
        }
        // Type 0 hides the type badge, and every other value shows it.
        if (normalNewsList.get(childPosition).getType() == 0) {
            mViewHolder.imgType.setVisibility(View.GONE);
        } else {
            mViewHolder.imgType.setVisibility(View.VISIBLE);
        }
        mViewHolder.txtName.setText(normalNewsList.get(childPosition)
            .getName());
        // Both prices get a yen prefix. The old price is struck through below, so the new one
        // reads as the current price.
        mViewHolder.txtNewPrice.setText("¥"
            + normalNewsList.get(childPosition).getNewPrice());
        mViewHolder.txtPrice.setText("¥"
            + normalNewsList.get(childPosition).getPrice());
        // setFlags adds strike-through to the existing flags on this TextView's paint.
        mViewHolder.txtPrice.getPaint().setFlags(
            mViewHolder.txtPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        mViewHolder.txtTeacher.setText(normalNewsList.get(childPosition)
            .getTeacher());
        mViewHolder.txtTime.setText(normalNewsList.get(childPosition)
            .getStartDate());
        // A new listener replaces the old one on each bind, capturing this bind's childPosition.
        // It opens course details with the course id under "courseId".
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("courseId", normalNewsList.get(childPosition)
                    .getId());
                Intent intent = new Intent(context,
                    YXTCourseDetailActivity.class);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every course belongs to the one group, whatever groupPosition is asked for.
        return normalNewsList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // The whole banner list stands for the group.
        return upNewsList;
    }

    @Override
    public int getGroupCount() {
        return 1;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        if (inflater == null) {
            inflater = LayoutInflater.from(context);
        }
        // A new header is inflated on every call, and convertView is not reused.
        View groupView = inflater.inflate(R.layout.item_news_group, null);

        RelativeLayout rl = (RelativeLayout) groupView.findViewById(R.id.parent_advertize);
        ViewGroup.LayoutParams para = rl.getLayoutParams();
        // The banner area is two thirds of ConstantYXT.width, using integer division: 1080 gives
        // 720, and 1000 gives 666.
        para.height = ConstantYXT.width * 2 / 3;
        rl.setLayoutParams(para);

        llBottom = (LinearLayout) groupView.findViewById(R.id.bottom);
        // Drawable alpha runs from 0 to 255, so 50 leaves the caption strip mostly transparent.
        llBottom.getBackground().setAlpha(50);

        mIndicator = (FlowIndicator) groupView.findViewById(R.id.mIndicator);
        mIndicatorText = (TextView) groupView
            .findViewById(R.id.mIndicator_text);
        viewPager = (SubViewPager) groupView.findViewById(R.id.view_pager);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                // The guard avoids a modulo by zero when the banner list has been emptied.
                if (upNewsList.size() != 0) {
                    // The virtual page index is folded onto the real items; with 3 items, page 31
                    // selects item 1.
                    mIndicator.setSeletion(index % upNewsList.size());
                    int location = index % upNewsList.size();
                    mIndicatorText.setText(upNewsList.get(location)
                        .getSimpleTitle());
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // The pager and indicator are set up only for a non-empty list, which also keeps every
        // later modulo by the list size away from zero.
        if (upNewsList.size() > 0) {
            mIndicator.setCount(upNewsList.size());
            viewPager.removeAllViews();
            ViewPagerAdapter advertiseAdapter = new ViewPagerAdapter(
                upNewsList, context);
            viewPager.setAdapter(advertiseAdapter);
            // Starting at ten times the list size shows item 0, since 30 % 3 is 0 with 3 items,
            // and leaves room to swipe backwards before reaching page 0.
            viewPager.setCurrentItem(upNewsList.size() * 10);
            advertiseAdapter.notifyDataSetChanged();
            viewPager.setOnSingleTouchListener(new SubViewPager.OnSingleTouchListener() {
                @Override
                public void onSingleTouch() {
                    // The current virtual page is mapped to its item the same way onPageSelected
                    // does.
                    int location = viewPager.getCurrentItem()
                        % upNewsList.size();
                    String id = upNewsList.get(location).getArticleId();
                    String title = upNewsList.get(location).getFullTitle();
                    String imageTitle = ConstantYXT.TITLE_IMAGE_URL + upNewsList.get(location).getImgTitle();
                    String content = upNewsList.get(location)
                        .getSimpleTitle();

                    // Items whose titleCss starts with "#" do nothing on tap. The others open news
                    // details with id, full title, image URL and short title, in that order.
                    if (!upNewsList.get(location).getTitleCss().startsWith("#")) {
                        GotoUtil.gotoActivityWithBundle(context, YXTNewsDetailActivity.class, setBundle(
                            id, title, imageTitle, content));
                    }
                }
            });
        } else {
            // Hiding the header root also hides the course-more link inside it, so an empty banner
            // list removes the whole header.
            groupView.setVisibility(View.GONE);
        }

        rlCourseMore = (RelativeLayout) groupView.findViewById(R.id.course_more);
        rlCourseMore.setVisibility(View.VISIBLE);
        // Opens the course list with no extras.
        rlCourseMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, YXTCourseListActivity.class);
                context.startActivity(intent);
            }
        });
        return groupView;
    }

    @Override
    public boolean hasStableIds() {
        // Child ids come from groupPosition, so they are not stable, and false is reported here.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows handle taps through their own click listener set in getChildView, not through list
        // selection.
        return false;
    }

    /**
     * Row views looked up once per inflated row. imagePath holds the cache file a pending download
     * may fill, or null when none may.
     */
    class ViewHolder {
        ImageView imgIcon, imgType;
        TextView txtName, txtNewPrice, txtPrice, txtTeacher, txtTime;
        RelativeLayout newsRelativeLayout;
        String imagePath;
    }

    /**
     * Supplies banner pages. Each virtual position is folded onto the list by modulo, and every
     * page is a freshly inflated view.
     */
    class ViewPagerAdapter extends PagerAdapter {
        /**
         * The list given at construction; a later setUpNewsList reaches the banner only when
         * getGroupView builds a new adapter.
         */
        List<YXTNewsInfo> upNewsList;
        LayoutInflater layoutInflater;

        public ViewPagerAdapter(List<YXTNewsInfo> upNewsList, Context context) {
            this.upNewsList = upNewsList;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem added when the pager drops that position.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflation uses the enclosing adapter's context field.
            if (layoutInflater == null) {
                layoutInflater = LayoutInflater.from(context);
            }
            View view = layoutInflater.inflate(R.layout.pager_view, null);

            final ImageView imageView = (ImageView) view
                .findViewById(R.id.img_view);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            AsyncLoaderImage asyncLoaderImage = new AsyncLoaderImage();
            String imageViewURL = "";
            // Picks the URL by the same token rules as the course rows, but any isOss value other
            // than 0 or 1 leaves the URL empty.
            if (YXTOSS.stsToken == null) {
                new YXTOSS(context);
                imageViewURL = ConstantYXT.TITLE_IMAGE_URL
                    + upNewsList.get(position % upNewsList.size())
                    .getImgTitle();
                CourseFragmentContent.isRefresh = true;
            } else {
                if (YXTOSS.stsToken.getIsOss() == 0) {
                    imageViewURL = ConstantYXT.TITLE_IMAGE_URL
                        + upNewsList.get(position % upNewsList.size())
                        .getImgTitle();
                } else if (YXTOSS.stsToken.getIsOss() == 1) {
                    imageViewURL = YXTOSS
                        .getImageURL("Resource/Upload/TitleImage/"
                            + upNewsList.get(position % upNewsList.size())
                            .getImgTitle());
                }
            }
            // The bitmap arrives through the callback, and this method returns the page view at
            // once.
            asyncLoaderImage.loadBitmap(imageViewURL,
                new AsyncLoaderImage.ImageCallback() {
                    @Override
                    public void imageLoaded(Bitmap imageBitmap, String imageLocalPath) {
                        // The local file the loader reports is passed to the media scanner before
                        // it is shown.
                        MediaScannerConnection.scanFile(context,
                            new String[]{imageLocalPath}, null, null);
                        imageView.setImageBitmap(imageBitmap);
                    }
                });

            container.addView(view);
            return view;
        }

        // Effectively endless so the banner can loop in both directions
        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * Puts each string under its decimal index, with the total under "count". For example, four
     * strings give count=4 and keys "0" to "3", so the receiver must read them in the order
     * passed.
     */
    private Bundle setBundle(String... strings) {
        Bundle bundle = new Bundle();
        bundle.putInt("count", strings.length);
        for (int i = 0; i < strings.length; i++) {
            bundle.putString(i + "", strings[i]);
        }
        return bundle;
    }

}
