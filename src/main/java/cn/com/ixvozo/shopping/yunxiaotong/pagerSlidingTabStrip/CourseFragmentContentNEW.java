/*
 * Shows one course tab: it reads "title" and "number" from its arguments, broadcasts the number,
 * and asks the server for an index. That index fills a looping banner of news images and a list of
 * courses. The order is fixed: onViewCreated calls initView, initView calls getData, and the
 * success callback calls setAdvertize. Both lists are built and bound on the main thread. The
 * static isRefresh flag is raised by the image loaders when no OSS token exists yet, and the next
 * onResume then rebuilds the view and reloads the data. A "setTop.action" receiver scrolls the
 * page back near the top.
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
import cn.com.ixvozo.library.view.FlowIndicator;
import cn.com.ixvozo.library.view.MyListView;
import cn.com.ixvozo.library.view.SubViewPager;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTCourseListActivity;
import cn.com.ixvozo.shopping.yunxiaotong.activity.YXTNewsDetailActivity;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTCourseInfo;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTCourseList;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTNewsInfo;
import cn.com.ixvozo.shopping.yunxiaotong.net.CloudClientYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;
import cn.com.ixvozo.shopping.yunxiaotong.net.YXTOSS;
import cn.com.ixvozo.shopping.yunxiaotong.util.AsyncLoaderImage;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

public class CourseFragmentContentNEW extends Fragment {

	/**
	 * Tab title taken from the arguments; it doubles as the user id when nobody is logged in and
	 * is passed to HomePagerAdapter.setPageTitle.
	 */
	private String code;
	private ScrollView scrollView;
	private MyListView listView;
	private RelativeLayout rlCourseMore;
	private FlowIndicator mIndicator;
	private TextView mIndicatorText;
	private SubViewPager viewPager;
	private LinearLayout llBottom;
	private View mView;
	
	/**
	 * Holds the course rows. The same list instance is handed to CourseListAdapter, so clear and
	 * addAll change what that adapter shows.
	 */
	private List<YXTCourseInfo> newsList;
	/**
	 * Banner items. ViewPagerAdapter and the page and touch listeners read this exact list, so its
	 * size drives the modulo folding everywhere.
	 */
	private List<YXTNewsInfo> newsImageList;

	private String userId;
	private String number;
	/**
	 * Static, so it is shared by every instance. Both adapters set it when YXTOSS.stsToken is
	 * null, and onResume consumes and resets it.
	 */
	public static boolean isRefresh = false;
	
	/**
	 * Kept across view recreation. It is registered in onViewCreated and unregistered in
	 * onDestroyView, so each registration is paired with one removal.
	 */
	private MessageSendReceiver numberReceiver;		//动态注册一个广播接收器

	/**
	 * The bundle must carry the "title" and "number" strings, because initView reads both without
	 * a null check.
	 */
	public static Fragment getInstance(Bundle bundle) {
		CourseFragmentContentNEW fragment = new CourseFragmentContentNEW();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.home_fragment_course, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		mView = view;
		initView(view);
		if (numberReceiver == null) {
			numberReceiver = new MessageSendReceiver();
		}
        getActivity().registerReceiver(numberReceiver, new IntentFilter("setTop.action"));
	}

	private void initView(View view) {
		// getArguments() must not be null here. A fragment created without getInstance would throw
		// a NullPointerException.
		code = getArguments().getString("title");
		number = getArguments().getString("number");
		Intent intent = new Intent("number.action");
		intent.putExtra("number", number);
		getActivity().sendBroadcast(intent);
		
		// New list instances are made on every call, including the rerun from onResume, and the
		// adapters built later in onSuccess receive these new lists.
		newsList = new ArrayList<YXTCourseInfo>();
		newsImageList = new ArrayList<YXTNewsInfo>();

		RelativeLayout rl=(RelativeLayout)view.findViewById(R.id.parent_advertize);
		ViewGroup.LayoutParams para;
		para = rl.getLayoutParams();
		// The banner height is two thirds of ConstantYXT.width; for example, a width of 1080 gives
		// 720 and a width of 720 gives 480 (integer division).
		para.height = ConstantYXT.width*2/3;
		rl.setLayoutParams(para);
		llBottom = (LinearLayout)view.findViewById(R.id.bottom);
		// Alpha 50 out of 255 leaves the bottom bar's background mostly see-through over the
		// banner.
		llBottom.getBackground().setAlpha(50);
		mIndicator = (FlowIndicator) view.findViewById(R.id.mIndicator);
		mIndicatorText = (TextView) view.findViewById(R.id.mIndicator_text);
		viewPager = (SubViewPager) view.findViewById(R.id.view_pager);
		rlCourseMore = (RelativeLayout) view.findViewById(R.id.course_more);
		listView =(MyListView)view.findViewById(R.id.list);
		scrollView = (ScrollView) view.findViewById(R.id.scrollview_course);

		getData();
	}

	private void getData() {
		// The dialog shown here is closed through DialogUtil.pDialog in both onSuccess and
		// onError, so every request ends with it dismissed.
		DialogUtil.showProgressDialog(getActivity());

		//判断是不是登陆状态 若没登陆则用code作为userId
		if(GlobalDatasYxt.isLogin()){
			// The id is uppercased in both branches, so the server always receives an uppercase
			// user id.
			userId = GlobalDatasYxt.getUser(getActivity()).getUserid().toUpperCase();
		}else {
			userId = code.toUpperCase();
		}

		CloudClientYXT.doHttpRequest(getActivity(), ConstantYXT.GetIndex,
				NetImplYxt.getInstance().getCourseListData(userId,GlobalDatasYxt.getStation(
                        getActivity()).getStationCode()), null, new JSONResultHandler() {

			@Override
			public void onSuccess(String response) {
				DialogUtil.pDialog.dismiss();
				YXTCourseList newsData = JSON.parseObject(response, YXTCourseList.class);
				if (newsData != null) {
					scrollView.setVisibility(View.VISIBLE);

					// Sets the title of page 0 and then broadcasts "homePageRefresh.action". The
					// broadcast is guarded because the fragment may already be detached when the
					// response arrives.
					HomePagerAdapter.setPageTitle(0, newsData.getTitle(), code);
					Intent intent = new Intent("homePageRefresh.action");
					if (getActivity() != null) {
						getActivity().sendBroadcast(intent);
					}
					// Clearing before addAll keeps the shared instances and stops a reload from
					// appending to the old rows.
					newsImageList.clear();
					newsList.clear();
					newsImageList.addAll(newsData.getNewsList());
					newsList.addAll(newsData.getCourseList());

					/**
					 * 课程数据绑定UI
					 */
					setAdvertize();
					CourseListAdapter adapterCourseList = new CourseListAdapter(getContext(), newsList);
					listView.setAdapter(adapterCourseList);
					// Scrolls to y=20, the same offset the setTop receiver uses.
					scrollView.smoothScrollTo(0, 20);
					scrollView.setFocusable(true);
				}else {
					newsList.clear();
					scrollView.setVisibility(View.GONE);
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
	 * viewPager广告
	 */
	private void setAdvertize(){
        // Maps the pager's virtual position to a real item. For example, with 3 images, position
        // 31 gives 31 % 3 = 1, the second image, for both the dot and the caption.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Guards the modulo, which would divide by zero on an empty list.
                if (newsImageList.size() != 0) {
					mIndicator.setSeletion(position % newsImageList.size());
					int location = position % newsImageList.size();
					mIndicatorText.setText(newsImageList.get(location)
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

		// 设置ViewPager 的小点
		mIndicator.setCount(newsImageList.size());
		// 设置ViewPager 的适配器
		viewPager.removeAllViews();
		ViewPagerAdapter advertiseAdapter = new ViewPagerAdapter(newsImageList);
		viewPager.setAdapter(advertiseAdapter);
		// Starts at size*10 so the user can swipe backwards. With 3 images the start is 30, and 30
		// % 3 = 0 shows the first image. An empty list starts at 0.
		viewPager.setCurrentItem(newsImageList.size()*10);
		advertiseAdapter.notifyDataSetChanged();

		//广告图片点击事件
		viewPager.setOnSingleTouchListener(new SubViewPager.OnSingleTouchListener() {
			public void onSingleTouch(){
				if (newsImageList.size() == 0) {
					return;
				}
				// The same modulo folding as onPageSelected, and it is safe because of the empty
				// check above.
				int location = (viewPager.getCurrentItem() % newsImageList.size());
				String id = newsImageList.get(location).getArticleId();
				String title = newsImageList.get(location).getFullTitle();
				String imageTitle = ConstantYXT.TITLE_IMAGE_URL + newsImageList.get(location).getImgTitle();
				String content = newsImageList.get(location).getSimpleTitle();
				if (!newsImageList.get(location).getTitleCss().startsWith("#")) {
					GotoUtil.gotoActivityWithBundle(getContext(), YXTNewsDetailActivity.class, BaseActivityYxt.setBundle(id, title, imageTitle, content));
				}
			}
		});

		//更多课程
		rlCourseMore.setVisibility(View.VISIBLE);
		// Opens the full course list. It is set up only after a successful load, when the row is
		// made visible.
		rlCourseMore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getContext(), YXTCourseListActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Serves an unbounded count of pages from a finite list by folding every position with
	 * position % size. Its list is the fragment's newsImageList.
	 */
	class ViewPagerAdapter extends PagerAdapter {

		LayoutInflater layoutInflater;
		List<YXTNewsInfo> upNewsList;

		public ViewPagerAdapter(List<YXTNewsInfo> upNewsList) {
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
		public Object instantiateItem(ViewGroup container, final int position) {
			// The inflater is created once, on the first page, and reused for later pages.
			if (layoutInflater == null) {
				layoutInflater = LayoutInflater.from(getContext());
			}
			View view = layoutInflater.inflate(R.layout.pager_view, null);
			final ImageView imageView = (ImageView) view.findViewById(R.id.img_view);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			AsyncLoaderImage asyncLoaderImage = new AsyncLoaderImage();
			String imageViewURL = "";
			// Without an OSS token, this creates YXTOSS, loads from the plain title-image URL and
			// sets isRefresh so the next onResume rebuilds the banner. An isOss of 0 uses the
			// plain URL and 1 uses an OSS URL. Any other value leaves the URL empty.
			if (YXTOSS.stsToken == null) {
				new YXTOSS(getContext());
                imageViewURL = ConstantYXT.TITLE_IMAGE_URL + upNewsList.get(position % upNewsList.size()).getImgTitle();
            	CourseFragmentContentNEW.isRefresh = true;
			}else{
				if (YXTOSS.stsToken.getIsOss() == 0) {
					imageViewURL = ConstantYXT.TITLE_IMAGE_URL + upNewsList.get(position % upNewsList.size()).getImgTitle();
				}else if (YXTOSS.stsToken.getIsOss() == 1) {
					imageViewURL = YXTOSS.getImageURL("Resource/Upload/TitleImage/" + upNewsList.get(position % upNewsList.size()).getImgTitle());
				}
			}
			// When the bitmap arrives, its local file is handed to the media scanner and the image
			// is set on the view captured for this page.
			asyncLoaderImage.loadBitmap(imageViewURL,
                    new AsyncLoaderImage.ImageCallback() {
                        @Override
                        public void imageLoaded(Bitmap imageBitmap, String imageLocalPath) {
                            //刷新相册
                            MediaScannerConnection.scanFile(getContext(), new String[]{imageLocalPath}, null, null);
                            imageView.setImageBitmap(imageBitmap);
                        }
                    });
			// The inflated view itself is the page key, which is why isViewFromObject compares
			// with ==.
			container.addView(view);
			return view;
		}

		@Override
		public int getCount() {
			// Pages never run out while there are images; every position is folded back with
			// position % upNewsList.size(), so an empty list reports no pages.
			return upNewsList.isEmpty() ? 0 : Integer.MAX_VALUE;
		}

	}
	
	//广播接收器
	class MessageSendReceiver extends BroadcastReceiver {
		/**
		 * Fired by CourseListAdapter each time its last row is bound, so the page returns near the
		 * top once the list has been laid out.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			//拿到进行数据操作
			if (intent.getAction().equals("setTop.action")) {
				scrollView.scrollTo(0, 20);
			}
		}
	}

	@Override
	public void onDestroyView() {
		// Pairs with the registration in onViewCreated. Unregistering a receiver that is not
		// registered would throw.
		getActivity().unregisterReceiver(numberReceiver);
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reruns initView on the saved view, which re-reads the arguments, rebroadcasts the number
		// and reloads from the server, then clears the flag so it happens once.
		if (isRefresh) {
			initView(mView);
			isRefresh = false;
        }
	}
}
