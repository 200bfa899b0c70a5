/*
 * Builds a school's home screen from the values the caller passes in `passValues`. It has a
 * looping image banner, a list of up to five notices, and four menu tiles that open other screens.
 * The banner and the notices each come from a request to `SCHOOL_DETAIL_URL` that differs only in
 * a fixed category code. Each request fills a shared list (`chuanzhenList` for the banner, `list`
 * for the notices) that the inner adapters read directly, and hides its section (`part1` or
 * `part2`) when the data is empty or the request fails. `initView` has to run after `onCreate` has
 * found the views, because `initHead`, `initNews` and `initMenu` all use those fields.
 */
package cn.com.ixvozo.shopping.yunxiaotong.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ixvozo.library.net.BitmapImpl;
import cn.com.ixvozo.library.utils.GotoUtil;
import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.library.utils.ToolUtil;
import cn.com.ixvozo.library.view.SubViewPager;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTNoticeList;
import cn.com.ixvozo.shopping.yunxiaotong.net.CloudClientYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;
import cn.com.ixvozo.shopping.yunxiaotong.net.YXTOSS;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;
import cn.sharesdk.framework.ShareSDK;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 学校首页
 *
 */
@SuppressLint("NewApi")
public class YXTSchoolHomeActivity extends BaseActivityYxt implements ViewPager.OnPageChangeListener{
    SubViewPager viewPager;
    TextView titletext;
    LinearLayout jianjie;
    LinearLayout xiaozhang;
    LinearLayout teachers;
    LinearLayout stus;
    Button anounceMoreButton;
    /**
     * Notices behind `GridAdapter`. The notices request refills this same object in place, so the
     * adapter never needs a new reference.
     */
    private ArrayList<YXTNoticeList> list;
    private GridAdapter newsAdapter;
    private GridView gridViewNews;
    /**
     * Banner items read by `ViewPagerAdapter`, the single-touch listener and `onPageSelected`. It
     * stays empty until the banner request succeeds.
     */
    private List<YXTNoticeList> chuanzhenList;
    private ViewPagerAdapter chuanzhenAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_home);
        viewPager=(SubViewPager) findViewById(R.id.view_pager);
        titletext=(TextView) findViewById(R.id.titletext);
        jianjie = (LinearLayout)findViewById(R.id.jianjie);
        xiaozhang = (LinearLayout)findViewById(R.id.xiaozhang);
        teachers = (LinearLayout)findViewById(R.id.teachers);
        stus = (LinearLayout)findViewById(R.id.stus);
        anounceMoreButton=(Button) findViewById(R.id.moreButton);
        ViewUtils.inject(this);
        initView();
    }
    protected void initView() {
        // Index 1 is the screen title. The menu tiles and the requests also read indexes 0 and 2,
        // so the caller must pass at least three values.
        String title = passValues[1];
        initTitle(title);
        initBack();
        initHead();
        initNews();
        initMenu();
    }
    private void initMenu() {
        //学校简介
        jianjie.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Forwards the three incoming values unchanged, so the introduction screen reads
                // the same indexes as this one.
                GotoUtil.gotoActivityWithBundle(getContext(),YXTSchoolHomeIntroductionActivity.class,
                        BaseActivityYxt.setBundle(passValues[0], passValues[1], passValues[2]));
            }
        });

        //校长信箱
        xiaozhang.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // 判断登录
                if(GlobalDatasYxt.isLogin())
                {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), YXTPrincipalMailActivity.class);
                    // This tile passes the raw first value under the key "school". The other tiles
                    // and the requests upper-case it first.
                    intent.putExtra("school", passValues[0]);
                    getContext().startActivity(intent);

                }
                else
                {
                    showToast("请先登录");
                }
            }
        });

        //老师风采
        teachers.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The fixed category code goes in as the second bundle value. The students tile
                // opens the same list screen with its own code and title.
                final String code="260F4EEF-1503-403E-927B-3ABE907EA6FA";
                GotoUtil.gotoActivityWithBundle(getContext(),YXTTeachersListActivity.class,
                        BaseActivityYxt.setBundle(passValues[0].toUpperCase(),code,"教师风采",passValues[2]));
            }
        });

        //学生风采
        stus.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                final String code="52BCEAC9-219B-47FB-B91A-555AC98744CA";
                GotoUtil.gotoActivityWithBundle(getContext(),YXTTeachersListActivity.class,
                        BaseActivityYxt.setBundle(passValues[0].toUpperCase(),code,"学生风采",passValues[2]));
            }
        });
    }
    private void initHead() {
        // The adapter is attached before any data arrives, so the pager already builds pages while
        // the list is empty. `instantiateItem` then adds views that have no image.
        chuanzhenList=new ArrayList<>();
        chuanzhenAdapter=new ViewPagerAdapter();
        viewPager.setAdapter(chuanzhenAdapter);
        viewPager.setOnPageChangeListener(this);
        final String code="67E55A2B-7135-4BF1-98D1-927AF2C51780";
        // The list request runs asynchronously. Until `onSuccess` runs, the banner shows only the
        // blank pages built from the empty list.
        CloudClientYXT.doHttpRequest(getContext(),ConstantYXT.SCHOOL_DETAIL_URL,
                NetImplYxt.getInstance().getSchoolNoticeList(passValues[0].toUpperCase(),code), null,new JSONResultHandler() {
                    @Override
                    public void onSuccess(String response) {
                        List<YXTNoticeList>data=JSON.parseArray(response,YXTNoticeList.class);
                        if (!ToolUtil.isListEmpty(data)) {
                            chuanzhenList.clear();
                            chuanzhenList.addAll(data);
                            // Setting a fresh adapter makes the pager throw away the blank pages
                            // it built earlier and rebuild them with images. A notify call alone
                            // would not do this.
                            chuanzhenAdapter=new ViewPagerAdapter();
                            viewPager.setAdapter(chuanzhenAdapter);
                            // Starts far from index 0 so the user can swipe both ways. With 3
                            // items the pager opens at page 300, and 300 % 3 = 0 shows the first
                            // item, with 300 pages available to the left.
                            viewPager.setCurrentItem(chuanzhenList.size()*100);
                            chuanzhenAdapter.notifyDataSetChanged();
                            viewPager.setOnSingleTouchListener(new SubViewPager.OnSingleTouchListener(){
                                @Override
                                public void onSingleTouch() {
                                    // Maps the virtual page back to a list index. For example,
                                    // page 301 with 3 items gives index 1.
                                    int location=viewPager.getCurrentItem()%chuanzhenList.size();
                                    String id = chuanzhenList.get(location).getArticleid();
                                    String title = chuanzhenList.get(location).getFulltitle();
                                    String simpletitle = chuanzhenList.get(location).getSimpletitle();
                                    // A tap always builds the image URL from `TITLE_IMAGE_URL`,
                                    // even when `instantiateItem` loaded the picture through
                                    // `YXTOSS`.
                                    String imgtitle = ConstantYXT.TITLE_IMAGE_URL + chuanzhenList.get(location).getImgtitle();
                                    GotoUtil.gotoActivityWithBundle(getContext(), YXTNewsDetailActivity.class,
                                            BaseActivityYxt.setBundle(id,title,imgtitle,simpletitle));
                                }
                            });
                        } else {
                            // An empty or unparsable-to-items response hides the whole banner
                            // section, the same as a request error.
                            RelativeLayout part1 =  (RelativeLayout) findViewById(R.id.part1);
                            part1.setVisibility(View.GONE);
                        }
                    }
                    @Override
                    public void onError(String errorMessage) {
                        RelativeLayout part1 =  (RelativeLayout) findViewById(R.id.part1);
                        part1.setVisibility(View.GONE);
                    }
                });
    }
    private void initNews() {
        list=new ArrayList<>();
        newsAdapter=new GridAdapter();
        gridViewNews=(GridView) findViewById(R.id.gridview_gonggao);
        gridViewNews.setAdapter(newsAdapter);
        gridViewNews.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // `position` maps straight onto `list`, because `GridAdapter` shows the first five
                // entries in order.
                String articleId = list.get(position).getArticleid();
                String title = list.get(position).getFulltitle();
                // The image value comes from the screen's third passed value, not from the notice.
                // A banner tap uses the notice's own image instead.
                String imgTitle = passValues[2];
                String simpletitle = list.get(position).getSimpletitle();
                GotoUtil.gotoActivityWithBundle(getContext(), YXTNewsDetailActivity.class,
                        BaseActivityYxt.setBundle(articleId,title,imgTitle,simpletitle));
            }
        });
        final String code="B4434BE0-44AF-4834-96A9-8F1BFAF95FC1";
        CloudClientYXT.doHttpRequest(getContext(),ConstantYXT.SCHOOL_DETAIL_URL,
                NetImplYxt.getInstance().getSchoolNoticeList(passValues[0].toUpperCase(),code), null,new JSONResultHandler() {
                    @Override
                    public void onSuccess(String response) {
                        List<YXTNoticeList>data=JSON.parseArray(response,YXTNoticeList.class);
                        if (!ToolUtil.isListEmpty(data)) {
                            list.clear();
                            list.addAll(data);
                            newsAdapter.notifyDataSetChanged();
                            // The button appears only when the list holds more notices than the
                            // five rows shown. For example, 8 notices give 5 rows and a visible
                            // button, while 5 notices hide the button.
                            if(list.size()<=5){
                                anounceMoreButton.setVisibility(View.GONE);
                            }else {
                                anounceMoreButton.setVisibility(View.VISIBLE);
                            }
                        } else {
                            RelativeLayout part2 =  (RelativeLayout) findViewById(R.id.part2);
                            part2.setVisibility(View.GONE);
                        }
                    }
                    @Override
                    public void onError(String errorMessage) {
                        RelativeLayout part2 =  (RelativeLayout) findViewById(R.id.part2);
                        part2.setVisibility(View.GONE);
                    }
                });
        anounceMoreButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(),YXTAnounceListActivity.class);
                // Passes the complete list, including entries beyond the five that the grid shows.
                intent.putExtra("anounce_list", list);
                startActivity(intent);
            }
        });
    }
    @Override
    protected void onHttpFailure(int which) {
        // Only failure code 0 goes to the base handling. Every other code is ignored on this
        // screen.
        if (which == 0) {
            super.onHttpFailure(which);
        }
    }
    @Override
    protected Context getContext() {
        return this;
    }
    @Override
    protected void onDestroy() {
        // Stops the sharing SDK before the base class tears down the activity.
        ShareSDK.stopSDK(this);
        super.onDestroy();
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onPageScrollStateChanged(int arg0) {
    }
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }
    @Override
    public void onPageSelected(int position) {
        // Returns early while the banner list is empty, because the modulo below would divide by
        // zero.
        if (chuanzhenList.isEmpty()) {
            return;
        }
        int location=position%chuanzhenList.size();
        // The caption follows the page the user is on, using the same modulo mapping as taps.
        titletext.setText(chuanzhenList.get(location).getSimpletitle());
    }
    //创建adapter继承PagerAdapter
    //我们在PagerAdapter里面做的事情都固定(套路)
    final class ViewPagerAdapter extends PagerAdapter {
        //判断view和object的关系(固定返回,返回view==object)
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // `instantiateItem` returns the page view itself as its key, so identity comparison is
            // enough.
            return arg0==arg1;
        }
        //移除ViewPager中指定position的view
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager)container).removeView((View)object);
        }
        /*
     按照合适位置(position)加入一个view,并且返回作为键
	 */
        @Override
        public Object instantiateItem(View container, int position) {
            View view = getLayoutInflater().inflate(R.layout.pager_view,null);
            ImageView img_view = (ImageView) view.findViewById(R.id.img_view);
            // Pages built before data arrives skip this block and stay as plain inflated layouts.
            if(chuanzhenList.size() != 0){
                img_view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                String imageViewURL = "";
                // With no STS token yet, the code constructs a `YXTOSS` instance only for its
                // setup side effect, and then asks it for the OSS image URL.
                if (YXTOSS.stsToken == null) {
                    // 创建实例以初始化 OSS 配置
                    new YXTOSS(getContext());
                    imageViewURL = YXTOSS.getImageURL("Resource/Upload/TitleImage/" +
                            chuanzhenList.get(position%chuanzhenList.size()).getImgtitle());
                } else {
                    // `getIsOss()` picks the image source. A value of 0 uses the direct
                    // `TITLE_IMAGE_URL` path, 1 uses an OSS URL, and any other value leaves the
                    // URL as an empty string.
                    if (YXTOSS.stsToken.getIsOss() == 0) {
                        imageViewURL = ConstantYXT.TITLE_IMAGE_URL +
                                chuanzhenList.get(position%chuanzhenList.size()).getImgtitle();
                    } else if (YXTOSS.stsToken.getIsOss() == 1) {
                        imageViewURL = YXTOSS.getImageURL("Resource/Upload/TitleImage/" +
                                chuanzhenList.get(position%chuanzhenList.size()).getImgtitle());
                    }
                }
                // Passes `login_bg_top640` as the drawable argument, together with whatever URL
                // was chosen above.
                BitmapImpl.getInstance().displayYxt(img_view,imageViewURL, R.drawable.login_bg_top640);
            }
            ((ViewPager)container).addView(view);
            return view;
        }
        //adapter自己修改 返回一个超大的数字
        @Override
        public int getCount() {
            // Reports an effectively endless page count. Every lookup takes the position modulo
            // the list size, so the banner loops over the same items.
            return Integer.MAX_VALUE;
        }
    }
    final class GridAdapter extends BaseAdapter {
        public GridAdapter(){
        }
        public int getCount() {
            // Caps the grid at five rows. For example, 8 notices show rows 0 to 4.
            return (list.size() <= 5) ? list.size() : 5;
        }
        public Object getItem(int position) {
            return list.get(position);
        }
        public long getItemId(int position) {
            return position;
        }
        @Override
        @SuppressLint("NewApi")
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses recycled rows and only inflates when the grid has no view to hand back.
            if (convertView == null){
                convertView = getLayoutInflater().inflate(R.layout.list_item_schoolgonggao,null);
            }
            //实例化对象
            TextView textviewTitle = (TextView) convertView.findViewById(R.id.gonggaotitle);
            TextView textviewName = (TextView) convertView.findViewById(R.id.gonggaodate);
            textviewTitle.setText(list.get(position).getSimpletitle());
            // Shows only the text before the first space, so a date-time value loses its time
            // part.
            String date= list.get(position).getCreatedate().split(" ")[0];
            textviewName.setText(date);
            return convertView;
        }
    }
}
