/*
 * Supplies the home tab pager with one fragment per category: each tab's title is the category's
 * code name, and its fragment gets the category's code id and position as arguments. The category
 * list lives in a static field, so the most recently constructed adapter's list is the one that
 * setPageTitle edits and that every instance reads.
 */
package cn.com.ixvozo.shopping.yunxiaotong.pagerSlidingTabStrip;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTCategory;

import java.util.List;

public class HomePagerAdapter extends FragmentPagerAdapter {
    /**
     * Static and replaced on every constructor call, so all instances share the last list passed
     * in.
     */
    private static List<YXTCategory> titles;
    public HomePagerAdapter(FragmentManager fm,List<YXTCategory> types) {
        super(fm);
        titles = types;
    }
    /**
     * Replaces the entry at index with a new category; a constructor must have run first, and
     * index must already exist, since List.set does not grow the list.
     */
    public static void setPageTitle(int index , String title,String code){
    	YXTCategory category= new YXTCategory();
    	category.setCodeid(code);
    	category.setCodename(title);
       titles.set(index, category);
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
    public Object instantiateItem(ViewGroup container, int position) {
    	return super.instantiateItem(container, position);
    }
    
    @Override
    public Fragment getItem(int position) {
    	Fragment tab_fragment_content;
    	// One fixed code id selects the course fragment and every other category gets the news
    	// fragment; both receive "title" holding the code id (not the display name) and "number"
    	// holding the position as a string, for example "2" for the third tab.
    	if(!titles.get(position).getCodeid().equals("FF89EE4D-B844-46F6-B36B-81206ABF7F58"))
    	{
    		Bundle tab_Bundle = new Bundle();
    		tab_Bundle.putString("title", titles.get(position).getCodeid());
    		tab_Bundle.putString("number", String.valueOf(position));
    		tab_fragment_content = HomeFragmentContentNEW.getInstance(tab_Bundle);
    	}else{
    		//课程
    		Bundle tab_Bundle = new Bundle();
    		tab_Bundle.putString("title", titles.get(position).getCodeid());
    		tab_Bundle.putString("number", String.valueOf(position));
    		tab_fragment_content = CourseFragmentContentNEW.getInstance(tab_Bundle);
    	}
        return tab_fragment_content;
    }
}
