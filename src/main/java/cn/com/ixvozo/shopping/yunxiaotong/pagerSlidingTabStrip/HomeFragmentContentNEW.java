/*
 * Shows one news category as a banner carousel above a list, both inside a scroll view. On view
 * creation it reads the "title" and "number" arguments, broadcasts the number, sizes the banner
 * and requests page 1. A successful load splits top items into banner maps, builds the carousel in
 * setAdvertize and sets a new list adapter, which loadingMoreData later extends. A receiver for
 * "setTop.action" scrolls back to the top. It is registered in onViewCreated and unregistered in
 * onDestroyView. A static isRefresh flag makes onResume rebuild everything.
 */
package cn.com.ixvozo.shopping.yunxiaotong.pagerSlidingTabStrip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.ixvozo.library.utils.DialogUtil;
import cn.com.ixvozo.library.utils.GotoUtil;
import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.library.utils.ToastManager;
import cn.com.ixvozo.library.utils.ToolUtil;
import cn.com.ixvozo.library.view.FlowIndicator;
import cn.com.ixvozo.library.view.MyListView;
import cn.com.ixvozo.library.view.SubViewPager;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTNewsDetailActivity;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTNewsList;
import cn.com.ixvozo.shopping.yunxiaotong.net.CloudClientYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;
import cn.com.ixvozo.shopping.yunxiaotong.net.YXTOSS;
import cn.com.ixvozo.shopping.yunxiaotong.util.AsyncLoaderImage;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeFragmentContentNEW extends Fragment {
	/**
	 * Passed to NewsListAdapter when the list is built.
	 */
	private HomeFragmentContentNEW mFragment = this;
	private String code;
	private String number;
	private int mPageIndex = 1;
	/**
	 * Banner entries keyed by id, url, fulltitle and simpletitle; the carousel, the indicator and
	 * the tap handler all index into this list.
	 */
	private ArrayList<HashMap<String, String>> newsImageList;
	private ArrayList<YXTNewsList> newsList;

	private LinearLayout llBottom;
	private NewsListAdapter adapterNewsList;
	private FlowIndicator mIndicator;
	private TextView mIndicatorText;
	private SubViewPager viewPager;
	private MyListView listView;
	private ScrollView scrollView;
	/**
	 * Static and shared by all instances; the first instance to resume while it is true consumes
	 * it.
	 */
	public static boolean isRefresh = false;
	/**
	 * Created once per fragment instance and reused when the view is recreated.
	 */
	private MessageSendReceiver numberReceiver;
	private View mView;
	
	public static Fragment getInstance(Bundle bundle) {
		HomeFragmentContentNEW mFragment = new HomeFragmentContentNEW();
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
				R.layout.home_fragment_news, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.mView = view;
		initView(view);
		// Registration follows the view lifecycle: the receiver is registered here each time a
		// view is created and unregistered in onDestroyView.
		if (numberReceiver == null) {
			numberReceiver = new MessageSendReceiver();
		}
		getActivity().registerReceiver(numberReceiver,
				new IntentFilter("setTop.action"));
	}
	/**
	 * Also run again from onResume, which replaces both lists and reloads page 1.
	 */
	private void initView(View view) {
		code = getArguments().getString("title");
		number = getArguments().getString("number");
		Intent intent = new Intent("number.action");
		intent.putExtra("number", number);
		getActivity().sendBroadcast(intent);

	
		newsList = new ArrayList<YXTNewsList>();
		newsImageList = new ArrayList<HashMap<String, String>>();
		
		// banner height is two thirds of the screen width
		RelativeLayout rl = (RelativeLayout)view.findViewById(R.id.parent_advertize);
		ViewGroup.LayoutParams para;
		para = rl.getLayoutParams();
		// Integer arithmetic, so a width of 1080 gives 1080*2/3 = 720.
		para.height = ConstantYXT.width*2/3;
		rl.setLayoutParams(para);
		llBottom = (LinearLayout)view.findViewById(R.id.bottom);
		// Drawable alpha runs from 0 to 255, so 50 leaves the bottom bar background about one
		// fifth opaque.
		llBottom.getBackground().setAlpha(50);
		mIndicator = (FlowIndicator) view.findViewById(R.id.mIndicator);
		mIndicatorText = (TextView) view.findViewById(R.id.mIndicator_text);
		viewPager = (SubViewPager) view.findViewById(R.id.view_pager);
		
		listView = (MyListView) view.findViewById(R.id.list);
		scrollView = (ScrollView)view.findViewById(R.id.scrollview_news);
		getData();
	}

	/**
	 * 获得新闻数据
	 */
	private void getData() {
		// A reload always restarts at page 1.
		mPageIndex = 1;
		
		DialogUtil.showProgressDialog(getActivity());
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
							// at most 5 do. For example, 10 items with 7 top give 5 banners and 3
							// list items.
							if (newsData.size() < 5) {
								for (int i = 0; i < newsData.size(); i++) {
									if (newsData.get(i).getIstop() == 1) {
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
							// Must come after the banner list is rebuilt, because it reads that
							// list's size for the indicator count and the starting page.
							setAdvertize();
							
							// A new adapter is built on each successful load; loadingMoreData
							// notifies this field, so it relies on a successful getData having run
							// first.
							adapterNewsList = new NewsListAdapter(getContext(), newsList, mFragment);
							listView.setAdapter(adapterNewsList);
							scrollView.setVisibility(View.VISIBLE);
							scrollView.smoothScrollTo(0, 20);
							scrollView.setFocusable(true);
						} else {
							// An empty result hides the whole scroll view and leaves the old
							// banner list as it was.
							scrollView.setVisibility(View.GONE);
							newsList.clear();
							ToastManager.showToast(getActivity(),"没有相关内容");
						}
					}
						@Override
						public void onError(String errorMessage) {
							DialogUtil.pDialog.dismiss();
							scrollView.setVisibility(View.GONE);
							ToastManager.showToast(getActivity(),"没有相关内容");
						}
					});
	}
	/**
	 * Wires the page listener, the indicator, a new pager adapter, the starting page and the tap
	 * handler, in that order, all from the current newsImageList.
	 */
	private void setAdvertize(){
		// 设置滑动事件监听
				viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}

					@Override
					public void onPageScrolled(int position, float arg1, int arg2) {
					}

					@Override
					public void onPageSelected(int position) {
						// Guards the modulo below against division by zero when there are no
						// banners.
						if (newsImageList.size() != 0) {
							// Maps the endless pager position back to a banner index; with 3
							// banners, position 31 selects index 1.
							mIndicator.setSeletion(position % newsImageList.size());
							int index = position % newsImageList.size();
							mIndicatorText.setText(newsImageList.get(index).get(
									"simpletitle"));
						}
					}
				});
				mIndicator.setCount(newsImageList.size());
				// Clears pages left over from the previous adapter before the new one is set.
				viewPager.removeAllViews();
				ViewPagerAdapter advertiseAdapter = new ViewPagerAdapter(newsImageList);
				viewPager.setAdapter(advertiseAdapter);
				// Starts at size*10, leaving that many pages to the left; size*10 % size is 0, so
				// the first banner shows. With no banners this is position 0.
				viewPager.setCurrentItem(newsImageList.size()*10);
				advertiseAdapter.notifyDataSetChanged();
				viewPager.setOnSingleTouchListener(new SubViewPager.OnSingleTouchListener() {

					@Override
					public void onSingleTouch() {
						// With no banners there is nothing to open, and the modulo would divide by
						// zero.
						if (newsImageList.size() == 0) {
							return;
						}
						int position = viewPager.getCurrentItem()
								% newsImageList.size();
						String newsId = newsImageList.get(position).get("id");
						String imageTitle = newsImageList.get(position)
								.get("fulltitle");
						String imageId = newsImageList.get(position).get("url");
						String fulltitle = newsImageList.get(position).get("simpletitle");
						// The local names differ from the keys they hold; the bundle receives id,
						// fulltitle, url and simpletitle, in that order.
						GotoUtil.gotoActivityWithBundle(getContext(), YXTNewsDetailActivity.class, BaseActivityYxt.setBundle(newsId, imageTitle, imageId, fulltitle));
					}
				});
				
			}

	/**
	 * 加载更多数据
	 */
	public void loadingMoreData() {
		// Increments mPageIndex before sending and decrements it on error, so a retry requests the
		// same page.
		DialogUtil.showProgressDialog(getActivity());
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

							// Swaps the trailing placeholder for the new page and adds it back; 8
							// items plus the placeholder and a page of 10 give 19 entries.
							// Appended items are not split by istop.
							newsList.remove(newsList.size() - 1);
							newsList.addAll(newsData);
							YXTNewsList newsByHand = new YXTNewsList();
							newsByHand.setFulltitle("addMore");
							newsList.add(newsByHand);

							adapterNewsList.notifyDataSetChanged();
						} else {
							// An empty page leaves the list unchanged, while mPageIndex keeps its
							// increment.
							adapterNewsList.notifyDataSetChanged();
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
	
	/**
	 * 置顶广播接收器
	 *
	 */
	class MessageSendReceiver extends BroadcastReceiver{
		@Override 
		public void onReceive(Context context, Intent intent) { 
		   // Uses the same offset of 20 that getData scrolls to after a load.
		   if (intent.getAction().equals("setTop.action")) { 
			   scrollView.scrollTo(0, 20);
		   } 
		} 
	};
	/**
	 * 
	 * @descrip: 广告轮播器
	 *
	 */
	class ViewPagerAdapter extends PagerAdapter {
		/**
		 * Created on first use in instantiateItem from the fragment's context.
		 */
		LayoutInflater layoutInflater;
		ArrayList<HashMap<String, String>> upNewsList;

		/**
		 * Keeps the list reference it is given, so getCount and instantiateItem read newsImageList
		 * directly.
		 */
		public ViewPagerAdapter(ArrayList<HashMap<String, String>> upNewsList) {
			this.upNewsList = upNewsList;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			if (layoutInflater == null) {
				layoutInflater = LayoutInflater.from(getContext());
			}
			View view;
			view = layoutInflater.inflate(R.layout.pager_view, null);
			// 异步加载广告图片
			final ImageView imageView = (ImageView) view
					.findViewById(R.id.img_view);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			
			AsyncLoaderImage unut = new AsyncLoaderImage();
			String url = "";
			// The image URL depends on YXTOSS.stsToken. When it is null, a YXTOSS is created and
			// the URL is built from the text after URL_TITLE. An isOss of 0 uses the stored URL as
			// it is, and 1 builds it through YXTOSS. Any other value leaves the URL empty.
			if(YXTOSS.stsToken == null){
				new YXTOSS(getContext());
				url = YXTOSS.getImageURL(upNewsList.get(position
						% upNewsList.size()).get("url").split(ConstantYXT.URL_TITLE)[1]); 
			}else if(YXTOSS.stsToken.getIsOss() == 0){
				url = upNewsList.get(position
						% upNewsList.size()).get("url");  
			}else if(YXTOSS.stsToken.getIsOss() == 1){
				url = YXTOSS.getImageURL(upNewsList.get(position
						% upNewsList.size()).get("url").split(ConstantYXT.URL_TITLE)[1]); 
			}
			unut.loadBitmap(url,
					new AsyncLoaderImage.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap bitmap, String imageUrl) {  
							// Once the bitmap is loaded, the image URL is passed to the media
							// scanner and the bitmap is then shown.
							MediaScannerConnection.scanFile(getContext(), new String[]{imageUrl}, null, null);
							imageView.setImageBitmap(bitmap);
						}
					});
			// Returns the page view itself as its key, which matches the identity check in
			// isViewFromObject.
			container.addView(view);
			return view;
		}

		// endless carousel; no pages when there are no banner items
		@Override
		public int getCount() {
			return upNewsList.isEmpty() ? 0 : Integer.MAX_VALUE;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isRefresh) {
			initView(mView);
			isRefresh = false;
		}
	}

	@Override
	public void onDestroyView() {
		// Unregisters the receiver registered in onViewCreated; the field stays set, so the next
		// onViewCreated registers the same receiver again.
		if (numberReceiver != null) {
			getActivity().unregisterReceiver(numberReceiver);
		}
		super.onDestroyView();
	}
}
