/*
 * Shows a news feed split into category tabs, with a header list of highlighted items and a paged
 * list of ordinary items in an expandable list. onActivityCreated and every onResume call
 * initView, which requests the categories and builds an empty adapter. When the categories arrive,
 * the tab row is built once and the first page for the selected category code is loaded. A tab
 * click changes the shared code field and reloads page 1. The fragment passes itself to the
 * adapter as its MoreLoader, and loadingMoreData appends later pages. getData and loadingMoreData
 * share mPageIndex and the trailing "addMore" item in newsList.
 */
package cn.com.ixvozo.shopping.yunxiaotong.rebuild.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ixvozo.library.base.ProgressBarFragment;
import cn.com.ixvozo.library.utils.DialogUtil;
import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.library.utils.ToastManager;
import cn.com.ixvozo.library.utils.ToastUtil;
import cn.com.ixvozo.library.utils.ToolUtil;
import cn.com.ixvozo.library.view.ZLExpandableListView;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTCategory;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTNewsList;
import cn.com.ixvozo.shopping.yunxiaotong.net.CloudClientYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.adapter.YxtNewsExpandableAdapter;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class YXTHomeFragment extends ProgressBarFragment implements YxtNewsExpandableAdapter.MoreLoader {
    private YXTHomeFragment mFragment = this;

    /**
     * Category code sent with every news request. It is set to the first category on the first
     * load and to a tab's code when that tab is clicked.
     */
    private String code = "";
    /**
     * Page number of the last request. getData resets it to 1, and loadingMoreData advances it
     * before each request.
     */
    private int mPageIndex=1;
    private View newsView;
    /**
     * True until the tab row has been built, so later category responses do not add a second set
     * of tabs.
     */
    private boolean titleFlag=true;
    //新闻
    private YxtNewsExpandableAdapter newsExpandableAdapter;
    private ZLExpandableListView newsExpandableListView;
    private ArrayList<YXTNewsList> newsList;
    private ArrayList<HashMap<String,String>> newsImageList;
    /**
     * View ids of the inflated tabs. Each equals its category's position (0, 1, 2 and so on), and
     * refreshTabImg uses them to find the tabs again.
     */
    List<Integer> titleList=new ArrayList<Integer>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_yxt_home, container,
                false);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initData();
        initView();
    }


    /**
     * Runs again on every resume, so each time it requests the categories and creates new lists
     * and a new adapter.
     */
    void initView() {
        newsExpandableListView = (ZLExpandableListView) getActivity().findViewById(R.id.newsExpandableListView);
        getNewsCategory();
        initNews(newsView);
    }

    void initData() {}

    private void getNewsCategory() {
        String id="1CFA2CE6-7B6A-4A39-812E-86FE0B12272C";
        // This callback dismisses the dialog only on error; on success, getData's callbacks
        // dismiss DialogUtil.pDialog.
        DialogUtil.showProgressDialog(getActivity());
        CloudClientYXT.doHttpRequest(getActivity(),
                ConstantYXT.GET_CATEGORY,
                NetImplYxt.getInstance().getCategory(id),
                null, new JSONResultHandler() {
                    @Override
                    public void onSuccess(String json) {
                        showNewsCategory(json);
                    }

                    @Override
                    public void onError(String error) {
                        DialogUtil.pDialog.dismiss();
                    }
                });

    }

    /**
     * On the first call with a non-empty category list, inflates one tab per category, gives each
     * its list position as view id and records it, then selects position 0 and loads its news. On
     * later calls, or when the list is empty, it only reloads news for the current code, which
     * stays "" if no category was ever chosen.
     */
    void showNewsCategory(String json){
        List<YXTCategory> titleData=JSON.parseArray(json,YXTCategory.class);
        if(!ToolUtil.isListEmpty(titleData)&&titleFlag) {
            LinearLayout main_tab=(LinearLayout) getActivity().findViewById(R.id.main_tab);
            for(int i=0;i<titleData.size();i++){
                // Final copies of the position and code, so each click listener keeps its own
                // tab's values.
                final int id=i;
                final String codeName=titleData.get(i).getCodename();
                final String codeID=titleData.get(i).getCodeid();
                LinearLayout child=(LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.list_item_news, null);
                child.setId(id);
                TextView titlenametxt=(TextView)child.findViewById(R.id.textname);
                titlenametxt.setText(codeName);
                main_tab.addView(child);
                titleList.add(id);
                child.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Set before getData because getData reads this field to build the
                        // request.
                        code = codeID;
                        // 业务处理
                        getData();
                        refreshTabImg(id);
                    }
                });
            }
            code=titleData.get(0).getCodeid();
            refreshTabImg(0);
            getData();
            titleFlag=false;
        }else {
            getData();
        }
    }

    /**
     * 刷新上方tab的状态
     */
    private void refreshTabImg(int id) {
        // Turns every tab's text gray (170, 170, 170), then turns only the tab whose view id
        // matches the argument red.
        for(int i=0;i<titleList.size();i++){
            LinearLayout titlellayout = (LinearLayout) getActivity()
                    .findViewById(titleList.get(i));
            TextView titlenametxt=(TextView)titlellayout.findViewById(R.id.textname);
            titlenametxt.setTextColor(Color.rgb(170, 170, 170));
        }
        LinearLayout changetitlellayout = (LinearLayout) getActivity()
                .findViewById(id);
        TextView changetitlenametxt=(TextView)changetitlellayout.findViewById(R.id.textname);
        changetitlenametxt.setTextColor(Color.RED);
    }

    private void initNews(View view) {
        newsList=new ArrayList<YXTNewsList>();
        newsImageList=new ArrayList<HashMap<String,String>>();
        // The adapter gets the two list objects that getData later clears and refills, and gets
        // this fragment as its MoreLoader.
        newsExpandableAdapter = new YxtNewsExpandableAdapter(newsImageList, newsList, getActivity(), this);

        newsExpandableListView.setAdapter(newsExpandableAdapter);
        //设置group自动展开
        int groupCount = newsExpandableAdapter.getGroupCount();
        // The group count is read right after the adapter is built from empty lists, and each
        // group present at that moment is expanded.
        for (int i = 0; i < groupCount; i++) {
            newsExpandableListView.expandGroup(i);
        }
        //禁用group点击事件
        newsExpandableListView.setGroupIndicator(null);
        newsExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                Log.e("newnewnewnew","true");
                // Returning true consumes the click, so the user cannot collapse a group.
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        initView();
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    private void getData(){
        // Switching category or reloading always starts again at page 1 and asks for 10 items.
        mPageIndex =1;
        DialogUtil.showProgressDialog(getActivity());
        newsExpandableListView.setVisibility(View.VISIBLE);
        //获取新闻列表
        CloudClientYXT.doHttpRequest(getActivity(),
                ConstantYXT.NEWS_LIST_URL,
                NetImplYxt.getInstance().getNewsListData(code,GlobalDatasYxt.getStation(getActivity()).getStationCode(), mPageIndex,10),
                null, new JSONResultHandler() {
                    @Override
                    public void onSuccess(String json) {
                        DialogUtil.pDialog.dismiss();

                        List<YXTNewsList> newsData = JSON.parseArray(json, YXTNewsList.class);
                        if (!ToolUtil.isListEmpty(newsData)) {
                            newsImageList.clear();
                            newsList.clear();
                            // With fewer than 5 items, all of them go to the header list and the
                            // ordinary list stays empty; for example, 3 items give 3 header
                            // entries and no ordinary rows.
                            if(newsData.size()<5){
                                for (int i=0;i<newsData.size();i++){
                                    HashMap<String, String> news = new HashMap<String, String>();
                                    news.put("id", newsData.get(i).getArticleid());
                                    news.put("url", ConstantYXT.TITLE_IMAGE_URL + newsData.get(i).getImgtitle());
                                    news.put("fulltitle", newsData.get(i).getFulltitle());
                                    news.put("simpletitle", newsData.get(i).getSimpletitle());
                                    newsImageList.add(news);
                                }
                            }else {
                                for (int i = 0; i < newsData.size(); i++) {
                                    // With 5 or more items, those with istop 1 fill the header
                                    // list up to 5, and any further top items are left out; the
                                    // rest go to the ordinary list. For example, 10 items with 2
                                    // top ones give 2 header entries and 8 ordinary rows.
                                    if (newsData.get(i).getIstop() == 1) {
                                        if(newsImageList.size()<5) {
                                            HashMap<String, String> news = new HashMap<String, String>();
                                            news.put("id", newsData.get(i).getArticleid());
                                            news.put("url", ConstantYXT.TITLE_IMAGE_URL + newsData.get(i).getImgtitle());
                                            news.put("fulltitle", newsData.get(i).getFulltitle());
                                            news.put("simpletitle", newsData.get(i).getSimpletitle());
                                            newsImageList.add(news);
                                        }
                                    } else {
                                        newsList.add(newsData.get(i));
                                    }
                                }

                            }

                            // A page of 10 or more items adds a marker item titled "addMore" to
                            // the end of the ordinary list. With 10 items and 2 top ones, the list
                            // then has 9 rows.
                            if (newsData.size()>=10){
                                YXTNewsList nullList=new YXTNewsList();
                                nullList.setFulltitle("addMore");
                                newsList.add(nullList);
                            }

                            newsExpandableAdapter.setNormalNewsList(newsList);
                            newsExpandableAdapter.setUpNewsList(newsImageList);
                            newsExpandableAdapter.notifyDataSetChanged();
                        } else {
                            // An empty result clears both lists, so no items from the previous
                            // category remain on screen.
                            newsImageList.clear();
                            newsList.clear();
                            newsExpandableAdapter.notifyDataSetChanged();
                            ToastUtil.show(getActivity(), "没有相关内容");
                        }
                    }

                    @Override
                    public void onError(String error) {
                        DialogUtil.pDialog.dismiss();
                        ToastManager.showToast(getActivity(), error);
                        // On error the list is hidden; the next getData makes it visible again.
                        newsExpandableListView.setVisibility(View.GONE);
                        ToastUtil.show(getActivity(), "没有相关内容");
                    }
                });
    }

    /**
     * Requests the next page by pre-incrementing mPageIndex, for example from 1 to 2.
     */
    public void loadingMoreData(){
        DialogUtil.showProgressDialog(getActivity());
        //获取新闻列表
        CloudClientYXT.doHttpRequest(getActivity(),
                ConstantYXT.NEWS_LIST_URL,
                NetImplYxt.getInstance().getNewsListData(code,GlobalDatasYxt.getStation(getActivity()).getStationCode(), ++mPageIndex,10),
                null, new JSONResultHandler() {
                    @Override
                    public void onSuccess(String json) {
                        DialogUtil.pDialog.dismiss();
                        List<YXTNewsList> newsData = JSON.parseArray(json, YXTNewsList.class);
                        if (!ToolUtil.isListEmpty(newsData)) {
                            // First drops the last row, which getData or an earlier call filled
                            // with the "addMore" marker. It then appends the new items and a fresh
                            // marker, so the marker stays last even when the page held fewer than
                            // 10 items.
                            newsList.remove(newsList.size()-1);
                            newsList.addAll(newsData);
                            YXTNewsList nullList=new YXTNewsList();
                            nullList.setFulltitle("addMore");
                            newsList.add(nullList);
                            newsExpandableAdapter.setNormalNewsList(newsList);
                            newsExpandableAdapter.notifyDataSetChanged();
                        } else {
                            // An empty page leaves both lists as they were, and mPageIndex keeps
                            // its advanced value.
                            newsExpandableAdapter.notifyDataSetChanged();
                            ToastManager.showToast(getActivity(), "没有更多内容");
                        }
                    }

                    @Override
                    public void onError(String error) {
                        DialogUtil.pDialog.dismiss();
                        // On failure the page number is stepped back, so the next call requests
                        // the same page again.
                        mPageIndex--;
                        ToastUtil.show(getActivity(), "没有相关内容");
                    }
                });
    }


}
