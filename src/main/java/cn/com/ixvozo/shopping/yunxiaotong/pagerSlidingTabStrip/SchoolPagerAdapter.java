package cn.com.ixvozo.shopping.yunxiaotong.pagerSlidingTabStrip;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTCategory;

import java.util.List;

/**
 * The school tab's pages: one school grid (SchoolFragmentContent) a school category, titled with
 * the category's name and given its code id under "title".
 */
public class SchoolPagerAdapter extends FragmentPagerAdapter {
    private final List<YXTCategory> titles;

    public SchoolPagerAdapter(FragmentManager fm, List<YXTCategory> types) {
        super(fm);
        titles = types;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position).getCodename();
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Fragment getItem(int position) {
        Bundle tab_Bundle = new Bundle();
        tab_Bundle.putString("title", titles.get(position).getCodeid());
        return SchoolFragmentContent.getInstance(tab_Bundle);
    }
}
