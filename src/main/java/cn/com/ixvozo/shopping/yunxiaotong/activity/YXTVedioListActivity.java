/*
 * Lists the user's courses of every status, ten per page. loadPage asks GetMyCourseList for page
 * pageIndex and appends the result to courses, which CourseAdapter reads. initView loads the first
 * page, and the scroll listener asks for the next whenever the last row is visible. loading and
 * lastPage guard loadPage: only one request at a time, and none after a short page. Tapping a row
 * opens YXTCourseDetailActivity with that course's id as "courseId".
 */
package cn.com.ixvozo.shopping.yunxiaotong.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixvozo.library.utils.JSONResultHandler;
import cn.com.ixvozo.library.utils.ToastManager;
import cn.com.ixvozo.shopping.R;
import cn.com.ixvozo.shopping.yunxiaotong.BaseActivityYxt;
import cn.com.ixvozo.shopping.yunxiaotong.domain.YXTCourseInfo;
import cn.com.ixvozo.shopping.yunxiaotong.net.CloudClientYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.ConstantYXT;
import cn.com.ixvozo.shopping.yunxiaotong.net.NetImplYxt;
import cn.com.ixvozo.shopping.yunxiaotong.util.GlobalDatasYxt;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的课程: the courses the logged-in user has taken, a page at a time (the next page loads when the list is
 * scrolled to its end). A course opens its detail page.
 */
public class YXTVedioListActivity extends BaseActivityYxt {

	private static final int PAGE_SIZE = 10;
	/** All courses, not only those of one status. */
	private static final int STATUS_ALL = 0;

	/**
	 * Only grows, page by page. It is never cleared, so a row's position always matches its course
	 * for taps.
	 */
	private final List<YXTCourseInfo> courses = new ArrayList<YXTCourseInfo>();
	private BaseAdapter adapter;
	/**
	 * True while a page request is pending. Both callbacks clear it.
	 */
	private boolean loading;
	/**
	 * Set once a page brings fewer than PAGE_SIZE courses. Nothing resets it, so scrolling makes
	 * no further requests after that.
	 */
	private boolean lastPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vedio_list);
		initView();
		initBack();
		initTitle(R.string.me_my_course);
	}

	@Override
	protected void initView() {
		ListView list = (ListView) findViewById(R.id.my_course_list);
		adapter = new CourseAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putInt("courseId", courses.get(position).getId());
				Intent intent = new Intent(YXTVedioListActivity.this, YXTCourseDetailActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				// The last row is visible when first + visible reaches total. For example, first
				// 5, visible 5, total 10 asks for the next page. total > 0 skips the empty list,
				// where the test would always hold, and the loading flag drops repeat calls.
				if (total > 0 && first + visible >= total) {
					loadPage();
				}
			}
		});
		loadPage();
	}

	private void loadPage() {
		if (loading || lastPage) {
			return;
		}
		loading = true;
		String userId = GlobalDatasYxt.getUser(this).getUserid().toUpperCase();
		CloudClientYXT.doHttpRequest(this, ConstantYXT.GetMyCourseList,
				NetImplYxt.getInstance().getVedioList(userId, STATUS_ALL, pageIndex, PAGE_SIZE), null,
				new JSONResultHandler() {
					@Override
					public void onSuccess(String response) {
						List<YXTCourseInfo> page = JSON.parseArray(response, YXTCourseInfo.class);
						if (page == null) {
							page = new ArrayList<YXTCourseInfo>();
						}
						courses.addAll(page);
						// A full page of 10 means more may follow. 7 or 0 courses mark the last
						// page.
						lastPage = page.size() < PAGE_SIZE;
						// pageIndex moves on only after a successful page, so after an error the
						// next scroll asks for the same page again.
						pageIndex++;
						loading = false;
						adapter.notifyDataSetChanged();
						// The empty view shows only when no course has arrived at all.
						findViewById(R.id.my_course_empty).setVisibility(courses.isEmpty() ? View.VISIBLE : View.GONE);
					}

					@Override
					public void onError(String errorMessage) {
						// Clearing loading lets a later scroll retry the same page.
						loading = false;
						ToastManager.showToast(YXTVedioListActivity.this, errorMessage);
					}
				});
	}

	@Override
	protected Context getContext() {
		return this;
	}

	private class CourseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return courses.size();
		}

		@Override
		public YXTCourseInfo getItem(int position) {
			return courses.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.list_item_my_course, parent, false);
			}
			YXTCourseInfo course = courses.get(position);
			((TextView) convertView.findViewById(R.id.my_course_name)).setText(course.getName());
			((TextView) convertView.findViewById(R.id.my_course_teacher)).setText(course.getTeacher());
			((TextView) convertView.findViewById(R.id.my_course_date)).setText(course.getStartDate());
			return convertView;
		}
	}
}
