/*
 * Fetches a category list from the server for a fixed id, parses the JSON response into
 * YXTCategory objects, and installs them through a SchoolPagerAdapter on a pager that the tab
 * strip follows, always opening on the first page. Each time initView runs it sends the request
 * and arms a three-second check that shows a retry text view while no response has succeeded;
 * clicking that view runs initView again.
 */
package cn.com.ixvozo.shopping.yunxiaotong.rebuild.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ixvozo.library.base.ProgressBarFragment;
import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTCategory;
import cn.com.ixvozo.shopping.yunxiaotong.net.CloudClientYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;
import cn.com.ixvozo.shopping.yunxiaotong.pagerSlidingTabStrip.SchoolPagerAdapter;
import cn.com.pager.NoPreloadViewPager;
import cn.com.pager.PagerSlidingTabStrip;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class YXTNewSchoolNavigationFragment extends ProgressBarFragment {
    private NoPreloadViewPager pager;
    private PagerSlidingTabStrip tabs;
    private TextView txtRefresh;
    /**
     * Starts true and is set false by the first successful load; nothing sets it back, so after
     * any success the delayed check never shows the retry view again.
     */
    private boolean isShow = true;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_yxt_school_navigation_new, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    protected void initView() {
        // Views are looked up on the hosting activity rather than on this fragment's own view, so
        // the activity's layout must already hold these ids; that is why this runs from
        // onActivityCreated.
        tabs = (PagerSlidingTabStrip) getActivity().findViewById(R.id.psts_indicator);
        pager = (NoPreloadViewPager) getActivity().findViewById(R.id.vp_content);
        txtRefresh = (TextView) getActivity().findViewById(cn.com.ixvozo.shopping.R.id.school_refresh);
        getSchoolCategory();
    }

    /**
     * The request and the three-second timer run independently: whichever happens first decides
     * whether the retry view appears.
     */
    private void getSchoolCategory() {
        String id = "2CFA2CE6-7B6A-4A39-812E-86FE0B12272C";
        CloudClientYXT.doHttpRequest(getActivity(), ConstantYXT.GET_CATEGORY, NetImplYxt.getInstance().getCategory(id), null, new JSONResultHandler() {

            @Override
            public void onSuccess(String responseBody) {
                // Clearing the flag before the timer fires keeps the retry view hidden.
                isShow = false;
                txtRefresh.setVisibility(View.GONE);
                List<YXTCategory> titleData = JSON.parseArray(responseBody, YXTCategory.class);
                // Each success builds a new adapter on the child fragment manager, so the pages'
                // fragments are nested under this fragment.
                pager.setAdapter(new SchoolPagerAdapter(getChildFragmentManager(), titleData));
                tabs.setBackgroundResource(cn.com.ixvozo.shopping.R.color.color_80cbc4);
                // The adapter is set first so the strip can build its tabs from the pager's pages.
                tabs.setViewPager(pager);
                pager.setCurrentItem(0);
                setTabsValue();
            }

            @Override
            public void onError(String e) {
            }
        });
        // Offer a manual retry if the categories have not arrived after 3 seconds
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A failed request also leaves isShow true, because onError changes nothing, so
                // the retry view appears then as well; each click sends a new request and arms
                // another three-second check.
                if (isShow) {
                    txtRefresh.setVisibility(View.VISIBLE);
                    txtRefresh.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initView();
                        }
                    });
                }

            }
        }, 3000);
    }

    /**
     * Styling is applied only after a successful load has bound the strip to the pager.
     */
    private void setTabsValue() {
        // 设置Tab是自动填充满屏幕的
        tabs.setShouldExpand(true);
        // 设置Tab的分割线的颜色
        tabs.setDividerColor(getResources().getColor(cn.com.ixvozo.shopping.R.color.color_80cbc4));
        // 设置显示底部的线
        tabs.setUnderlineHeight(1);
        // 设置底部线的颜色
        tabs.setUnderlineColor(getResources().getColor(cn.com.ixvozo.shopping.R.color.color_1A000000));
        // 设置下划线
        tabs.setIndicatorHeight(0);
        // 设置指示的颜色
        tabs.setIndicatorColor(getResources().getColor(cn.com.ixvozo.shopping.R.color.color_fb3400));
        // 设置选中Tab文字的颜色
        tabs.setSelectedTextColor(getResources().getColor(cn.com.ixvozo.shopping.R.color.color_fb3400));
        // 设置Tab文字的颜色
        tabs.setTextColor(getResources().getColor(cn.com.ixvozo.shopping.R.color.color_aaaaaa));
        // 设置Tab的背景色，在此是平铺方式设的bg背景图
        tabs.setTabBackground(cn.com.ixvozo.shopping.R.drawable.background_title_bar);
        // 设置Tab的左右填充
        tabs.setTabPaddingLeftRight(1);
        // 设置标题文字的字体地样式
        tabs.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL), Typeface.NORMAL);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
