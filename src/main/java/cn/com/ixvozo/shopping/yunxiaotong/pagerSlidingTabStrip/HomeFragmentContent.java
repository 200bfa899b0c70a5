/*
 * Shows one news category as a paged list inside an expandable list, split into a banner group and
 * a normal list. On view creation it reads the "title" and "number" arguments, broadcasts the
 * number, builds the adapter over two shared lists and requests page 1 in getData. getData
 * rebuilds both lists: items with istop == 1 become banner maps, and all others go to the normal
 * list. loadingMoreData appends later pages to the normal list. The static isRefresh flag makes
 * the next onResume run this whole setup again.
 */
package cn.com.ixvozo.shopping.yunxiaotong.pagerSlidingTabStrip;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ixvozo.library.utils.DialogUtil;
import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.library.utils.ToastManager;
import cn.com.ixvozo.library.utils.ToolUtil;
import cn.com.ixvozo.library.view.ZLExpandableListView;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTNewsList;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTSchoolList;
import cn.com.ixvozo.shopping.yunxiaotong.net.CloudClientYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;
import cn.com.ixvozo.shopping.yunxiaotong.rebuild.adapter.YxtNewsExpandableAdapter;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeFragmentContent extends Fragment implements YxtNewsExpandableAdapter.MoreLoader {
	/**
	 * Static, so it is shared by every instance; the first instance to resume while it is true
	 * rebuilds its view and clears it for all the others.
	 */
	public static boolean isRefresh = false;
	/**
	 * Passed to the adapter as its MoreLoader.
	 */
	private HomeFragmentContent mFragment = this;
	private List<YXTSchoolList> list = new ArrayList<YXTSchoolList>();
	/**
	 * Category taken from the "title" argument and sent as the first parameter of every news-list
	 * request.
	 */
	private String code;
	private String number;
	/**
	 * One-based page number; getData resets it to 1 and loadingMoreData moves it forward from
	 * there.
	 */
	private int mPageIndex = 1;
	/**
	 * Banner entries, each a map with the keys id, url, fulltitle and simpletitle.
	 */
	private ArrayList<HashMap<String, String>> newsImageList;
	/**
	 * Normal items; after a full page the last entry is a placeholder whose fulltitle is
	 * "addMore".
	 */
	private ArrayList<YXTNewsList> newsList;
	private YxtNewsExpandableAdapter newsExpandableAdapter;
	private ZLExpandableListView newsExpandableListView;
	private View mView;

	/**
	 * The bundle must carry "title" and "number", because initView reads both through
	 * getArguments.
	 */
	public static Fragment getInstance(Bundle bundle) {
		HomeFragmentContent mFragment = new HomeFragmentContent();
		mFragment.setArguments(bundle);
		return mFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(
				R.layout.home_fragment_content, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Kept so onResume can run initView again on the same view.
		mView = view;
		initView(view);
	}

	
	/**
	 * Also called from onResume, so every call replaces the lists and the adapter and starts a
	 * fresh page-1 request.
	 */
	private void initView(View view) {
		code = getArguments().getString("title");
		number = getArguments().getString("number");

		Intent intent = new Intent("number.action");
		intent.putExtra("number", number);
		getActivity().sendBroadcast(intent);

	
		newsList = new ArrayList<YXTNewsList>();
		newsImageList = new ArrayList<HashMap<String, String>>();
		newsExpandableAdapter = new YxtNewsExpandableAdapter(newsImageList,
				newsList, getActivity(), mFragment);
		newsExpandableListView = (ZLExpandableListView) view
				.findViewById(R.id.newsExpandableListView);
		newsExpandableListView.setAdapter(newsExpandableAdapter);
		// The lists are still empty at this point, so this loop expands only the groups the
		// adapter reports before any data arrives.
		int groupCount = newsExpandableAdapter.getGroupCount();
		for (int i = 0; i < groupCount; i++) {
			newsExpandableListView.expandGroup(i);
		}
		getData();
	}

	/**
	 * 获得新闻数据
	 */
	private void getData() {
		// A reload always restarts at page 1, even after pages were appended.
		mPageIndex = 1;
		
		DialogUtil.showProgressDialog(getActivity());
		// Shows the list again because onError hides it.
		newsExpandableListView.setVisibility(View.VISIBLE);
		CloudClientYXT.doHttpRequest(getActivity(),
				ConstantYXT.NEWS_LIST_URL,NetImplYxt.getInstance()
						.getNewsListData(code,
								GlobalDatasYxt.getStation(getActivity()).getStationCode(), mPageIndex, 10), null,
				new JSONResultHandler() {

					@Override
					public void onSuccess(String response) {
					
						DialogUtil.pDialog.dismiss();
						List<YXTNewsList> newsData = JSON.parseArray(
								response,YXTNewsList.class);
						if (!ToolUtil.isListEmpty(newsData)) {
							newsImageList.clear();
							newsList.clear();

							// With fewer than 5 items every top item becomes a banner; otherwise
							// banners are capped at 5 and extra top items are dropped. For
							// example, 10 items with 7 marked top give 5 banners and 3 normal
							// items, and the other 2 top items appear nowhere.
							if (newsData.size() < 5) {
								for (int i = 0; i < newsData.size(); i++) {
									if (newsData.get(i).getIstop() == 1) {
										HashMap<String, String> newsImageMap = new HashMap<String, String>();
										newsImageMap.put("id",
												newsData.get(i)
														.getArticleid());
										// The image URL is TITLE_IMAGE_URL followed by the item's
										// imgtitle.
										newsImageMap
												.put("url",
														ConstantYXT.TITLE_IMAGE_URL+newsData
																.get(i).getImgtitle());
										newsImageMap.put("fulltitle",newsData.get(i).getFulltitle());
										newsImageMap.put("simpletitle",newsData.get(i).getSimpletitle());
										newsImageList.add(newsImageMap);
									} else {
										newsList.add(newsData.get(i));
									}
								}
							} else {
								for (int i = 0; i < newsData.size(); i++) {
									if (newsData.get(i).getIstop() == 1) {
										if(newsImageList.size() < 5){
											HashMap<String, String> newsImageMap = new HashMap<String, String>();
											newsImageMap.put("id",
													newsData.get(i)
															.getArticleid());
											newsImageMap
													.put("url",
															ConstantYXT.TITLE_IMAGE_URL+newsData
																	.get(i).getImgtitle());
											newsImageMap.put("fulltitle",newsData.get(i).getFulltitle());
											newsImageMap.put("simpletitle",newsData.get(i).getSimpletitle());
											newsImageList
													.add(newsImageMap);
										}
									} else {
										newsList.add(newsData.get(i));
									}
								}
							}
							// a full page may have more: append the "load more" placeholder item
							if (newsData.size() >= 10) {
								YXTNewsList newsByHand = new YXTNewsList();
								newsByHand.setFulltitle("addMore");
								newsList.add(newsByHand);
							}

							newsExpandableAdapter.setNormalNewsList(newsList);
							newsExpandableAdapter
									.setUpNewsList(newsImageList);
							newsExpandableAdapter.notifyDataSetChanged();

						} else {
							// An empty result clears only the normal list, so banner entries from
							// the previous load stay in place.
							newsList.clear();
							newsExpandableAdapter.notifyDataSetChanged();
							ToastManager.showToast(getActivity(),"没有相关内容");
						}
					}
						@Override
						public void onError(String errorMessage) {
							DialogUtil.pDialog.dismiss();
							newsExpandableListView.setVisibility(View.GONE);
							ToastManager.showToast(getActivity(),"没有相关内容");
						}
					});
	}

	/**
	 * 加载更多数据
	 */
	public void loadingMoreData() {
		// Requests the next page with the same category, station and page size 10 that getData
		// uses.
		DialogUtil.showProgressDialog(getActivity());
		// mPageIndex is incremented before the request is sent and rolled back if the request
		// fails, so a retry asks for the same page again.
		CloudClientYXT.doHttpRequest(getActivity(),
				ConstantYXT.NEWS_LIST_URL,NetImplYxt.getInstance()
						.getNewsListData(code,
								GlobalDatasYxt.getStation(getActivity()).getStationCode(), ++mPageIndex, 10), null,
				new JSONResultHandler() {

					@Override
					public void onSuccess(String response) {
						DialogUtil.pDialog.dismiss();
						List<YXTNewsList> newsData = JSON.parseArray(
								response,YXTNewsList.class);
						if (!ToolUtil.isListEmpty(newsData)) {

							// Drops the last entry, which is expected to be the placeholder, then
							// appends the page and adds a new placeholder. For example, 8 items
							// plus the placeholder, followed by a page of 10, gives 8 + 10 + 1 =
							// 19 entries. Appended items are not split by istop, and the
							// placeholder is added back whatever the page size.
							newsList.remove(newsList.size() - 1);
							newsList.addAll(newsData);
							YXTNewsList newsByHand = new YXTNewsList();
							newsByHand.setFulltitle("addMore");
							newsList.add(newsByHand);

							newsExpandableAdapter.setNormalNewsList(newsList);
							newsExpandableAdapter.notifyDataSetChanged();
						} else {
							// On an empty page the list and its placeholder stay as they were, and
							// mPageIndex keeps its increment.
							newsExpandableAdapter.notifyDataSetChanged();
							ToastManager.showToast(getActivity(),"没有更多内容");
						}
					}
					@Override
					public void onError(String errorMessage) {
						DialogUtil.pDialog.dismiss();
						mPageIndex--;
						ToastManager.showToast(getActivity(),"没有相关内容");
					}
				});
	}



	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds the whole view and reloads page 1, then clears the shared flag.
		if (isRefresh) {
			initView(mView);
			isRefresh = false;
		}
	}
}
